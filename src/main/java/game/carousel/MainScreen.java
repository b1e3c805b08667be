/*
 * Runs the opening screens and the portal and exit prompts as a state machine that the caller
 * drives through update and paint. With the askSound constructor it shows the logo for 1.5 seconds
 * (state 1), may ask whether to turn sound on (state 2), plays a timed three-slot logo animation
 * from a table (state 3) and stops in state 4, which isFinished reports. The Rect constructor
 * opens at the visit prompt (state 5). The exit prompt (state 6) leads to the more-games prompt
 * (state 7), and these prompts return to the game, open the portal or exit.
 */
package game.carousel;

import game.GameApp;
import game.MainGameCanvas;

import app.input.KeyMap;
import app.ui.BrowserLauncher;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MainScreen {
    private Image logoImage;
    private Rect splashRect;
    private Image yesImage;
    private Image noImage;
    private Image yesNoImage;
    private Image lineImage;
    /**
     * Set once loadCoreImages has read its batch, so later calls do nothing.
     */
    private boolean resourcesLoaded;
    /**
     * Height kept clear at the bottom for the sound prompt, so drawLogo centres the logo above it;
     * it is zero when askSound is false.
     */
    private int footerHeight;
    private int sideMargin = 2;
    private int bottomMargin = 2;
    private int buttonGap = 4;
    private int lineGap = 4;
    /**
     * Bottom edges of the question image, the divider line and the yes/no buttons, computed by
     * computeLayout.
     */
    private int questionY;
    private int lineY;
    private int buttonY;
    private boolean askSound;
    private static final String[] visitTexts = new String[] {"你确定要访问", "游戏频道", "并退出游戏吗？"};
    private static final String[] exitTexts = new String[] {"确认退出"};
    private static final String[] moreGamesTexts = new String[] {"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
    /**
     * Area the prompt text is centred in. Only the Rect constructor or setContentRect set it, and
     * states 5 to 7 draw into it.
     */
    public Rect contentRect;
    private Image lastImage;
    /**
     * Y offsets from the splash centre for images 0 to 4 in the sequence; y grows downward, so 16
     * sits lower than 2.
     */
    private short[] offsets;
    /**
     * Codes that choose what image 5 shows: logo51, logo 5 itself, logo52, or nothing.
     */
    private short[] logo5Frames;
    private short[][] sequence;
    /**
     * Delay in ms for most sequence rows, and also the canvas frame time while the animation runs.
     */
    private static short frameDelay = 40;
    /**
     * One-shot timer state used by checkTimer, shared by the logo wait and each animation row.
     */
    private boolean timerRunning;
    private long timerStart;
    private int timerDelay;
    /**
     * Row of sequence now shown; reaching sequence.length ends the animation.
     */
    private int sequenceIndex;
    private Image bgImage;
    private Image[] logoImages;
    private Image logo51Image;
    private Image logo52Image;
    private boolean logosLoaded;
    private Player player;
    /**
     * Canvas frame time in force before the animation, put back by restoreFrameTime.
     */
    private int savedFrameMs;
    /**
     * Public record of the answer given at the sound prompt.
     */
    public boolean soundOn;
    private byte state;

    public MainScreen(boolean askSound) {
        this.timerRunning = false;
        this.sequenceIndex = 0;
        this.soundOn = false;
        buildSequence();
        this.askSound = askSound;
        // Order matters: computeLayout reads the prompt images that loadCoreImages loads.
        loadCoreImages();
        initLayout();
        computeLayout();
        setState((byte) 1);
    }

    // Each row: image index and y offset for the three slots, then the frame delay in ms
    private void buildSequence() {
        // Locals name the table entries. A slot's second value is a y offset for images 0 to 4 but
        // a logo5Frames code for image 5, so equal values in the two tables (both hold -2) never
        // clash.
        this.offsets = new short[]{16, 14, 5, 1, -3, -2, 2};
        this.logo5Frames = new short[]{18, 15, -2, 0};
        short defaultY = this.offsets[6];
        short yHigh = this.offsets[2];
        short yMid = this.offsets[1];
        short yLow = this.offsets[0];
        short yNear = this.offsets[3];
        short yAboveA = this.offsets[4];
        short yAboveB = this.offsets[5];
        short logo51Frame = this.logo5Frames[0];
        short logo5Frame = this.logo5Frames[1];
        short logo52Frame = this.logo5Frames[2];
        short hiddenFrame = this.logo5Frames[3];
        // Image index -1 leaves a slot empty. The first row lasts 500 ms and the last 1000 ms. The
        // rows drop images 2, 0 and 1 downward, cycle image 5 through its four looks in each slot
        // one step apart, then raise images 3, 2 and 4 into the slots.
        this.sequence = new short[][]{
            {2, defaultY, 0, defaultY, 1, defaultY, 500},
            {2, yHigh, 0, yHigh, 1, yHigh, frameDelay},
            {2, yMid, 0, yMid, 1, yMid, frameDelay},
            {2, yLow, 0, yLow, 1, yLow, frameDelay, 2},
            {-1, logo51Frame, -1, logo51Frame, -1, logo51Frame, frameDelay},
            {-1, logo51Frame, 5, logo51Frame, -1, logo51Frame, frameDelay},
            {-1, logo51Frame, 5, logo5Frame, -1, logo51Frame, frameDelay},
            {-1, logo51Frame, 5, logo52Frame, -1, logo51Frame, frameDelay},
            {-1, logo51Frame, 5, hiddenFrame, -1, logo51Frame, frameDelay},
            {-1, logo51Frame, 5, logo51Frame, -1, logo51Frame, frameDelay},
            {-1, logo51Frame, 5, logo5Frame, 5, logo51Frame, frameDelay, 1},
            {-1, logo51Frame, 5, logo52Frame, 5, logo5Frame, frameDelay},
            {5, logo51Frame, 5, hiddenFrame, 5, logo52Frame, frameDelay},
            {5, logo5Frame, 5, logo51Frame, 5, hiddenFrame, frameDelay},
            {5, logo52Frame, 5, logo5Frame, 5, logo51Frame, frameDelay},
            {5, hiddenFrame, 5, logo52Frame, 5, logo5Frame, frameDelay},
            {5, logo51Frame, 5, hiddenFrame, 5, logo52Frame, frameDelay},
            {5, logo5Frame, 5, logo51Frame, 5, hiddenFrame, frameDelay},
            {5, logo52Frame, 2, yLow, 5, logo51Frame, frameDelay},
            {5, hiddenFrame, 2, yMid, 5, logo5Frame, frameDelay},
            {5, logo51Frame, 2, yHigh, 5, logo52Frame, frameDelay},
            {5, logo5Frame, 2, yNear, 5, hiddenFrame, frameDelay},
            {5, logo52Frame, 2, yAboveA, 5, logo51Frame, frameDelay},
            {5, hiddenFrame, 2, yAboveB, 5, logo5Frame, frameDelay},
            {3, yLow, 2, defaultY, 5, logo52Frame, frameDelay},
            {3, yMid, 2, defaultY, 5, hiddenFrame, frameDelay},
            {3, yHigh, 2, defaultY, 5, logo51Frame, frameDelay},
            {3, yNear, 2, defaultY, 5, logo5Frame, frameDelay},
            {3, yAboveA, 2, defaultY, 5, logo52Frame, frameDelay},
            {3, yAboveB, 2, defaultY, 5, hiddenFrame, frameDelay},
            {3, defaultY, 2, defaultY, 4, yLow, frameDelay},
            {3, defaultY, 2, defaultY, 4, yMid, frameDelay},
            {3, defaultY, 2, defaultY, 4, yHigh, frameDelay},
            {3, defaultY, 2, defaultY, 4, defaultY, 1000}
        };
    }

    /**
     * Places the fixed 156 by 112 animation area. Listed resolution indices use tuned offsets from
     * the screen centre, and any other index centres it. For example, a 240 by 320 screen in the
     * default case gives left (240 - 156) >> 1 = 42 and top (320 - 112) >> 1 = 104, since the
     * subtraction binds before the shift.
     */
    private void initLayout() {
        int tileLeft = 0;
        int tileTop = 0;
        int tileWidth = 156;
        int tileHeight = 112;
        switch (GameConfig.resolutionIndex) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                tileLeft = 9 + GameConfig.halfWidth - 88;
                tileTop = 58 + GameConfig.halfHeight - 110;
                break;
            case 8:
                tileLeft = 26 + GameConfig.halfWidth - 104;
                tileTop = 36 + GameConfig.halfHeight - 104;
                break;
            case 10:
            case 11:
            case 13:
                tileLeft = 42 + GameConfig.halfWidth - 120;
                tileTop = 95 + GameConfig.halfHeight - 160;
                break;
            case 12:
                tileLeft = 82 + GameConfig.halfWidth - 160;
                tileTop = 58 + GameConfig.halfHeight - 120;
                break;
            default:
                tileLeft = GameConfig.screenWidth - tileWidth >> 1;
                tileTop = GameConfig.screenHeight - tileHeight >> 1;
                break;
        }
        this.splashRect = new Rect(tileLeft, tileTop, tileWidth, tileHeight);
    }

    /**
     * Reads from the /r0 pack. Result indices follow the order of the names array, so adding a
     * name means updating the assignments. The yes, no, question and line images exist only when
     * askSound is true, which is also the only case in which computeLayout reads them and
     * advanceAfterDelay enters the sound prompt.
     */
    private void loadCoreImages() {
        if (!this.resourcesLoaded) {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            MediaResource[] resources = null;
            if (this.askSound) {
                String[] names = new String[] {
                    "gameLogo.png", "yes.png", "no.png", "yesorno.png", "line.png"
                };
                resources = resLoader.loadBatch(names);
                this.logoImage = resources[0].createImage();
                this.yesImage = resources[1].createImage();
                this.noImage = resources[2].createImage();
                this.yesNoImage = resources[3].createImage();
                this.lineImage = resources[4].createImage();
            } else {
                String[] names = new String[] {"gameLogo.png"};
                resources = resLoader.loadBatch(names);
                this.logoImage = resources[0].createImage();
            }
            this.resourcesLoaded = true;
        }
    }

    /**
     * Loads logo0.png to logo5.png into logoImages by index, then the background and the two
     * alternate image-5 pictures. It runs just before entering state 3 and switches the canvas
     * frame time to frameDelay, which updateSequence undoes when the animation ends.
     */
    private void loadLogoImages() {
        if (!this.logosLoaded) {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            MediaResource[] logoResources = null;
            MediaResource[] extraResources = null;
            String[] logoNames = new String[6];
            this.logoImages = new Image[6];
            for (int i = 0; i < logoNames.length; i++) {
                logoNames[i] = new StringBuffer().append("logo").append(i).append(".png").toString();
            }
            logoResources = resLoader.loadBatch(logoNames);
            for (int i = 0; i < logoResources.length; i++) {
                this.logoImages[i] = logoResources[i].createImage();
            }
            String[] extraNames = new String[] {"bg.png", "logo51.png", "logo52.png"};
            extraResources = resLoader.loadBatch(extraNames);
            this.bgImage = extraResources[0].createImage();
            this.logo51Image = extraResources[1].createImage();
            this.logo52Image = extraResources[2].createImage();
            saveFrameTime();
            this.logosLoaded = true;
        }
    }

    /**
     * Drops the animation images and closes the music player once the sequence ends, ending any
     * music started at the prompt.
     */
    private void releaseImages() {
        this.logoImage = null;
        this.bgImage = null;
        this.logoImages = null;
        this.logo51Image = null;
        this.logo52Image = null;
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    /**
     * Creates and prefetches the MIDI player from sound.mid and sets volume 60 on the 0 to 100
     * VolumeControl scale. Any exception is printed and not rethrown.
     */
    private void startSound() {
        try {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            this.player = resLoader.load("sound.mid").createMidiPlayer();
            this.player.realize();
            this.player.prefetch();
            VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no player was created.
     */
    public void playSound() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GameCanvas.frameMs is static and shared with the rest of the game, so the old value is kept
     * for restoreFrameTime.
     */
    private void saveFrameTime() {
        this.savedFrameMs = GameCanvas.frameMs;
        GameCanvas.frameMs = frameDelay;
    }

    private void restoreFrameTime() {
        GameCanvas.frameMs = this.savedFrameMs;
    }

    /**
     * The first call starts the timer with delay and returns false. Later calls return false until
     * delay ms have passed, then return true once and clear the running flag so the next call
     * starts again. For example, starting at 1000 ms with delay 1500, a call at 2400 returns false
     * and one at 2500 returns true. A delay passed while the timer runs is ignored.
     */
    private boolean checkTimer(int delay) {
        boolean expired = false;
        if (!this.timerRunning) {
            this.timerStart = System.currentTimeMillis();
            this.timerDelay = delay;
            this.timerRunning = true;
        } else if (System.currentTimeMillis() - this.timerStart >= this.timerDelay) {
            this.timerRunning = false;
            expired = true;
        }
        return expired;
    }

    /**
     * Centres the logo vertically in the space above footerHeight. A 320 pixel screen, a 48 pixel
     * footer and a 100 pixel logo give a top y of (320 - 48 - 100) / 2 = 86.
     */
    private void drawLogo(Graphics g) {
        int totalHeight = 0 + this.logoImage.getHeight();
        int startY = (GameConfig.screenHeight - this.footerHeight - totalHeight) / 2;
        g.drawImage(this.logoImage, GameConfig.halfWidth, startY, Graphics.TOP | Graphics.HCENTER);
    }

    public void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
        }
    }

    /**
     * Handles input and timing per state. State 1 advances from paint instead, and state 4 does
     * nothing.
     */
    public void update() {
        switch (this.state) {
            case 2:
                handleSoundQuestion();
                break;
            case 3:
                updateSequence();
                break;
            case 5:
                handleVisitConfirm();
                break;
            case 6:
                handleExitConfirm();
                break;
            case 7:
                handleMoreGames();
                break;
        }
    }

    /**
     * State 1 runs its timer here, so the logo wait moves on only while the screen is repainted.
     */
    public void paint(Graphics g) {
        switch (this.state) {
            case 1:
                paintLogoScreen(g);
                advanceAfterDelay();
                break;
            case 2:
                paintSoundQuestion(g);
                break;
            case 3:
                paintSplash(g);
                break;
            case 5:
                paintVisitConfirm(g);
                break;
            case 6:
                paintExitConfirm(g);
                break;
            case 7:
                paintMoreGames(g);
                break;
        }
    }

    /**
     * After 1500 ms, goes to the sound prompt or skips it. Without askSound the animation images
     * are loaded here, because no prompt answer will load them.
     */
    private void advanceAfterDelay() {
        if (checkTimer(1500)) {
            if (this.askSound) {
                setState((byte) 2);
            } else {
                loadLogoImages();
                setState((byte) 3);
            }
        }
    }

    private void paintLogoScreen(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLogo(g);
    }

    /**
     * Both the key-state latch and the canvas's own key check are tested, so either input source
     * answers. Either answer loads the animation images before state 3 draws them; fire also
     * starts the music.
     */
    private void handleSoundQuestion() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            this.soundOn = true;
            loadLogoImages();
            startSound();
            playSound();
            setState((byte) 3);
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            this.soundOn = false;
            loadLogoImages();
            setState((byte) 3);
        }
    }

    private void paintSoundQuestion(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLogo(g);
        drawButtonIcons(g);
    }

    /**
     * Stacks the prompt from the bottom up, each value a bottom edge for BOTTOM-anchored drawing.
     * For a 320 pixel screen, 20 pixel buttons, a 2 pixel line and a 16 pixel question: buttonY
     * 318, lineY 318 - 20 - 4 = 294, questionY 294 - 2 - 4 = 288, and footerHeight 320 - 288 + 16
     * = 48, the height from the question's top down to the screen bottom.
     */
    private void computeLayout() {
        if (this.askSound) {
            this.buttonY = GameConfig.screenHeight - this.bottomMargin;
            this.lineY = this.buttonY - this.noImage.getHeight() - this.buttonGap;
            this.questionY = this.lineY - this.lineImage.getHeight() - this.lineGap;
            this.footerHeight = GameConfig.screenHeight - this.questionY + this.yesNoImage.getHeight();
        } else {
            this.footerHeight = 0;
        }
    }

    /**
     * The yes icon sits in the left corner unless swapSoftKeys moves it to the right.
     */
    private void drawButtonIcons(Graphics g) {
        int leftX = this.sideMargin;
        int rightX = GameConfig.screenWidth - this.sideMargin;
        if (GameConfig.swapSoftKeys) {
            g.drawImage(this.yesImage, rightX, this.buttonY, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(this.noImage, leftX, this.buttonY, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawImage(this.yesImage, leftX, this.buttonY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(this.noImage, rightX, this.buttonY, Graphics.BOTTOM | Graphics.RIGHT);
        }
        int w = this.lineImage.getWidth();
        // Tiles the line image across the width: a 50 pixel tile on a 240 pixel screen is drawn at
        // x 0, 50, 100, 150 and 200.
        for (int x = 0; x * w < GameConfig.screenWidth; x++) {
            g.drawImage(this.lineImage, x * w, this.lineY, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.drawImage(this.yesNoImage, GameConfig.halfWidth, this.questionY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Each row stays for its own delay in column 6, and the timer starts on the first call for
     * that row.
     */
    private void updateSequence() {
        if (checkTimer(this.sequence[this.sequenceIndex][6])) {
            this.sequenceIndex++;
        }
        // The switch to state 4 happens in the same update that steps past the last row, so paint
        // never indexes the table with sequenceIndex equal to its length.
        if (this.sequenceIndex >= this.sequence.length) {
            setState((byte) 4);
            // Relies on saveFrameTime having run in loadLogoImages on the way into state 3.
            restoreFrameTime();
            releaseImages();
        }
    }

    private void paintSplash(Graphics g) {
        GraphicsUtils.clearScreen(g);
        g.drawImage(this.bgImage, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        drawSequence(g);
    }

    /**
     * Draws the current row's three slots at the centres of the left, middle and right thirds of
     * splashRect. For a width of 156 these are x + 26, x + 78 and x + 130, all at the rect's
     * vertical centre.
     */
    private void drawSequence(Graphics g) {
        int baseY = this.splashRect.getCenterY();
        int anchor = Graphics.HCENTER | Graphics.VCENTER;
        for (int i = 0; i < 3; i++) {
            int x = this.splashRect.getX() + this.splashRect.getWidth() / 6 + i * (this.splashRect.getWidth() / 3);
            if (this.sequence[this.sequenceIndex][i * 2] != -1) {
                // Image 5 reads its second value as a logo5Frames code, not a y offset. The hidden
                // code matches no branch, so nothing is drawn for it.
                if (this.sequence[this.sequenceIndex][i * 2] == 5) {
                    int[] iOffsets = new int[] {0, 0, 0};
                    if (this.sequence[this.sequenceIndex][i * 2 + 1] == this.logo5Frames[0]) {
                        g.drawImage(this.logo51Image, x + iOffsets[i], baseY, anchor);
                    } else if (this.sequence[this.sequenceIndex][i * 2 + 1] == this.logo5Frames[1]) {
                        g.drawImage(this.logoImages[this.sequence[this.sequenceIndex][i * 2]], x, baseY, anchor);
                    } else if (this.sequence[this.sequenceIndex][i * 2 + 1] == this.logo5Frames[2]) {
                        g.drawImage(this.logo52Image, x + iOffsets[i], baseY, anchor);
                    }
                } else {
                    // Other images are drawn at the row's y offset from the centre.
                    g.drawImage(this.logoImages[this.sequence[this.sequenceIndex][i * 2]], x, baseY + this.sequence[this.sequenceIndex][i * 2 + 1], anchor);
                }
            }
        }
    }

    /**
     * True only in state 4, entered after the last animation row.
     */
    public boolean isFinished() {
        if (this.state == 4) {
            return true;
        }
        return false;
    }

    /**
     * Asks BrowserLauncher to open the fixed portal address for the running GameApp.
     */
    private void openUrl() {
        String url = "http://portal.example/gamecms/go/jpgd";
        if (url != null) {
            BrowserLauncher.getInstance().launch(GameApp.getInstance(), url);
        }
    }

    /**
     * Centres the lines as one block in rect, with lineSpacing between lines but not after the
     * last. For 3 items of height 16 with spacing 2: lineHeight 18, block 18 * 3 - 2 = 52, and in
     * a rect at y 0 of height 200 the lines start at (200 - 52) >> 1 = 74, then 92 and 110.
     */
    public static void drawList(Graphics g, String[] items, Rect rect, int height, int lineSpacing) {
        int count = items.length;
        int lineHeight = height + lineSpacing;
        int totalHeight = lineHeight * count - lineSpacing;
        int startY = rect.y + (rect.height - totalHeight >> 1);
        int centerX = rect.getCenterX();
        int y = startY;
        for (int i = 0; i < count; i++) {
            GraphicsUtils.drawText(g, items[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
    }

    /**
     * Sets the text style and colours for prompt text; only the style is reset afterwards.
     * contentRect must be set before this runs.
     */
    private void drawTextList(Graphics g, String[] items) {
        int fontHeight = GraphicsUtils.fontHeight;
        GraphicsUtils.setTextStyle(2);
        GraphicsUtils.setTextColor(15790136);
        GraphicsUtils.setShadowColor(8402984);
        drawList(g, items, this.contentRect, fontHeight, 2);
        GraphicsUtils.setTextStyle(0);
    }

    public void setContentRect(Rect rect) {
        this.contentRect = new Rect(rect);
    }

    /**
     * Loads last.png on the first call only. The prompts still draw without it if it was never
     * loaded or was released.
     */
    public void loadLastImage() {
        if (this.lastImage == null) {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            MediaResource res = resLoader.load("last.png");
            this.lastImage = res.createImage();
        }
    }

    public void releaseLastImage() {
        this.lastImage = null;
    }

    private void drawLastImage(Graphics g) {
        if (this.lastImage != null) {
            g.drawImage(this.lastImage, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Builds a prompt-only screen: no logo or prompt images are loaded and no layout is computed,
     * so only states 5 to 7 are usable. It starts at the visit prompt.
     */
    public MainScreen(Rect rect) {
        this.timerRunning = false;
        this.sequenceIndex = 0;
        this.soundOn = false;
        buildSequence();
        setContentRect(rect);
        setState((byte) 5);
    }

    /**
     * Opens the browser before asking the canvas to exit.
     */
    public void visitPortal() {
        openUrl();
        MainGameCanvas.getInstance().exitGame();
    }

    /**
     * Fire opens the portal and quits; the code key hands control back through returnOrResume.
     */
    private void handleVisitConfirm() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            visitPortal();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            MainGameCanvas.getInstance().returnOrResume();
        }
    }

    private void paintVisitConfirm(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLastImage(g);
        drawTextList(g, visitTexts);
        drawButtons(g, "确认", "返回");
    }

    /**
     * Unlike the other prompts, this one tests separate key bits on the latch. codeKeyA or
     * codeKeyC go back to the game, while codeKeyB, fire or key 5 move on to the more-games prompt
     * in state 7.
     */
    private void handleExitConfirm() {
        if (GameCanvas.keyState.wasPressed(KeyMap.codeKeyA | KeyMap.codeKeyC) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            MainGameCanvas.getInstance().returnOrResume();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeKeyB | KeyMap.fire | KeyMap.key5) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            setState((byte) 7);
        }
    }

    private void paintExitConfirm(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawTextList(g, exitTexts);
        drawButtons(g, "否", "是");
    }

    /**
     * Fire opens the portal and quits; the code key quits without opening it.
     */
    private void handleMoreGames() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            visitPortal();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            MainGameCanvas.getInstance().exitGame();
        }
    }

    private void paintMoreGames(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLastImage(g);
        drawTextList(g, moreGamesTexts);
        drawButtons(g, "确认", "退出");
    }

    /**
     * Draws the two soft-key labels in the bottom corners with a 2 pixel margin, outlined in the
     * same colours as the prompt text. swapSoftKeys puts the left label on the right and the right
     * label on the left.
     */
    public void drawButtons(Graphics g, String left, String right) {
        int leftX = 0;
        int rightX = 0;
        int leftAnchor = 0;
        int rightAnchor = 0;
        if (GameConfig.swapSoftKeys) {
            leftX = GameConfig.screenWidth - 2;
            leftAnchor = Graphics.BOTTOM | Graphics.RIGHT;
            rightX = 2;
            rightAnchor = Graphics.BOTTOM | Graphics.LEFT;
        } else {
            leftX = 2;
            leftAnchor = Graphics.BOTTOM | Graphics.LEFT;
            rightX = GameConfig.screenWidth - 2;
            rightAnchor = Graphics.BOTTOM | Graphics.RIGHT;
        }
        int y = GameConfig.screenHeight - 2;
        GraphicsUtils.drawOutlineString(g, right, rightX, y, 15790136, 8402984, rightAnchor);
        GraphicsUtils.drawOutlineString(g, left, leftX, y, 15790136, 8402984, leftAnchor);
    }
}
