/*
 * Holds one level's contents as a single shared instance: script entries, link hitboxes, spawn
 * points, trigger groups, tile graphics tables and many Vectors of Actor objects. load reads a
 * level stream section by section in a fixed order, building each object from a type code through
 * createObject, and loadTileImages then fetches graphics for the sprite ids that load collected.
 * initAllLayers binds each object to its image and initialises it; the dialogue records in people
 * follow a separate path through loadNameGroups, loadAllImages and resolveImages. Each frame,
 * update culls or updates the lists and the paint methods draw them in layer order, while scripts
 * reach objects through findObject and findEntry. resetScene empties the lists before another
 * level is loaded.
 */
package game;

import app.ui.AnimationFrame;
import app.ui.GameConfig;
import app.ui.MediaResource;
import app.ui.PieceRenderer;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.Utils;

import game.combat.Entity;
import game.event.Actor;
import game.event.Branch;
import game.event.ChoiceMenu;
import game.event.Dialogue;
import game.event.Door;
import game.event.Elevator;
import game.event.EntryData;
import game.event.Gate;
import game.event.GuardTrigger;
import game.event.Guardian;
import game.event.Hitbox;
import game.event.Interactable;
import game.event.Intro;
import game.event.Lever;
import game.event.ScriptEntry;
import game.event.StartTrigger;
import game.event.SwitchTrigger;
import game.event.TileLayer;
import game.event.TimedSpawner;
import game.event.Toggle;
import game.event.ToggleSwitch;
import game.event.TriggerGroup;
import game.event.Turret;
import game.event.Walker;
import game.event.WaypointTrigger;
import game.event.ZoneTrigger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scene {

    /**
     * Created by the first getInstance call and reused afterwards; resetScene empties its contents
     * rather than replacing it.
     */
    private static Scene instance;

    /**
     * Indexed by sprite id minus one, so sprite ids must lie in 1..200. Filled by loadTileImages
     * for ids whose flag is true, and read by initObjects for solid objects.
     */
    public Image[] tileImages = new Image[200];
    /**
     * Same indexing as tileImages; filled only in debug mode for ids whose flag is false, and used
     * as the view of non-solid objects.
     */
    public PieceRenderer[] tileSprites = new PieceRenderer[200];
    
    /**
     * Sprite data for the same index, filled for every id that gets either an image or a renderer.
     */
    public AnimationFrame[] spriteInfos = new AnimationFrame[200];
    
    /**
     * Distinct sprite ids in first-seen order. Only a full reset clears this list, so ids gathered
     * from earlier levels remain.
     */
    private Vector spriteIds = new Vector();
    /**
     * Parallel to spriteIds: element i is the flag for the id at position i, which getSpriteFlag
     * relies on.
     */
    private Vector spriteFlags = new Vector();
    
    /**
     * Searched by id in findEntry; runEntry and advanceTimer run entries through it.
     */
    public Vector scriptEntries = new Vector();
    public Vector links = new Vector();
    public Vector spawnPoints = new Vector();

    public Vector unused = new Vector();
    
    public boolean hasFlag;

    /**
     * Read before the object layers but initialised only after all layers are loaded; see
     * initTriggerGroups.
     */
    public Vector triggerGroups = new Vector();
    public Vector ledges = new Vector();
    public Vector layerTwo = new Vector();
    public Vector doors = new Vector();
    public Vector crates = new Vector();
    public Vector layerFour = new Vector();
    public Vector entryZones = new Vector();
    public Vector levers = new Vector();
    public Vector waypoints = new Vector();
    public Vector lifts = new Vector();
    public Vector backgroundA = new Vector();
    public Vector backgroundB = new Vector();
    public Vector backgroundC = new Vector();
    public Vector plates = new Vector();
    public Vector effects = new Vector();
    public Vector coins = new Vector();
    public Vector arenas = new Vector();
    public Vector prompts = new Vector();
    public Vector people = new Vector();
    public Vector enemies = new Vector();
    public Vector enemyEffects = new Vector();
    public Vector bonuses = new Vector();
    public Vector chests = new Vector();
    public Vector spots = new Vector();
    public Vector actors = new Vector();
    public Vector signs = new Vector();
    public Vector portals = new Vector();
    public Vector switches = new Vector();
    public Vector ladders = new Vector();
    public Vector entries = new Vector();
    public Vector exits = new Vector();
    public Vector items = new Vector();
    public Vector walls = new Vector();
    public Vector foregroundA = new Vector();
    public Vector foregroundB = new Vector();
    public Vector guards = new Vector();
    public Vector zoneMarks = new Vector();
    public Vector movers = new Vector();
    public Vector backLayers = new Vector();
    public Vector topOverlay = new Vector();
    public Vector markers = new Vector();
    public Vector nullLayer = new Vector();
    public Vector timersB = new Vector();
    public Vector cases = new Vector();
    public Vector waveZones = new Vector();
    public Vector characters = new Vector();
    public Vector guardians = new Vector();
    
    /**
     * Maps a group name to a Vector of distinct sprite names. loadNameGroups builds it and
     * loadAllImages consumes it.
     */
    private Hashtable namesByGroup = new Hashtable();
    /**
     * Keyed by sprite name alone, not by group. If two groups share a name, the set loaded later
     * overwrites the earlier one, and Hashtable enumeration order decides which set that is.
     */
    private Hashtable imagesByName = new Hashtable();
    private Hashtable spritesByName = new Hashtable();
    
    /**
     * Accumulated by advanceTimer; only load sets it back to zero.
     */
    private short frameCounter;
    
    private Scene() {
    }
    
    public static Scene getInstance() {
        if (instance == null) {
            instance = new Scene();
        }
        return instance;
    }
    
    /**
     * The calls must stay in this order because each reader consumes the next section of the
     * stream. Objects are appended to the existing lists without clearing them, so resetScene
     * should run before a new level is loaded. An IOException part way through leaves the earlier
     * lists filled and the later ones empty.
     */
    public void load(DataInputStream stream) throws IOException {
        loadEntries(stream);
        loadLinks(stream);
        loadSpawnPoints(stream);
        skipCases(stream);
        loadFlag(stream);
        loadTriggerGroups(stream);
        loadSpriteFlags(stream);
        loadAllLayers(stream);
        // Runs after every layer has been read, so trigger groups are initialised only once the
        // objects of the whole level exist.
        initTriggerGroups();
        frameCounter = 0;
    }
    
    private void loadEntries(DataInputStream stream) throws IOException {
        
        // A count of zero or a negative count reads no entries.
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
            ScriptEntry entry = new ScriptEntry();
            entry.load(stream);
            scriptEntries.addElement(entry);
        }
    }
    
    /**
     * Each record is a discarded short followed by a Dialogue. Every record is appended to people,
     * and its sprite name is added once to the list for its pack. For example, the records (g,a),
     * (g,a), (g,b) give three people and map g to [a, b]. The map is replaced here, but people is
     * appended to, not cleared.
     */
    public void loadNameGroups(DataInputStream stream) throws IOException {
       
        namesByGroup = new Hashtable();
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
            // This leading short is read only to keep the stream aligned with the next record.
            stream.readShort();
            Dialogue person = new Dialogue();
            person.load(stream);
            people.addElement(person);
            
            String group = person.getPack();
            String name = person.getSpriteName();
            
            Vector current = (Vector) namesByGroup.get(group);
            if (current == null) {
                current = new Vector();
            }
            
            // A new group's Vector is stored only here. Because its first name is never already
            // present, every new group does get stored.
            if (!containsName(current, name)) {
                current.addElement(name);
                namesByGroup.put(group, current);
            }
        }
    }
    
    /**
     * Linear scan using String.equals, so name must be non-null.
     */
    private boolean containsName(Vector current, String name) {
        
        int size = current.size();
        
        for (int i = 0; i < size; i++) {
            if (name.equals(current.elementAt(i))) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Loads one sprite set per group. Hashtable key order is unspecified, so the order in which
     * groups load is not fixed.
     */
    public void loadAllImages() {
        
        Enumeration keys = namesByGroup.keys();
        
        while (keys.hasMoreElements()) {
            String group = (String) keys.nextElement();
            Vector names = (Vector) namesByGroup.get(group);
            loadSpriteSet(group, names);
        }
    }
    
    /**
     * people is emptied on every call; the three name-keyed caches are cleared only when clearAll
     * is true.
     */
    private void clearCaches(boolean clearAll) {
        
        if (clearAll) {
            namesByGroup.clear();
            imagesByName.clear();
            spritesByName.clear();
        }
        
        people.removeAllElements();
    }
    
    /**
     * Each name needs two resources, name + ".png" and name + ".sprite", fetched in one batch.
     * Element 0 of the result becomes the Image and element 1 the AnimationFrame, both stored
     * under the bare name. A null names list loads nothing.
     */
    private void loadSpriteSet(String group, Vector names) {
        if (names == null) {
            return;
        }
        
        int size = names.size();
        // This one array is refilled for every name and passed again to loadBatch.
        String[] pair = new String[2];
        
        for (int i = 0; i < size; i++) {
            String name = (String) names.elementAt(i);
            pair[0] = name + ".png";
            pair[1] = name + ".sprite";
            
            ResourceLoader loader = new ResourceLoader(group, false);
            MediaResource[] loaded = loader.loadBatch(pair);
            
            Image image = loaded[0].createImage();
            
            AnimationFrame info = new AnimationFrame(loaded[1]);
            
            imagesByName.put(name, image);
            spritesByName.put(name, info);
        }
    }

    public Image getImage(String name) {
        return (Image) imagesByName.get(name);
    }
    
    public AnimationFrame getSpriteInfo(String name) {
        return (AnimationFrame) spritesByName.get(name);
    }
    
    /**
     * Should run after loadAllImages; before that, the Hashtable lookups return null for every
     * name. A person that already has a view keeps it, but init is called on every person either
     * way.
     */
    public void resolveImages() {
        
        Enumeration e = people.elements();
        
        while (e.hasMoreElements()) {
            Dialogue person = (Dialogue) e.nextElement();
            Image image = getImage(person.getSpriteName());
            AnimationFrame info = getSpriteInfo(person.getSpriteName());
            
            if (person.view == null) {
                person.setView(image, info);
            }
            
            person.init();
        }
    }
    
    /**
     * Each Hitbox reads its own fields, including the id that findLink and copyLink search on.
     */
    private void loadLinks(DataInputStream stream) throws IOException {
        
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
            Hitbox link = new Hitbox();
            link.load(stream);
            links.addElement(link);
        }
    }
    
    /**
     * Spawn points are matched later by their id in findSpawnPoint.
     */
    private void loadSpawnPoints(DataInputStream stream) throws IOException {
        
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
            EntryData entry = new EntryData();
            entry.read(stream);
            spawnPoints.addElement(entry);
        }
    }
    
    private void skipCases(DataInputStream stream) throws IOException {
        
        // Only the count is read; no per-item data is consumed.
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
        }
    }
    
    private void loadFlag(DataInputStream stream) throws IOException {
        
        hasFlag = stream.readBoolean();
        
        if (hasFlag) {
        }
    }
    
    /**
     * Each group parses its own data with readFrom; init is deferred to initTriggerGroups.
     */
    private void loadTriggerGroups(DataInputStream stream) throws IOException {
        
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
            TriggerGroup group = new TriggerGroup();
            group.readFrom(stream);
            triggerGroups.addElement(group);
        }
    }
    
    private void initTriggerGroups() {
        
        int count = triggerGroups.size();
        
        for (int i = 0; i < count; i++) {
            TriggerGroup group = (TriggerGroup) triggerGroups.elementAt(i);
            group.init();
        }
    }
    
    /**
     * Section layout: a count, that many id shorts, one extra short, then that many booleans. A
     * flag is kept only where the id was newly added, which keeps spriteFlags aligned with
     * spriteIds as long as addUniqueShort reports true exactly when it appends. Example: with
     * spriteIds already [5], ids 5 and 7 give added = [false, true]; of the flags f1 and f2, only
     * f2 is appended, at position 1 beside id 7. A negative count throws
     * NegativeArraySizeException.
     */
    private void loadSpriteFlags(DataInputStream stream) throws IOException {
        
        short count = stream.readShort();
        boolean[] added = new boolean[count];
        
        for (int i = 0; i < count; i++) {
            short id = stream.readShort();
            added[i] = Utils.addUniqueShort(spriteIds, id);
        }
        
        // This short between the id block and the flag block is read and discarded.
        stream.readShort();
        
        for (int i = 0; i < count; i++) {
            boolean flag = stream.readBoolean();
            if (added[i]) {
                spriteFlags.addElement(new Boolean(flag));
            }
        }
    }
    
    /**
     * Each object is a type code followed by data that the chosen subclass parses. load runs even
     * for objects that are then dropped, which keeps the stream aligned. Outside debug mode,
     * non-solid objects are read and discarded.
     */
    private void loadObjectList(DataInputStream stream, Vector list) throws IOException {
        
        short count = stream.readShort();
        
        for (int i = 0; i < count; i++) {
            short code = stream.readShort();
            Actor obj = createObject(code);
            obj.load(stream);
            
            if (obj.solid || GameConfig.debugMode) {
                list.addElement(obj);
            }
        }
    }
    
    /**
     * A partial reset keeps the tile tables and the sprite id and flag lists, so their graphics
     * can be reused. A full reset also clears these. The name-keyed caches are handled by
     * clearCaches, not here.
     */
    private void reset(boolean full) {
        
        if (full) {
            Utils.fill(tileImages, null);
            Utils.fill(tileSprites, null);
            Utils.fill(spriteInfos, null);
            
            spriteIds.removeAllElements();
            spriteFlags.removeAllElements();
        }
        
        scriptEntries.removeAllElements();
        links.removeAllElements();
        spawnPoints.removeAllElements();
        unused.removeAllElements();
        triggerGroups.removeAllElements();
        ledges.removeAllElements();
        layerTwo.removeAllElements();
        doors.removeAllElements();
        crates.removeAllElements();
        entryZones.removeAllElements();
        levers.removeAllElements();
        waypoints.removeAllElements();
        lifts.removeAllElements();
        backgroundA.removeAllElements();
        backgroundB.removeAllElements();
        backgroundC.removeAllElements();
        plates.removeAllElements();
        effects.removeAllElements();
        coins.removeAllElements();
        arenas.removeAllElements();
        prompts.removeAllElements();
        people.removeAllElements();
        enemies.removeAllElements();
        enemyEffects.removeAllElements();
        bonuses.removeAllElements();
        chests.removeAllElements();
        spots.removeAllElements();
        actors.removeAllElements();
        signs.removeAllElements();
        portals.removeAllElements();
        switches.removeAllElements();
        ladders.removeAllElements();
        entries.removeAllElements();
        exits.removeAllElements();
        items.removeAllElements();
        walls.removeAllElements();
        foregroundA.removeAllElements();
        foregroundB.removeAllElements();
        guards.removeAllElements();
        zoneMarks.removeAllElements();
        movers.removeAllElements();
        backLayers.removeAllElements();
        topOverlay.removeAllElements();
        markers.removeAllElements();
        nullLayer.removeAllElements();
        timersB.removeAllElements();
        cases.removeAllElements();
        waveZones.removeAllElements();
        characters.removeAllElements();
        guardians.removeAllElements();
    }
    
    /**
     * Maps a stream type code to an Actor subclass. Any unlisted code yields a plain Actor, whose
     * own load decides how many bytes are consumed. This keeps loading going, but the stream stays
     * aligned only if that matches the data that follows.
     */
    private static Actor createObject(short type) {
        Actor obj = null;
        
        switch (type) {
            case 1:
                obj = new StartTrigger();
                break;
            case 8:
                obj = new Intro();
                break;
            case 9:
                obj = new Walker();
                break;
            case 13:
                obj = new Branch();
                break;
            case 12:
                obj = new Interactable();
                break;
            case 14:
                obj = new WaypointTrigger();
                break;
            case 24:
                obj = new Dialogue();
                break;
            case 45:
                obj = new TileLayer();
                break;
            case 23:
                obj = new Toggle();
                break;
            case 20:
                obj = new SwitchTrigger();
                break;
            case 43:
                obj = new ZoneTrigger();
                break;
            case 40:
                obj = new Gate();
                break;
            case 50:
                obj = new ChoiceMenu();
                break;
            case 17:
                obj = new Lever();
                break;
            case 22:
                obj = new Door();
                break;
            case 29:
                obj = new ToggleSwitch();
                break;
            case 6:
                obj = new Turret();
                break;
            case 41:
                obj = new GuardTrigger();
                break;
            case 54:
                obj = new Guardian();
                break;
            case 16:
                obj = new Elevator();
                break;
            case 34:
                obj = new TimedSpawner();
                break;
            default:
                obj = new Actor();
                break;
        }
        
        return obj;
    }
    
    /**
     * Must run after load has filled spriteIds and before initAllLayers binds views. Every id in
     * spriteIds is fetched again, including ids kept from earlier levels by a partial reset.
     */
    public void loadTileImages() {
        String basePath = "/r9";
        String prefix = "t";
        Image[] images = tileImages;
        PieceRenderer[] pieces = tileSprites;
        AnimationFrame[] infos = spriteInfos;
        
        int count = spriteIds.size();
        
        if (count > 0) {
            ResourceLoader loader = new ResourceLoader(basePath, false);
            // Each sprite id needs two resources: the image and its sprite data.
            String[] names = new String[count * 2];
            
            for (int i = 0; i < count; i++) {
                short id = getSpriteId(i);
                names[i * 2] = prefix + id + ".png";
                names[i * 2 + 1] = prefix + id + ".sprite";
            }
            
            MediaResource[] resources = loader.loadBatch(names);
            
            for (int i = 0; i < count; i++) {
                // Id 7 is stored at table index 6; an id of 0 or above 200 falls outside the
                // tables.
                int index = getSpriteId(i) - 1;
                
                // A true flag loads a full Image, used by solid objects. A false flag loads a
                // renderer only in debug mode, matching loadObjectList, which keeps non-solid
                // objects only in that mode. Otherwise the fetched resources go unused.
                if (getSpriteFlag(i)) {
                    images[index] = resources[i * 2].createImage();
                    infos[index] = new AnimationFrame(resources[i * 2 + 1]);
                } else if (GameConfig.debugMode) {
                    pieces[index] = resources[i * 2].createRenderer();
                    infos[index] = new AnimationFrame(resources[i * 2 + 1]);
                }
            }
        }
    }
    
    /**
     * Unboxes the Short stored by loadSpriteFlags.
     */
    private short getSpriteId(int index) {
        return ((Short) spriteIds.elementAt(index)).shortValue();
    }
    
    /**
     * Reads the same position as getSpriteId, relying on the two lists staying parallel.
     */
    private boolean getSpriteFlag(int index) {
        return ((Boolean) spriteFlags.elementAt(index)).booleanValue();
    }
    
    /**
     * The order of these calls is the order of sections in the stream, and any change misaligns
     * every later section.
     */
    private void loadAllLayers(DataInputStream stream) throws IOException {
        
        loadObjectList(stream, ledges);
        loadObjectList(stream, layerTwo);
        loadObjectList(stream, doors);
        loadObjectList(stream, crates);
        loadObjectList(stream, entryZones);
        loadObjectList(stream, levers);
        loadObjectList(stream, waypoints);
        loadObjectList(stream, lifts);
        loadLayerGroup(stream, backgroundA, backgroundB, backgroundC);
        // Where a fresh Vector is passed, that section is parsed only to advance the stream, and
        // its objects are discarded.
        loadLayerGroup(stream, new Vector(), plates, effects);
        loadObjectList(stream, coins);
        loadObjectList(stream, arenas);
        loadObjectList(stream, prompts);
        loadLayerGroup(stream, new Vector(), enemies, enemyEffects);
        loadObjectList(stream, bonuses);
        loadObjectList(stream, chests);
        loadObjectList(stream, spots);
        loadObjectList(stream, actors);
        loadObjectList(stream, signs);
        loadObjectList(stream, portals);
        loadObjectList(stream, switches);
        loadObjectList(stream, ladders);
        loadObjectList(stream, entries);
        loadObjectList(stream, exits);
        loadObjectList(stream, items);
        loadObjectList(stream, walls);
        loadLayerGroup(stream, new Vector(), foregroundA, foregroundB);
        loadObjectList(stream, guards);
        loadObjectList(stream, zoneMarks);
        loadObjectList(stream, movers);
        loadLayerGroup(stream, new Vector(), backLayers, topOverlay);
        loadObjectList(stream, markers);
        loadObjectList(stream, nullLayer);
        loadObjectList(stream, timersB);
        loadObjectList(stream, cases);
        loadObjectList(stream, waveZones);
        loadObjectList(stream, characters);
        loadObjectList(stream, guardians);
    }
    
    /**
     * Reads three consecutive object-list sections into the given lists in argument order.
     */
    private void loadLayerGroup(DataInputStream stream, Vector first, Vector second, Vector third) throws IOException {
        loadObjectList(stream, first);
        loadObjectList(stream, second);
        loadObjectList(stream, third);
    }
    
    /**
     * Binds views and calls init for each object list filled by loadAllLayers. people is not
     * included; resolveImages prepares it.
     */
    public void initAllLayers() {
        
        initObjects(ledges);
        initObjects(layerTwo);
        initObjects(doors);
        initObjects(crates);
        initObjects(entryZones);
        initObjects(levers);
        initObjects(waypoints);
        initObjects(lifts);
        initObjects(backgroundA);
        initObjects(backgroundB);
        initObjects(backgroundC);
        initObjects(plates);
        initObjects(effects);
        initObjects(coins);
        initObjects(arenas);
        initObjects(prompts);
        initObjects(enemies);
        initObjects(enemyEffects);
        initObjects(bonuses);
        initObjects(chests);
        initObjects(spots);
        initObjects(actors);
        initObjects(signs);
        initObjects(portals);
        initObjects(switches);
        initObjects(ladders);
        initObjects(entries);
        initObjects(exits);
        initObjects(items);
        initObjects(walls);
        initObjects(foregroundA);
        initObjects(foregroundB);
        initObjects(guards);
        initObjects(zoneMarks);
        initObjects(movers);
        initObjects(backLayers);
        initObjects(topOverlay);
        initObjects(markers);
        initObjects(nullLayer);
        initObjects(timersB);
        initObjects(cases);
        initObjects(waveZones);
        initObjects(characters);
        initObjects(guardians);
        
        if (GameConfig.musicEnabled) {
        }
    }
    
    /**
     * An image id of 0 or less gives a negative index, so no view is bound, but init still runs.
     * Otherwise, id 4 uses index 3: solid objects get the Image, and the others get the debug
     * renderer, positioned with setIndex(mapIndex).
     */
    private void initObjects(Vector group) {
        
        int size = group.size();
        
        for (int i = 0; i < size; i++) {
            Actor obj = (Actor) group.elementAt(i);
            int index = obj.getImageId() - 1;
            
            if (index >= 0) {
                if (obj.solid) {
                    obj.setView(tileImages[index], spriteInfos[index]);
                } else {
                    obj.setView(tileSprites[index], spriteInfos[index]);
                    obj.view.setIndex(obj.mapIndex);
                }
            }
            
            obj.init();
        }
    }
    
    /**
     * Every element of backLayers must be a TileLayer, or the cast in paintList throws.
     */
    public void paintBackLayers(Graphics g) {
        paintList(g, backLayers);
    }
    
    private void paintList(Graphics g, Vector list) {
        
        int count = list.size();
        
        for (int i = 0; i < count; i++) {
            TileLayer layer = (TileLayer) getObjectAt(list, i);
            
            // A layer is drawn when either check is true, so a fixed layer is drawn even when
            // isVisible is false.
            if (layer.isFixed() || layer.isVisible()) {
                layer.draw(g);
            }
        }
    }
    
    /**
     * Lists are drawn in this order, so each one paints over the lists drawn before it. How this
     * output stacks with paintBackLayers, paintForeground and paintOverlay depends on the order in
     * which the caller invokes them.
     */
    public void paintBackground(Graphics g) {
        
        Entity.drawVisible(g, ledges);
        paintList(g, topOverlay);
        Entity.drawVisible(g, backgroundB);
        Entity.drawVisible(g, enemies);
        Entity.drawVisible(g, walls);
        Entity.drawVisible(g, entries);
        Entity.drawVisible(g, guards);
        Entity.drawVisible(g, plates);
        Entity.drawVisible(g, coins);
        Entity.drawEach(g, chests);
        Entity.drawEach(g, doors);
        Entity.drawVisible(g, markers);
        Entity.drawVisible(g, timersB);
        Entity.drawVisible(g, exits);
        Entity.drawVisible(g, items);
        Entity.drawVisible(g, levers);
        Entity.drawVisible(g, actors);
        Entity.drawVisible(g, signs);
        Entity.drawVisible(g, portals);
        Entity.drawVisible(g, nullLayer);
        Entity.drawVisible(g, switches);
        Entity.drawVisible(g, ladders);
        Entity.drawEach(g, foregroundA);
        Entity.drawVisible(g, waypoints);
        Entity.drawVisible(g, cases);
        Entity.drawVisible(g, waveZones);
        Entity.drawVisible(g, characters);
        Entity.drawVisible(g, guardians);
        paintDebug(g);
        
        // Lifts that are not closed and are in view are drawn here. Closed lifts are drawn in
        // paintForeground, so a lift appears in only one of the two passes in a frame.
        for (int i = 0; i < lifts.size(); i++) {
            Elevator lift = (Elevator) lifts.elementAt(i);
            if (!lift.isClosed() && lift.isInView()) {
                lift.draw(g);
            }
        }
        
        Entity.drawVisible(g, layerTwo);
        Entity.drawVisible(g, people);
        Entity.drawVisible(g, crates);
        Entity.drawVisible(g, spots);
        Entity.drawVisible(g, prompts);
    }
    
    /**
     * Drawn as a separate pass; closed lifts drawn here can cover objects drawn by paintBackground
     * when this pass runs after it.
     */
    public void paintForeground(Graphics g) {
        
        Entity.drawVisible(g, movers);
        Entity.drawVisible(g, bonuses);
        Entity.drawVisible(g, foregroundB);
        Entity.drawVisible(g, effects);
        Entity.drawVisible(g, backgroundC);
        
        for (int i = 0; i < lifts.size(); i++) {
            Elevator lift = (Elevator) lifts.elementAt(i);
            if (lift.isClosed() && lift.isInView()) {
                lift.draw(g);
            }
        }
        
        Entity.drawVisible(g, zoneMarks);
        Entity.drawVisible(g, enemyEffects);
    }
    
    /**
     * Only backgroundA is drawn in this pass.
     */
    public void paintOverlay(Graphics g) {
        Entity.drawVisible(g, backgroundA);
    }
    
    private void paintDebug(Graphics g) {
    }
    
    /**
     * Returns the first spawn point with a matching id, or null when none matches.
     */
    public EntryData findSpawnPoint(int id) {
        
        int size = spawnPoints.size();
        
        for (int i = 0; i < size; i++) {
            EntryData spawnPoint = (EntryData) spawnPoints.elementAt(i);
            
            if (spawnPoint.id == id) {
                return spawnPoint;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first link whose id matches, or null.
     */
    public Hitbox findLink(int id) {
        
        int size = links.size();
        
        for (int i = 0; i < size; i++) {
            Hitbox bounds = (Hitbox) links.elementAt(i);
            
            if (bounds.id == id) {
                return bounds;
            }
        }
        
        return null;
    }
    
    /**
     * An id of 0 gives a new default Hitbox. Any other id should exist in links, because findLink
     * returns null when there is no match.
     */
    public Hitbox copyLink(int id) {
        Hitbox copy = null;
        
        if (id == 0) {
            copy = new Hitbox();
        } else {
            Hitbox original = findLink(id);
            copy = new Hitbox(original);
        }
        
        return copy;
    }
    
    /**
     * Returns the first entry with the id, or null; runEntry depends on this null.
     */
    public ScriptEntry findEntry(int id) {
        
        int size = scriptEntries.size();
        
        for (int i = 0; i < size; i++) {
            ScriptEntry entry = (ScriptEntry) scriptEntries.elementAt(i);
            
            if (entry.id == id) {
                return entry;
            }
        }
        
        return null;
    }
    
    /**
     * The layer code picks the list to search, and findObjectIn also requires getKind() to equal
     * that code. Codes that share a list, such as 1, 2 and 3 for ledges, therefore still match
     * different objects. Code 27 falls back to enemyEffects when enemies has no match. Unlisted
     * codes return null.
     */
    public Actor findObject(int layer, int code) {
        Actor obj = null;
        
        switch (layer) {
            case 47:
                obj = findObjectIn(nullLayer, layer, code);
                break;
            case 46:
                obj = findObjectIn(markers, layer, code);
                break;
            case 12:
                obj = findObjectIn(entryZones, layer, code);
                break;
            case 8:
                obj = findObjectIn(doors, layer, code);
                break;
            case 13:
                obj = findObjectIn(levers, layer, code);
                break;
            case 6:
                obj = findObjectIn(doors, layer, code);
                break;
            case 14:
                obj = findObjectIn(waypoints, layer, code);
                break;
            case 16:
                obj = findObjectIn(lifts, layer, code);
                break;
            case 18:
                obj = findObjectIn(layerTwo, layer, code);
                break;
            case 5:
                obj = findObjectIn(layerTwo, layer, code);
                break;
            case 4:
                obj = findObjectIn(layerTwo, layer, code);
                break;
            case 22:
                obj = findObjectIn(arenas, layer, code);
                break;
            case 1:
                obj = findObjectIn(ledges, layer, code);
                break;
            case 2:
                obj = findObjectIn(ledges, layer, code);
                break;
            case 3:
                obj = findObjectIn(ledges, layer, code);
                break;
            case 9:
                obj = findObjectIn(crates, layer, code);
                break;
            case 23:
                obj = findObjectIn(prompts, layer, code);
                break;
            case 24:
                obj = findObjectIn(people, layer, code);
                break;
            case 27:
                obj = findObjectIn(enemies, layer, code);
                if (obj == null) {
                    obj = findObjectIn(enemyEffects, layer, code);
                }
                break;
            case 42:
                obj = findObjectIn(bonuses, layer, code);
                break;
            case 29:
                obj = findObjectIn(spots, layer, code);
                break;
            case 31:
                obj = findObjectIn(actors, layer, code);
                break;
            case 33:
                obj = findObjectIn(signs, layer, code);
                break;
            case 32:
                obj = findObjectIn(portals, layer, code);
                break;
            case 35:
                obj = findObjectIn(switches, layer, code);
                break;
            case 37:
                obj = findObjectIn(ladders, layer, code);
                break;
            case 38:
                obj = findObjectIn(entries, layer, code);
                break;
            case 39:
                obj = findObjectIn(exits, layer, code);
                break;
            case 36:
                obj = findObjectIn(items, layer, code);
                break;
            case 34:
                obj = findObjectIn(walls, layer, code);
                break;
            case 41:
                obj = findObjectIn(guards, layer, code);
                break;
            case 28:
                obj = findObjectIn(chests, layer, code);
                break;
            case 43:
                obj = findObjectIn(zoneMarks, layer, code);
                break;
            case 44:
                obj = findObjectIn(movers, layer, code);
                break;
            case 49:
                obj = findObjectIn(cases, layer, code);
                break;
            case 50:
                obj = findObjectIn(waveZones, layer, code);
                break;
            case 53:
                obj = findObjectIn(characters, layer, code);
                break;
            case 54:
                obj = findObjectIn(guardians, layer, code);
                break;
            case 48:
                obj = findObjectIn(timersB, layer, code);
                break;
            default:
                break;
        }
        
        return obj;
    }
    
    /**
     * Returns the first object whose kind and object id both match.
     */
    private Actor findObjectIn(Vector group, int layer, int code) {
        
        int size = group.size();
        
        for (int i = 0; i < size; i++) {
            Actor obj = (Actor) group.elementAt(i);
            
            if (obj.getKind() == layer && obj.getObjectId() == code) {
                return obj;
            }
        }
        
        return null;
    }
    
    /**
     * The first group of lists is processed on every call. While the controller is waiting, the
     * method returns early, so the second group, the wall updates, the player's post-object update
     * and the actor resets are skipped for that frame. Lists such as bonuses, items, arenas and
     * prompts are not processed here.
     */
    public void update() {
        
        Entity.cullDead(backgroundA);
        Entity.cullDead(backgroundB);
        Entity.cullDead(backgroundC);
        Entity.cullDead(plates);
        Entity.cullDead(effects);
        Entity.cullDead(enemies);
        Entity.cullDead(enemyEffects);
        Entity.cullDead(ledges);
        Entity.cullDead(layerTwo);
        Entity.cullDead(doors);
        Entity.cullDead(movers);
        Entity.cullDead(markers);
        Entity.cullDead(timersB);
        Entity.cullDead(crates);
        Entity.cullDead(entryZones);
        Entity.cullDead(levers);
        Entity.cullDead(waypoints);
        Entity.cullDead(guards);
        Entity.cullDead(chests);
        Entity.cullDead(spots);
        Entity.cullDead(cases);
        Entity.cullDead(characters);
        Entity.cullDead(guardians);
        
        GameplayController ctrl = GameplayController.getInstance();
        
        if (ctrl.isWaiting()) {
            return;
        }
        
        Entity.cullDead(lifts);
        Entity.cullDead(coins);
        Entity.cullDead(zoneMarks);
        Entity.cullDead(people);
        Entity.cullDead(actors);
        Entity.cullDead(signs);
        Entity.cullDead(portals);
        Entity.cullDead(switches);
        Entity.cullDead(ladders);
        Entity.cullDead(entries);
        Entity.cullDead(exits);
        Entity.updateEach(walls);
        Entity.cullDead(foregroundA);
        Entity.cullDead(foregroundB);
        Entity.cullDead(backLayers);
        Entity.cullDead(topOverlay);
        Entity.cullDead(nullLayer);
        Entity.cullDead(waveZones);
        // Runs after the object lists have been processed for this frame and before the actors are
        // reset.
        GameData.getInstance().player.updateAfterObjects();
        resetObjects(actors);
        
        if (hasFlag) {
        }
    }
    
    /**
     * Calls onReset on each object, running from the last element to the first.
     */
    private void resetObjects(Vector objects) {
        
        for (int i = objects.size() - 1; i >= 0; i--) {
            Actor obj = (Actor) objects.elementAt(i);
            obj.onReset();
        }
    }
    
    /**
     * Ids of zero or below, and ids with no entry, return false without running anything;
     * otherwise the entry's own result is returned.
     */
    public boolean runEntry(int id) {
        
        if (id > 0) {
            ScriptEntry entry = findEntry(id);
            
            if (entry != null) {
                return entry.run();
            }
        }
        
        return false;
    }
    
    /**
     * With full false, the tile graphics, sprite ids and name caches survive, while every object
     * list and people are emptied.
     */
    public void resetScene(boolean full) {
        reset(full);
        clearCaches(full);
    }
    
    /**
     * Casts to Actor; callers such as paintList cast further to the type they need.
     */
    private static Actor getObjectAt(Vector list, int index) {
        return (Actor) list.elementAt(index);
    }

    public void checkCollision(Actor obj) {
        int objectType = obj.getKind();

        switch (objectType) {
            case 6:
                break;
        }
    }
    
    /**
     * The int sum is narrowed back to a short. Only load resets the counter, so once it reaches 3,
     * every later call runs entry 3 again. With deltas 1, 1, 1, the third call runs it, and a
     * fourth call, at 4, runs it again.
     */
    public void advanceTimer(int delta) {
        frameCounter += delta;
        
        if (frameCounter >= 3) {
            runEntry(3);
        }
    }
    
    /**
     * A template crate, found with findObject(9, 1001) in the crates list, must exist, because it
     * is copied into a new active crate. That crate is placed at the player's x and 24 above the
     * top of the player's tile bounds: a top at 100 gives y 76. Its state is set before the crate
     * is stepped and positioned, and it is appended to crates, so update and paintBackground
     * handle it like any loaded crate.
     */
    public void spawnCrate() {
        Walker source = (Walker) findObject(9, 1001);
        Walker crate = new Walker();
        crate.copyFrom(source);
        crate.setActive(true);

        Entity player = GameData.getInstance().player;
        int spawnX = player.getX();
        Rect playerBounds = player.getTileBounds();
        int spawnY = playerBounds.y - 24;

        crate.setState((byte) 1);

        crate.stepToTile(crate.bodyFrame);
        crate.setPos(spawnX, spawnY);
        crate.stationary = false;
        crate.setMode((byte) 2);

        crates.addElement(crate);
    }
}
