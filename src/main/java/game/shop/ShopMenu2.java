package game.shop;

import app.input.KeyMap;
import app.ui.AnimationFrame;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.Point;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TilePiece;
import app.ui.TileSheet;

import game.EffectPool;
import game.GameData;
import game.ItemData;
import game.MainGameCanvas;
import game.MenuUi;
import game.carousel.BoundedValue;
import game.carousel.Carousel;
import game.combat.EventActor;
import game.combat.PlayerActor;
import game.data.ScriptHeader;
import game.task.TaskRegistry;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopMenu2 {
    private static ShopMenu2 instance = null;

    public TilePiece itemSprite;      // uif1.sprite
    public TilePiece highlightSprite; // uif1.sprite

    private TileSheet goldIcon;       // ui55.png
    private TileSheet expIcon;        // uif2.png
    private TileSheet countDigits;    // uif10.png
    private Image goldImage;          // uif5.png
    private Image expImage;           // uif4.png
    private Image leftArrow;
    private Image rightArrow;
    private TilePiece separatorSprite; // uif9.sprite
    private boolean loaded = false;
    private SpriteLayer target = null;
    private byte mode;

    private boolean showAmount = true;
    private int pendingCount; // 当前最多可购买的数量

    private BoundedValue buyList;

    private String tipText;
    private String tipTitle;
    private Rect tipRect;
    private Point tipPos;

    private static final byte TYPE_MEDICINE = 1;
    private static final byte TYPE_BUILD = 2;
    private static final byte TYPE_SKILL = 3;
    private static final byte TYPE_SHOP = 5;

    Carousel pricePanel;
    public Carousel expPanel;
    public Carousel goldPanel;

    public static ShopMenu2 getInstance() {
        if (instance == null) {
            instance = new ShopMenu2();
        }
        return instance;
    }

    private ShopMenu2() {
        initLabels();
    }

    public void init() {
        initExpBar();
        initGoldBar();
    }

    public void loadImages() {
        if (loaded) {
            return;
        }

        ResourceLoader loader = new ResourceLoader("/r12", false);
        MediaResource itemBgImg = null;
        String[] resourceNames = new String[]{
            "uif1.png", "uif1.sprite",
            "uif2.png",
            "ui55.png",
            "uif4.png",
            "uif5.png",
            "uif7.png", "uif8.png",
            "uif9.png", "uif9.sprite",
            "uif10.png"
        };
        MediaResource[] resources = loader.loadBatch(resourceNames);

        itemBgImg = resources[0];

        Image itemBgImage = itemBgImg.createImage();
        AnimationFrame animationFrame = new AnimationFrame(resources[1]);

        itemSprite = new TilePiece(itemBgImage, animationFrame);
        highlightSprite = new TilePiece(itemBgImage, animationFrame);

        Image img = resources[2].createImage();

        expIcon = TileSheet.ofTileCount(img, 1, 10);
        goldIcon = TileSheet.ofTileCount(resources[3].createImage(), 1, 11);

        Image eImage = resources[4].createImage();
        expImage = eImage;

        Image goldImg = resources[5].createImage();
        goldImage = goldImg;

        leftArrow = resources[6].createImage();
        rightArrow = resources[7].createImage();

        Image separatorImage = resources[8].createImage();

        AnimationFrame separatorFrame = new AnimationFrame(resources[9]);

        separatorSprite = new TilePiece(separatorImage, separatorFrame);
        separatorSprite.setIndex(0);

        Image digitsImage = resources[10].createImage();

        countDigits = TileSheet.ofTileCount(digitsImage, 1, 10);

        loaded = true;
    }

    public SpriteLayer getTarget() {
        return target;
    }

    public void setTarget(SpriteLayer target) {
        this.target = target;
        this.target.activateCurrent();

        int t = this.target.getType();
        if (t == TYPE_MEDICINE || t == TYPE_BUILD) {
            itemSprite.setIndex(0);
            highlightSprite.setIndex(1);
        } else {
            itemSprite.setIndex(2);
            highlightSprite.setIndex(3);
        }
    }

    public void setMode(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 2:
                updateDescription();
        }
    }

    public byte getMode() {
        return mode;
    }

    public void handleAction() {
        switch (target.getType()) {
            case TYPE_MEDICINE:
                handleSellMode();
                break;
            case TYPE_BUILD:
                handleBuyMode();
                break;
            case TYPE_SKILL:
                handleSkillView();
                break;
            default:
                break;
        }
        GameCanvas.keyState.reset();
    }

    public void handleKey() {
        if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
            if (!target.grid.isXStart() || !target.activateNext(target.previous)) {
                target.deactivateCurrent();
                target.grid.stepXBack();
                target.activateCurrent();
                updateDescription();
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)) {
            if (!target.grid.isXEnd() || !target.activateNext(target.next)) {
                target.deactivateCurrent();
                target.grid.stepXForward();
                target.activateCurrent();
                updateDescription();
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.rightCombo)) {
            if (!target.grid.isYEnd() || !target.activateNext(target.child)) {
                target.deactivateCurrent();
                target.grid.stepYForward();
                target.activateCurrent();
                updateDescription();
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.leftCombo)) {
            if (!target.grid.isYStart() || !target.activateNext(target.parent)) {
                target.deactivateCurrent();
                target.grid.stepYBack();
                target.activateCurrent();
                updateDescription();
            }
        }
    }

    public boolean isShowing() {
        return mode == 3 || mode == 5 || mode == 8;
    }

    public void confirmUse() { // 确认使用
        consumeItem(1);
        setMode((byte) 2);
    }

    public void resetMode() {
        setMode((byte) 2);
    }

    public void paintDialog(Graphics g) {
        if (isShowing()) {
            MenuUi.getInstance().paintFrame(g);
        }
    }

    public void paintSelection(Graphics g) {
        if (target == null) {
            return;
        }

        if (mode == 4 || mode == 0) {
            return;
        }

        Point pos = getSelectedCell();
        highlightSprite.draw(g, pos.x - 1, pos.y - 1);
        highlightSprite.nextSubIndex();
    }

    public void paintGrid(Graphics g, SpriteLayer layer) {
        int startCol = layer.grid.getXExtent();
        int maxCol = layer.grid.getXTotal();
        int startRow = layer.grid.getYExtent();
        int maxRow = layer.grid.getYTotal();

        for (int i = startCol; i <= maxCol; i++) {
            for (int j = startRow; j <= maxRow; j++) {
                Point region = layer.getRegion(i - startCol, j - startRow);
                itemSprite.draw(g, region.x, region.y);
                ItemSlot slot = layer.findItem(i, j);
                paintSlot(g, slot, region.x, region.y);
            }
        }
    }

    private void paintSlot(Graphics g, ItemSlot slot, int x, int y) {
        if (slot == null) {
            return;
        }

        if (slot.isValid()) {
            if (slot.icon != null) {
                slot.icon.draw(g, x + 11, y + 20);
                slot.icon.nextSubIndex();
            }
            if (countDigits != null && slot.getCount() > 0) {
                countDigits.drawTileRow(g, slot.frameIndices, x, y, 1, 20);
            }
        }
    }

    public void handleSellMode() {
        switch (mode) {
            case 2:
                handleKey();
                trySellItem();
                break;
            case 3:
                handleUseAction();
                break;
            case 5:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)) {
                    resetMode();
                }
                break;
            case 7:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    MenuUi.getInstance().setTitle("您确定要出售商品吗？");
                    setMode((byte) 8);
                }
                handleNavigate();
                break;
            case 8:
                handleSkillMode();
                break;
            default:
                break;
        }
    }

    public void trySellItem() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            useItem();
        }
    }

    private void useItem() {
        if (!target.isCurrentActive()) { // 此处滤掉空框
            return;
        }

        int count = target.currentItem().getCount();
        if (count > 0) {
            boolean canUse = checkUseItem();
            if (canUse) {
                MenuUi.getInstance().setTitle("是否要使用这个物品？");
                setMode((byte) 3);
            } else {
                setMode((byte) 5);
            }
        } else {
            consumeItem(1);
        }
    }

    private void handleUseAction() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            confirmUse();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    private boolean checkUseItem() {
        boolean ret = true;
        int currentID = target.currentItem().getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        PlayerActor player = GameData.getInstance().player;

        if (itemEvent.itemData.sceneType == 11) {
            byte statusId = (byte) itemEvent.itemData.getFirstIdNew();
            if (!player.statusEffects.hasStatus(statusId)) {
                MenuUi.getInstance().setTitle("您没有中毒！");
                ret = false;
            }
        } else if (itemEvent.itemData.sceneType == 3) {
            if (player.hp.isAtMax()) {
                MenuUi.getInstance().setTitle("您的生命值是满的！");
                ret = false;
            }
        } else if (itemEvent.itemData.sceneType == 5) {
            if (player.excitement.isAtMax()) {
                MenuUi.getInstance().setTitle("您的兴奋值是满的！");
                ret = false;
            }
        } else if (itemEvent.itemData.sceneType == 4) {
            if (player.hasItem(itemEvent.itemData.scriptId)) {
                MenuUi.getInstance().setTitle("您已经装备复活道具了！");
                ret = false;
            }
        } else if (itemEvent.itemData.sceneType == 7) {
            if (TaskRegistry.getInstance().getTask(1001).progress == 4) {
                MenuUi.getInstance().setTitle("您已经处于亢奋状态了！");
                ret = false;
            } else {
                showAmount = false;
            }
        }

        return ret;
    }

    private void handleSkillMode() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            confirmBuy();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    private void confirmBuy() {
        int count = buyList.getValue();
        spendItem(count);
        setMode((byte) 2);
    }

    private void spendItem(int count) {
        ItemSlot slot = target.currentItem();
        slot.reduceCount(count);

        int currentID = slot.getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        int price = itemEvent.itemData.getSecondId();

        // 按半价计算
        int goldCount = (price / 2) * count;

        GameData.getInstance().player.addMoney(goldCount);
    }

    private void handleBuyMode() {
        switch (mode) {
            case 2:
                handleKey();
                handleBuyOrSell();
                break;
            case 3:
                confirmCount();
                break;
            case 5:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    resetMode();
                }
                break;
            case 6:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    MenuUi.getInstance().setTitle("您确定要购买这些商品吗？");
                    setMode((byte) 3);
                }
                handleNavigate();
                break;
            default:
                break;
        }
    }

    private void handleNavigate() {
        if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
            buyList.increase(1);
        } else if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)) {
            int value = buyList.getValue();
            if (value > 1) {
                buyList.decrease(1);
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    public void confirmCount() { // 商店内确定是否购买的确认对话框
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            sellItems(buyList.getValue());
            resetMode();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    private void sellItems(int count) {
        if (!target.isCurrentActive()) { // 滤掉空框
            return;
        }

        ItemSlot slot = target.currentItem();
        int currentID = slot.getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        PlayerActor player = GameData.getInstance().player;
        int itemPrice = itemEvent.itemData.getSecondId();
        itemEvent.playEffectSound(count);
        player.pay(itemPrice * count);

        int cnt = slot.getCount();
        if (cnt > 0) {
            slot.reduceCount(count);
        }
    }

    private boolean consumeItem(int count) {
        if (!target.isCurrentActive()) { // 此处滤掉空框
            return false;
        }

        ItemSlot slot = target.currentItem();
        if (slot.isValid()) {
            int currentID = slot.getItemId();
            EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
            itemEvent.applyEffect();
            showTip(itemEvent);
            slot.reduceCount(count);
            return true;
        }
        return false;
    }

    private void showTip(EventActor itemEvent) {
        if (itemEvent.itemData.sceneType == 13
                || itemEvent.itemData.sceneType == 2) {
            return;
        }

        Point targetPos = ShopMenu2.getInstance().getTarget().getBounds();
        EffectPool.getInstance().addEffect((byte) 33, (byte) 4, targetPos.x, targetPos.y).setFixedDir(true);
    }

    private void tryBuyItem() {
        if (target.isCurrentActive()) {
            if (canBuy()) {
                setMode((byte) 6);
            } else {
                setMode((byte) 5);
            }
        }
    }

    private boolean canBuy() { // 确定道具是否可以购买 (包括背包空间、金钱判断)
        int currentID = 0;
        ItemSlot slot = target.currentItem();
        currentID = slot.getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        PlayerActor player = GameData.getInstance().player;
        // 背包中同类物品数量(10)的判断
        ItemSlot slotInState = BattleShop.getInstance().nodeA.grid.findItemById(currentID);
        int remainingCount = 0; // 最大购买数量
        if (slotInState == null) {
            remainingCount = 10;
        } else {
            remainingCount = 10 - slotInState.getCount();
            if (remainingCount <= 0) {
                MenuUi.getInstance().setTitle("您的背包中不能存放更多此类物品");
                return false;
            }
        }

        int itemPrice = itemEvent.itemData.getSecondId();

        int money = player.money.getValue();
        if (itemPrice > money) {
            MenuUi.getInstance().setTitle("您的金钱不足！");
            return false;
        }

        int itemCount = slot.getCount();
        int copy = money / itemPrice;
        if (itemCount > 0) {
            copy = copy < itemCount ? copy : itemCount;
        }

        pendingCount = copy < remainingCount ? copy : remainingCount;

        buyList.setMaxValue(pendingCount);
        buyList.setValue(1);
        pricePanel.setPosition(1, 1);

        return true;
    }

    private void handleBuyOrSell() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            tryBuyItem();
        }
    }

    private boolean isActive() {
        return mode == 2 ? true : false;
    }

    public void updateDescription() {
        tipPos = new Point();
        tipPos.x = getSelectedCell().x;
        tipPos.y = getSelectedCell().y;

        if (!target.isCurrentActive()) {
            tipText = null;
            tipTitle = null;
            return;
        }

        int itemId = target.currentItem().getItemId();
        if (target.getType() == TYPE_SKILL) {
            if (itemId != 0) {
                tipTitle = ItemData.getInstance().getName(itemId);
                tipText = ItemData.getInstance().getDescription(itemId, target.getType());
                if (hasLearned(itemId)) {
                    tipText = "\\y1您已经学习了这个技能";
                }
            } else {
                tipText = null;
            }
        } else if (target.getType() == TYPE_SHOP) {
            tipTitle = ShopMenu.getInstance().getName();
            tipText = ShopMenu.getInstance().getPriceText();
        } else if (itemId != 0) {
            tipTitle = ItemData.getInstance().getName(itemId);
            tipText = ItemData.getInstance().getDescription(itemId, target.getType());
        } else {
            tipText = null;
        }

        if (tipText != null) {
            showPopup(tipText, tipPos);
        }
    }

    private boolean hasLearned(int itemId) { // 判断是否已习得该技能
        boolean learned = false;
        TaskRegistry taskRegistry = TaskRegistry.getInstance();
        if (itemId == ScriptHeader.stage14Hash) {
            learned = taskRegistry.isDone(1);
        } else if (itemId == ScriptHeader.stage21Hash) {
            learned = taskRegistry.isDone(2);
        } else if (itemId == ScriptHeader.stage22Hash) {
            learned = taskRegistry.isDone(3);
        } else if (itemId == ScriptHeader.stage23Hash) {
            learned = taskRegistry.isDone(4);
        } else if (itemId == ScriptHeader.stage24Hash) {
            learned = taskRegistry.isDone(5);
        } else if (itemId == ScriptHeader.stage31Hash) {
            learned = taskRegistry.isDone(6);
        } else if (itemId == ScriptHeader.stage32Hash) {
            learned = taskRegistry.isDone(7);
        } else if (itemId == ScriptHeader.stage33Hash) {
            learned = taskRegistry.isDone(8);
        } else if (itemId == ScriptHeader.stage34Hash) {
            learned = taskRegistry.isDone(9);
        } else if (itemId == ScriptHeader.cun2Hash) {
            learned = taskRegistry.isDone(10);
        } else if (itemId == ScriptHeader.cun3Hash) {
            learned = taskRegistry.isDone(11);
        } else if (itemId == ScriptHeader.geDangHash) {
            learned = taskRegistry.isDone(14);
        }
        return learned;
    }

    public Point getSelectedCell() {
        int minCol = target.grid.getXExtent();
        int lastCol = target.grid.getXPos();
        int minRow = target.grid.getYExtent();
        int lastRow = target.grid.getYPos();

        return target.getRegion(lastCol - minCol, lastRow - minRow);
    }

    public void showPopup(String text, Point pos) {
        MenuUi menu = MenuUi.getInstance();
        int titleHeight = 24;
        menu.tipLayout = MenuUi.getInstance().tipWrapper.wrap(text, 100);
        int x = pos.x;
        int y = pos.y;
        if (x + 100 > GameConfig.screenWidth) {
            x = GameConfig.screenWidth - 100;
        }
        // 下方放得下就放在下方，否则放在上方
        if (y + 50 + 60 < GameConfig.screenHeight) {
            y += 30;
        } else if (y - 24 - 60 > 0) {
            y = y - 30 - 60;
        }
        tipRect = new Rect(x, y + titleHeight, 100, 60);
        menu.setTextColors(0xc4c4c4, 0x393939, (byte) 0);
        menu.placeTextAtTop(MenuUi.getInstance().tipLayout, tipRect);
        tipRect = new Rect(x, y, 100, 60 + titleHeight);
    }

    public void paintPopup(Graphics g) {
        if (!isActive()) {
            return;
        }
        if (!target.isCurrentActive()) { // 此处滤掉空框
            return;
        }

        if (tipText != null) {
            int rectX = tipRect.x;
            int rectY = tipRect.y;
            MenuUi.fillRect(g, rectX - 4, rectY - 3, tipRect.width + 6, tipRect.height + 6, 0x171f28, 60, true);
            target.currentItem().icon.drawCells(g, 0, 0, rectX + 10, rectY + 20);
            g.setColor(0xffff00);
            g.drawString(tipTitle, rectX + 24, rectY, 20);
            MenuUi.getInstance().paintText(g);
            MenuUi.getInstance().scrollBy(-2);
        }
    }

    public void paintCenteredPopup(Graphics g) {
        if (!isActive() || tipText == null) {
            return;
        }

        int rectX = tipRect.x;
        int rectY = tipRect.y;
        MenuUi.fillRect(g, rectX - 4, rectY - 3, tipRect.width + 6, tipRect.height + 6, 0x171f28, 60, true);
        g.setColor(0xffff00);
        int delta = (tipRect.width - GraphicsUtils.cjkCharWidth * 4) >> 1;
        g.drawString(tipTitle, rectX + delta, rectY, 20);
        MenuUi.getInstance().paintText(g);
        MenuUi.getInstance().scrollBy(-2);
    }

    public void paintPriceBar(Graphics g) { // 绘制数量选择条
        if (!isLearnable()) {
            return;
        }
        int posX = getTarget().getBounds().x;
        int posY = getTarget().getBounds().y - 30;
        if (posX + 80 > GameConfig.screenWidth) {
            posX = GameConfig.screenWidth - 82;
        }

        MenuUi.fillRect(g, posX - 30, posY - 10, 80, 30, 0xffa500, 80, true);

        pricePanel.step();
        pricePanel.paint(g, goldIcon, posX, posY);

        posY -= 3;

        int width = pricePanel.getTotalWidth();
        int h0 = posY + (pricePanel.getCellWidth() >> 1);
        separatorSprite.drawCells(g, 0, 0, posX + 23, h0 - 1);
        separatorSprite.drawCells(g, 0, 1, posX + 23, h0 + 1);
        g.drawImage(leftArrow, posX - 2, h0, 10);
        g.drawImage(rightArrow, posX + width + 12, h0, 6);
    }

    private boolean isLearnable() {
        if (mode == 6 && target.getType() == TYPE_BUILD) {
            return true;
        } else if (mode == 7 && target.getType() == TYPE_MEDICINE) {
            return true;
        } else {
            return false;
        }
    }

    private void handleSkillView() {
        switch (mode) {
            case 2:
                handleKey();
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    confirmLearn();
                }
                if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
                    MainGameCanvas.getInstance().leftKey.setValue(29);
                }
                GameCanvas.keyState.reset();
                break;
            case 3:
                handleUseAction();
                break;
            case 5:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)) {
                    resetMode();
                }
                break;
            default:
                break;
        }
    }

    private void confirmLearn() {
        if (canLearn()) {
            MenuUi.getInstance().setTitle("是否要购买这个技能？");
            setMode((byte) 3);
        } else {
            setMode((byte) 5);
        }
    }

    private boolean canLearn() { // 判断是否可以购买技能
        boolean result = true;
        int itemId = target.currentItem().getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(itemId);
        int price = itemEvent.itemData.getSecondId();
        int skillLevel = itemEvent.itemData.getThirdId();
        int money = GameData.getInstance().player.money.getValue();
        int experience = GameData.getInstance().player.experience.getValue();
        int skillTask = itemEvent.itemData.getHeadId();

        if (TaskRegistry.getInstance().isDone(skillTask)) {
            MenuUi.getInstance().setTitle("您已经不能购买这个物品了!");
            result = false;
        } else if (money < price) {
            MenuUi.getInstance().setTitle("您的金钱不足！");
            result = false;

        } else if (experience < skillLevel) {
            MenuUi.getInstance().setTitle("您的经验不足！");
            result = false;
        }

        return result;
    }

    private void initLabels() {
        Font font = GraphicsUtils.getFont();
        int digitCount = 2;
        int digitWidth = font.stringWidth("5");
        int commaWidth = font.stringWidth("，");
        int height = font.getBaselinePosition() + 2;
        pricePanel = new Carousel(digitCount, digitWidth, commaWidth, height, 2, 0,
                1, 2, true, false);

        buyList = new BoundedValue();
        buyList.addListener(pricePanel);
    }

    private void initExpBar() {

        if (expPanel == null) {
            int expCount = 7;
            int iconCount = expIcon.getTileWidth();
            int slotWidth = expImage.getWidth();
            int gap = expIcon.getTileHeight() + 2;

            expPanel = new Carousel(expCount, iconCount, slotWidth, gap, 0, 0,
                    1, 2, true, true);
        }
    }

    public void paintExp(Graphics g, int x, int y) {
        int offset = 0;
        int exp = expPanel.getCellWidth();
        g.setColor(0xff);
        g.drawString("经验", x - 2, y - 5, 24);
        expPanel.step();
        expPanel.paint(g, expIcon, x, y);
        expPanel.paintImages(g, expImage, x, y, offset, exp, 36);
    }

    private void initGoldBar() {

        if (goldPanel == null) {
            int expCount = 7;
            int iconCount = goldIcon.getTileWidth();
            int slotWidth = goldImage.getWidth();
            int gap = goldIcon.getTileHeight() + 2;

            goldPanel = new Carousel(expCount, iconCount, slotWidth, gap, 0, 0,
                    1, 2, true, true);
        }
    }

    public void paintGold(Graphics g, int x, int y) {
        int offset = 0;
        int gold = goldPanel.getCellWidth();
        g.setColor(0xffd700);
        g.drawString("金钱", x - 2, y - 5, 24);
        goldPanel.step();
        goldPanel.paint(g, goldIcon, x, y);
        goldPanel.paintImages(g, goldImage, x, y, offset, gold, 36);
    }

    public void paintFull(Graphics g) {
        if (mode != 5) {
            MainGameCanvas.getInstance().drawSoftKey(g, (byte) 2, (byte) 4);
        }
        MainGameCanvas.getInstance().drawSoftKey(g, (byte) 1, (byte) 1);
    }

    public void release() {
        itemSprite = null;
        highlightSprite = null;
        goldIcon = null;
        expIcon = null;
        countDigits = null;
        goldImage = null;
        expImage = null;
        leftArrow = null;
        rightArrow = null;
        separatorSprite = null;
        target  = null;
        loaded = false;
    }
}
