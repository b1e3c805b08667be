/*
 * Shows paged text blocks from a table read by loadTable in one of three modes, driven one frame
 * at a time by updateState and paint. start looks up the id in the pager, sizes pages to the popup
 * frame and sets step to 1. The per-mode update methods then move step through 2 (text shown), 3
 * (mode 2 pause after a page) and 4 (closing), and reset returns it to 0, the idle value that
 * makes updateState and paint do nothing. Mode 1 slides a panel across the screen and offers two
 * soft-key choices set by setFirst and setSecond, mode 2 turns pages by itself after a pause, and
 * mode 3 turns pages on the fire key and closes on the other key.
 */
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
    /**
     * Holds the loaded line sets by id and the page currently laid out; start, applyLayout and the
     * page-turning methods all read from it.
     */
    private Pager pager;

    /**
     * Maps each loaded id to the label read with it; a repeated id replaces the earlier label.
     */
    private Hashtable idToName = new Hashtable();

    /**
     * Set by start; the update, paint and dispatch branches treat any value other than 1 and 2 as
     * mode 3.
     */
    private byte mode;
    /**
     * The two mode 1 choices: whether each soft key is drawn and pressed, which soft key it uses,
     * and which scene entry pickFirst or pickSecond runs.
     */
    private boolean showFirst;
    private byte firstKey;
    private short firstEntry;
    private boolean showSecond;
    private byte secondKey;
    private short secondEntry;

    /**
     * Zero is the only idle value; updateState, paint and advance all check it first through
     * isBusy.
     */
    private byte step = 0;
    /**
     * Updates left in mode 2's pause after a page finishes; set to 10 and counted down once per
     * update.
     */
    private byte countdown;

    private Rect panelRect;
    private Rect textRect;
    private TextRenderer renderer;
    private TextWrapper wrapper;
    /**
     * Gives the mode 1 panel its moving position; its state reads 1 once a slide-in ends and 0
     * once a slide-out ends.
     */
    private SpriteMover scroller = new SpriteMover();
    /**
     * Static, so these are shared by every instance and cleared for all of them by
     * unloadResources.
     */
    private static Image backImage;
    private static Image frameImage;
    private PopupFrame talkFrame;
    private static TilePiece hintSprite;

    /**
     * Loads four resources from the /r12 bundle in the order named, so resources[0] to
     * resources[3] match the names. The hint sprite is built only the first time, while the
     * background and border images and the talk frame are rebuilt on every call; start reads
     * talkFrame, so this must run before it.
     */
    public void loadResources() {
        if (pager == null) {
            pager = new Pager();
        }
        ResourceLoader loader = new ResourceLoader("/r12", false);
        MediaResource[] resources = loader.loadBatch(new String[] { "ui54.png", "ui54.sprite", "uid11.png", "uid13.png" });
        if (hintSprite == null) {
            Image image = resources[0].createImage();
            AnimationFrame frame = new AnimationFrame(resources[1]);
            hintSprite = new TilePiece(image, frame);
        }
        backImage = resources[2].createImage();
        frameImage = resources[3].createImage();
        talkFrame = new PopupFrame(backImage, frameImage);
        // Places the talk frame 5 pixels in from each side and 80 high, ending 10 pixels above the
        // menu bar: for a 320-high screen with a 20-pixel bar its top is at 210.
        talkFrame.setup(5, GameConfig.screenHeight - 90 - MenuUi.getBarHeight(), GameConfig.screenWidth - 10, 80, 3, 0, true);
    }

    /**
     * Drops the pager, images and frame; loadResources must run again before start, which reads
     * both pager and talkFrame.
     */
    public void unloadResources() {
        pager = null;
        backImage = null;
        frameImage = null;
        hintSprite = null;
        talkFrame = null;
        idToName.clear();
    }

    public BattleMenu() {
        pager = new Pager();
    }

    /**
     * Reads a short count, then per record a short id, a label, a short line count, an int that is
     * skipped, a flag string, a boolean that is skipped, and that many lines. The lines go to the
     * pager and the label to idToName under the id. On a read error the error is logged and the
     * records read so far stay loaded.
     */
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
                String[] lines = new String[lineCount];
                for (int j = 0; j < lineCount; j++) {
                    lines[j] = stream.readUTF();
                }
                pager.putLine(id, lines);
                idToName.put(new Integer(id), label);
            }
            stream.close();
            stream = null;
        } catch (IOException ex) {
            Utils.logError(ex);
        }
    }

    /**
     * Maps "1" to 1 and any other string to 3.
     */
    private int parseFlag(String value) {
        int result;
        if (value.equals("1")) {
            result = 1;
        } else {
            result = 3;
        }
        return result;
    }

    public void setRenderer(TextRenderer textRenderer) {
        renderer = textRenderer;
    }

    public void setWrapper(TextWrapper textWrapper) {
        wrapper = textWrapper;
    }

    /**
     * True only in modes 1 and 3, the two modes that read keys; mode 2 turns pages by itself.
     */
    public boolean isKeyDriven() {
        if (mode != 1 && mode != 3) return false;
        return true;
    }

    /**
     * Returns false without changing mode when the pager has no lines for the id, but step is
     * already zeroed, so any text that was running stops being drawn.
     */
    public boolean start(int id, byte newMode) {
        step = 0;
        if (pager.getLines(id) == null) {
            return false;
        }
        mode = newMode;
        // Only mode 1 uses these rects: the panel is inset 8 pixels on each side and 50 high, and
        // the text area is inset a further 6, so on a 240-wide screen the panel is 224 wide and
        // the text area 212 by 38.
        if (newMode == 1) {
            panelRect = new Rect();
            panelRect.x = 8;
            // Places the panel 16 pixels above the offset MenuUi returns for a 50-high panel.
            panelRect.y = (short) MenuUi.getInstance().getTopOffset(50) - 16;
            panelRect.width = GameConfig.screenWidth - panelRect.x * 2;
            panelRect.height = 50;
            textRect = new Rect();
            textRect.x = 6;
            textRect.y = 6;
            textRect.width = panelRect.width - textRect.x * 2;
            textRect.height = panelRect.height - textRect.y * 2;
            scroller.setX(panelRect.x);
            scroller.setY(panelRect.y);
        }
        applyTheme(newMode);
        // Pages are sized to the talk frame's page area in every mode.
        pager.setup(wrapper, talkFrame.pageRect.width, talkFrame.pageRect.height);
        pager.loadPage(id);
        // Leaves step at 1 in every mode; mode 1 also starts the slide-in here.
        dispatchMode();
        return true;
    }

    private void applyTheme(byte theme) {
        if (theme == 1) {
            renderer.setColor(12895428);
        } else {
            renderer.setColor(12895428);
        }
        renderer.setOutlineColor(3750201);
        renderer.setCursorColor(8421504);
        renderer.setEffectMode(0);
    }

    /**
     * Hands the pager's current page to the renderer; it must follow every page change so the
     * renderer shows the new page.
     */
    private void applyLayout() {
        TextLayout layout = pager.currentBlock();
        renderer.setLayout(layout);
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

    /**
     * Mode 1 slides the panel out and resets when the slide ends; the other modes go straight to
     * step 4, whose update resets.
     */
    private void beginClose() {
        if (mode == 1) {
            enterSlide();
        } else {
            setStepFour();
        }
    }

    /**
     * Ignored when idle or already closing, so repeated calls start the close only once.
     */
    public void advance() {
        if (!isBusy()) return;
        if (step != 4) {
            beginClose();
        }
    }

    /**
     * Frees the pager's pages and makes the menu idle; pickFirst, pickSecond and the closing steps
     * all end here.
     */
    public void reset() {
        pager.releasePages();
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

    /**
     * In mode 3 soft keys 1 and 2 are drawn with ids 3 and 4 on every frame while busy.
     */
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

    /**
     * Must be set before mode 1 reaches step 2 for the choices to be drawn and to respond.
     */
    public void setFirst(boolean show, byte keyId, short entryId) {
        showFirst = show;
        firstKey = keyId;
        firstEntry = entryId;
    }

    public void setSecond(boolean show, byte keyId, short entryId) {
        showSecond = show;
        secondKey = keyId;
        secondEntry = entryId;
    }

    /**
     * Step 1 runs the slide-in, step 2 waits for a choice and step 4 runs the slide-out; step 3
     * does nothing in this mode.
     */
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

    /**
     * The frame follows the scroller's draw x every frame, but text is drawn only in step 2, once
     * the panel has come to rest.
     */
    private void paintMode1(Graphics graphics) {
        int x = scroller.getDrawX();
        int y = scroller.getY();
        MenuUi.getInstance().drawFrame(graphics, x, y, panelRect.width, panelRect.height);
        if (step == 2) {
            int panelX = x + textRect.x;
            int panelY = y + textRect.y;
            renderer.paint(graphics, panelX, panelY, Graphics.TOP | Graphics.LEFT);
        }
        if (showFirst) {
            MainGameCanvas.getInstance().drawSoftKey(graphics, (byte)1, firstKey);
        }
        if (showSecond) {
            MainGameCanvas.getInstance().drawSoftKey(graphics, (byte)2, secondKey);
        }
    }

    private void enterMode1() {
        scroller.slideInFromRight(GameConfig.screenWidth);
        step = 1;
    }

    /**
     * Steps the slide each update; when the scroller reports state 1 the slide has ended and the
     * text is laid out.
     */
    private void tickWait() {
        scroller.advance(true, (byte)1);
        if (scroller.getState() == 1) {
            beginPanel();
        }
    }

    private void beginPanel() {
        // Pins the draw x to the panel x so the text lines up with the resting panel.
        scroller.setDrawX(panelRect.x);
        applyLayout();
        step = 2;
    }

    /**
     * Fire takes the first choice and the other key takes the second. Each clears its key and
     * resets touch so the same press is not handled again, and a choice whose show flag is off
     * ignores the press. press receives 10 for the first choice and 11 for the second.
     */
    private void confirmChoice() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            GameCanvas.keyState.clear(KeyMap.fireCombo);
            GameCanvas.touchState.reset();
            if (showFirst) {
                MainGameCanvas.getInstance().getSoftKey(firstKey).press(10);
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            GameCanvas.keyState.clear(KeyMap.codeCombo);
            GameCanvas.touchState.reset();
            if (showSecond) {
                MainGameCanvas.getInstance().getSoftKey(secondKey).press(11);
            }
        }
    }

    /**
     * Resets first, so the scene entry runs with the menu already idle and free to be started
     * again.
     */
    public void pickFirst() {
        reset();
        Scene.getInstance().runEntry(firstEntry);
    }

    public void pickSecond() {
        reset();
        Scene.getInstance().runEntry(secondEntry);
    }

    /**
     * Slides out by the text width; checkWait resets once the scroller reports state 0.
     */
    private void enterSlide() {
        scroller.slideOutLeft(textRect.width);
        step = 4;
    }

    private void checkWait() {
        scroller.advance(true, (byte)0);
        if (scroller.getState() == 0) {
            reset();
        }
    }

    /**
     * Step 1 lays out the first page, step 2 waits for the renderer to finish, step 3 pauses and
     * then turns the page, and step 4 resets.
     */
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
        talkFrame.paint(graphics, 0);
        if (step == 2 || step == 3) {
            int x = talkFrame.pageRect.x;
            int y = talkFrame.pageRect.y;
            renderer.paint(graphics, x, y, Graphics.TOP | Graphics.LEFT);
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

    /**
     * Called once per update in step 3: with countdown 10, a finished page stays up for 10
     * updates, then the next page is laid out back in step 2, or after the last page step 4
     * closes.
     */
    private void tickCountdown() {
        countdown--;
        if (countdown <= 0) {
            if (pager.hasNext()) {
                pager.advance();
                applyLayout();
                beginCountdown();
            } else {
                setStepFour();
            }
        }
    }

    private void checkAndAdvance() {
        if (renderer.isFinished()) {
            startCountdown();
        }
    }

    private void setStepFour() {
        step = 4;
    }

    private void resetAndExit() {
        reset();
    }

    /**
     * Keys are read in every step before the switch, so the other key can cancel even before the
     * first page is laid out.
     */
    private void updateMode3() {
        handleKeys();
        switch (step) {
        case 1:
            finishMode3();
            return;
        case 2:
            handleKeys();
            return;
        case 4:
            resetHard();
            return;
        }
    }

    private void resetHard() {
        reset();
    }

    /**
     * Fire goes to handleSelect and the other key resets at once; the key state is cleared at the
     * end whether or not a key was seen, so a press counts for one update only.
     */
    private void handleKeys() {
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

    /**
     * A press on a page still being written reveals all of it; a press on a finished page turns to
     * the next page, or on the last page starts the close through advance.
     */
    public void handleSelect() {
        GameCanvas.keyState.clear(KeyMap.fireCombo);
        GameCanvas.touchState.reset();
        if (renderer.isFinished()) {
            if (pager.hasNext()) {
                pager.advance();
                applyLayout();
            } else {
                advance();
            }
        } else {
            renderer.markFinished();
        }
    }

    /**
     * Nothing is drawn in step 1 or 4, so the frame appears only once a page is laid out.
     */
    private void paintMode3(Graphics graphics) {
        if (step == 2 || step == 3) {
            talkFrame.paint(graphics, 0);
            int x = talkFrame.pageRect.x;
            int y = talkFrame.pageRect.y;
            renderer.paint(graphics, x, y, Graphics.TOP | Graphics.LEFT);
            // The hint sits 9 pixels left of and 1 pixel above the page area's bottom-right
            // corner.
            if (canShowHint()) {
                drawHint(graphics, x + talkFrame.pageRect.width - 9, y + talkFrame.pageRect.height - 1);
            }
        }
    }

    /**
     * Hidden only when the chapter is 13 and GameFlow is in state 2.
     */
    private boolean canShowHint() {
        if (GameplayController.getInstance().getChapter() == 13 && GameFlow.getInstance().getState() == 2) {
            return false;
        }
        return true;
    }

    /**
     * Moves the sprite to its next sub-frame on each draw, so it animates once per paint.
     */
    private void drawHint(Graphics graphics, int x, int y) {
        hintSprite.draw(graphics, x, y);
        hintSprite.nextSubIndex();
    }
}
