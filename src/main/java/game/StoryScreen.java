/*
 * Shows a story as pages, each an image on top with wrapped text beneath, and leaves the story
 * when the last page is confirmed. open() loads the page texts for the story id, derives and loads
 * one image per page, then lays out the first page's text through the shared MenuUi dialog.
 * update() advances pages on the fire key and paint() draws the current image and text. Story data
 * lives in static fields, so the latest open() call replaces it.
 */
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
	private static String[] pageTexts;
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

	/**
	 * These steps must run in this order: the images need the names built from the texts, and
	 * showText needs the current page image to size the text box.
	 */
	public void open(int id, boolean isFinal) {
		storyId = id;
		isFinalStory = isFinal;
		loadPageNames();
		loadPageImages();
		setPageIndex(0);
		showText(pageTexts[pageIndex]);
	}

	
	//从文本框字符串加载图片名称数组，用以加载图片
	private static void loadPageNames() {
		pageTexts = storyPages(storyId);
		pageCount = pageTexts.length;
		pageNames = new String[pageCount];

		// Image numbers are 1-based while the array is 0-based; story 3 with two pages gives
		// story3_1.png and story3_2.png.
		for(int i = 1; i <= pageCount; ++i) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("story");
			buffer.append(storyId);
			buffer.append("_");
			buffer.append(i);
			buffer.append(".png");
			pageNames[i - 1] = buffer.toString();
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
		// The box starts 4 pixels below the page image and stops 28 pixels above the screen
		// bottom; e.g. a 320-pixel screen with a 160-pixel image gives top 164 and height 128.
		int padding = 8;
		int textBoxWidth = GameConfig.screenWidth - padding * 2;
		int textBoxTop = pageImages[pageIndex].getHeight() + 4;
		int textBoxHeight = GameConfig.screenHeight - textBoxTop - 28;
		Rect textRect = new Rect(padding, textBoxTop, textBoxWidth, textBoxHeight);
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
			// On the last page, a final story calls enterStage(1, 1) and any other story hands
			// control back through closeStory.
			if(getPageIndex() < pageTexts.length - 1) {
				nextPage();
			} else if(isFinalStory) {
				finishStory();
			} else {
				GameplayController.getInstance().closeStory();
			}
		}

	}

	public void finishStory() {
		GameplayController.getInstance().enterStage(1, 1);
	}

	public void paint(Graphics graphics) {
		GraphicsUtils.clearScreen(graphics);
		graphics.drawImage(pageImages[pageIndex], GameConfig.halfWidth,
				0, Graphics.TOP | Graphics.HCENTER);
		dialog.paintText(graphics);
		// The soft key hint is hidden only for story 4 while the stage index is 7.
		if(storyId != 4 || GameplayController.getInstance().stageIndex != 7) {
			MainGameCanvas.getInstance()
					.drawSoftKey(graphics, (byte) 1, (byte) 3);
		}

	}

	public void nextPage() {
		setPageIndex(getPageIndex() + 1);
		showText(pageTexts[pageIndex]);
	}

	private static String[] storyPages(int id) {
		// Story ids are 1-based indexes into StoryData.chapterTexts.
		return StoryData.chapterTexts[id - 1];
	}

}
