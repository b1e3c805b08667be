/*
 * Holds all combat data in one lazily created shared instance: physics constants, the player,
 * enemy and boss definitions, live patrol units, and the hurt, buff, action, condition and combo
 * tables. The read methods parse count-prefixed binary records from a DataInputStream, and the
 * find methods look records up by id, either by linear scan or through Integer-keyed Hashtables.
 * For enemy art, ids are first gathered from the scene's wave zones and the live units, then
 * loaded into 1-based slots. spawnUnit and relinkUnits then attach that art to units. Several
 * orders matter: hurts and buffs before actions, conditions before condition lists, enemy tables
 * before asset loading, and readBosses plus loadBossAssets before initBosses.
 */
package game;

import app.tree.Condition;
import app.tree.ConditionList;
import app.ui.AnimationFrame;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TilePiece;
import app.ui.Utils;

import game.combat.Entity;
import game.combat.AnimData;
import game.combat.Command;
import game.combat.MatchScreen;
import game.combat.PatrolActor;
import game.combat.Stage;

import game.data.AnimationData;
import game.data.EffectData;
import game.data.Frame;
import game.data.ModelData;
import game.data.StageConfig;
import game.data.TextEntry;
import game.data.UnitConfig;

import game.event.ChoiceMenu;
import game.task.TaskRegistry;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
	/**
	 * One TilePiece per player image and sprite pair; slot i serves player number i + 1.
	 */
	public TilePiece[] playerFrames = null;
	public boolean hasPlayer;
	public MatchScreen player;
	private EffectData[] enemyTypes;
	private StageConfig[] enemyData;
	private Frame[] enemyGroups;
	private ModelData[] enemyFactories;
	/**
	 * Indexed by enemy image id - 1, so only ids 1 to 15 fit; emySprites follows the same rule for
	 * sprite ids.
	 */
	private Image[] emyImages = new Image[15];
	private AnimationFrame[] emySprites = new AnimationFrame[15];
	/**
	 * Distinct ids filled by buildIdArrays and consumed by loadEmyAssets.
	 */
	private short[] emyImageIds;
	private short[] emySpriteIds;
	/**
	 * Elements are PatrolActor; filled by readUnits and spawnUnit and emptied by clearUnits.
	 */
	public Vector liveUnits = new Vector();
	private Image uiImage;
	private AnimationFrame uiSprite;
	public Image uiIconA;
	public Image uiIconB;
	/**
	 * Makes loadUiAssets a no-op until unloadUiAssets resets it.
	 */
	private boolean uiLoaded;
	private AnimationData[] kind1Defs;
	private AnimationData[] kind2Defs;
	private AnimationData[] kind3Defs;
	private AnimationData[] kind4Defs;
	private AnimationData[] kind5Defs;
	private AnimationData[] kind6Defs;
	/**
	 * Indexed by boss id - 1, so ids 1 to 10 fit.
	 */
	private Image[] bossImages = new Image[10];
	private AnimationFrame[] bossSprites = new AnimationFrame[10];
	private short[] bossIds;
	public boolean hasBoss1;
	public boolean hasBoss2;
	public boolean hasBoss3;
	public boolean hasBoss4;
	public boolean hasBoss5;
	public boolean hasBoss6;
	private Stage boss1;
	private Stage boss2;
	private Stage boss3;
	private Stage boss4;
	private Stage boss5;
	private Stage boss6;
	/**
	 * The boss picked by selectBoss; findByKind also returns it for kind 3, and findUnitsMatching
	 * includes it.
	 */
	public Stage activeUnit;
	private static GameData instance;
	public UnitConfig[] playerTypes;
	/**
	 * The five tables below map Integer keys to parsed records; putting a duplicate key replaces
	 * the earlier entry.
	 */
	private Hashtable hurtTable = new Hashtable();
	private Hashtable buffTable = new Hashtable();
	private Hashtable actionTable = new Hashtable();
	private Hashtable conditionListTable = new Hashtable();
	private Hashtable conditionTable = new Hashtable();
	/**
	 * Stays null until readCombos runs, so findCombo needs readCombos first.
	 */
	public Hashtable comboTable;
	public TextEntry[] deployData;

	private GameData() {
	}

	/**
	 * Creates the instance on first call; no synchronization, so first use should happen on one
	 * thread.
	 */
	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	/**
	 * Kind 1 returns the player, 2 a live unit by object id, 3 the active boss, 6 a scene object,
	 * 7 an ItemData actor; objectKind matters only for kind 6, and any other kind yields null.
	 */
	public Entity findByKind(int kind, int objectKind, int id) {
		Entity result = null;
		if (kind == 1) {
			result = getInstance().player;
		} else if (kind == 2) {
			result = getInstance().findUnitById(id);
		} else if (kind == 6) {
			result = Scene.getInstance().findObject(objectKind, id);
		} else if (kind == 7) {
			result = ItemData.getInstance().findActor(id);
		} else if (kind == 3) {
			result = activeUnit;
		}
		return result;
	}

	/**
	 * The leading short is read and discarded to stay aligned; the four bytes set static Entity
	 * fields shared by every entity.
	 */
	public void readSystem(DataInputStream in) throws IOException {
		in.readShort();
		Entity.gravity = in.readByte();
		Entity.tileGap = in.readByte();
		Entity.maxFallSpeed = in.readByte();
		Entity.slideFriction = in.readByte();
	}

	/**
	 * Six sections in a fixed order, each a short count then that many records; the type byte
	 * passed to AnimationData.create equals the section number, so reordering sections would
	 * mistype every definition.
	 */
	public void readBossTypes(DataInputStream in) throws IOException {
		short count = in.readShort();
		kind1Defs = new AnimationData[count];
		for (int i = 0; i < count; ++i) {
			kind1Defs[i] = AnimationData.create((byte) 1);
			kind1Defs[i].readByType(in);
		}

		count = in.readShort();
		kind2Defs = new AnimationData[count];
		for (int i = 0; i < count; ++i) {
			kind2Defs[i] = AnimationData.create((byte) 2);
			kind2Defs[i].readByType(in);
		}

		count = in.readShort();
		kind3Defs = new AnimationData[count];
		for (int i = 0; i < count; ++i) {
			kind3Defs[i] = AnimationData.create((byte) 3);
			kind3Defs[i].readByType(in);
		}

		count = in.readShort();
		kind4Defs = new AnimationData[count];
		for (int i = 0; i < count; ++i) {
			kind4Defs[i] = AnimationData.create((byte) 4);
			kind4Defs[i].readByType(in);
		}

		count = in.readShort();
		kind5Defs = new AnimationData[count];
		for (int i = 0; i < count; ++i) {
			kind5Defs[i] = AnimationData.create((byte) 5);
			kind5Defs[i].readByType(in);
		}

		count = in.readShort();
		kind6Defs = new AnimationData[count];
		for (int i = 0; i < count; ++i) {
			kind6Defs[i] = AnimationData.create((byte) 6);
			kind6Defs[i].readByType(in);
		}
	}

	public void readPlayerTypes(DataInputStream in) throws IOException {
		short count = in.readShort();
		playerTypes = new UnitConfig[count];
		for (int i = 0; i < count; ++i) {
			playerTypes[i] = new UnitConfig();
			playerTypes[i].readFrom(in);
		}
	}

	/**
	 * A fresh MatchScreen is created even when the flag is false, so player is non-null afterwards
	 * but holds only default state.
	 */
	public void readPlayer(DataInputStream in) throws IOException {
		hasPlayer = in.readBoolean();
		player = new MatchScreen();
		if (hasPlayer) {
			player.readState(in);
		}
	}

	/**
	 * Builds player1.png..playerN.png and player1.sprite..playerN.sprite under /r6, loading each
	 * batch at once; result i is paired with name i. For count 2 this makes two TilePieces from
	 * player1 and player2 assets.
	 */
	public void loadPlayerFrames(int count) {
		ResourceLoader loader = new ResourceLoader("/r6", false);
		Image[] images = new Image[count];
		AnimationFrame[] frames = new AnimationFrame[count];
		String[] imageNames = new String[count];

		for (int i = 0; i < count; ++i) {
			StringBuffer sb = new StringBuffer();
			sb.append("player").append(i + 1).append(".png");
			imageNames[i] = sb.toString();
		}
		MediaResource[] resources = loader.loadBatch(imageNames);

		for (int i = 0; i < count; ++i) {
			images[i] = resources[i].createImage();
		}

		String[] spriteNames = new String[count];
		for (int i = 0; i < count; ++i) {
			StringBuffer sb = new StringBuffer();
			sb.append("player").append(i + 1).append(".sprite");
			spriteNames[i] = sb.toString();
		}
		MediaResource[] spriteResources = loader.loadBatch(spriteNames);
		for (int i = 0; i < count; ++i) {
			frames[i] = new AnimationFrame(spriteResources[i]);
		}

		playerFrames = new TilePiece[count];
		for (int i = 0; i < count; ++i) {
			playerFrames[i] = new TilePiece(images[i], frames[i]);
		}
	}

	/**
	 * The number is 1-based, so 1 selects playerFrames[0]; an already assigned view is left in
	 * place.
	 */
	public void assignPlayerFrame(int number) {
		if (player.view == null) {
			player.view = playerFrames[number - 1];
		}
	}

	/**
	 * Without fullRelease the frames stay cached for reuse; either way the player reference is
	 * dropped.
	 */
	public void releasePlayer(boolean fullRelease) {
		if (fullRelease) {
			playerFrames = null;
			if (player != null) {
				player.clearView();
			}
		}
		player = null;
	}

	public void readEnemyTypes(DataInputStream in) throws IOException {
		short count = in.readShort();
		enemyTypes = new EffectData[count];
		for (int i = 0; i < count; ++i) {
			enemyTypes[i] = new EffectData();
			enemyTypes[i].readFrom(in);
		}
	}

	public void readEnemyData(DataInputStream in) throws IOException {
		short count = in.readShort();
		enemyData = new StageConfig[count];
		for (int i = 0; i < count; ++i) {
			enemyData[i] = new StageConfig();
			enemyData[i].readFrom(in);
		}
	}

	public void readEnemyGroups(DataInputStream in) throws IOException {
		short count = in.readShort();
		enemyGroups = new Frame[count];
		for (int i = 0; i < count; ++i) {
			enemyGroups[i] = new Frame();
			enemyGroups[i].readFrom(in);
		}
	}

	public void readEnemyFactories(DataInputStream in) throws IOException {
		short count = in.readShort();
		enemyFactories = new ModelData[count];
		for (int i = 0; i < count; ++i) {
			enemyFactories[i] = new ModelData();
			enemyFactories[i].readFrom(in);
		}
	}

	/**
	 * The four lookups below scan linearly and return the first record whose id matches, or null
	 * when none does.
	 */
	public EffectData findEnemyType(int id) {
		EffectData result = null;
		for (int i = 0; i < enemyTypes.length; ++i) {
			if (enemyTypes[i].key == id) {
				result = enemyTypes[i];
				break;
			}
		}
		return result;
	}

	public StageConfig findEnemyData(short id) {
		StageConfig result = null;
		for (int i = 0; i < enemyData.length; ++i) {
			if (enemyData[i].id == id) {
				result = enemyData[i];
				break;
			}
		}
		return result;
	}

	public Frame findEnemyGroup(int id) {
		Frame result = null;
		for (int i = 0; i < enemyGroups.length; ++i) {
			if (enemyGroups[i].id == id) {
				result = enemyGroups[i];
				break;
			}
		}
		return result;
	}

	public ModelData findEnemyFactory(int id) {
		ModelData result = null;
		for (int i = 0; i < enemyFactories.length; ++i) {
			if (enemyFactories[i].id == id) {
				result = enemyFactories[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Converts the Integer vectors from collectIds into short arrays; the values come from short
	 * fields, so the cast keeps them intact.
	 */
	public void buildIdArrays() {
		Vector[] ids = collectIds();
		int imageCount = ids[0].size();
		int spriteCount = ids[1].size();
		emyImageIds = new short[imageCount];
		emySpriteIds = new short[spriteCount];

		for (int i = 0; i < imageCount; ++i) {
			emyImageIds[i] = (short) ((Integer) ids[0].elementAt(i))
					.intValue();
		}
		for (int i = 0; i < spriteCount; ++i) {
			emySpriteIds[i] = (short) ((Integer) ids[1].elementAt(i))
					.intValue();
		}
	}

	// Gathers the image ids (index 0) and sprite ids (index 1) needed by the scene and the live units.
	private Vector[] collectIds() {
		Vector imageIds = new Vector();
		Vector spriteIds = new Vector();
		Vector[] result = new Vector[2];
		// Each element is a ChoiceMenu whose wavesId names a factory; factory to groups to enemies
		// is followed down to the enemy templates.
		Vector list = Scene.getInstance().waveZones;

		for (int i = 0; i < list.size(); ++i) {
			ChoiceMenu zone = (ChoiceMenu) list
					.elementAt(i);
			// A missing factory, group or enemy id makes the lookup return null, and the next
			// field access throws.
			ModelData factory = findEnemyFactory(zone.wavesId);

			for (int j = 0; j < factory.groupIdCount; ++j) {
				short[] groupIds = factory.groupIds;
				for (int k = 0; k < groupIds.length; ++k) {
					Frame group = findEnemyGroup(groupIds[k]);
					short[] enemyIds = group.enemyIds;

					for (int l = 0; l < enemyIds.length; ++l) {
						StageConfig enemy = findEnemyData(enemyIds[l]);
						short imageId = enemy.template.imageId;
						short spriteId = enemy.template.spriteId;
						// Enemies lacking a positive image id or sprite id contribute neither, so
						// their art is never loaded.
						if (imageId > 0 && spriteId > 0) {
							Utils.addUniqueInt(imageIds, imageId);
							Utils.addUniqueInt(spriteIds, spriteId);
						}
					}
				}
			}
		}

		// Live units are included too, so units read from a save get art even if no wave zone
		// lists them.
		int unitCount = liveUnits.size();
		for (int i = 0; i < unitCount; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			short imageId = unit.config.template.imageId;
			short spriteId = unit.config.template.spriteId;
			if (imageId > 0 && spriteId > 0) {
				Utils.addUniqueInt(imageIds, imageId);
				Utils.addUniqueInt(spriteIds, spriteId);
			}
		}

		result[0] = imageIds;
		result[1] = spriteIds;
		return result;
	}

	/**
	 * Appends to liveUnits without clearing it; config is left unset until linkUnits or
	 * relinkUnits.
	 */
	public void readUnits(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			PatrolActor actor = new PatrolActor();
			actor.loadData(in);
			liveUnits.addElement(actor);
		}
	}

	/**
	 * Each unit's cooldown field carries its enemy data id here, and config is resolved from it;
	 * enemy data must already be read.
	 */
	public void linkUnits() {
		int count = liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			unit.config = findEnemyData(unit.cooldown);
		}
	}

	/**
	 * Needs loadEmyAssets, and loadUiAssets for the status icon, beforehand; otherwise the view or
	 * icon fields receive nulls.
	 */
	public PatrolActor spawnUnit(int enemyId, int x, int y, byte facing) {
		PatrolActor unit = new PatrolActor();
		unit.cooldown = (short) enemyId;
		unit.config = findEnemyData(unit.cooldown);
		short imageId = unit.config.template.imageId;
		short spriteId = unit.config.template.spriteId;
		// Ids are 1-based. Image id 3 and sprite id 2 give emyImages[2] and emySprites[1]; an id
		// of 0 gives -1 and skips the view.
		int imageIndex = imageId - 1;
		int spriteIndex = spriteId - 1;

		if (imageIndex >= 0 && spriteIndex >= 0) {
			unit.setView(emyImages[imageIndex], emySprites[spriteIndex]);
			unit.setStatusIcon(uiImage, uiSprite);
		}

		// initialize runs before position and facing are set, and startReturn runs last; the unit
		// is registered in liveUnits only after all of this.
		unit.initialize();
		unit.setPos(x, y);
		unit.setFacing(facing);
		unit.startReturn();
		liveUnits.addElement(unit);
		return unit;
	}

	/**
	 * The id arrays must be rebuilt first so that they reflect the current wave zones and units.
	 */
	public void loadEmyAssets() {
		buildIdArrays();
		loadSpriteSet("/r7", "emy", emyImageIds, emySpriteIds,
				emyImages, emySprites);
	}

	// Ids are 1-based; each loaded resource goes into slot id - 1.
	private static void loadSpriteSet(String path, String prefix,
			short[] imageIds, short[] spriteIds, Image[] images,
			AnimationFrame[] frames) {
		MediaResource[] resources = null;
		MediaResource[] spriteResources = null;
		ResourceLoader loader = new ResourceLoader(path, false);
		String[] names = null;
		int imageCount = imageIds.length;
		int spriteCount = spriteIds.length;

		// Deduplicates again, since callers may pass repeats. For example, image ids {3, 1, 3}
		// yield two names, emy3.png and emy1.png, stored at images[2] and images[0].
		if (imageCount > 0) {
			Vector ids = new Vector();
			for (int i = 0; i < imageCount; ++i) {
				Utils.addUniqueShort(ids, imageIds[i]);
			}
			short[] unique = Utils.toShortArray(ids);
			int total = unique.length;
			names = new String[total];

			for (int i = 0; i < total; ++i) {
				StringBuffer sb = new StringBuffer();
				sb.append(prefix).append(unique[i]).append(".png");
				names[i] = sb.toString();
			}
			resources = loader.loadBatch(names);
			for (int i = 0; i < total; ++i) {
				images[unique[i] - 1] = resources[i].createImage();
			}
		}

		// Same steps for sprites, with .sprite names feeding AnimationFrame.
		if (spriteCount > 0) {
			Vector ids = new Vector();
			for (int i = 0; i < spriteCount; ++i) {
				Utils.addUniqueShort(ids, spriteIds[i]);
			}
			short[] unique = Utils.toShortArray(ids);
			int total = unique.length;
			names = new String[total];

			for (int i = 0; i < total; ++i) {
				StringBuffer sb = new StringBuffer();
				sb.append(prefix).append(unique[i]).append(".sprite");
				names[i] = sb.toString();
			}
			spriteResources = loader.loadBatch(names);
			for (int i = 0; i < total; ++i) {
				frames[unique[i] - 1] = new AnimationFrame(spriteResources[i]);
			}
		}
	}

	/**
	 * Like linkUnits, but also attaches art and reinitializes each unit, so it must run after
	 * loadEmyAssets.
	 */
	public void relinkUnits() {
		int count = liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			unit.config = findEnemyData(unit.cooldown);
			short imageId = unit.config.template.imageId;
			short spriteId = unit.config.template.spriteId;
			int imageIndex = imageId - 1;
			int spriteIndex = spriteId - 1;

			if (imageIndex >= 0 && spriteIndex >= 0) {
				unit.setView(emyImages[imageIndex], emySprites[spriteIndex]);
				unit.setStatusIcon(uiImage, uiSprite);
			}
			unit.initialize();
		}
	}

	/**
	 * Results follow the order of names: index 0 and 1 form the status image and sprite given to
	 * units, and 2 and 3 are the public icons.
	 */
	public void loadUiAssets() {
		if (uiLoaded) {
			return;
		}

		ResourceLoader loader = new ResourceLoader("/r12", false);
		String[] names = new String[] { "ui56.png", "ui56.sprite",
				"ui58.png", "ui59.png" };
		MediaResource[] resources = loader.loadBatch(names);
		uiImage = resources[0].createImage();
		uiSprite = new AnimationFrame(resources[1]);
		uiIconA = resources[2].createImage();
		uiIconB = resources[3].createImage();
		uiLoaded = true;
	}

	public void unloadUiAssets() {
		uiImage = null;
		uiSprite = null;
		uiIconB = null;
		uiIconA = null;
		uiLoaded = false;
	}

	/**
	 * A non-full clear keeps the loaded enemy art for the next set of units; a full clear also
	 * forces buildIdArrays to run again.
	 */
	public void clearUnits(boolean full) {
		if (full) {
			Utils.fill(emyImages, null);
			Utils.fill(emySprites, null);
			emyImageIds = null;
			emySpriteIds = null;
		}
		liveUnits.removeAllElements();
	}

	/**
	 * Returns the first live unit whose getObjectId matches, or null.
	 */
	public PatrolActor findUnitById(int id) {
		int count = liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			if (unit.getObjectId() == id) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * The kindNDef lookups below each scan their section from readBossTypes by key and return null
	 * when nothing matches.
	 */
	public AnimationData findKind1Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind1Defs.length; ++i) {
			if (kind1Defs[i].key == id) {
				result = kind1Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind2Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind2Defs.length; ++i) {
			if (kind2Defs[i].key == id) {
				result = kind2Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind3Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind3Defs.length; ++i) {
			if (kind3Defs[i].key == id) {
				result = kind3Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind4Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind4Defs.length; ++i) {
			if (kind4Defs[i].key == id) {
				result = kind4Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind5Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind5Defs.length; ++i) {
			if (kind5Defs[i].key == id) {
				result = kind5Defs[i];
				break;
			}
		}
		return result;
	}

	/**
	 * These ids serve as both image and sprite ids in loadBossAssets.
	 */
	public void readBossIds(DataInputStream in) throws IOException {
		short count = in.readShort();
		bossIds = new short[count];
		for (int i = 0; i < count; ++i) {
			bossIds[i] = in.readShort();
		}
	}

	/**
	 * Each slot is a boolean followed by that boss's state only when true; the type byte given to
	 * Stage.create equals the slot number.
	 */
	public void readBosses(DataInputStream in) throws IOException {
		hasBoss1 = in.readBoolean();
		if (hasBoss1) {
			boss1 = Stage.create((byte) 1);
			boss1.readState(in);
		}

		hasBoss2 = in.readBoolean();
		if (hasBoss2) {
			boss2 = Stage.create((byte) 2);
			boss2.readState(in);
		}

		hasBoss3 = in.readBoolean();
		if (hasBoss3) {
			boss3 = Stage.create((byte) 3);
			boss3.readState(in);
		}

		hasBoss4 = in.readBoolean();
		if (hasBoss4) {
			boss4 = Stage.create((byte) 4);
			boss4.readState(in);
		}

		hasBoss5 = in.readBoolean();
		if (hasBoss5) {
			boss5 = Stage.create((byte) 5);
			boss5.readState(in);
		}

		hasBoss6 = in.readBoolean();
		if (hasBoss6) {
			boss6 = Stage.create((byte) 6);
			boss6.readState(in);
		}
	}

	/**
	 * bossIds is passed for both images and sprites, so id 4 loads boss4.png and boss4.sprite into
	 * slot 3 of each array.
	 */
	public void loadBossAssets() {
		loadSpriteSet("/r8", "boss", bossIds, bossIds,
				bossImages, bossSprites);
	}

	/**
	 * Each present boss uses config.imageId - 1 for both its image and its sprite slot, for
	 * example imageId 4 gives slot 3; the assets must be loaded first.
	 */
	public void initBosses() {
		int idx = 0;
		if (hasBoss1) {
			idx = boss1.config.imageId - 1;
			boss1.setView(bossImages[idx], bossSprites[idx]);
			boss1.init();
		}
		if (hasBoss2) {
			idx = boss2.config.imageId - 1;
			boss2.setView(bossImages[idx], bossSprites[idx]);
			boss2.init();
		}
		if (hasBoss3) {
			idx = boss3.config.imageId - 1;
			boss3.setView(bossImages[idx], bossSprites[idx]);
			boss3.init();
		}
		if (hasBoss4) {
			idx = boss4.config.imageId - 1;
			boss4.setView(bossImages[idx], bossSprites[idx]);
			boss4.init();
		}
		if (hasBoss5) {
			idx = boss5.config.imageId - 1;
			boss5.setView(bossImages[idx], bossSprites[idx]);
			boss5.init();
		}
		if (hasBoss6) {
			idx = boss6.config.imageId - 1;
			boss6.setView(bossImages[idx], bossSprites[idx]);
			boss6.init();
		}
	}

	/**
	 * activeUnit is cleared too, since it always points at one of these bosses.
	 */
	public void clearBosses(boolean full) {
		if (full) {
			Utils.fill(bossImages, null);
			Utils.fill(bossSprites, null);
			bossIds = null;
		}
		boss1 = null;
		boss2 = null;
		boss3 = null;
		boss4 = null;
		boss5 = null;
		boss6 = null;
		activeUnit = null;
	}

	/**
	 * Picks the first present boss in slot order 1 to 6; with none present, activeUnit keeps its
	 * previous value.
	 */
	public void selectBoss() {
		if (hasBoss1) {
			activeUnit = boss1;
		} else if (hasBoss2) {
			activeUnit = boss2;
		} else if (hasBoss3) {
			activeUnit = boss3;
		} else if (hasBoss4) {
			activeUnit = boss4;
		} else if (hasBoss5) {
			activeUnit = boss5;
		} else if (hasBoss6) {
			activeUnit = boss6;
		}
	}

	public void updateActive() {
		if (activeUnit != null) {
			activeUnit.update();
		}
	}

	public void drawActive(Graphics g) {
		if (activeUnit != null) {
			activeUnit.draw(g);
		}
	}

	public boolean hasBoss() {
		return hasBoss1 || hasBoss2 || hasBoss3 || hasBoss4 || hasBoss5
				|| hasBoss6;
	}

	/**
	 * Tests tile bounds against the rectangle; matching live units come first, in list order, and
	 * the active boss, if it matches, comes last.
	 */
	public Vector findUnitsMatching(Rect bounds) {
		Vector result = new Vector();
		int count = GameData.getInstance().liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) GameData
					.getInstance().liveUnits.elementAt(i);
			if (unit.getTileBounds().intersects(bounds)) {
				result.addElement(unit);
			}
		}

		if (GameData.getInstance().activeUnit != null
				&& GameData.getInstance().activeUnit
						.getTileBounds().intersects(bounds)) {
			result.addElement(GameData.getInstance().activeUnit);
		}

		return result;
	}

	/**
	 * Each record is four bytes: key, damage, push and mode. Byte keys limit the table to 256
	 * distinct entries.
	 */
	public void readHurts(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			byte key = in.readByte();
			byte damage = in.readByte();
			byte push = in.readByte();
			byte mode = in.readByte();
			Command hurt = new Command(damage, push, mode);
			hurtTable.put(new Integer(key), hurt);
		}
	}

	public Command findHurt(int id) {
		return (Command) hurtTable.get(new Integer(id));
	}

	/**
	 * Layout: one byte into [0][0], two shorts into [1][0] and [1][1], one byte into [2][0];
	 * [0][1] and [2][1] stay 0.
	 */
	public void readBuffs(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			byte key = in.readByte();
			short[][] buff = new short[3][2];
			buff[0][0] = in.readByte();
			buff[1][0] = in.readShort();
			buff[1][1] = in.readShort();
			buff[2][0] = in.readByte();
			buffTable.put(new Integer(key), buff);
		}
	}

	public short[][] findBuff(int id) {
		return (short[][]) buffTable.get(new Integer(id));
	}

	/**
	 * Hurts and buffs must be read first. Actions naming the same hurtId share one Command object,
	 * so each setBuff call on it applies to all of them; a missing hurt leaves command null.
	 */
	public void readActions(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			game.combat.Frame action = new game.combat.Frame();
			action.readFrom(in);
			Command hurt = findHurt(action.hurtId);
			short[][] buff = findBuff(action.buffId);
			if (hurt != null) {
				hurt.setBuff(buff);
			}
			action.command = hurt;
			actionTable.put(new Integer(action.id), action);
		}
	}

	public game.combat.Frame findAction(int id) {
		return (game.combat.Frame) actionTable.get(new Integer(id));
	}

	/**
	 * Conditions must be read first; an unknown condition id passes null to addCondition. The key
	 * serves both as the list's priority and as its table key.
	 */
	public void readConditionLists(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			short key = in.readShort();
			byte listCount = in.readByte();
			ConditionList list = new ConditionList();
			list.setPriority(key);

			for (int j = 0; j < listCount; ++j) {
				short conditionId = in.readShort();
				Condition condition = findCondition(conditionId);
				list.addCondition(condition);
			}

			conditionListTable.put(new Integer(key), list);
		}
	}

	public ConditionList findConditionList(int id) {
		return (ConditionList) conditionListTable.get(new Integer(id));
	}

	/**
	 * The payload depends on type. Type 1 reads a byte then a short, type 2 a single short, and
	 * any other type a short then two bytes; for example, type 2 yields a one-element array.
	 */
	public void readConditions(DataInputStream in)
			throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			short key = in.readShort();
			byte type = in.readByte();
			short[] data;

			if (type == 1) {
				data = new short[2];
				data[0] = in.readByte();
				data[1] = in.readShort();
			} else if (type == 2) {
				data = new short[1];
				data[0] = in.readShort();
			} else {
				data = new short[3];
				data[0] = in.readShort();
				data[1] = in.readByte();
				data[2] = in.readByte();
			}

			// TaskRegistry turns the type and payload into a Condition object.
			Condition condition = TaskRegistry.createCondition(type, data);
			conditionTable.put(new Integer(key), condition);
		}
	}

	public Condition findCondition(int id) {
		return (Condition) conditionTable.get(new Integer(id));
	}

	public void readDeployData(DataInputStream in) throws IOException {
		short count = in.readShort();
		deployData = new TextEntry[count];
		for (int i = 0; i < count; ++i) {
			deployData[i] = new TextEntry();
			deployData[i].readFrom(in);
		}
	}

	public boolean isDisabled(int id) {
		return false;
	}

	public boolean isBlocked(int id) {
		return false;
	}

	/**
	 * Replaces the whole table, so combos from an earlier call are dropped.
	 */
	public void readCombos(DataInputStream in) throws IOException {
		comboTable = new Hashtable();
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			AnimData data = new AnimData();
			data.readFrom(in);
			comboTable.put(new Integer(data.id), data);
		}
	}

	public AnimData findCombo(int id) {
		return (AnimData) comboTable.get(new Integer(id));
	}
}
