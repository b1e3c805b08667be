package game;

import app.input.KeyMap;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * - 用于展示剧情
 */
public class StoryScreen {


	private static StoryScreen instance;
	public static int storyId;
	private static String[] pageNames;
	private static String[] pageFiles;
	private static int pageCount;
	private static boolean isFinalStory;
	private static Image[] pageImages;
	private MenuUi dialog = MenuUi.getInstance();
	private int pageIndex;

	public static StoryScreen getInstance() {
		if(instance == null) {
			instance = new StoryScreen();
		}

		return instance;
	}

	public void open(int story_id, boolean is_final_story) {
		storyId = story_id;
		isFinalStory = is_final_story;
		loadPageNames();
		loadPageImages();
		setPageIndex(0);
		showText(pageFiles[pageIndex]);
	}

	
	//从文本框字符串加载图片名称数组，用以加载图片
	private static void loadPageNames() {
		pageFiles = storyPages(storyId);
		pageCount = pageFiles.length;
		pageNames = new String[pageCount];

		for(int i = 1; i <= pageCount; ++i) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("story");
			buffer.append(storyId);
			buffer.append("_");
			buffer.append(i);
			buffer.append(".png");
			String fileName = buffer.toString();
			pageNames[i - 1] = fileName;
		}

	}

	public static void loadPageImages() {
		ResourceLoader imgLoader = new ResourceLoader("/r2", false);
		MediaResource[] resources = imgLoader.loadBatch(pageNames);
		pageImages = new Image[pageNames.length];
		for(int i = 0; i < pageNames.length; ++i) {
			pageImages[i] = resources[i].createImage();
		}

	}
	public void showText(String text) {
		Rect rect = createTextBox();
		dialog.storyLayout = dialog.storyWrapper.wrap(text, rect.width);
		dialog.setTextColors(12895428, 3750201, (byte) 0);
		dialog.placeTextAtMiddle(dialog.storyLayout, rect);
	}

	
	//文本框范围
	private Rect createTextBox() {
		int padding = 8;
		int textBoxWidth = GameConfig.screenWidth - padding * 2;
		int textBoxTop = pageImages[pageIndex].getHeight() + 4;
		int textBoxY = GameConfig.screenHeight - textBoxTop - 28;
		Rect textRect = new Rect(padding, textBoxTop, textBoxWidth, textBoxY);
		return textRect;
	}

	private void setPageIndex(int page) {
		pageIndex = page;
	}

	private int getPageIndex() {
		return pageIndex;
	}

	public void update() {
		dialog.scrollWithKeys();
		if(GameCanvas.keyState.wasPressed(KeyMap.fireCombo)
				|| MainGameCanvas.getInstance()
				.isKeyPressed(KeyMap.fireCombo)) {
			if(getPageIndex() < pageFiles.length - 1) {
				nextPage();
			} else if(isFinalStory) {
				finishStory();
			} else {
				GameplayController.getInstance().enterPhaseA();
			}
		}

	}

	public void finishStory() {
		GameplayController.getInstance().enterStageDefault(1, 1);
	}

	public void paint(Graphics graphics) {
		GraphicsUtils.clearScreen(graphics);
		graphics.drawImage(pageImages[pageIndex], GameConfig.halfWidth,
				0, 17);
		dialog.paintText(graphics);
		if(storyId != 4 || GameplayController.getInstance().stageIndex != 7) {
			MainGameCanvas.getInstance()
					.drawSoftKey(graphics, (byte) 1, (byte) 3);
		}

	}

	public void nextPage() {
		setPageIndex(getPageIndex() + 1);
		showText(pageFiles[pageIndex]);
	}

	private static String[] storyPages(int story_id) {
		return StoryData.chapterTexts[story_id - 1];
	}

}
