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
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MainScreen {
    private Image logoImage;
    private Rect screenRect;
    private Image yesImage;
    private Image noImage;
    private Image yesNoImage;
    private Image lineImage;
    private boolean resourcesLoaded;
    private int logoX;
    private int sideMargin = 2;
    private int bottomMargin = 2;
    private int spacingA = 4;
    private int spacingB = 4;
    private int lineY;
    private int rowY;
    private int buttonY;
    private boolean onePageTurn;
    private static final String[] confirmTexts = new String[] {"你确定要访问", "游戏频道", "并退出游戏吗？"};
    private static final String[] okTexts = new String[] {"确认退出"};
    private static final String[] menuTexts = new String[] {"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
    public Rect contentRect;
    private Image lastImage;
    private short[] offsets;
    private short[] anchors;
    private short[][] sequence;
    private static short defaultVolume = 40;
    private boolean timerRunning;
    private long timerStart;
    private int timerDelay;
    private int sequenceIndex;
    private Image bgImage;
    private Image[] logoImages;
    private Image logo51Image;
    private Image logo52Image;
    private boolean logosLoaded;
    private Player player;
    private int savedLevel;
    public boolean connected;
    private byte state;

    public MainScreen(boolean onePageTurn) {
        this.timerRunning = false;
        this.sequenceIndex = 0;
        this.connected = false;
        buildSequence();
        this.onePageTurn = onePageTurn;
        loadCoreImages();
        initLayout();
        computeLayout();
        setState((byte) 1);
    }

    // Each row: image index and y offset for the three slots, then the frame delay in ms
    private void buildSequence() {
        this.offsets = new short[]{16, 14, 5, 1, -3, -2, 2};
        this.anchors = new short[]{18, 15, -2, 0};
        short defaultY = this.offsets[6];
        short yHigh = this.offsets[2];
        short yMid = this.offsets[1];
        short yLow = this.offsets[0];
        short yNear = this.offsets[3];
        short yAboveA = this.offsets[4];
        short yAboveB = this.offsets[5];
        short anchorMid = this.anchors[0];
        short anchorOff1 = this.anchors[1];
        short anchorOff2 = this.anchors[2];
        short anchorOff3 = this.anchors[3];
        this.sequence = new short[][]{
            {2, defaultY, 0, defaultY, 1, defaultY, 500},
            {2, yHigh, 0, yHigh, 1, yHigh, defaultVolume},
            {2, yMid, 0, yMid, 1, yMid, defaultVolume},
            {2, yLow, 0, yLow, 1, yLow, defaultVolume, 2},
            {-1, anchorMid, -1, anchorMid, -1, anchorMid, defaultVolume},
            {-1, anchorMid, 5, anchorMid, -1, anchorMid, defaultVolume},
            {-1, anchorMid, 5, anchorOff1, -1, anchorMid, defaultVolume},
            {-1, anchorMid, 5, anchorOff2, -1, anchorMid, defaultVolume},
            {-1, anchorMid, 5, anchorOff3, -1, anchorMid, defaultVolume},
            {-1, anchorMid, 5, anchorMid, -1, anchorMid, defaultVolume},
            {-1, anchorMid, 5, anchorOff1, 5, anchorMid, defaultVolume, 1},
            {-1, anchorMid, 5, anchorOff2, 5, anchorOff1, defaultVolume},
            {5, anchorMid, 5, anchorOff3, 5, anchorOff2, defaultVolume},
            {5, anchorOff1, 5, anchorMid, 5, anchorOff3, defaultVolume},
            {5, anchorOff2, 5, anchorOff1, 5, anchorMid, defaultVolume},
            {5, anchorOff3, 5, anchorOff2, 5, anchorOff1, defaultVolume},
            {5, anchorMid, 5, anchorOff3, 5, anchorOff2, defaultVolume},
            {5, anchorOff1, 5, anchorMid, 5, anchorOff3, defaultVolume},
            {5, anchorOff2, 2, yLow, 5, anchorMid, defaultVolume},
            {5, anchorOff3, 2, yMid, 5, anchorOff1, defaultVolume},
            {5, anchorMid, 2, yHigh, 5, anchorOff2, defaultVolume},
            {5, anchorOff1, 2, yNear, 5, anchorOff3, defaultVolume},
            {5, anchorOff2, 2, yAboveA, 5, anchorMid, defaultVolume},
            {5, anchorOff3, 2, yAboveB, 5, anchorOff1, defaultVolume},
            {3, yLow, 2, defaultY, 5, anchorOff2, defaultVolume},
            {3, yMid, 2, defaultY, 5, anchorOff3, defaultVolume},
            {3, yHigh, 2, defaultY, 5, anchorMid, defaultVolume},
            {3, yNear, 2, defaultY, 5, anchorOff1, defaultVolume},
            {3, yAboveA, 2, defaultY, 5, anchorOff2, defaultVolume},
            {3, yAboveB, 2, defaultY, 5, anchorOff3, defaultVolume},
            {3, defaultY, 2, defaultY, 4, yLow, defaultVolume},
            {3, defaultY, 2, defaultY, 4, yMid, defaultVolume},
            {3, defaultY, 2, defaultY, 4, yHigh, defaultVolume},
            {3, defaultY, 2, defaultY, 4, defaultY, 1000}
        };
    }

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
        this.screenRect = new Rect(tileLeft, tileTop, tileWidth, tileHeight);
    }

    private void loadCoreImages() {
        if (!this.resourcesLoaded) {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            MediaResource[] resources = null;
            if (this.onePageTurn) {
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

    private void loadLogoImages() {
        if (!this.logosLoaded) {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            MediaResource[] jarResources = null;
            MediaResource[] packedResources = null;
            String[] logoNames = new String[6];
            this.logoImages = new Image[6];
            for (int i = 0; i < logoNames.length; i++) {
                logoNames[i] = new StringBuffer().append("logo").append(i).append(".png").toString();
            }
            jarResources = resLoader.loadBatch(logoNames);
            for (int i = 0; i < jarResources.length; i++) {
                this.logoImages[i] = jarResources[i].createImage();
            }
            String[] packedNames = new String[] {"bg.png", "logo51.png", "logo52.png"};
            packedResources = resLoader.loadBatch(packedNames);
            this.bgImage = packedResources[0].createImage();
            this.logo51Image = packedResources[1].createImage();
            this.logo52Image = packedResources[2].createImage();
            saveVolume();
            this.logosLoaded = true;
        }
    }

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

    private void startSound() {
        try {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            this.player = resLoader.load("sound.mid").createMidiPlayer();
            this.player.realize();
            this.player.prefetch();
            VolumeControl vc = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveVolume() {
        this.savedLevel = GameCanvas.frameMs;
        GameCanvas.frameMs = defaultVolume;
    }

    private void restoreVolume() {
        GameCanvas.frameMs = this.savedLevel;
    }

    private boolean checkTimer(int delay) {
        boolean expired = false;
        if (!this.timerRunning) {
            this.timerStart = System.currentTimeMillis();
            this.timerDelay = delay;
            this.timerRunning = true;
        } else if (System.currentTimeMillis() - this.timerStart >= (long) this.timerDelay) {
            this.timerRunning = false;
            expired = true;
        }
        return expired;
    }

    private void drawLogo(Graphics g) {
        int totalHeight = 0 + this.logoImage.getHeight();
        int startY = (GameConfig.screenHeight - this.logoX - totalHeight) / 2;
        g.drawImage(this.logoImage, GameConfig.halfWidth, startY, 17);
    }

    public void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
        }
    }

    public void update() {
        switch (this.state) {
            case 2:
                checkPurchase();
                break;
            case 3:
                updateSequence();
                break;
            case 5:
                handleGameStart();
                break;
            case 6:
                handleRegister();
                break;
            case 7:
                handleDownload();
                break;
        }
    }

    public void paint(Graphics g) {
        switch (this.state) {
            case 1:
                paintLogoScreen(g);
                advanceAfterDelay();
                break;
            case 2:
                paintMainMenu(g);
                break;
            case 3:
                paintSplash(g);
                break;
            case 5:
                paintConfirmExit(g);
                break;
            case 6:
                paintConfirmNo(g);
                break;
            case 7:
                paintExitMenu(g);
                break;
        }
    }

    private void advanceAfterDelay() {
        if (checkTimer(1500)) {
            if (this.onePageTurn) {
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

    private void checkPurchase() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            this.connected = true;
            loadLogoImages();
            startSound();
            playSound();
            setState((byte) 3);
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            this.connected = false;
            loadLogoImages();
            setState((byte) 3);
        }
    }

    private void paintMainMenu(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLogo(g);
        drawButtonIcons(g);
    }

    private void computeLayout() {
        if (this.onePageTurn) {
            this.buttonY = GameConfig.screenHeight - this.bottomMargin;
            this.rowY = this.buttonY - this.noImage.getHeight() - this.spacingA;
            this.lineY = this.rowY - this.lineImage.getHeight() - this.spacingB;
            this.logoX = GameConfig.screenHeight - this.lineY + this.yesNoImage.getHeight();
        } else {
            this.logoX = 0;
        }
    }

    private void drawButtonIcons(Graphics g) {
        int leftX = this.sideMargin;
        int rightX = GameConfig.screenWidth - this.sideMargin;
        if (GameConfig.swapSoftKeys) {
            g.drawImage(this.yesImage, rightX, this.buttonY, 40);
            g.drawImage(this.noImage, leftX, this.buttonY, 36);
        } else {
            g.drawImage(this.yesImage, leftX, this.buttonY, 36);
            g.drawImage(this.noImage, rightX, this.buttonY, 40);
        }
        int w = this.lineImage.getWidth();
        for (int x = 0; x * w < GameConfig.screenWidth; x++) {
            g.drawImage(this.lineImage, x * w, this.rowY, 36);
        }
        g.drawImage(this.yesNoImage, GameConfig.halfWidth, this.lineY, 33);
    }

    private void updateSequence() {
        if (checkTimer(this.sequence[this.sequenceIndex][6])) {
            this.sequenceIndex++;
        }
        if (this.sequenceIndex >= this.sequence.length) {
            setState((byte) 4);
            restoreVolume();
            releaseImages();
        }
    }

    private void paintSplash(Graphics g) {
        GraphicsUtils.clearScreen(g);
        g.drawImage(this.bgImage, GameConfig.halfWidth, GameConfig.halfHeight, 3);
        drawSequence(g);
    }

    private void drawSequence(Graphics g) {
        int baseY = this.screenRect.getCenterY();
        int anchor = 3;
        for (int i = 0; i < 3; i++) {
            int x = this.screenRect.getX() + this.screenRect.getWidth() / 6 + i * (this.screenRect.getWidth() / 3);
            if (this.sequence[this.sequenceIndex][i * 2] != -1) {
                if (this.sequence[this.sequenceIndex][i * 2] == 5) {
                    int[] iOffsets = new int[] {0, 0, 0};
                    if (this.sequence[this.sequenceIndex][i * 2 + 1] == this.anchors[0]) {
                        g.drawImage(this.logo51Image, x + iOffsets[i], baseY, anchor);
                    } else if (this.sequence[this.sequenceIndex][i * 2 + 1] == this.anchors[1]) {
                        g.drawImage(this.logoImages[this.sequence[this.sequenceIndex][i * 2]], x, baseY, anchor);
                    } else if (this.sequence[this.sequenceIndex][i * 2 + 1] == this.anchors[2]) {
                        g.drawImage(this.logo52Image, x + iOffsets[i], baseY, anchor);
                    }
                } else {
                    g.drawImage(this.logoImages[this.sequence[this.sequenceIndex][i * 2]], x, baseY + this.sequence[this.sequenceIndex][i * 2 + 1], anchor);
                }
            }
        }
    }

    public boolean isFinished() {
        if (this.state == 4) {
            return true;
        }
        return false;
    }

    private void openUrl() {
        String url = null;
        url = "http://portal.example/gamecms/go/jpgd";
        if (url != null) {
            BrowserLauncher.getInstance().launch(GameApp.getInstance(), url);
        }
    }

    public static void drawList(Graphics g, String[] items, Rect rect, int height, int lineSpacing) {
        int count = items.length;
        int lineHeight = height + lineSpacing;
        int totalHeight = lineHeight * count - lineSpacing;
        int startY = rect.y + (rect.height - totalHeight >> 1);
        int centerX = rect.getCenterX();
        int y = startY;
        for (int i = 0; i < count; i++) {
            GraphicsUtils.drawText(g, items[i], centerX, y, 17);
            y += lineHeight;
        }
    }

    private void drawTextList(Graphics g, String[] items) {
        int oldFontSize = GraphicsUtils.fontHeight;
        GraphicsUtils.setTextStyle(2);
        GraphicsUtils.setTextColor(15790136);
        GraphicsUtils.setShadowColor(8402984);
        drawList(g, items, this.contentRect, oldFontSize, 2);
        GraphicsUtils.setTextStyle(0);
    }

    public void setContentRect(Rect rect) {
        this.contentRect = new Rect(rect);
    }

    public void loadLastImage() {
        if (this.lastImage == null) {
            ResourceLoader resLoader = new ResourceLoader("/r0", false);
            MediaResource res = null;
            res = resLoader.load("last.png");
            this.lastImage = res.createImage();
        }
    }

    public void releaseLastImage() {
        this.lastImage = null;
    }

    private void drawLastImage(Graphics g) {
        if (this.lastImage != null) {
            g.drawImage(this.lastImage, GameConfig.halfWidth, GameConfig.halfHeight, 3);
        }
    }

    public MainScreen(Rect rect) {
        this.timerRunning = false;
        this.sequenceIndex = 0;
        this.connected = false;
        buildSequence();
        setContentRect(rect);
        setState((byte) 5);
    }

    public void enterGame() {
        openUrl();
        MainGameCanvas.getInstance().exitGame();
    }

    private void handleGameStart() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            enterGame();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            MainGameCanvas.getInstance().returnOrResume();
        }
    }

    private void paintConfirmExit(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLastImage(g);
        drawTextList(g, confirmTexts);
        drawButtons(g, "确认", "返回");
    }

    private void handleRegister() {
        if (GameCanvas.keyState.wasPressed(KeyMap.codeKeyA | KeyMap.codeKeyC) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            MainGameCanvas.getInstance().returnOrResume();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeKeyB | KeyMap.fire | KeyMap.key5) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            setState((byte) 7);
        }
    }

    private void paintConfirmNo(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawTextList(g, okTexts);
        drawButtons(g, "否", "是");
    }

    private void handleDownload() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            enterGame();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            MainGameCanvas.getInstance().exitGame();
        }
    }

    private void paintExitMenu(Graphics g) {
        GraphicsUtils.clearScreen(g);
        drawLastImage(g);
        drawTextList(g, menuTexts);
        drawButtons(g, "确认", "退出");
    }

    public void drawButtons(Graphics g, String left, String right) {
        int leftX = 0;
        int rightX = 0;
        int leftAnchor = 0;
        int rightAnchor = 0;
        if (GameConfig.swapSoftKeys) {
            leftX = GameConfig.screenWidth - 2;
            leftAnchor = 40;
            rightX = 2;
            rightAnchor = 36;
        } else {
            leftX = 2;
            leftAnchor = 36;
            rightX = GameConfig.screenWidth - 2;
            rightAnchor = 40;
        }
        int y = GameConfig.screenHeight - 2;
        GraphicsUtils.drawOutlineString(g, right, rightX, y, 15790136, 8402984, rightAnchor);
        GraphicsUtils.drawOutlineString(g, left, leftX, y, 15790136, 8402984, leftAnchor);
    }
}
