package game;

import app.tree.Condition;
import app.tree.ConditionList;
import app.ui.AnimationFrame;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TilePiece;
import app.ui.Utils;

import game.combat.Actor2;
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
	public TilePiece[] playerFrames = null;
	public boolean hasPlayer;
	public MatchScreen player;
	private EffectData[] itemDefs;
	private StageConfig[] skillDefs;
	private Frame[] stageDefs;
	private ModelData[] tileDefs;
	private Image[] emyImages = new Image[15];
	private AnimationFrame[] emySprites = new AnimationFrame[15];
	private short[] emyIds;
	private short[] emyIdsB;
	public Vector liveUnits = new Vector();
	private Image uiImage;
	private AnimationFrame uiSprite;
	public Image uiIconA;
	public Image uiIconB;
	private boolean uiLoaded;
	private AnimationData[] kind1Defs;
	private AnimationData[] kind2Defs;
	private AnimationData[] kind3Defs;
	private AnimationData[] kind4Defs;
	private AnimationData[] kind5Defs;
	private AnimationData[] kind6Defs;
	private Image[] bossImages = new Image[10];
	private AnimationFrame[] bossSprites = new AnimationFrame[10];
	private short[] bossIds;
	public boolean hasSlot1;
	public boolean hasSlot2;
	public boolean hasSlot3;
	public boolean hasSlot4;
	public boolean hasSlot5;
	public boolean hasSlot6;
	private Stage slot1;
	private Stage slot2;
	private Stage slot3;
	private Stage slot4;
	private Stage slot5;
	private Stage slot6;
	public Stage activeUnit;
	private static GameData instance;
	public UnitConfig[] sceneObjects;
	private Hashtable behaviorTable = new Hashtable();
	private Hashtable patternTable = new Hashtable();
	private Hashtable stateTable = new Hashtable();
	private Hashtable effectTable = new Hashtable();
	private Hashtable effectDataTable = new Hashtable();
	public Hashtable itemTable;
	public TextEntry[] extraBlocks;

	private GameData() {
	}

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	public Actor2 findByKind(int kind, int index, int id) {
		Actor2 result = null;
		if (kind == 1) {
			result = getInstance().player;
		} else if (kind == 2) {
			result = getInstance().findUnitById(id);
		} else if (kind == 6) {
			result = Scene.getInstance().findObject(index, id);
		} else if (kind == 7) {
			result = ItemData.getInstance().findActor(id);
		} else if (kind == 3) {
			result = activeUnit;
		}
		return result;
	}

	public void readCounters(DataInputStream in) throws IOException {
		in.readShort();
		Actor2.dirFlag = in.readByte();
		Actor2.tileGap = in.readByte();
		Actor2.flipDir = in.readByte();
		Actor2.speedMode = in.readByte();
	}

	public void readDefLists(DataInputStream in) throws IOException {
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

	public void readSceneObjects(DataInputStream in) throws IOException {
		short count = in.readShort();
		sceneObjects = new UnitConfig[count];
		for (int i = 0; i < count; ++i) {
			sceneObjects[i] = new UnitConfig();
			sceneObjects[i].readFrom(in);
		}
	}

	public void readPlayer(DataInputStream in) throws IOException {
		hasPlayer = in.readBoolean();
		player = new MatchScreen();
		if (hasPlayer) {
			player.readState(in);
		}
	}

	public void loadPlayerFrames(int count) {
		ResourceLoader loader = new ResourceLoader("/r6", false);
		MediaResource[] resources = null;
		MediaResource[] resources2 = null;
		Image[] images = new Image[count];
		AnimationFrame[] frames = new AnimationFrame[count];
		String[] imageNames = new String[count];

		for (int i = 0; i < count; ++i) {
			StringBuffer sb = new StringBuffer();
			sb.append("player").append(i + 1).append(".png");
			imageNames[i] = sb.toString();
		}
		resources = loader.loadBatch(imageNames);

		for (int i = 0; i < count; ++i) {
			images[i] = resources[i].createImage();
		}

		String[] spriteNames = new String[count];
		for (int i = 0; i < count; ++i) {
			StringBuffer sb = new StringBuffer();
			sb.append("player").append(i + 1).append(".sprite");
			spriteNames[i] = sb.toString();
		}
		resources2 = loader.loadBatch(spriteNames);
		for (int i = 0; i < count; ++i) {
			frames[i] = new AnimationFrame(resources2[i]);
		}

		playerFrames = new TilePiece[count];
		for (int i = 0; i < count; ++i) {
			playerFrames[i] = new TilePiece(images[i], frames[i]);
		}
	}

	public void assignPlayerFrame(int count) {
		if (player.view == null) {
			player.view = playerFrames[count - 1];
		}
	}

	public void releasePlayer(boolean fullRelease) {
		if (fullRelease) {
			playerFrames = null;
			if (player != null) {
				player.clearView();
			}
		}
		player = null;
	}

	public void readItemDefs(DataInputStream in) throws IOException {
		short count = in.readShort();
		itemDefs = new EffectData[count];
		for (int i = 0; i < count; ++i) {
			itemDefs[i] = new EffectData();
			itemDefs[i].readFrom(in);
		}
	}

	public void readSkillDefs(DataInputStream in) throws IOException {
		short count = in.readShort();
		skillDefs = new StageConfig[count];
		for (int i = 0; i < count; ++i) {
			skillDefs[i] = new StageConfig();
			skillDefs[i].readFrom(in);
		}
	}

	public void readStageDefs(DataInputStream in) throws IOException {
		short count = in.readShort();
		stageDefs = new Frame[count];
		for (int i = 0; i < count; ++i) {
			stageDefs[i] = new Frame();
			stageDefs[i].readFrom(in);
		}
	}

	public void readTileDefs(DataInputStream in) throws IOException {
		short count = in.readShort();
		tileDefs = new ModelData[count];
		for (int i = 0; i < count; ++i) {
			tileDefs[i] = new ModelData();
			tileDefs[i].readFrom(in);
		}
	}

	public EffectData findItemDef(int id) {
		EffectData result = null;
		for (int i = 0; i < itemDefs.length; ++i) {
			if (itemDefs[i].key == id) {
				result = itemDefs[i];
				break;
			}
		}
		return result;
	}

	public StageConfig findSkillDef(short id) {
		StageConfig result = null;
		for (int i = 0; i < skillDefs.length; ++i) {
			if (skillDefs[i].stageId == id) {
				result = skillDefs[i];
				break;
			}
		}
		return result;
	}

	public Frame findStageDef(int id) {
		Frame result = null;
		for (int i = 0; i < stageDefs.length; ++i) {
			if (stageDefs[i].frameId == id) {
				result = stageDefs[i];
				break;
			}
		}
		return result;
	}

	public ModelData findTileDef(int id) {
		ModelData result = null;
		for (int i = 0; i < tileDefs.length; ++i) {
			if (tileDefs[i].version == id) {
				result = tileDefs[i];
				break;
			}
		}
		return result;
	}

	public void buildIdArrays() {
		Vector[] pairs = collectIds();
		int countA = pairs[0].size();
		int countB = pairs[1].size();
		emyIds = new short[countA];
		emyIdsB = new short[countB];

		for (int i = 0; i < countA; ++i) {
			emyIds[i] = (short) ((Integer) pairs[0].elementAt(i))
					.intValue();
		}
		for (int i = 0; i < countB; ++i) {
			emyIdsB[i] = (short) ((Integer) pairs[1].elementAt(i))
					.intValue();
		}
	}

	// Gathers the image ids (index 0) and sprite ids (index 1) needed by the scene and the live units.
	private Vector[] collectIds() {
		Vector idsA = new Vector();
		Vector idsB = new Vector();
		Vector[] result = new Vector[2];
		Vector list = Scene.getInstance().conditions;

		for (int i = 0; i < list.size(); ++i) {
			ChoiceMenu cond = (ChoiceMenu) list
					.elementAt(i);
			ModelData tile = findTileDef(cond.sceneId);

			for (int j = 0; j < tile.indexCount; ++j) {
				short[] indices = tile.indexTable;
				for (int k = 0; k < indices.length; ++k) {
					Frame stage = findStageDef(indices[k]);
					short[] tiles = stage.tileIds;

					for (int l = 0; l < tiles.length; ++l) {
						StageConfig skill = findSkillDef(tiles[l]);
						short idA = skill.template.startFrame;
						short idB = skill.template.endFrame;
						if (idA > 0 && idB > 0) {
							Utils.addUniqueInt(idsA, idA);
							Utils.addUniqueInt(idsB, idB);
						}
					}
				}
			}
		}

		int unitCount = liveUnits.size();
		for (int i = 0; i < unitCount; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			short idA = unit.config.template.startFrame;
			short idB = unit.config.template.endFrame;
			if (idA > 0 && idB > 0) {
				Utils.addUniqueInt(idsA, idA);
				Utils.addUniqueInt(idsB, idB);
			}
		}

		result[0] = idsA;
		result[1] = idsB;
		return result;
	}

	public void readUnits(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			PatrolActor actor = new PatrolActor();
			actor.loadData(in);
			liveUnits.addElement(actor);
		}
	}

	public void linkUnits() {
		int count = liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			unit.config = findSkillDef(unit.cooldown);
		}
	}

	public PatrolActor spawnUnit(int cooldown, int x, int y, byte flipY) {
		PatrolActor unit = new PatrolActor();
		unit.cooldown = (short) cooldown;
		unit.config = findSkillDef(unit.cooldown);
		short idA = unit.config.template.startFrame;
		short idB = unit.config.template.endFrame;
		int indexA = idA - 1;
		int indexB = idB - 1;

		if (indexA >= 0 && indexB >= 0) {
			unit.setView(emyImages[indexA], emySprites[indexB]);
			unit.setAnimation(uiImage, uiSprite);
		}

		unit.initialize();
		unit.setTargetPos(x, y);
		unit.setFacing(flipY);
		unit.startReturn();
		liveUnits.addElement(unit);
		return unit;
	}

	public void loadEmyAssets() {
		buildIdArrays();
		loadSpriteSet("/r7", "emy", emyIds, emyIdsB,
				emyImages, emySprites);
	}

	// Ids are 1-based; each loaded resource goes into slot id - 1.
	private static void loadSpriteSet(String path, String prefix,
			short[] idsA, short[] idsB, Image[] images,
			AnimationFrame[] frames) {
		MediaResource[] resources = null;
		MediaResource[] resources2 = null;
		ResourceLoader loader = new ResourceLoader(path, false);
		String[] names = null;
		int countA = idsA.length;
		int countB = idsB.length;

		if (countA > 0) {
			Vector ids = new Vector();
			for (int i = 0; i < countA; ++i) {
				Utils.addUniqueShort(ids, idsA[i]);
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

		if (countB > 0) {
			Vector ids = new Vector();
			for (int i = 0; i < countB; ++i) {
				Utils.addUniqueShort(ids, idsB[i]);
			}
			short[] unique = Utils.toShortArray(ids);
			int total = unique.length;
			names = new String[total];

			for (int i = 0; i < total; ++i) {
				StringBuffer sb = new StringBuffer();
				sb.append(prefix).append(unique[i]).append(".sprite");
				names[i] = sb.toString();
			}
			resources2 = loader.loadBatch(names);
			for (int i = 0; i < total; ++i) {
				frames[unique[i] - 1] = new AnimationFrame(resources2[i]);
			}
		}
	}

	public void relinkUnits() {
		int count = liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			unit.config = findSkillDef(unit.cooldown);
			short idA = unit.config.template.startFrame;
			short idB = unit.config.template.endFrame;
			int indexA = idA - 1;
			int indexB = idB - 1;

			if (indexA >= 0 && indexB >= 0) {
				unit.setView(emyImages[indexA], emySprites[indexB]);
				unit.setAnimation(uiImage, uiSprite);
			}
			unit.initialize();
		}
	}

	public void loadUiAssets() {
		if (uiLoaded) {
			return;
		}

		ResourceLoader loader = new ResourceLoader("/r12", false);
		MediaResource[] resources = null;
		MediaResource[] resources2 = null;
		String[] names = new String[] { "ui56.png", "ui56.sprite",
				"ui58.png", "ui59.png" };
		resources = loader.loadBatch(names);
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

	public void clearUnits(boolean full) {
		if (full) {
			Utils.fill(emyImages, null);
			Utils.fill(emySprites, null);
			emyIds = null;
			emyIdsB = null;
		}
		liveUnits.removeAllElements();
	}

	public PatrolActor findUnitById(int id) {
		int count = liveUnits.size();
		for (int i = 0; i < count; ++i) {
			PatrolActor unit = (PatrolActor) liveUnits
					.elementAt(i);
			if (unit.getXOffset() == id) {
				return unit;
			}
		}
		return null;
	}

	public AnimationData findKind1Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind1Defs.length; ++i) {
			if (kind1Defs[i].unitId == id) {
				result = kind1Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind2Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind2Defs.length; ++i) {
			if (kind2Defs[i].unitId == id) {
				result = kind2Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind3Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind3Defs.length; ++i) {
			if (kind3Defs[i].unitId == id) {
				result = kind3Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind4Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind4Defs.length; ++i) {
			if (kind4Defs[i].unitId == id) {
				result = kind4Defs[i];
				break;
			}
		}
		return result;
	}

	public AnimationData findKind5Def(int id) {
		AnimationData result = null;
		for (int i = 0; i < kind5Defs.length; ++i) {
			if (kind5Defs[i].unitId == id) {
				result = kind5Defs[i];
				break;
			}
		}
		return result;
	}

	public void readBossIds(DataInputStream in) throws IOException {
		short count = in.readShort();
		bossIds = new short[count];
		for (int i = 0; i < count; ++i) {
			bossIds[i] = in.readShort();
		}
	}

	public void readSlots(DataInputStream in) throws IOException {
		hasSlot1 = in.readBoolean();
		if (hasSlot1) {
			slot1 = Stage.create((byte) 1);
			slot1.readState(in);
		}

		hasSlot2 = in.readBoolean();
		if (hasSlot2) {
			slot2 = Stage.create((byte) 2);
			slot2.readState(in);
		}

		hasSlot3 = in.readBoolean();
		if (hasSlot3) {
			slot3 = Stage.create((byte) 3);
			slot3.readState(in);
		}

		hasSlot4 = in.readBoolean();
		if (hasSlot4) {
			slot4 = Stage.create((byte) 4);
			slot4.readState(in);
		}

		hasSlot5 = in.readBoolean();
		if (hasSlot5) {
			slot5 = Stage.create((byte) 5);
			slot5.readState(in);
		}

		hasSlot6 = in.readBoolean();
		if (hasSlot6) {
			slot6 = Stage.create((byte) 6);
			slot6.readState(in);
		}
	}

	public void loadBossAssets() {
		loadSpriteSet("/r8", "boss", bossIds, bossIds,
				bossImages, bossSprites);
	}

	public void updateSlotAnims() {
		int idx = 0;
		if (hasSlot1) {
			idx = slot1.config.actionId - 1;
			slot1.setView(bossImages[idx], bossSprites[idx]);
			slot1.init();
		}
		if (hasSlot2) {
			idx = slot2.config.actionId - 1;
			slot2.setView(bossImages[idx], bossSprites[idx]);
			slot2.init();
		}
		if (hasSlot3) {
			idx = slot3.config.actionId - 1;
			slot3.setView(bossImages[idx], bossSprites[idx]);
			slot3.init();
		}
		if (hasSlot4) {
			idx = slot4.config.actionId - 1;
			slot4.setView(bossImages[idx], bossSprites[idx]);
			slot4.init();
		}
		if (hasSlot5) {
			idx = slot5.config.actionId - 1;
			slot5.setView(bossImages[idx], bossSprites[idx]);
			slot5.init();
		}
		if (hasSlot6) {
			idx = slot6.config.actionId - 1;
			slot6.setView(bossImages[idx], bossSprites[idx]);
			slot6.init();
		}
	}

	public void clearSlots(boolean full) {
		if (full) {
			Utils.fill(bossImages, null);
			Utils.fill(bossSprites, null);
			bossIds = null;
		}
		slot1 = null;
		slot2 = null;
		slot3 = null;
		slot4 = null;
		slot5 = null;
		slot6 = null;
		activeUnit = null;
	}

	public void selectActiveSlot() {
		if (hasSlot1) {
			activeUnit = slot1;
		} else if (hasSlot2) {
			activeUnit = slot2;
		} else if (hasSlot3) {
			activeUnit = slot3;
		} else if (hasSlot4) {
			activeUnit = slot4;
		} else if (hasSlot5) {
			activeUnit = slot5;
		} else if (hasSlot6) {
			activeUnit = slot6;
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

	public boolean hasAnySlot() {
		return hasSlot1 || hasSlot2 || hasSlot3 || hasSlot4 || hasSlot5
				|| hasSlot6;
	}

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

	public void readBehaviors(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			byte key = in.readByte();
			byte mode = in.readByte();
			byte stepsA = in.readByte();
			byte stepsB = in.readByte();
			Command cmd = new Command(mode, stepsA, stepsB);
			Integer k = new Integer(key);
			behaviorTable.put(k, cmd);
		}
	}

	public Command findBehavior(int id) {
		Integer key = new Integer(id);
		return (Command) behaviorTable.get(key);
	}

	public void readPatternTable(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			byte key = in.readByte();
			Integer k = new Integer(key);
			short[][] pattern = new short[3][2];
			pattern[0][0] = in.readByte();
			pattern[1][0] = in.readShort();
			pattern[1][1] = in.readShort();
			pattern[2][0] = in.readByte();
			patternTable.put(k, pattern);
		}
	}

	public short[][] findPattern(int id) {
		Integer key = new Integer(id);
		return (short[][]) patternTable.get(key);
	}

	public void readStates(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			game.combat.Frame state = new game.combat.Frame();
			state.readFrom(in);
			Integer k = new Integer(state.x);
			Command cmd = findBehavior(state.flipX);
			short[][] pattern = findPattern(state.flipY);
			if (cmd != null) {
				cmd.setMapData(pattern);
			}
			state.command = cmd;
			stateTable.put(k, state);
		}
	}

	public game.combat.Frame findState(int id) {
		Integer key = new Integer(id);
		return (game.combat.Frame) stateTable.get(key);
	}

	public void readEffects(DataInputStream in) throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			short key = in.readShort();
			Integer k = new Integer(key);
			byte listCount = in.readByte();
			ConditionList list = new ConditionList();
			list.setPriority(key);

			for (int j = 0; j < listCount; ++j) {
				short itemKey = in.readShort();
				Condition item = findEffectData(itemKey);
				list.addCondition(item);
			}

			effectTable.put(k, list);
		}
	}

	public ConditionList findEffect(int id) {
		Integer key = new Integer(id);
		return (ConditionList) effectTable.get(key);
	}

	public void readEffectData(DataInputStream in)
			throws IOException {
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			short key = in.readShort();
			Integer k = new Integer(key);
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

			Condition condition = TaskRegistry.createCondition(type, data);
			effectDataTable.put(k, condition);
		}
	}

	public Condition findEffectData(int id) {
		Integer key = new Integer(id);
		return (Condition) effectDataTable.get(key);
	}

	public void readExtraBlocks(DataInputStream in) throws IOException {
		short count = in.readShort();
		extraBlocks = new TextEntry[count];
		for (int i = 0; i < count; ++i) {
			extraBlocks[i] = new TextEntry();
			extraBlocks[i].readFrom(in);
		}
	}

	public boolean isDisabled(int id) {
		return false;
	}

	public boolean isBlocked(int id) {
		return false;
	}

	public void readItems(DataInputStream in) throws IOException {
		itemTable = new Hashtable();
		short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			AnimData data = new AnimData();
			data.readFrom(in);
			Integer key = new Integer(data.frameCount);
			itemTable.put(key, data);
		}
	}

	public AnimData findItem(int id) {
		Integer key = new Integer(id);
		return (AnimData) itemTable.get(key);
	}
}
