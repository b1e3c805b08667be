package game.event;

import game.ActionQueue;
import game.GameData;
import game.GameplayController;
import game.carousel.Slot;
import game.combat.Actor2;

import java.io.DataInputStream;
import java.io.IOException;

public class CommandDecoder {
	public int seqId;
	public int[] args;
	private short kind;
	boolean waiting;
	boolean interruptible;

	public void read(DataInputStream stream) throws IOException {
		this.seqId = stream.readInt();
		this.kind = stream.readShort();
		short count = stream.readShort();
		this.args = new int[count];

		for (int i = 0; i < count; ++i)
			this.args[i] = stream.readInt();
	}

	private Slot buildCommand() {
		this.waiting = true;
		this.interruptible = true;
		Slot command = null;

		switch (this.kind) {
		case 1:
			command = this.makeSceneCommand();
			break;
		case 3:
			command = makeTripleValueCommand(this.args);
			break;
		case 4:
			command = this.makeFlagsCommand();
			this.waiting = false;
			break;
		case 5:
			command = this.makeIdCommand();
			this.interruptible = false;
			break;
		case 9:
			command = this.makeWaitCommand();
			break;
		case 20:
			command = this.makeByteCommand();
			break;
		case 23:
			command = this.makeAnimCommand();
			break;
		case 24:
			command = this.makeFadeInCommand();
			break;
		case 25:
			command = this.emptyCommand();
			break;
		case 26:
			command = makeMoveCommand(this.args);
			break;
		case 27:
			command = makeAttackCommand(this.args);
			break;
		case 28:
			command = makeHitCommand(this.args);
			break;
		case 29:
			command = this.makeEffectCommand(this.args);
			break;
		case 30:
			command = this.makeLinkCommand();
			break;
		case 31:
			command = this.makeSpecialCommand();
			break;
		case 32:
			command = this.makeTripleCommand();
			break;
		case 33:
			command = this.makeQuadCommand();
			break;
		case 34:
			command = this.makeFiveCommand();
			break;
		case 35:
			command = this.makePairCommand();
			break;
		case 36:
			command = this.makeShortCommand();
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
			command = this.makeSpawnCommand(this.args);
			break;
		case 50:
			command = makeLabelCommand(this.args);
			break;
		case 51:
			command = makeCallCommand(this.args);
			break;
		default:
			this.waiting = false;
			command = this.makeDefaultCommand();
		}

		return command;
	}

	public boolean isInterruptible() {
		return this.interruptible;
	}

	public Slot getCommand() {
		return this.buildCommand();
	}

	private Slot emptyCommand() {
		return new Slot();
	}

	private Slot makeFadeInCommand() {
		return GameplayController.getInstance().makeFadeCommand(16, 4);
	}

	private Slot makeAnimCommand() {
		return GameplayController.getInstance().makeFadeOutCommand(0, 4);
	}

	private Slot makeWaitCommand() {
		int ticks = this.args[0];
		return GameplayController.getInstance().makeWaitTicksCommand(ticks);
	}

	private Slot makeSpawnCommand(int[] args) {
		int a = args[0];
		return GameplayController.getInstance().makeShowScreenCommand(a);
	}

	private Slot makeSceneCommand() {
		return GameData.getInstance().player.makeScriptStep(this.args);
	}

	private Slot makeFlagsCommand() {
		boolean b0 = this.args[0] == 1;
		boolean b1 = this.args[1] == 1;
		boolean b2 = this.args[2] == 1;
		boolean b3 = this.args[3] == 1;
		ActionQueue.getInstance().setFlags(b0, b1, b2, b3);
		return new Slot(108);
	}

	private Slot makeIdCommand() {
		int a = this.args[0];
		return GameplayController.getInstance().makeSpeakCommand(a);
	}

	private Slot makeByteCommand() {
		byte b = (byte) this.args[0];
		return ActionQueue.getInstance().peekAction(b);
	}

	public static Slot makeMoveCommand(int[] p) {
		Slot slot = new Slot();
		slot.count = p[0];
		slot.limit = p[1];
		slot.offset = p[2];
		slot.values = new int[3];
		slot.values[0] = p[3];
		slot.values[1] = p[4];
		slot.values[2] = p[5];

		int i = 0;
		switch (slot.count) {
		case 1:
			i = 106;
			break;
		case 2:
			i = 410;
			break;
		case 3:
			i = 514;
			break;
		case 6:
			i = 310;
			break;
		}
		slot.id = (short) i;
		return slot;
	}

	public static Slot makeAttackCommand(int[] p) {
		Slot slot = new Slot();
		slot.count = p[0];
		slot.limit = p[1];
		slot.offset = p[2];
		slot.values = new int[6];
		slot.values[0] = p[3];
		slot.values[1] = p[4];
		slot.values[2] = p[5];
		slot.values[3] = p[6];
		slot.values[4] = p[7];
		slot.values[5] = 0;

		int i = 0;
		switch (slot.count) {
		case 1:
			i = 118;
			break;
		case 2:
			i = 411;
			break;
		case 3:
			i = 513;
			break;
		case 6:
			i = 311;
			break;
		case 7:
			i = 200;
			break;
		}
		slot.id = (short) i;
		return slot;
	}

	private static Slot makeHitCommand(int[] p) {
		Slot slot = new Slot();
		slot.count = p[0];
		slot.limit = p[1];
		slot.offset = p[2];
		slot.values = new int[6];
		slot.values[0] = Actor2.tileToPixelY(p[3]);
		slot.values[1] = p[4];
		slot.values[2] = p[5];
		slot.values[3] = p[6];
		slot.values[4] = p[7];
		slot.values[5] = 0;

		int i = 0;
		switch (slot.count) {
		case 1:
			i = 119;
			break;
		case 2:
			i = 412;
			break;
		case 3:
			i = 512;
			break;
		case 6:
			i = 312;
			break;
		case 7:
			i = 201;
			break;
		}
		slot.id = (short) i;
		return slot;
	}

	private Slot makeEffectCommand(int[] args) {
		Slot command = new Slot(10);
		command.values = new int[1];
		command.values[0] = args[0];
		return command;
	}

	private Slot makeLinkCommand() {
		int type = this.args[0];
		int dir = this.args[1];
		int x = this.args[2];
		int y = this.args[3];
		int anim = this.args[4];
		boolean isTile = Slot.toBool(this.args[5]);
		int delay = this.args[6];
		if (!isTile) {
			x = Actor2.tileToPixelX(x);
			y = Actor2.tileToPixelY(y);
		}

		return GameplayController.getInstance().makeSpawnSpriteCommand(type, dir, x, y, anim, delay);
	}

	private Slot makeSpecialCommand() {
		int type = this.args[0];
		int subType = this.args[1];
		int x = this.args[2];
		int y = this.args[3];
		int dir = this.args[4];
		int effect = this.args[5];
		int delay = this.args[6];
		return GameplayController.getInstance().makeSpawnCommand(type, subType, x, y, dir, effect, delay);
	}

	private Slot makeTripleCommand() {
		int a = this.args[0];
		int b = this.args[1];
		int c = this.args[2];
		return GameplayController.getInstance().makeFollowCommand(a, b, c);
	}

	private Slot makeQuadCommand() {
		int a = this.args[0];
		int b = this.args[1];
		int c = this.args[2];
		int d = this.args[3];
		boolean isPixel = Slot.toBool(this.args[4]);
		if (!isPixel) {
			a = Actor2.tileToPixelX(a);
			b = Actor2.tileToPixelY(b);
		}
		return GameplayController.getInstance().makeMoveViewCommand(a, b, c, d);
	}

	private Slot makeFiveCommand() {
		int a = this.args[0];
		int b = this.args[1];
		int c = this.args[2];
		int d = this.args[3];
		int e = this.args[4];
		return GameplayController.getInstance().makeViewActorCommand(a, b, c, d, e);
	}

	private Slot makePairCommand() {
		int w = this.args[0];
		int h = this.args[1];
		boolean isPixel = Slot.toBool(this.args[2]);
		if (!isPixel) {
			w = Actor2.tileToPixelX(w);
			h = Actor2.tileToPixelY(h);
		}
		return GameplayController.getInstance().makeMoveViewCommand(w, h, 3, 3);
	}

	private Slot makeShortCommand() {
		short s = (short) this.args[0];
		return GameplayController.getInstance().makeStopEffectCommand(s);
	}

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

	private Slot makeDefaultCommand() {
		Slot command = new Slot();
		command.id = this.kind;
		command.values = this.args;

		switch (this.kind) {
		case 201:
			// the second value arrives in tile units
			command.values[1] = (short) Actor2.tileToPixelX(command.values[1]);
			break;
		default:
			break;
		}

		return command;
	}
}
