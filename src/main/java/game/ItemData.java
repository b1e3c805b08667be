/*
 * Holds the item tables read from data streams, kept in Hashtables keyed by Integer ids, and the
 * items placed in the current level. The read methods fill the prop types, packages and package
 * groups. readItems and drop then turn ids into EventActors, with icons from getIcon, which needs
 * the prop type to be loaded already. Names and descriptions come from register, and
 * getDescription adds price and experience lines from the prop type. One shared instance is
 * reached through getInstance.
 */
package game;

import app.ui.AnimationFrame;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.TilePiece;

import game.combat.Entity;
import game.combat.EventActor;
import game.data.IndexedList;
import game.data.ScriptHeader;
import game.data.WeightedTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 道具表: 道具类型 (propType.std)、道具包 (package.std)、道具包组 (packageGroup.std),
 * 以及关卡中的道具 (掉落物)
 */
public class ItemData {
    /**
     * Created on the first getInstance call and kept for the rest of the run.
     */
    private static ItemData instance;

    // scriptId -> ScriptHeader
    private Hashtable scripts = new Hashtable();
    // scriptId -> 名称 / 说明
    private Hashtable names = new Hashtable();
    private Hashtable descriptions = new Hashtable();
    // scriptId -> 道具原型 (商店、背包使用)
    private Hashtable entries = new Hashtable();
    // scriptId -> 图标 (/r12 prop<scriptId>.png|.sprite, 序列 0 普通, 1 高亮)
    private Hashtable icons = new Hashtable();
    // id -> IndexedList
    private Hashtable packages = new Hashtable();
    // groupId -> WeightedTable
    private Hashtable packageGroups = new Hashtable();

    // 关卡中的道具 (EventActor)
    public Vector items = new Vector();

    public static ItemData getInstance() {
        if (instance == null) {
            instance = new ItemData();
        }
        return instance;
    }

    private ItemData() {
    }

    /**
     * Reads a short count, then that many headers; a repeated key replaces the earlier header.
     */
    public void readPropTypes(DataInputStream in) throws IOException {
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            ScriptHeader header = new ScriptHeader();
            header.readFrom(in);
            scripts.put(new Integer(header.key), header);
        }
    }

    public void readPackages(DataInputStream in) throws IOException {
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            IndexedList list = new IndexedList();
            list.readFrom(in);
            packages.put(new Integer(list.id), list);
        }
    }

    public void readPackageGroups(DataInputStream in) throws IOException {
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            WeightedTable table = new WeightedTable();
            table.readFrom(in);
            packageGroups.put(new Integer(table.groupId), table);
        }
    }

    // 关卡中放好的道具 (关卡数据的最后一块): 数量, 每个道具的记录
    public void readItems(DataInputStream in) throws IOException {
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            EventActor item = new EventActor();
            item.readData(in);
            // getIcon returns null for a key with no prop type, so readPropTypes must have read
            // this item's key before readItems runs.
            TilePiece icon = getIcon(item.itemData.key);
            item.setView(icon.image, icon.board);
            item.init();
            items.addElement(item);
        }
    }

    public void register(int scriptId, String name, String description) {
        Integer key = new Integer(scriptId);
        names.put(key, name);
        descriptions.put(key, description);
    }

    public ScriptHeader findScript(int scriptId) {
        return (ScriptHeader) scripts.get(new Integer(scriptId));
    }

    public String getName(int scriptId) {
        return (String) names.get(new Integer(scriptId));
    }

    // 说明文字; 商店 (2) 加上价格, 技能 (3) 加上价格和所需经验
    public String getDescription(int scriptId, byte type) {
        // register must have stored a description for this id, and for types 2 and 3 findScript
        // must find a header, or these calls fail on null. Type 3 gets both the price line and the
        // experience line, in that order.
        StringBuffer text = new StringBuffer((String) descriptions.get(new Integer(scriptId)));
        ScriptHeader header = findScript(scriptId);
        if (type == 2 || type == 3) {
            text.append("\n\\y1   价格:\\y6").append(header.getPrice());
        }
        if (type == 3) {
            text.append("\n\\y1   经验:\\y6").append(header.getExperience());
        }
        return text.toString();
    }

    /**
     * Builds one EventActor per id on the first request and returns that same cached object on
     * every later call, so all callers see changes made to it.
     */
    public EventActor getEntry(int scriptId) {
        Integer key = new Integer(scriptId);
        EventActor entry = (EventActor) entries.get(key);
        if (entry == null) {
            entry = new EventActor(scriptId);
            entries.put(key, entry);
        }
        return entry;
    }

    // 不是道具的 id (如行程列表的 1) 没有图标
    public TilePiece getIcon(int scriptId) {
        if (findScript(scriptId) == null) {
            return null;
        }
        Integer key = new Integer(scriptId);
        TilePiece icon = (TilePiece) icons.get(key);
        // The png and the sprite are loaded only on the first request for an id; later requests
        // reuse the cached piece.
        if (icon == null) {
            ResourceLoader loader = new ResourceLoader("/r12", false);
            MediaResource[] resources = loader.loadBatch(new String[] {
                    "prop" + scriptId + ".png", "prop" + scriptId + ".sprite" });
            icon = new TilePiece(resources[0].createImage(), new AnimationFrame(resources[1]));
            icons.put(key, icon);
        }
        // Callers get a new TilePiece built from the cached one, never the cached object itself.
        return new TilePiece(icon);
    }

    public Entity findActor(int id) {
        // Linear scan: the first item with the id wins, and null means there is none.
        for (int i = 0; i < items.size(); i++) {
            Entity item = (Entity) items.elementAt(i);
            if (item.getObjectId() == id) {
                return item;
            }
        }
        return null;
    }

    // 掉落: 道具包组按权重选一个道具包, 道具包里的道具出现在 (x, y)
    public void drop(int groupId, int x, int y) {
        // A missing group, an out-of-range pick or a missing package ends the drop with nothing
        // added.
        WeightedTable group = (WeightedTable) packageGroups.get(new Integer(groupId));
        if (group == null) {
            return;
        }
        int index = group.pickWeightedIndex();
        if (!group.isValidIndex(index)) {
            return;
        }
        IndexedList list = (IndexedList) packages.get(new Integer(group.getValue(index)));
        if (list == null) {
            return;
        }
        // Every id the package resolves to becomes its own item at the same point, so one drop can
        // add several items.
        int[] ids = list.resolveValues();
        for (int i = 0; i < ids.length; i++) {
            TilePiece icon = getIcon(ids[i]);
            EventActor item = new EventActor(ids[i]);
            item.setView(icon.image, icon.board);
            item.start(x, y, (byte) 4, false, true);
            items.addElement(item);
        }
    }
}
