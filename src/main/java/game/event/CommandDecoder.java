/*
 * Holds one scripted command record and turns it into a Slot for execution. read takes an int id,
 * a short kind, a short count and then count ints of arguments. Each getCommand call switches on
 * kind. Some kinds delegate to factories on GameplayController, ActionQueue or the player, some
 * pack the arguments into a Slot with a fixed id, and unknown kinds pass through unchanged. Each
 * build also sets the waiting and interruptible flags, so they describe only the most recent
 * command; read must run before any getCommand.
 */
package game.event;

import game.ActionQueue;
import game.GameData;
import game.GameplayController;
import game.carousel.Slot;
import game.combat.Entity;

import java.io.DataInputStream;
import java.io.IOException;

public class CommandDecoder {
	public int id;
	public int[] args;
	/**
	 * Selects the builder in buildCommand and becomes the Slot id for kinds with no case.
	 */
	private short kind;
	/**
	 * Set true on each build, then cleared for kind 4 and for every kind that falls to the default
	 * case.
	 */
	boolean waiting;
	/**
	 * Set true on each build and cleared only for kind 5, the speak command.
	 */
	boolean interruptible;

	/**
	 * A count of 0 gives an empty array. The builders index args directly, so a record with fewer
	 * arguments than its builder reads throws ArrayIndexOutOfBoundsException at build time, not
	 * here.
	 */
	public void read(DataInputStream stream) throws IOException {
		this.id = stream.readInt();
		this.kind = stream.readShort();
		short count = stream.readShort();
		this.args = new int[count];

		for (int i = 0; i < count; ++i)
			this.args[i] = stream.readInt();
	}

	private Slot buildCommand() {
		// Both flags are reset first so values from the previous build never carry over to this
		// command.
		this.waiting = true;
		this.interruptible = true;
		Slot command = null;

		switch (this.kind) {
		case 1:
			command = this.makePlayerCommand();
			break;
		case 3:
			command = makeTripleValueCommand(this.args);
			break;
		case 4:
			// The flags are applied to ActionQueue while the command is being built, not when the
			// returned Slot runs.
			command = this.makeFlagsCommand();
			this.waiting = false;
			break;
		case 5:
			command = this.makeSpeakCommand();
			this.interruptible = false;
			break;
		case 9:
			command = this.makeWaitCommand();
			break;
		case 20:
			command = this.makeByteCommand();
			break;
		case 23:
			command = this.makeFadeOutCommand();
			break;
		case 24:
			command = this.makeFadeInCommand();
			break;
		case 25:
			command = this.emptyCommand();
			break;
		case 26:
			command = makeStateCommand(this.args);
			break;
		case 27:
			command = makeMoveXCommand(this.args);
			break;
		case 28:
			command = makeMoveYCommand(this.args);
			break;
		case 29:
			command = this.makeEffectCommand(this.args);
			break;
		case 30:
			command = this.makeSpawnSpriteCommand();
			break;
		case 31:
			command = this.makeSpawnCommand();
			break;
		case 32:
			command = this.makeFollowCommand();
			break;
		case 33:
			command = this.makeMoveViewCommand();
			break;
		case 34:
			command = this.makeViewActorCommand();
			break;
		case 35:
			command = this.makePanViewCommand();
			break;
		case 36:
			command = this.makeStopEffectCommand();
			break;
		case 37:
			command = makeFrameCommand(this.args);
			break;
		case 38:
			command = makeSoundCommand(this.args);
			break;
		case 39:
			command = makeDialogCommand(this.args);
			break;
		case 40:
			command = makeCameraCommand(this.args);
			break;
		case 41:
			command = makeLightCommand(this.args);
			break;
		case 42:
			command = makeParticleCommand(this.args);
			break;
		case 43:
			command = makeTimerCommand(this.args);
			break;
		case 44:
			command = this.makeShowScreenCommand(this.args);
			break;
		case 50:
			command = makeLabelCommand(this.args);
			break;
		case 51:
			command = makeCallCommand(this.args);
			break;
		default:
			// Unknown kinds go through unchanged, keeping their kind as the id and their arguments
			// as the values.
			this.waiting = false;
			command = this.makeDefaultCommand();
		}

		return command;
	}

	public boolean isInterruptible() {
		return this.interruptible;
	}

	/**
	 * Builds a fresh Slot on every call, so calling it twice repeats build-time side effects such
	 * as kind 4's setFlags.
	 */
	public Slot getCommand() {
		return this.buildCommand();
	}

	private Slot emptyCommand() {
		return new Slot();
	}

	private Slot makeFadeInCommand() {
		return GameplayController.getInstance().makeFadeCommand(16, 4);
	}

	private Slot makeFadeOutCommand() {
		return GameplayController.getInstance().makeFadeOutCommand(0, 4);
	}

	/**
	 * args[0] is passed as a tick count.
	 */
	private Slot makeWaitCommand() {
		int ticks = this.args[0];
		return GameplayController.getInstance().makeWaitTicksCommand(ticks);
	}

	private Slot makeShowScreenCommand(int[] args) {
		return GameplayController.getInstance().makeShowScreenCommand(args[0]);
	}

	private Slot makePlayerCommand() {
		return GameData.getInstance().player.makeScriptStep(this.args);
	}

	/**
	 * Each of args[0..3] counts as true only when it equals exactly 1, so 2 gives false. Four
	 * arguments are required.
	 */
	private Slot makeFlagsCommand() {
		boolean b0 = this.args[0] == 1;
		boolean b1 = this.args[1] == 1;
		boolean b2 = this.args[2] == 1;
		boolean b3 = this.args[3] == 1;
		ActionQueue.getInstance().setFlags(b0, b1, b2, b3);
		return new Slot(108);
	}

	private Slot makeSpeakCommand() {
		return GameplayController.getInstance().makeSpeakCommand(this.args[0]);
	}

	/**
	 * The argument is narrowed to a byte, so 300 becomes 44.
	 */
	private Slot makeByteCommand() {
		return ActionQueue.getInstance().peekAction((byte) this.args[0]);
	}

	/**
	 * args[0..2] address the target and args[3..5] become the three values. The Slot id depends on
	 * targetKind: 1 gives 106, 2 gives 410, 3 gives 514 and 6 gives 310. Any other kind leaves id
	 * 0.
	 */
	public static Slot makeStateCommand(int[] args) {
		Slot slot = new Slot();
		slot.targetKind = args[0];
		slot.objectKind = args[1];
		slot.targetId = args[2];
		slot.values = new int[3];
		slot.values[0] = args[3];
		slot.values[1] = args[4];
		slot.values[2] = args[5];

		int id = 0;
		switch (slot.targetKind) {
		case 1:
			id = 106;
			break;
		case 2:
			id = 410;
			break;
		case 3:
			id = 514;
			break;
		case 6:
			id = 310;
			break;
		}
		slot.id = (short) id;
		return slot;
	}

	/**
	 * Copies args[3..7] into values[0..4] unconverted and sets values[5] to 0. Ids by targetKind
	 * are 1→118, 2→411, 3→513, 6→311 and 7→200; any other kind gives 0.
	 */
	public static Slot makeMoveXCommand(int[] args) {
		Slot slot = new Slot();
		slot.targetKind = args[0];
		slot.objectKind = args[1];
		slot.targetId = args[2];
		slot.values = new int[6];
		slot.values[0] = args[3];
		slot.values[1] = args[4];
		slot.values[2] = args[5];
		slot.values[3] = args[6];
		slot.values[4] = args[7];
		slot.values[5] = 0;

		int id = 0;
		switch (slot.targetKind) {
		case 1:
			id = 118;
			break;
		case 2:
			id = 411;
			break;
		case 3:
			id = 513;
			break;
		case 6:
			id = 311;
			break;
		case 7:
			id = 200;
			break;
		}
		slot.id = (short) id;
		return slot;
	}

	/**
	 * Same layout as makeMoveXCommand, except that values[0] is converted from tile to pixel units
	 * with tileToPixelY. Ids by targetKind are 1→119, 2→412, 3→512, 6→312 and 7→201.
	 */
	private static Slot makeMoveYCommand(int[] args) {
		Slot slot = new Slot();
		slot.targetKind = args[0];
		slot.objectKind = args[1];
		slot.targetId = args[2];
		slot.values = new int[6];
		slot.values[0] = Entity.tileToPixelY(args[3]);
		slot.values[1] = args[4];
		slot.values[2] = args[5];
		slot.values[3] = args[6];
		slot.values[4] = args[7];
		slot.values[5] = 0;

		int id = 0;
		switch (slot.targetKind) {
		case 1:
			id = 119;
			break;
		case 2:
			id = 412;
			break;
		case 3:
			id = 512;
			break;
		case 6:
			id = 312;
			break;
		case 7:
			id = 201;
			break;
		}
		slot.id = (short) id;
		return slot;
	}

	/**
	 * Wraps args[0] alone in a Slot with id 10.
	 */
	private Slot makeEffectCommand(int[] args) {
		Slot command = new Slot(10);
		command.values = new int[1];
		command.values[0] = args[0];
		return command;
	}

	/**
	 * The argument layout is type, dir, x, y, anim, pixel flag and delay. When the flag is false,
	 * x and y are tile units and are converted to pixels before the spawn command is made.
	 */
	private Slot makeSpawnSpriteCommand() {
		int type = this.args[0];
		int dir = this.args[1];
		int x = this.args[2];
		int y = this.args[3];
		int anim = this.args[4];
		boolean isPixel = Slot.toBool(this.args[5]);
		int delay = this.args[6];
		if (!isPixel) {
			x = Entity.tileToPixelX(x);
			y = Entity.tileToPixelY(y);
		}

		return GameplayController.getInstance().makeSpawnSpriteCommand(type, dir, x, y, anim, delay);
	}

	/**
	 * The seven arguments are passed in order with no unit conversion, unlike
	 * makeSpawnSpriteCommand.
	 */
	private Slot makeSpawnCommand() {
		int unitId = this.args[0];
		int enemyId = this.args[1];
		int x = this.args[2];
		int y = this.args[3];
		int dir = this.args[4];
		int effect = this.args[5];
		int delay = this.args[6];
		return GameplayController.getInstance().makeSpawnCommand(unitId, enemyId, x, y, dir, effect, delay);
	}

	private Slot makeFollowCommand() {
		int kind = this.args[0];
		int objectKind = this.args[1];
		int id = this.args[2];
		return GameplayController.getInstance().makeFollowCommand(kind, objectKind, id);
	}

	/**
	 * The arguments are x, y, speedX, speedY and a pixel flag. Tile coordinates are converted only
	 * when the flag is false.
	 */
	private Slot makeMoveViewCommand() {
		int x = this.args[0];
		int y = this.args[1];
		int speedX = this.args[2];
		int speedY = this.args[3];
		boolean isPixel = Slot.toBool(this.args[4]);
		if (!isPixel) {
			x = Entity.tileToPixelX(x);
			y = Entity.tileToPixelY(y);
		}
		return GameplayController.getInstance().makeMoveViewCommand(x, y, speedX, speedY);
	}

	private Slot makeViewActorCommand() {
		int kind = this.args[0];
		int objectKind = this.args[1];
		int id = this.args[2];
		int speedX = this.args[3];
		int speedY = this.args[4];
		return GameplayController.getInstance().makeViewActorCommand(kind, objectKind, id, speedX, speedY);
	}

	/**
	 * Reuses the move-view factory with a fixed speed of 3 on both axes, so a pan needs only x, y
	 * and the pixel flag.
	 */
	private Slot makePanViewCommand() {
		int x = this.args[0];
		int y = this.args[1];
		boolean isPixel = Slot.toBool(this.args[2]);
		if (!isPixel) {
			x = Entity.tileToPixelX(x);
			y = Entity.tileToPixelY(y);
		}
		return GameplayController.getInstance().makeMoveViewCommand(x, y, 3, 3);
	}

	private Slot makeStopEffectCommand() {
		// args[0] is narrowed to a short before it is passed.
		return GameplayController.getInstance().makeStopEffectCommand((short) this.args[0]);
	}

	/**
	 * Copies exactly ten arguments into a Slot with id 18, so the record must carry at least ten.
	 */
	public static Slot makeFrameCommand(int[] args) {
		Slot command = new Slot(18);
		command.values = new int[10];
		command.values[0] = args[0];
		command.values[1] = args[1];
		command.values[2] = args[2];
		command.values[3] = args[3];
		command.values[4] = args[4];
		command.values[5] = args[5];
		command.values[6] = args[6];
		command.values[7] = args[7];
		command.values[8] = args[8];
		command.values[9] = args[9];
		return command;
	}

	/**
	 * This and the builders after it copy a fixed number of leading arguments into a Slot with a
	 * fixed id: triple 3 (3 values), sound 19 (4), dialog 20 (4), camera 21 (6), light 22 (2),
	 * particle 23 (4), label 30 (3), call 31 (5) and timer 116 (1).
	 */
	public static Slot makeTripleValueCommand(int[] args) {
		Slot command = new Slot(3);
		command.values = new int[3];
		command.values[0] = args[0];
		command.values[1] = args[1];
		command.values[2] = args[2];
		return command;
	}

	public static Slot makeSoundCommand(int[] args) {
		Slot slot = new Slot(19);
		slot.values = new int[4];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		slot.values[2] = args[2];
		slot.values[3] = args[3];
		return slot;
	}

	public static Slot makeDialogCommand(int[] args) {
		Slot slot = new Slot(20);
		slot.values = new int[4];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		slot.values[2] = args[2];
		slot.values[3] = args[3];
		return slot;
	}

	public static Slot makeCameraCommand(int[] args) {
		Slot slot = new Slot(21);
		slot.values = new int[6];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		slot.values[2] = args[2];
		slot.values[3] = args[3];
		slot.values[4] = args[4];
		slot.values[5] = args[5];
		return slot;
	}

	public static Slot makeLightCommand(int[] args) {
		Slot slot = new Slot(22);
		slot.values = new int[2];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		return slot;
	}

	public static Slot makeParticleCommand(int[] args) {
		Slot slot = new Slot(23);
		slot.values = new int[4];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		slot.values[2] = args[2];
		slot.values[3] = args[3];
		return slot;
	}

	public static Slot makeLabelCommand(int[] args) {
		Slot slot = new Slot(30);
		slot.values = new int[3];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		slot.values[2] = args[2];
		return slot;
	}

	public static Slot makeCallCommand(int[] args) {
		Slot slot = new Slot(31);
		slot.values = new int[5];
		slot.values[0] = args[0];
		slot.values[1] = args[1];
		slot.values[2] = args[2];
		slot.values[3] = args[3];
		slot.values[4] = args[4];
		return slot;
	}

	public static Slot makeTimerCommand(int[] args) {
		Slot slot = new Slot(116);
		slot.values = new int[1];
		slot.values[0] = args[0];
		return slot;
	}

	/**
	 * values is the args array itself, not a copy, so the kind-201 conversion below writes into
	 * args and stays in place for any later getCommand call.
	 */
	private Slot makeDefaultCommand() {
		Slot command = new Slot();
		command.id = this.kind;
		command.values = this.args;

		switch (this.kind) {
		case 201:
			// the second value arrives in tile units
			command.values[1] = (short) Entity.tileToPixelX(command.values[1]);
			break;
		default:
			break;
		}

		return command;
	}
}
