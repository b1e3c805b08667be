package game;

import app.input.KeyMap;
import app.text.Pager;
import app.text.TextLayout;
import app.text.TextRenderer;
import app.text.TextWrapper;
import app.ui.AnimationFrame;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TilePiece;
import app.ui.Utils;

import game.carousel.SpriteMover;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleMenu {
    private Pager pageData;

    private Hashtable idToName = new Hashtable();

    private byte mode;
    private boolean showFirst;
    private byte firstRow;
    private short firstCol;
    private boolean showSecond;
    private byte secondRow;
    private short secondCol;

    private byte step = 0;
    private byte countdown;

    private Rect panelA;
    private Rect panelB;
    private TextRenderer listener;
    private TextWrapper handler;
    private SpriteMover scroller = new SpriteMover();
    private static Image backImage;
    private static Image frameImage;
    private PopupFrame cursor;
    private static TilePiece sprite;

    public void loadResources() {
        if (pageData == null) {
            pageData = new Pager();
        }
        ResourceLoader loader = new ResourceLoader("/r12", false);
        Object imageA = null;
        Object imageB = null;
        MediaResource[] resources = loader.loadBatch(new String[] { "ui54.png", "ui54.sprite", "uid11.png", "uid13.png" });
        if (sprite == null) {
            Image image = resources[0].createImage();
            AnimationFrame frame = new AnimationFrame(resources[1]);
            sprite = new TilePiece(image, frame);
        }
        backImage = resources[2].createImage();
        frameImage = resources[3].createImage();
        cursor = new PopupFrame(backImage, frameImage);
        cursor.setup(5, GameConfig.screenHeight - 90 - MenuUi.getBarHeight(), GameConfig.screenWidth - 10, 80, 3, 0, true);
    }

    public void unloadResources() {
        pageData = null;
        backImage = null;
        frameImage = null;
        sprite = null;
        cursor = null;
        idToName.clear();
    }

    public BattleMenu() {
        pageData = new Pager();
    }

    public void loadTable(String path, String entry) {
        try {
            MediaResource resource = new ResourceLoader(path, false).load(entry);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(resource.getData()));
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                short id = stream.readShort();
                String label = stream.readUTF();
                short lineCount = stream.readShort();
                stream.readInt();
                parseFlag(stream.readUTF());
                stream.readBoolean();
                String[] ss = new String[lineCount];
                for (int j = 0; j < lineCount; j++) {
                    ss[j] = stream.readUTF();
                }
                pageData.putLine(id, ss);
                Integer integer = new Integer(id);
                idToName.put(integer, label);
            }
            stream.close();
            stream = null;
        } catch (IOException ex) {
            Utils.logError(ex);
        }
    }

    private int parseFlag(String value) {
        int result;
        if (value.equals("1")) {
            result = 1;
        } else {
            result = 3;
        }
        return result;
    }

    public void setListener(TextRenderer textRenderer) {
        listener = textRenderer;
    }

    public void setHandler(TextWrapper textWrapper) {
        handler = textWrapper;
    }

    public boolean isMode() {
        if (mode != 1 && mode != 3) return false;
        return true;
    }

    public boolean start(int id, byte newMode) {
        step = 0;
        if (pageData.getLines(id) == null) {
            return false;
        }
        mode = newMode;
        if (newMode == 1) {
            panelA = new Rect();
            panelA.x = 8;
            panelA.y = (short) MenuUi.getInstance().getTopOffset(50) - 16;
            panelA.width = GameConfig.screenWidth - panelA.x * 2;
            panelA.height = 50;
            panelB = new Rect();
            panelB.x = 6;
            panelB.y = 6;
            panelB.width = panelA.width - panelB.x * 2;
            panelB.height = panelA.height - panelB.y * 2;
            scroller.setX(panelA.x);
            scroller.setY(panelA.y);
        }
        applyTheme(newMode);
        pageData.setup(handler, cursor.pageRect.width, cursor.pageRect.height);
        pageData.loadPage(id);
        dispatchMode();
        return true;
    }

    private void applyTheme(byte theme) {
        if (theme == 1) {
            listener.setColor(12895428);
        } else {
            listener.setColor(12895428);
        }
        listener.setOutlineColor(3750201);
        listener.setCursorColor(8421504);
        listener.setEffectMode(0);
    }

    private void applyLayout() {
        TextLayout layout = pageData.currentBlock();
        listener.setLayout(layout);
    }

    public boolean isBusy() {
        return step != 0;
    }

    private void dispatchMode() {
        if (mode == 1) {
            enterMode1();
        } else if (mode == 2) {
            setStepOne();
        } else {
            setStepOneB();
        }
    }

    private void startTimer() {
        if (mode == 1) {
            enterSlide();
        } else {
            setStepFour();
        }
    }

    public void advance() {
        if (!isBusy()) return;
        if (step != 4) {
            startTimer();
        }
    }

    public void reset() {
        pageData.releasePages();
        step = 0;
    }

    public void updateState() {
        if (!isBusy()) return;
        if (mode == 1) {
            updateMode1();
        } else if (mode == 2) {
            updateMode2();
        } else {
            updateMode3();
        }
    }

    public void paint(Graphics graphics) {
        if (!isBusy()) return;
        if (mode == 1) {
            paintMode1(graphics);
        } else if (mode == 2) {
            paintMode2(graphics);
        } else {
            paintMode3(graphics);
            MainGameCanvas.getInstance().drawSoftKey(graphics, (byte)1, (byte)3);
            MainGameCanvas.getInstance().drawSoftKey(graphics, (byte)2, (byte)4);
        }
    }

    public void setFirst(boolean show, byte row, short col) {
        showFirst = show;
        firstRow = row;
        firstCol = col;
    }

    public void setSecond(boolean show, byte row, short col) {
        showSecond = show;
        secondRow = row;
        secondCol = col;
    }

    private void updateMode1() {
        switch (step) {
        case 1:
            tickWait();
            return;
        case 2:
            confirmChoice();
            return;
        case 4:
            checkWait();
            return;
        }
    }

    private void paintMode1(Graphics graphics) {
        int x = scroller.getTargetX();
        int y = scroller.getY();
        MenuUi.getInstance().drawFrame(graphics, x, y, panelA.width, panelA.height);
        if (step == 2) {
            int panelX = x + panelB.x;
            int panelY = y + panelB.y;
            listener.paint(graphics, panelX, panelY, 20);
        }
        if (showFirst) {
            MainGameCanvas.getInstance().drawSoftKey(graphics, (byte)1, firstRow);
        }
        if (showSecond) {
            MainGameCanvas.getInstance().drawSoftKey(graphics, (byte)2, secondRow);
        }
    }

    private void enterMode1() {
        scroller.slideToX(GameConfig.screenWidth);
        step = 1;
    }

    private void tickWait() {
        scroller.advance(true, (byte)1);
        if (scroller.getFacing() == 1) {
            beginPanel();
        }
    }

    private void beginPanel() {
        scroller.setTargetX(panelA.x);
        applyLayout();
        step = 2;
    }

    private void confirmChoice() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            GameCanvas.keyState.clear(KeyMap.fireCombo);
            GameCanvas.touchState.reset();
            if (showFirst) {
                MainGameCanvas.getInstance().getSoftKey(firstRow).setValue(10);
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            GameCanvas.keyState.clear(KeyMap.codeCombo);
            GameCanvas.touchState.reset();
            if (showSecond) {
                MainGameCanvas.getInstance().getSoftKey(secondRow).setValue(11);
            }
        }
    }

    public void exitToMenu() {
        reset();
        Scene.getInstance().runEntry(firstCol);
    }

    public void exitToMain() {
        reset();
        Scene.getInstance().runEntry(secondCol);
    }

    private void enterSlide() {
        scroller.slideToYFast(panelB.width);
        step = 4;
    }

    private void checkWait() {
        scroller.advance(true, (byte)0);
        if (scroller.getFacing() == 0) {
            reset();
        }
    }

    private void updateMode2() {
        switch (step) {
        case 1:
            stepIdle();
            return;
        case 4:
            resetAndExit();
            return;
        case 3:
            tickCountdown();
            return;
        case 2:
            checkAndAdvance();
            return;
        }
    }

    private void paintMode2(Graphics graphics) {
        cursor.paint(graphics, 0);
        if (step == 2 || step == 3) {
            int x = cursor.pageRect.x;
            int y = cursor.pageRect.y;
            listener.paint(graphics, x, y, 20);
        }
    }

    private void setStepOne() {
        step = 1;
    }

    private void stepIdle() {
        beginCountdown();
    }

    private void beginCountdown() {
        applyLayout();
        step = 2;
    }

    private void startCountdown() {
        countdown = 10;
        step = 3;
    }

    private void tickCountdown() {
        countdown--;
        if (countdown <= 0) {
            if (pageData.hasNext()) {
                pageData.advance();
                applyLayout();
                beginCountdown();
            } else {
                setStepFour();
            }
        }
    }

    private void checkAndAdvance() {
        if (listener.isFinished()) {
            startCountdown();
        }
    }

    private void setStepFour() {
        step = 4;
    }

    private void resetAndExit() {
        reset();
    }

    private void updateMode3() {
        syncPanels();
        switch (step) {
        case 1:
            finishMode3();
            return;
        case 2:
            syncPanels();
            return;
        case 4:
            resetHard();
            return;
        }
    }

    private void resetHard() {
        reset();
    }

    private void syncPanels() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            handleSelect();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            reset();
        }
        GameCanvas.keyState.reset();
    }

    private void finishMode3() {
        beginStepTwo();
    }

    private void setStepOneB() {
        step = 1;
    }

    private void beginStepTwo() {
        applyLayout();
        step = 2;
    }

    public void handleSelect() {
        GameCanvas.keyState.clear(KeyMap.fireCombo);
        GameCanvas.touchState.reset();
        if (listener.isFinished()) {
            if (pageData.hasNext()) {
                pageData.advance();
                applyLayout();
            } else {
                advance();
            }
        } else {
            listener.markFinished();
        }
    }

    private void paintMode3(Graphics graphics) {
        if (step == 2 || step == 3) {
            cursor.paint(graphics, 0);
            int x = cursor.pageRect.x;
            int y = cursor.pageRect.y;
            listener.paint(graphics, x, y, 20);
            if (canShowHint()) {
                drawHint(graphics, x + cursor.pageRect.width - 9, y + cursor.pageRect.height - 1);
            }
        }
    }

    private boolean canShowHint() {
        if (GameplayController.getInstance().getChapter() == 13 && GameFlow.getInstance().getState() == 2) {
            return false;
        }
        return true;
    }

    private void drawHint(Graphics graphics, int x, int y) {
        sprite.draw(graphics, x, y);
        sprite.nextSubIndex();
    }
}
