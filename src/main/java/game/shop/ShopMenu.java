package game.shop;

import app.input.KeyMap;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.Point;

import game.GameData;
import game.GameFlow;
import game.GameplayController;
import game.ItemData;
import game.MainGameCanvas;
import game.MenuUi;
import game.ShopTables;
import game.carousel.SpriteMover;
import game.combat.PlayerActor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ShopMenu {
    private static int delay = 60;
    private static int offset;
    private static ShopMenu instance;
    private SpriteLayer list;
    private byte state; // 1: selector sliding in, 2: list active, 3: selector sliding out
    private boolean done;
    private SpriteMover selector;
    private int[][] pairs;
    private String[] names;
    private int[] prices;
    private String[] labels;
    private boolean compact;

    private boolean bought;
    private int groupId;
    private int subId;
    private int cost;

    private ShopMenu() {
        offset = GameConfig.halfWidth - 48;
    }

    public static ShopMenu getInstance() {
        if (instance == null) {
            instance = new ShopMenu();
        }
        return instance;
    }

    public boolean isDone() {
        return done;
    }

    private void setLayout(byte type) {
        switch (type) {
            case 2:
                list = new SpriteLayer(type);
                list.setLayout(4, 4, 4, 4, 24, 24);
                break;
            case 3:
                list = new SpriteLayer(type);
                list.setLayout(5, 1, 5, 1, 24, 24);
                break;
            case 5:
                list = new SpriteLayer(type);
                list.setLayout(names.length, 1, 3, 1, 24, 24);
                break;
        }
    }

    private Vector buildItems(int category) {
        int[] ids;
        switch (category) {
            case 1:
                ids = ShopTables.itemIdsA;
                break;
            case 2:
                ids = ShopTables.itemIdsB;
                break;
            case 3:
                ids = ShopTables.itemIdsC;
                break;
            case 4:
                ids = ShopTables.itemIdsD;
                break;
            case 5:
                ids = ShopTables.itemIdsE;
                break;
            case 6:
                ids = ShopTables.itemIdsF;
                break;
            case 7:
                ids = ShopTables.itemIdsG;
                break;
            case 8:
                ids = ShopTables.itemIdsG;
                break;
            case 9:
                ids = ShopTables.itemIdsG;
                break;
            case 10:
                ids = ShopTables.itemIdsG;
                break;
            case 11:
                ids = ShopTables.itemIdsG;
                break;
            case 101:
                ids = ShopTables.skillIdsL;
                break;
            case 102:
                ids = ShopTables.skillIdsM;
                break;
            case 103:
                ids = ShopTables.skillIdsN;
                break;
            case 104:
                ids = ShopTables.skillIdsO;
                break;
            case 105:
                ids = ShopTables.skillIdsP;
                break;
            default:
                ids = ShopTables.itemIdsA;
                break;
        }
        loadNames(ids);
        return buildEntries(ids, -1);
    }

    public Vector buildEntries(int[] ids, int count) {
        Vector vector = new Vector();
        for (int i = 0; i < ids.length; ++i) {
            ItemSlot slot = new ItemSlot();
            slot.setItemId(ids[i]);
            slot.setCount(count);
            vector.addElement(slot);
        }
        return vector;
    }

    public void open(byte type, int index) {
        done = false;
        if (type == 3) {
            setLayout((byte) 3);
            openSellMenu(index);
        } else {
            setLayout((byte) 2);
            openBuyMenu(index);
        }
    }

    private void openBuyMenu(int index) {
        ShopMenu2.getInstance().highlightSprite.setIndex(0);
        Vector vector = buildItems(index);
        list.setItemList(vector);
        ShopMenu2.getInstance().setMode((byte) 0);
        list.refresh();
        list.activateCurrent();
        ensureSelector();
        state = 1;
        list.setScroll(-200, -200);
        layoutSelector();
    }

    private void openSellMenu(int index) {
        ShopMenu2.getInstance().highlightSprite.setIndex(1);
        Vector vector = buildItems(index);
        list.setItemList(vector);
        ShopMenu2.getInstance().setMode((byte) 0);
        list.refresh();
        ensureSelector();
        state = 1;
        layoutSelector();
    }

    public void paint(Graphics g) {
        GameplayController.getInstance().paintScene(g);
        paintList(g);
        ShopMenu2.getInstance().paintDialog(g);
        ShopMenu2.getInstance().paintFull(g);
    }

    public void update() {
        switch (state) {
            case 1:
                advanceToList();
                applyScroll();
                break;
            case 2:
                tryBuy();
                break;
            case 3:
                handleCancel();
                applyScroll();
        }
    }

    private void tryBuy() {
        if (ShopMenu2.getInstance().getMode() == 2 && (GameCanvas.keyState.wasHeld(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo))) {
            state = 3;
            layoutDialog();
        }
        ShopMenu2.getInstance().handleAction();
    }

    private void ensureSelector() {
        if (selector == null) {
            selector = new SpriteMover();
            selector.setX(offset);
        }
    }

    private void advanceToList() {
        MainGameCanvas.getInstance().updateSprite(selector);
        if (selector.getFacing() == 1) {
            ShopMenu2.getInstance().setTarget(list);
            ShopMenu2.getInstance().setMode((byte) 2);
            state = 2;
        }
    }

    private void handleCancel() {
        MainGameCanvas.getInstance().updateSprite(selector);
        if (selector.getFacing() == 0) {
            ShopMenu2.getInstance().setMode((byte) 0);
            done = true;
        }
    }

    private void layoutSelector() {
        ShopMenu2.getInstance().setMode((byte) 0);
        int x = selector.getX();
        int targetX = -120;
        selector.moveTo(targetX, x, 46, -4, (byte) 2);
    }

    private void layoutDialog() {
        ShopMenu2.getInstance().setMode((byte) 0);
        int x = selector.getX();
        int screenWidth = GameConfig.screenWidth;
        selector.moveTo(x, screenWidth, -18, 8, (byte) 3);
    }

    private void paintList(Graphics g) {
        Point pos = list.getRegion(0, 0);
        int x = pos.x;
        int y = pos.y;
        drawFrame(g, x, y);
        ShopMenu2.getInstance().paintGrid(g, list);
        ShopMenu2.getInstance().paintSelection(g);
        ShopMenu2.getInstance().paintGold(g, x + 30, y - 18);
        ShopMenu2.getInstance().paintPopup(g);
        ShopMenu2.getInstance().paintPriceBar(g);
    }

    private void drawFrame(Graphics g, int x, int y) {
        MenuUi.fillRect(g, x - 5, y - 22, 106, 126, 0, 60, false);
    }

    private void applyScroll() {
        int targetX = selector.getTargetX();
        if (GameConfig.phoneModel == 8) {
            delay = 167;
        }
        list.setScroll(targetX, delay);
    }

    public void paintDetail(Graphics g) {
        paintDetailItems(g);
        ShopMenu2.getInstance().paintDialog(g);
        ShopMenu2.getInstance().paintFull(g);
    }

    private void paintDetailItems(Graphics g) {
        if (state != 2) {
            int targetX = selector.getTargetX();
            list.setScroll(targetX, 60);
        }
        Point pos = list.getRegion(0, 0);
        int x = pos.x;
        int y = pos.y;
        drawDetailFrame(g, x, y);
        paintNames(g);
        ShopMenu2.getInstance().paintSelection(g);
        ShopMenu2.getInstance().paintGold(g, x + 30, y - 46);
        ShopMenu2.getInstance().paintExp(g, x + 30, y - 20);
        ShopMenu2.getInstance().paintCenteredPopup(g);
    }

    private void drawDetailFrame(Graphics g, int x, int y) {
        MenuUi.fillRect(g, x - 5, y - 50, 105, 151, 0, 60, false);
    }

    private void paintNames(Graphics g) {
        int first = list.grid.getXExtent();
        int i = first;
        int last = list.grid.getXTotal();
        int j = 20;
        while (i <= last) {
            ItemSlot slot = list.findItem(i - first, 0);
            if (slot != null && slot.isValid()) {
                g.setColor(0xFFD700);
                Point pos = list.getRegion(i - first, 0);
                g.drawString(labels[i], pos.x, pos.y, j);
            }
            ++i;
        }
    }

    private void loadNames(int[] ids) {
        int len = ids.length;
        labels = new String[len];
        int i = 0;
        while (i < len) {
            labels[i] = ItemData.getInstance().getName(ids[i]);
            ++i;
        }
    }

    public void reset() {
        list = null;
    }

    public void init(boolean compact, int[][] pairs, String[] names) {
        if (compact) {
            GameplayController.getInstance().changeState((byte) 19);
        }
        this.pairs = pairs;
        this.names = names;
        this.compact = compact;
        done = false;
        setLayout((byte) 5);
        fillEntries(names.length);
        list.refresh();
        list.setScroll(-500, -500);
        ShopMenu2.getInstance().setTarget(list);
        ShopMenu2.getInstance().highlightSprite.setIndex(1);
        ShopMenu2.getInstance().itemSprite.setIndex(3);
        ensureSelector();
        selector.setX(offset);
        state = 1;
        layoutSelector();
    }

    private void fillEntries(int count) {
        Vector vector = new Vector();
        for (int i = 0; i < count; ++i) {
            ItemSlot slot = new ItemSlot();
            slot.reduceCount(-1);
            slot.setItemId(1);
            vector.addElement(slot);
        }
        list.setItemList(vector);
    }

    public void tick() {
        switch (state) {
            case 1:
                advanceToList();
                updateList();
                break;
            case 2:
                confirmSelection();
                break;
            case 3:
                handleCancel();
                updateList();
                if (done) {
                    if (bought) {
                        GameplayController.getInstance().reloadStage();
                        GameplayController.getInstance().travelTo(groupId, subId, cost);
                        GameFlow.getInstance().setState((byte) 0);
                    } else if (compact) {
                        GameplayController.getInstance().backToLevel();
                    }
                }
        }
    }

    private void updateList() {
        int targetX = selector.getTargetX();
        list.setScroll(targetX, delay);
    }

    public void confirmSelection() {
        if (GameCanvas.keyState.wasHeld(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            bought = true;
            state = 3;
            selectPair();
            layoutDialog();
        } else if (GameCanvas.keyState.wasHeld(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            bought = false;
            state = 3;
            layoutDialog();
        }
        ShopMenu2.getInstance().handleKey();
    }

    private void selectPair() {
        GameData data = GameData.getInstance();
        PlayerActor player = data.player;
        int index = ShopMenu2.getInstance().getTarget().grid.getXPos();
        if (prices[index] > player.money.getValue()) {
            bought = false;
        } else {
            int[] current = pairs[index];
            groupId = current[0];
            subId = current[1];
            cost = pairCost(groupId, subId);
            player.pay(prices[index]);
        }
    }

    private int pairCost(int group, int sub) {
        int cost = -1;
        if (group == 1 && sub == 1) {
            cost = 5;
        } else if (group == 2 && sub == 1) {
            cost = 5;
        } else if (group == 3 && sub == 1) {
            cost = 5;
        }
        return cost;
    }

    public String getPriceText() {
        if (prices == null) return null;
        int index = ShopMenu2.getInstance().getTarget().grid.getXPos();
        return new StringBuffer().append("\n\\y1   价格:\\y6").append(prices[index]).toString();
    }

    public String getName() {
        int index = ShopMenu2.getInstance().getTarget().grid.getXPos();
        return names[index];
    }

    public void paintFooter(Graphics g) {
        if (compact) {
            paintCompact(g);
        } else {
            paintFull(g);
        }
        MainGameCanvas.getInstance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainGameCanvas.getInstance().drawSoftKey(g, (byte) 2, (byte) 4);
    }

    private void paintCompact(Graphics g) {
        GameplayController.getInstance().paintScene(g);
        Point pos = list.getRegion(0, 0);
        int y = pos.y;
        int width = (GraphicsUtils.cjkCharWidth << 2) + 4;
        int height = list.getTotalWidth();
        int startX = pos.x + (96 - width) / 2;
        int left = startX;
        int top = y;
        MenuUi.fillRect(g, left, top, width, height, 0xA15131, 60, true);
        MenuUi.fillRect(g, left, ShopMenu2.getInstance().getSelectedCell().y, width, list.getCellWidth(), 0, 60, true);
        g.setColor(0x59220C);
        g.drawLine(left, top, left + width, top);
        g.drawLine(left, top, left, top + height);
        g.drawLine(left + width, top, left + width, top + height);
        g.drawLine(left, top + height, left + width, top + height);
        int i = 1;
        while (i < names.length) {
            int rowY = list.getRegion(i, 0).y;
            g.drawLine(left, rowY, left + width, rowY);
            ++i;
        }
        paintRows(g, list, startX);
    }

    private void paintRows(Graphics g, SpriteLayer layer, int y) {
        int first = layer.grid.getXExtent();
        int last = layer.grid.getXTotal();
        int selected = layer.grid.getXPos();
        for (int i = first; i <= last; i++) {
            int textY;
            int color = 0xFF;
            if (i == selected) color = 0xFF8441;
            textY = layer.getRegion(i, 0).y + (24 - GraphicsUtils.fontHeight) / 2;
            GraphicsUtils.setTextColor(color);
            GraphicsUtils.drawText(g, names[i], y + 2, textY, 20);
        }
    }

    private void paintFull(Graphics g) {
        Point pos = list.getRegion(0, 0);
        int x = pos.x;
        int y = pos.y;
        drawFrame(g, x, y - 2);
        ShopMenu2.getInstance().paintGold(g, x + 30, y - 21);
        paintItemNames(g);
        ShopMenu2.getInstance().paintSelection(g);
        ShopMenu2.getInstance().paintCenteredPopup(g);
        ShopMenu2.getInstance().paintDialog(g);
    }

    private void paintItemNames(Graphics g) {
        g.setColor(0xFFD700);
        int first = list.grid.getXExtent();
        int i = first;
        int last = list.grid.getXTotal();
        int j = 20;
        while (i <= last) {
            Point pos = list.getRegion(i - first, 0);
            ShopMenu2.getInstance().itemSprite.draw(g, pos.x, pos.y);
            g.drawString(names[i], pos.x + 3, pos.y + 12 - GraphicsUtils.fontHeight / 2, j);
            ++i;
        }
    }

    public void setMode(int mode) {
        cost = -1;
        boolean compact = true;
        int[][] pairTable = (int[][]) null;
        String[] nameTable = null;
        switch (mode) {
            case 1:
                prices = ShopTables.faresA;
                pairTable = ShopTables.destinationsA;
                nameTable = ShopTables.streetNamesJapan;
                compact = false;
                break;
            case 2:
                prices = ShopTables.faresB;
                pairTable = ShopTables.destinationsB;
                nameTable = ShopTables.streetNamesCity;
                compact = false;
                break;
            case 3:
                prices = ShopTables.faresC;
                pairTable = ShopTables.destinationsC;
                nameTable = ShopTables.streetNamesAll;
                compact = false;
                break;
            case 4:
                prices = ShopTables.faresD;
                pairTable = ShopTables.destinationsD;
                nameTable = ShopTables.streetNameXiya;
                cost = 1;
                compact = false;
                break;
            case 5:
                prices = ShopTables.faresD;
                pairTable = ShopTables.destinationsD;
                nameTable = ShopTables.streetNameXiya;
                compact = false;
                break;
            case 6:
                prices = ShopTables.faresE;
                pairTable = ShopTables.destinationsE;
                nameTable = ShopTables.streetNamesXiya;
                compact = false;
                break;
            case 7:
                prices = ShopTables.faresF;
                pairTable = ShopTables.destinationsF;
                nameTable = ShopTables.streetNamesMixed;
                compact = false;
                break;
            case 9:
                pairTable = ShopTables.destinationsG;
                nameTable = ShopTables.roomNamesA;
                prices = new int[]{0, 0, 0};
                break;
            case 10:
                pairTable = ShopTables.destinationsH;
                nameTable = ShopTables.roomNamesB;
                prices = new int[]{0, 0, 0};
                break;
            case 11:
                pairTable = ShopTables.destinationsI;
                nameTable = ShopTables.roomNamesC;
                prices = new int[]{0, 0, 0};
                break;
        }
        init(compact, pairTable, nameTable);
    }
}
