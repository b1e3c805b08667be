/*
 * Runs three menus on one reusable list and one sliding mover: an item shop grid, a skill school
 * column, and a travel destination list. open() or init() builds the list, sets state 1 and starts
 * a slide-in. Each frame, update() (shop) or tick() (travel) advances the state: state 1 moves the
 * mover until it reports state 1, then hands the list to ShopPanel and switches to 2. In state 2
 * keys are read, and state 3 slides out until the mover reports 0 and done is set. The paint
 * methods read the list position that the mover's draw X set during the slides, so an open or init
 * call must come before any paint.
 */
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
import game.combat.MatchScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ShopMenu {
    /**
     * Static, so once applyScroll switches it to 167 for phone model 8, every later list,
     * including the travel list via updateList, uses that row.
     */
    private static int listY = 60;
    /**
     * Set in the constructor from the screen's half width, e.g. halfWidth 120 gives 72; it is the
     * mover's starting X.
     */
    private static int listX;
    private static ShopMenu instance;
    /**
     * Replaced by createList on every open or init and cleared by reset; paint and update
     * dereference it without a null check.
     */
    private SpriteLayer list;
    /**
     * Values match those used by update() and tick(); once the mover reaches state 0 in state 3,
     * done becomes true but state stays 3.
     */
    private byte state; // 1: list sliding in, 2: list active, 3: list sliding out
    private boolean done;
    /**
     * Created once and reused; init resets its X to listX, but open does not, so a shop slide-in
     * starts from wherever the last slide left it.
     */
    private SpriteMover mover;
    /**
     * Indexed by list row; element 0 of a row is the zone and element 1 is the stage.
     */
    private int[][] destinations;
    private String[] names;
    /**
     * Null until openTravelList runs, which is why getFareText checks it.
     */
    private int[] fares;
    /**
     * Parallel to the id array last passed to loadNames, indexed by absolute row.
     */
    private String[] itemNames;
    private boolean compact;

    /**
     * Set by the key chosen in confirmSelection, then cleared by chooseDestination when the fare
     * is too high.
     */
    private boolean bought;
    private int zone;
    private int stage;
    /**
     * Preset by openTravelList to -1 or 1, but a successful purchase overwrites it with pairCost.
     */
    private int cost;

    private ShopMenu() {
        listX = GameConfig.halfWidth - 48;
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

    /**
     * Layout type 2 is a 4x4 grid and type 3 a 5x1 column; type 5 sizes the rows from names, so
     * names must be set before it. Any other type leaves the previous list in place.
     */
    private void createList(byte type) {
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

    /**
     * Categories 7 to 11 all share itemIdsG, and unknown categories fall back to itemIdsA. Names
     * are loaded first so itemNames lines up index by index with the slots returned.
     */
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

    /**
     * Makes one slot per id, in order, each with the given count; buildItems passes -1. An empty
     * id array gives an empty vector.
     */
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

    /**
     * Only type 3 opens the skill school; every other type opens the 4x4 item shop.
     */
    public void open(byte type, int listId) {
        done = false;
        if (type == 3) {
            createList((byte) 3);
            openSkillSchool(listId);
        } else {
            createList((byte) 2);
            openItemShop(listId);
        }
    }

    /**
     * Unlike the skill school, this activates the current cell and parks the list off screen at
     * -200,-200. The first frame before applyScroll runs therefore draws nothing at a stale
     * position.
     */
    private void openItemShop(int listId) {
        ShopPanel.getInstance().highlightSprite.setIndex(0);
        Vector vector = buildItems(listId);
        list.setItemList(vector);
        ShopPanel.getInstance().setMode((byte) 0);
        list.refresh();
        list.activateCurrent();
        ensureSelector();
        state = 1;
        list.setPosition(-200, -200);
        slideIn();
    }

    private void openSkillSchool(int listId) {
        ShopPanel.getInstance().highlightSprite.setIndex(1);
        Vector vector = buildItems(listId);
        list.setItemList(vector);
        ShopPanel.getInstance().setMode((byte) 0);
        list.refresh();
        ensureSelector();
        state = 1;
        slideIn();
    }

    public void paint(Graphics g) {
        GameplayController.getInstance().paintScene(g);
        paintList(g);
        ShopPanel.getInstance().paintDialog(g);
        ShopPanel.getInstance().paintFull(g);
    }

    /**
     * Shop loop; the travel list uses tick() instead. In the slide states the list is moved to the
     * mover's draw X on every frame.
     */
    public void update() {
        switch (state) {
            case 1:
                slideInStep();
                applyScroll();
                break;
            case 2:
                checkExit();
                break;
            case 3:
                slideOutStep();
                applyScroll();
        }
    }

    /**
     * Exit is only accepted once the panel is in mode 2, which slideInStep sets when the slide-in
     * finishes. Pressing back earlier is ignored. handleAction still runs on the exit frame.
     */
    private void checkExit() {
        if (ShopPanel.getInstance().getMode() == 2 && (GameCanvas.keyState.wasHeld(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo))) {
            state = 3;
            slideOut();
        }
        ShopPanel.getInstance().handleAction();
    }

    /**
     * Creates the mover only on first use, so its position carries over between menus.
     */
    private void ensureSelector() {
        if (mover == null) {
            mover = new SpriteMover();
            mover.setX(listX);
        }
    }

    /**
     * The list becomes the panel's target and input turns on only when the mover reports state 1,
     * not at the start of the slide.
     */
    private void slideInStep() {
        MainGameCanvas.getInstance().updateSprite(mover);
        if (mover.getState() == 1) {
            ShopPanel.getInstance().setTarget(list);
            ShopPanel.getInstance().setMode((byte) 2);
            state = 2;
        }
    }

    /**
     * When the mover reaches state 0, the panel goes idle and done is raised; tick checks done
     * later in the same frame.
     */
    private void slideOutStep() {
        MainGameCanvas.getInstance().updateSprite(mover);
        if (mover.getState() == 0) {
            ShopPanel.getInstance().setMode((byte) 0);
            done = true;
        }
    }

    /**
     * The panel is put in mode 0 so no input is handled while sliding; the move runs from -120
     * toward the mover's current X.
     */
    private void slideIn() {
        ShopPanel.getInstance().setMode((byte) 0);
        int x = mover.getX();
        int targetX = -120;
        mover.moveTo(targetX, x, 46, -4, (byte) 2);
    }

    /**
     * Slides from the current X to the full screen width; byte 3 here pairs with the state-0 check
     * in slideOutStep.
     */
    private void slideOut() {
        ShopPanel.getInstance().setMode((byte) 0);
        int x = mover.getX();
        mover.moveTo(x, GameConfig.screenWidth, -18, 8, (byte) 3);
    }

    /**
     * Everything is drawn relative to the origin of cell 0,0, so it follows the list while it
     * slides; gold sits 30 right and 18 above that origin.
     */
    private void paintList(Graphics g) {
        Point pos = list.getRegion(0, 0);
        int x = pos.x;
        int y = pos.y;
        drawFrame(g, x, y);
        ShopPanel.getInstance().paintGrid(g, list);
        ShopPanel.getInstance().paintSelection(g);
        ShopPanel.getInstance().paintGold(g, x + 30, y - 18);
        ShopPanel.getInstance().paintPopup(g);
        ShopPanel.getInstance().paintCountBar(g);
    }

    /**
     * The backing box starts 5 px left of and 22 px above the list origin, leaving space for the
     * gold line.
     */
    private void drawFrame(Graphics g, int x, int y) {
        MenuUi.fillRect(g, x - 5, y - 22, 106, 126, 0, 60, false);
    }

    /**
     * Converts the mover position into the list position during slides.
     */
    private void applyScroll() {
        int targetX = mover.getDrawX();
        if (GameConfig.phoneModel == 8) {
            listY = 167;
        }
        list.setPosition(targetX, listY);
    }

    public void paintSkills(Graphics g) {
        paintSkillList(g);
        ShopPanel.getInstance().paintDialog(g);
        ShopPanel.getInstance().paintFull(g);
    }

    /**
     * Outside state 2 this places the list at a fixed y of 60 and ignores listY, so the
     * phone-model row change does not apply here.
     */
    private void paintSkillList(Graphics g) {
        if (state != 2) {
            int targetX = mover.getDrawX();
            list.setPosition(targetX, 60);
        }
        Point pos = list.getRegion(0, 0);
        int x = pos.x;
        int y = pos.y;
        drawSkillFrame(g, x, y);
        paintSkillNames(g);
        ShopPanel.getInstance().paintSelection(g);
        ShopPanel.getInstance().paintGold(g, x + 30, y - 46);
        ShopPanel.getInstance().paintExp(g, x + 30, y - 20);
        ShopPanel.getInstance().paintCenteredPopup(g);
    }

    private void drawSkillFrame(Graphics g, int x, int y) {
        MenuUi.fillRect(g, x - 5, y - 50, 105, 151, 0, 60, false);
    }

    /**
     * Grid cells are addressed relative to the first visible row, while names use the absolute
     * row. For example, with first 2 and last 6, cells 0 to 4 show itemNames 2 to 6. Empty or
     * invalid slots are skipped.
     */
    private void paintSkillNames(Graphics g) {
        int first = list.grid.getFirstRow();
        int i = first;
        int last = list.grid.getLastRow();
        while (i <= last) {
            ItemSlot slot = list.findItem(i - first, 0);
            if (slot != null && slot.isValid()) {
                g.setColor(0xFFD700);
                Point pos = list.getRegion(i - first, 0);
                g.drawString(itemNames[i], pos.x, pos.y, Graphics.TOP | Graphics.LEFT);
            }
            ++i;
        }
    }

    private void loadNames(int[] ids) {
        int len = ids.length;
        itemNames = new String[len];
        int i = 0;
        while (i < len) {
            itemNames[i] = ItemData.getInstance().getName(ids[i]);
            ++i;
        }
    }

    /**
     * The next open or init builds a fresh list.
     */
    public void reset() {
        list = null;
    }

    /**
     * In compact mode the gameplay state changes to 19 before anything else. Unlike the shop, the
     * panel target is set at once, and the mover X is forced back to listX so each travel list
     * slides from the same place.
     */
    public void init(boolean compact, int[][] destinations, String[] names) {
        if (compact) {
            GameplayController.getInstance().changeState((byte) 19);
        }
        this.destinations = destinations;
        this.names = names;
        this.compact = compact;
        done = false;
        createList((byte) 5);
        fillEntries(names.length);
        list.refresh();
        list.setPosition(-500, -500);
        ShopPanel.getInstance().setTarget(list);
        ShopPanel.getInstance().highlightSprite.setIndex(1);
        ShopPanel.getInstance().itemSprite.setIndex(3);
        ensureSelector();
        mover.setX(listX);
        state = 1;
        slideIn();
    }

    /**
     * One placeholder slot per destination name, each with item id 1; the rows take their labels
     * from names, not from item data.
     */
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

    /**
     * Travel loop. On the frame the slide-out finishes, it either reloads the stage and travels to
     * the chosen zone and stage, or, after a cancel in compact mode, returns to the level.
     */
    public void tick() {
        switch (state) {
            case 1:
                slideInStep();
                updateList();
                break;
            case 2:
                confirmSelection();
                break;
            case 3:
                slideOutStep();
                updateList();
                if (done) {
                    if (bought) {
                        GameplayController.getInstance().reloadStage();
                        GameplayController.getInstance().travelTo(zone, stage, cost);
                        GameFlow.getInstance().setState((byte) 0);
                    } else if (compact) {
                        GameplayController.getInstance().backToLevel();
                    }
                }
        }
    }

    /**
     * Same as applyScroll but without the phone-model check, so it uses whatever listY already
     * holds.
     */
    private void updateList() {
        int targetX = mover.getDrawX();
        list.setPosition(targetX, listY);
    }

    /**
     * Fire is checked first, so if both keys register, the purchase wins. chooseDestination runs
     * before the slide-out and may clear bought, which turns a purchase into a cancel.
     */
    public void confirmSelection() {
        if (GameCanvas.keyState.wasHeld(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
            bought = true;
            state = 3;
            chooseDestination();
            slideOut();
        } else if (GameCanvas.keyState.wasHeld(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            bought = false;
            state = 3;
            slideOut();
        }
        ShopPanel.getInstance().handleKey();
    }

    /**
     * The row comes from the panel's target, which init set to this list. Example: fare 100 with
     * 80 money clears bought and nothing is paid; with exactly 100 money the fare is paid.
     */
    private void chooseDestination() {
        GameData data = GameData.getInstance();
        MatchScreen player = data.player;
        int index = ShopPanel.getInstance().getTarget().grid.getRow();
        if (fares[index] > player.money.getValue()) {
            bought = false;
        } else {
            int[] current = destinations[index];
            zone = current[0];
            stage = current[1];
            cost = pairCost(zone, stage);
            player.pay(fares[index]);
        }
    }

    /**
     * Only stage 1 of zones 1 to 3 gives 5; (2,1) returns 5 and (2,3) returns -1.
     */
    private int pairCost(int zone, int stage) {
        int cost = -1;
        if (zone == 1 && stage == 1) {
            cost = 5;
        } else if (zone == 2 && stage == 1) {
            cost = 5;
        } else if (zone == 3 && stage == 1) {
            cost = 5;
        }
        return cost;
    }

    /**
     * Builds the price line for the selected row, with the display escape codes around the fare
     * value.
     */
    public String getFareText() {
        if (fares == null) return null;
        int index = ShopPanel.getInstance().getTarget().grid.getRow();
        return new StringBuffer().append("\n\\y1   价格:\\y6").append(fares[index]).toString();
    }

    public String getPlaceName() {
        int index = ShopPanel.getInstance().getTarget().grid.getRow();
        return names[index];
    }

    /**
     * Both layouts get the same two soft-key labels.
     */
    public void paintTravel(Graphics g) {
        if (compact) {
            paintCompact(g);
        } else {
            paintFull(g);
        }
        MainGameCanvas.getInstance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainGameCanvas.getInstance().drawSoftKey(g, (byte) 2, (byte) 4);
    }

    /**
     * The box is four CJK characters wide plus 4 px and is centred in a 96-px area. For example,
     * cjkCharWidth 12 gives width 52 and startX pos.x + 22. A dark band marks the selected cell,
     * and a line is drawn at the top of each row after the first.
     */
    private void paintCompact(Graphics g) {
        GameplayController.getInstance().paintScene(g);
        Point pos = list.getRegion(0, 0);
        int y = pos.y;
        int width = (GraphicsUtils.cjkCharWidth << 2) + 4;
        int height = list.getTotalHeight();
        int startX = pos.x + (96 - width) / 2;
        int left = startX;
        int top = y;
        MenuUi.fillRect(g, left, top, width, height, 0xA15131, 60, true);
        MenuUi.fillRect(g, left, ShopPanel.getInstance().getSelectedCell().y, width, list.getCellHeight(), 0, 60, true);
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

    /**
     * Each name is centred vertically in a 24-px row; with fontHeight 14 the offset is 5. The
     * selected row is orange and the others are 0xFF.
     */
    private void paintRows(Graphics g, SpriteLayer pane, int x) {
        int first = pane.grid.getFirstRow();
        int last = pane.grid.getLastRow();
        int selected = pane.grid.getRow();
        for (int i = first; i <= last; i++) {
            int textY;
            int color = 0xFF;
            if (i == selected) color = 0xFF8441;
            textY = pane.getRegion(i, 0).y + (24 - GraphicsUtils.fontHeight) / 2;
            GraphicsUtils.setTextColor(color);
            GraphicsUtils.drawText(g, names[i], x + 2, textY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The frame is drawn 2 px higher than the shop frame, and the gold line sits 21 px above the
     * origin.
     */
    private void paintFull(Graphics g) {
        Point pos = list.getRegion(0, 0);
        int x = pos.x;
        int y = pos.y;
        drawFrame(g, x, y - 2);
        ShopPanel.getInstance().paintGold(g, x + 30, y - 21);
        paintPlaceNames(g);
        ShopPanel.getInstance().paintSelection(g);
        ShopPanel.getInstance().paintCenteredPopup(g);
        ShopPanel.getInstance().paintDialog(g);
    }

    /**
     * As in paintSkillNames, cells are relative to the first visible row while names use the
     * absolute index; each row gets the item sprite behind its text.
     */
    private void paintPlaceNames(Graphics g) {
        g.setColor(0xFFD700);
        int first = list.grid.getFirstRow();
        int i = first;
        int last = list.grid.getLastRow();
        while (i <= last) {
            Point pos = list.getRegion(i - first, 0);
            ShopPanel.getInstance().itemSprite.draw(g, pos.x, pos.y);
            g.drawString(names[i], pos.x + 3, pos.y + 12 - GraphicsUtils.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
            ++i;
        }
    }

    /**
     * Lists 1 to 7 use the full layout with fares from tables, and lists 4 and 5 share the same
     * tables. Lists 9 to 11 stay compact with three zero fares, so any selection is affordable.
     */
    public void openTravelList(int listId) {
        cost = -1;
        boolean compact = true;
        int[][] destinationTable = null;
        String[] nameTable = null;
        switch (listId) {
            case 1:
                fares = ShopTables.faresA;
                destinationTable = ShopTables.destinationsA;
                nameTable = ShopTables.streetNamesJapan;
                compact = false;
                break;
            case 2:
                fares = ShopTables.faresB;
                destinationTable = ShopTables.destinationsB;
                nameTable = ShopTables.streetNamesCity;
                compact = false;
                break;
            case 3:
                fares = ShopTables.faresC;
                destinationTable = ShopTables.destinationsC;
                nameTable = ShopTables.streetNamesAll;
                compact = false;
                break;
            case 4:
                fares = ShopTables.faresD;
                destinationTable = ShopTables.destinationsD;
                nameTable = ShopTables.streetNameXiya;
                cost = 1;
                compact = false;
                break;
            case 5:
                fares = ShopTables.faresD;
                destinationTable = ShopTables.destinationsD;
                nameTable = ShopTables.streetNameXiya;
                compact = false;
                break;
            case 6:
                fares = ShopTables.faresE;
                destinationTable = ShopTables.destinationsE;
                nameTable = ShopTables.streetNamesXiya;
                compact = false;
                break;
            case 7:
                fares = ShopTables.faresF;
                destinationTable = ShopTables.destinationsF;
                nameTable = ShopTables.streetNamesMixed;
                compact = false;
                break;
            case 9:
                destinationTable = ShopTables.destinationsG;
                nameTable = ShopTables.roomNamesA;
                fares = new int[]{0, 0, 0};
                break;
            case 10:
                destinationTable = ShopTables.destinationsH;
                nameTable = ShopTables.roomNamesB;
                fares = new int[]{0, 0, 0};
                break;
            case 11:
                destinationTable = ShopTables.destinationsI;
                nameTable = ShopTables.roomNamesC;
                fares = new int[]{0, 0, 0};
                break;
        }
        init(compact, destinationTable, nameTable);
    }
}
