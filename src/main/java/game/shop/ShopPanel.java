/*
 * Runs the bag, shop, skill and travel grids as a single singleton controller: it paints cells,
 * moves the selection, shows a popup describing the selected item, and carries out using, selling,
 * buying and learning. The target layer is set through setTarget. The byte mode field acts as a
 * small state machine shared by every handler and painter. Mode 2 is browsing, 3 a yes/no
 * confirmation, 5 a message to acknowledge, 6 and 7 picking a buy or sell count, and 8 a sell
 * confirmation. Images must be loaded with loadImages before init or setTarget, because both read
 * the loaded sprites and sheets.
 */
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
import game.combat.MatchScreen;
import game.data.ScriptHeader;
import game.task.TaskRegistry;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopPanel {
    /**
     * Created lazily by getInstance; showTip also reaches the selected cell through it.
     */
    private static ShopPanel instance = null;

    public TilePiece itemSprite;      // uif1.sprite
    public TilePiece highlightSprite; // uif1.sprite

    private TileSheet goldDigits;       // ui55.png
    private TileSheet expDigits;        // uif2.png
    private TileSheet countDigits;    // uif10.png
    private Image goldImage;          // uif5.png
    private Image expImage;           // uif4.png
    private Image leftArrow;
    private Image rightArrow;
    private TilePiece separatorSprite; // uif9.sprite
    /**
     * Guards loadImages so repeated calls reuse the sprites until release clears the flag.
     */
    private boolean loaded = false;
    /**
     * The layer whose grid is being browsed; its getType value selects the handler in
     * handleAction.
     */
    private SpriteLayer target = null;
    /**
     * Read by every handler and painter; see the overview for what each value means.
     */
    private byte mode;

    private boolean showAmount = true;
    private int maxCount; // 当前最多可购买的数量

    /**
     * The count being picked in modes 6 and 7; its changes reach countPanel as a registered
     * listener.
     */
    private BoundedValue chosenCount;

    private String tipText;
    private String tipTitle;
    private Rect tipRect;
    /**
     * The tip fields are filled by updateDescription and showPopup and read by the popup painters;
     * tipRect holds the whole box, title strip included.
     */
    private Point tipPos;

    private static final byte TYPE_BAG = 1;
    private static final byte TYPE_SHOP = 2;
    private static final byte TYPE_SKILL = 3;
    /**
     * No type 4 is handled here, and type 5 only changes how the description text is found.
     */
    private static final byte TYPE_TRAVEL = 5;

    Carousel countPanel;
    public Carousel expPanel;
    public Carousel goldPanel;

    public static ShopPanel getInstance() {
        if (instance == null) {
            instance = new ShopPanel();
        }
        return instance;
    }

    /**
     * Only the count panel is built here, because it needs just the font; the exp and gold bars
     * need loaded images and wait for init.
     */
    private ShopPanel() {
        initCountPanel();
    }

    /**
     * Call after loadImages, since both bars size themselves from the digit sheets and icons.
     */
    public void init() {
        initExpBar();
        initGoldBar();
    }

    public void loadImages() {
        if (loaded) {
            return;
        }

        // Each resources index below follows the order of resourceNames, so inserting or
        // reordering a name shifts every later index.
        ResourceLoader loader = new ResourceLoader("/r12", false);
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

        Image itemBgImage = resources[0].createImage();
        AnimationFrame animationFrame = new AnimationFrame(resources[1]);

        itemSprite = new TilePiece(itemBgImage, animationFrame);
        // The item and highlight sprites share one image and animation; setTarget later picks a
        // different frame index for each.
        highlightSprite = new TilePiece(itemBgImage, animationFrame);

        // ofTileCount with 1 and 10 slices the strip into a single row of ten digit tiles; the
        // gold sheet is cut into eleven.
        expDigits = TileSheet.ofTileCount(resources[2].createImage(), 1, 10);
        goldDigits = TileSheet.ofTileCount(resources[3].createImage(), 1, 11);

        expImage = resources[4].createImage();

        goldImage = resources[5].createImage();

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

    /**
     * Activates the layer's current cell at once, so a freshly set target starts with a focused
     * slot. Bag and shop use frames 0/1 for cell and highlight, and every other type uses frames
     * 2/3.
     */
    public void setTarget(SpriteLayer target) {
        this.target = target;
        this.target.activateCurrent();

        int t = this.target.getType();
        if (t == TYPE_BAG || t == TYPE_SHOP) {
            itemSprite.setIndex(0);
            highlightSprite.setIndex(1);
        } else {
            itemSprite.setIndex(2);
            highlightSprite.setIndex(3);
        }
    }

    /**
     * Entering mode 2 refreshes the tip, so returning from a dialog rebuilds the description
     * popup.
     */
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

    /**
     * The key state is reset after dispatch, so each press is acted on in one frame only.
     */
    public void handleAction() {
        switch (target.getType()) {
            case TYPE_BAG:
                handleBagMode();
                break;
            case TYPE_SHOP:
                handleBuyMode();
                break;
            case TYPE_SKILL:
                handleSkillMode();
                break;
            default:
                break;
        }
        GameCanvas.keyState.reset();
    }

    public void handleKey() {
        if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
            // Only on the first row is focus first offered to the previous layer. If moveFocusTo
            // refuses, the grid still steps up itself, then the new cell is activated and the tip
            // rebuilt. The other three directions follow the same pattern.
            if (!target.grid.isFirstRow() || !target.moveFocusTo(target.previous)) {
                target.deactivateCurrent();
                target.grid.previousRow();
                target.activateCurrent();
                updateDescription();
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)) {
            if (!target.grid.isLastRow() || !target.moveFocusTo(target.next)) {
                target.deactivateCurrent();
                target.grid.nextRow();
                target.activateCurrent();
                updateDescription();
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.rightCombo)) {
            if (!target.grid.isLastColumn() || !target.moveFocusTo(target.right)) {
                target.deactivateCurrent();
                target.grid.nextColumn();
                target.activateCurrent();
                updateDescription();
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.leftCombo)) {
            if (!target.grid.isFirstColumn() || !target.moveFocusTo(target.left)) {
                target.deactivateCurrent();
                target.grid.previousColumn();
                target.activateCurrent();
                updateDescription();
            }
        }
    }

    /**
     * Modes 3, 5 and 8 draw the MenuUi frame; modes 6 and 7 draw the count bar instead.
     */
    public boolean isDialogShown() {
        return mode == 3 || mode == 5 || mode == 8;
    }

    /**
     * consumeItem applies the item's effect and reduces the slot by one before browsing resumes.
     */
    public void confirmUse() { // 确认使用
        consumeItem(1);
        setMode((byte) 2);
    }

    public void resetMode() {
        setMode((byte) 2);
    }

    public void paintDialog(Graphics g) {
        if (isDialogShown()) {
            MenuUi.getInstance().paintFrame(g);
        }
    }

    /**
     * Modes 0 and 4 draw no highlight. The highlight is offset one pixel up and left of the cell
     * and advances its animation on every paint.
     */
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

    /**
     * getRegion takes offsets relative to the first visible row and column, while findItem takes
     * absolute grid indices. For example, with firstRow 2, row 3 is drawn at region row 1.
     */
    public void paintGrid(Graphics g, SpriteLayer pane) {
        int firstRow = pane.grid.getFirstRow();
        int lastRow = pane.grid.getLastRow();
        int firstColumn = pane.grid.getFirstColumn();
        int lastColumn = pane.grid.getLastColumn();

        for (int i = firstRow; i <= lastRow; i++) {
            for (int j = firstColumn; j <= lastColumn; j++) {
                Point region = pane.getRegion(i - firstRow, j - firstColumn);
                itemSprite.draw(g, region.x, region.y);
                ItemSlot slot = pane.findItem(i, j);
                paintSlot(g, slot, region.x, region.y);
            }
        }
    }

    /**
     * Digits are drawn only for a positive count, so slots holding -1 show an icon without a
     * number.
     */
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
                countDigits.drawTileRow(g, slot.digits, x, y, 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Mode 7 fire opens the sell confirmation (8), and the count keys are still read in the same
     * call; mode 8 either sells or cancels.
     */
    public void handleBagMode() {
        switch (mode) {
            case 2:
                handleKey();
                tryUseItem();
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
                handleCountKeys();
                break;
            case 8:
                handleSellConfirm();
                break;
            default:
                break;
        }
    }

    public void tryUseItem() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            useItem();
        }
    }

    /**
     * A positive count goes through canUseItem: on success it asks for confirmation (mode 3),
     * otherwise mode 5 shows the reason canUseItem put in the title. A count of 0 or below skips
     * the dialog; consumeItem then acts only on a valid slot such as a -1 count.
     */
    private void useItem() {
        if (!target.isCurrentActive()) { // 此处滤掉空框
            return;
        }

        int count = target.currentItem().getCount();
        if (count > 0) {
            boolean canUse = canUseItem();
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

    /**
     * Fire confirms the use; the code key cancels back to browsing.
     */
    private void handleUseAction() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            confirmUse();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    /**
     * Only kinds 11, 3, 5, 4 and 7 are checked, and any other kind is always usable. Each failing
     * check sets the MenuUi title that mode 5 displays. Kind 11 needs the player to carry the
     * status whose id is the item's first id, narrowed to a byte.
     */
    private boolean canUseItem() {
        boolean ret = true;
        int currentID = target.currentItem().getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        MatchScreen player = GameData.getInstance().player;

        if (itemEvent.itemData.kind == 11) {
            byte statusId = (byte) itemEvent.itemData.getFirstIdNew();
            if (!player.statusEffects.hasStatus(statusId)) {
                MenuUi.getInstance().setTitle("您没有中毒！");
                ret = false;
            }
        } else if (itemEvent.itemData.kind == 3) {
            if (player.hp.isAtMax()) {
                MenuUi.getInstance().setTitle("您的生命值是满的！");
                ret = false;
            }
        } else if (itemEvent.itemData.kind == 5) {
            if (player.excitement.isAtMax()) {
                MenuUi.getInstance().setTitle("您的兴奋值是满的！");
                ret = false;
            }
        } else if (itemEvent.itemData.kind == 4) {
            if (player.hasItem(itemEvent.itemData.key)) {
                MenuUi.getInstance().setTitle("您已经装备复活道具了！");
                ret = false;
            }
        } else if (itemEvent.itemData.kind == 7) {
            // Kind 7 is refused while task 1001 is at progress 4.
            if (TaskRegistry.getInstance().getTask(1001).progress == 4) {
                MenuUi.getInstance().setTitle("您已经处于亢奋状态了！");
                ret = false;
            } else {
                showAmount = false;
            }
        }

        return ret;
    }

    private void handleSellConfirm() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            confirmSell();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    /**
     * The sold amount is whatever the count bar shows at the moment of confirmation.
     */
    private void confirmSell() {
        int count = chosenCount.getValue();
        sellItem(count);
        setMode((byte) 2);
    }

    /**
     * The slot is reduced before the price lookup; the id does not change, so the lookup still
     * finds the same entry. Half the price is rounded down before multiplying: price 15 and count
     * 3 pay 7 × 3 = 21.
     */
    private void sellItem(int count) {
        ItemSlot slot = target.currentItem();
        slot.reduceCount(count);

        int currentID = slot.getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        int price = itemEvent.itemData.getPrice();

        // 按半价计算
        int goldCount = (price / 2) * count;

        GameData.getInstance().player.addMoney(goldCount);
    }

    /**
     * Browsing fire checks affordability (mode 6 or 5). In mode 6 fire asks for confirmation (mode
     * 3), and mode 3 buys or cancels.
     */
    private void handleBuyMode() {
        switch (mode) {
            case 2:
                handleKey();
                handleBuyKey();
                break;
            case 3:
                confirmBuy();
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
                handleCountKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Down stops at 1, so the chosen count never drops below one. Up relies on chosenCount's own
     * maximum, set in canBuy. The code key leaves count selection.
     */
    private void handleCountKeys() {
        if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
            chosenCount.increase(1);
        } else if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)) {
            int value = chosenCount.getValue();
            if (value > 1) {
                chosenCount.decrease(1);
            }
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    public void confirmBuy() { // 商店内确定是否购买的确认对话框
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            buyItems(chosenCount.getValue());
            resetMode();
        } else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            resetMode();
        }
    }

    /**
     * Pays price times count after handing the items over through pickUp. Shop stock is reduced
     * only when the slot holds a positive count, so slots at -1 keep selling without limit.
     */
    private void buyItems(int count) {
        if (!target.isCurrentActive()) { // 滤掉空框
            return;
        }

        ItemSlot slot = target.currentItem();
        int currentID = slot.getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        MatchScreen player = GameData.getInstance().player;
        int itemPrice = itemEvent.itemData.getPrice();
        itemEvent.pickUp(count);
        player.pay(itemPrice * count);

        int cnt = slot.getCount();
        if (cnt > 0) {
            slot.reduceCount(count);
        }
    }

    /**
     * Returns false for an empty or invalid cell, leaving the slot untouched.
     */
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

    /**
     * Kinds 13 and 2 show no effect. Every other kind spawns effect 33 at the selected cell's
     * center, fixed to the screen.
     */
    private void showTip(EventActor itemEvent) {
        if (itemEvent.itemData.kind == 13
                || itemEvent.itemData.kind == 2) {
            return;
        }

        Point targetPos = ShopPanel.getInstance().getTarget().getCurrentCenter();
        EffectPool.getInstance().addEffect((byte) 33, (byte) 4, targetPos.x, targetPos.y).setScreenFixed(true);
    }

    /**
     * Empty cells ignore fire. Otherwise mode 6 opens the count bar, or mode 5 shows the message
     * canBuy set.
     */
    private void tryBuyItem() {
        if (target.isCurrentActive()) {
            if (canBuy()) {
                setMode((byte) 6);
            } else {
                setMode((byte) 5);
            }
        }
    }

    /**
     * The cap per item is 10 in the bag, and the price check comes before the division, so
     * affordable is at least 1 when reached. Example: 250 money, price 40, bag holding 7 and shop
     * stock -1 give remaining 3, affordable 6, maxCount 3.
     */
    private boolean canBuy() { // 确定道具是否可以购买 (包括背包空间、金钱判断)
        ItemSlot slot = target.currentItem();
        int currentID = slot.getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(currentID);
        MatchScreen player = GameData.getInstance().player;
        // 背包中同类物品数量(10)的判断
        ItemSlot slotInState = BattleShop.getInstance().bag.grid.findItemById(currentID);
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

        int itemPrice = itemEvent.itemData.getPrice();

        int money = player.money.getValue();
        if (itemPrice > money) {
            MenuUi.getInstance().setTitle("您的金钱不足！");
            return false;
        }

        int itemCount = slot.getCount();
        int affordable = money / itemPrice;
        if (itemCount > 0) {
            affordable = affordable < itemCount ? affordable : itemCount;
        }

        // Positive shop stock also caps affordable; a stock of -1 or 0 leaves it alone.
        maxCount = affordable < remainingCount ? affordable : remainingCount;

        // The count restarts at 1 with the new maximum, and the carousel is repositioned to match.
        chosenCount.setMaxValue(maxCount);
        chosenCount.setValue(1);
        countPanel.setPosition(1, 1);

        return true;
    }

    private void handleBuyKey() {
        if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            tryBuyItem();
        }
    }

    private boolean isActive() {
        return mode == 2;
    }

    /**
     * tipPos is taken before the empty-cell check, so the popup position follows the cursor even
     * when nothing is shown.
     */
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
                // An already learned skill has its description replaced by the learned message.
                if (hasLearned(itemId)) {
                    tipText = "\\y1您已经学习了这个技能";
                }
            } else {
                tipText = null;
            }
        } else if (target.getType() == TYPE_TRAVEL) {
            // Travel cells take title and fare from ShopMenu rather than from the item id.
            tipTitle = ShopMenu.getInstance().getPlaceName();
            tipText = ShopMenu.getInstance().getFareText();
        } else if (itemId != 0) {
            tipTitle = ItemData.getInstance().getName(itemId);
            tipText = ItemData.getInstance().getDescription(itemId, target.getType());
        } else {
            tipText = null;
        }

        // With no text, showPopup is skipped and the previous tipRect stays in place.
        if (tipText != null) {
            showPopup(tipText, tipPos);
        }
    }

    /**
     * Maps each listed skill id to the task index that records it. Any id not listed counts as not
     * learned.
     */
    private boolean hasLearned(int itemId) { // 判断是否已习得该技能
        boolean learned = false;
        TaskRegistry taskRegistry = TaskRegistry.getInstance();
        if (itemId == ScriptHeader.skill14Hash) {
            learned = taskRegistry.isDone(1);
        } else if (itemId == ScriptHeader.skill21Hash) {
            learned = taskRegistry.isDone(2);
        } else if (itemId == ScriptHeader.skill22Hash) {
            learned = taskRegistry.isDone(3);
        } else if (itemId == ScriptHeader.skill23Hash) {
            learned = taskRegistry.isDone(4);
        } else if (itemId == ScriptHeader.skill24Hash) {
            learned = taskRegistry.isDone(5);
        } else if (itemId == ScriptHeader.skill31Hash) {
            learned = taskRegistry.isDone(6);
        } else if (itemId == ScriptHeader.skill32Hash) {
            learned = taskRegistry.isDone(7);
        } else if (itemId == ScriptHeader.skill33Hash) {
            learned = taskRegistry.isDone(8);
        } else if (itemId == ScriptHeader.skill34Hash) {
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

    /**
     * Converts the absolute cursor row and column into offsets from the visible window before
     * asking the layer for the cell position.
     */
    public Point getSelectedCell() {
        int firstRow = target.grid.getFirstRow();
        int row = target.grid.getRow();
        int firstColumn = target.grid.getFirstColumn();
        int column = target.grid.getColumn();

        return target.getRegion(row - firstRow, column - firstColumn);
    }

    /**
     * Text is wrapped to 100 pixels, and x is pulled left so the 100-wide box stays on screen. The
     * laid-out text sits below a 24-pixel title strip; tipRect is then widened to the whole box
     * for painting.
     */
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

    /**
     * Drawn only while browsing a filled cell. The background extends a few pixels past tipRect,
     * the item icon sits left of the title, and the text scrolls by -2 on every paint.
     */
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
            g.drawString(tipTitle, rectX + 24, rectY, Graphics.TOP | Graphics.LEFT);
            MenuUi.getInstance().paintText(g);
            MenuUi.getInstance().scrollBy(-2);
        }
    }

    /**
     * Same box without the icon, with the title centered as four CJK characters. With a 12-pixel
     * character width, delta = (100 - 48) >> 1 = 26.
     */
    public void paintCenteredPopup(Graphics g) {
        if (!isActive() || tipText == null) {
            return;
        }

        int rectX = tipRect.x;
        int rectY = tipRect.y;
        MenuUi.fillRect(g, rectX - 4, rectY - 3, tipRect.width + 6, tipRect.height + 6, 0x171f28, 60, true);
        g.setColor(0xffff00);
        int delta = (tipRect.width - GraphicsUtils.cjkCharWidth * 4) >> 1;
        g.drawString(tipTitle, rectX + delta, rectY, Graphics.TOP | Graphics.LEFT);
        MenuUi.getInstance().paintText(g);
        MenuUi.getInstance().scrollBy(-2);
    }

    /**
     * The bar sits 30 pixels above the cell center and is pulled left near the right edge. Count
     * digits are drawn from goldDigits, with separator cells at the digit midline and arrows on
     * both sides.
     */
    public void paintCountBar(Graphics g) { // 绘制数量选择条
        if (!isChoosingCount()) {
            return;
        }
        int posX = getTarget().getCurrentCenter().x;
        int posY = getTarget().getCurrentCenter().y - 30;
        if (posX + 80 > GameConfig.screenWidth) {
            posX = GameConfig.screenWidth - 82;
        }

        MenuUi.fillRect(g, posX - 30, posY - 10, 80, 30, 0xffa500, 80, true);

        countPanel.step();
        countPanel.paint(g, goldDigits, posX, posY);

        posY -= 3;

        int width = countPanel.getTotalWidth();
        int midY = posY + (countPanel.getDigitHeight() >> 1);
        separatorSprite.drawCells(g, 0, 0, posX + 23, midY - 1);
        separatorSprite.drawCells(g, 0, 1, posX + 23, midY + 1);
        g.drawImage(leftArrow, posX - 2, midY, Graphics.VCENTER | Graphics.RIGHT);
        g.drawImage(rightArrow, posX + width + 12, midY, Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * Shop type counts only in mode 6 and bag type only in mode 7, so a mode left over after
     * switching target hides the bar.
     */
    private boolean isChoosingCount() {
        if (mode == 6 && target.getType() == TYPE_SHOP) {
            return true;
        } else if (mode == 7 && target.getType() == TYPE_BAG) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Browsing fire checks whether the skill can be learned, and the code key presses leftKey with
     * 29. Mode 3 reuses the item-use confirmation, so learning goes through consumeItem.
     */
    private void handleSkillMode() {
        switch (mode) {
            case 2:
                handleKey();
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    confirmLearn();
                }
                if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
                    MainGameCanvas.getInstance().leftKey.press(29);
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

    /**
     * Checks run in order, so the first failure decides the title. A skill whose head-id task is
     * done is refused before money or experience are compared.
     */
    private boolean canLearn() { // 判断是否可以购买技能
        boolean result = true;
        int itemId = target.currentItem().getItemId();
        EventActor itemEvent = ItemData.getInstance().getEntry(itemId);
        int price = itemEvent.itemData.getPrice();
        int skillLevel = itemEvent.itemData.getExperience();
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

    /**
     * Two digits wide, using the width of "5" and of a full-width comma, and the font baseline
     * plus 2 as height. chosenCount pushes its changes into this carousel through the listener.
     */
    private void initCountPanel() {
        Font font = GraphicsUtils.getFont();
        int digitCount = 2;
        int digitWidth = font.stringWidth("5");
        int commaWidth = font.stringWidth("，");
        int height = font.getBaselinePosition() + 2;
        countPanel = new Carousel(digitCount, digitWidth, commaWidth, height, 2, 0,
                1, 2, true, false);

        chosenCount = new BoundedValue();
        chosenCount.addListener(countPanel);
    }

    /**
     * Built only once: release does not clear it, so later init calls keep the existing bar.
     */
    private void initExpBar() {

        if (expPanel == null) {
            int digitCount = 7;
            int digitWidth = expDigits.getTileWidth();
            int iconWidth = expImage.getWidth();
            int height = expDigits.getTileHeight() + 2;

            expPanel = new Carousel(digitCount, digitWidth, iconWidth, height, 0, 0,
                    1, 2, true, true);
        }
    }

    /**
     * The label is right-aligned just left of x. step advances the carousel before painting, and
     * the exp icon is drawn with bottom-left anchoring.
     */
    public void paintExp(Graphics g, int x, int y) {
        int offset = 0;
        int cellWidth = expPanel.getDigitHeight();
        g.setColor(0xff);
        g.drawString("经验", x - 2, y - 5, Graphics.TOP | Graphics.RIGHT);
        expPanel.step();
        expPanel.paint(g, expDigits, x, y);
        expPanel.paintSeparators(g, expImage, x, y, offset, cellWidth, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void initGoldBar() {

        if (goldPanel == null) {
            int digitCount = 7;
            int digitWidth = goldDigits.getTileWidth();
            int iconWidth = goldImage.getWidth();
            int height = goldDigits.getTileHeight() + 2;

            goldPanel = new Carousel(digitCount, digitWidth, iconWidth, height, 0, 0,
                    1, 2, true, true);
        }
    }

    /**
     * Same layout as paintExp, using the gold sheet, gold icon and gold label color.
     */
    public void paintGold(Graphics g, int x, int y) {
        int offset = 0;
        int cellWidth = goldPanel.getDigitHeight();
        g.setColor(0xffd700);
        g.drawString("金钱", x - 2, y - 5, Graphics.TOP | Graphics.RIGHT);
        goldPanel.step();
        goldPanel.paint(g, goldDigits, x, y);
        goldPanel.paintSeparators(g, goldImage, x, y, offset, cellWidth, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Mode 5 is only acknowledged, so soft key 2 is omitted there.
     */
    public void paintFull(Graphics g) {
        if (mode != 5) {
            MainGameCanvas.getInstance().drawSoftKey(g, (byte) 2, (byte) 4);
        }
        MainGameCanvas.getInstance().drawSoftKey(g, (byte) 1, (byte) 1);
    }

    /**
     * Clears images and target and resets loaded, so loadImages must run and setTarget be called
     * again before painting; the carousels and chosenCount are kept.
     */
    public void release() {
        itemSprite = null;
        highlightSprite = null;
        goldDigits = null;
        expDigits = null;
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
