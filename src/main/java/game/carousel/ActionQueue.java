package game.carousel;

import app.anim.Ramp;

public class ActionQueue {
	private Ramp recorder = new Ramp();
	private SlotList queue;
	private short count;
	private boolean running;

	private int waitCounter;

	public void start(int size) {
		queue = new SlotList(size);
		count = 0;
	}
	
	public void stop() {
		queue.setCurrent(0);
		running =  true;
	}

	private void enqueue(Slot slot) {
		queue.set(count, slot);
		slot.nextIndex = -1;
		if (count > 0) queue.get(count - 1).nextIndex = count;
		count++;
	}

	public void enqueueOp4(int a, int b, int c, int d) {
		enqueue(createOp4(a, b, c, d));
	}

	public void enqueueWait(int frames) {
		enqueue(createWait(frames));
	}

	public void update() {
		if (!running)return;
		if (process(queue)) running = false;
	}

	public boolean isRunning() {
		return running;
	}
	
	public Ramp getRecorder() {
		return recorder;
	}


	private boolean process(SlotList list) {
		if (list == null) return true;

		byte type = list.getState();
		Slot current = list.getCurrent();

		if (type == 0) {
			execute(current);
			list.markReady();
		}

		boolean advance = false;

		if (type == 1) {
			advance = evaluate(current);
		}

		Slot next = list.getCurrent();
		if (current.id != next.id || !advance) return false;

		short nextIndex = current.nextIndex;
		if (nextIndex < 0 || nextIndex >= list.getSize()) {
			list.markClosed();
			return true;
		}

		list.setCurrent(nextIndex);

		return false;
	}

	private void execute(Slot slot) {
		switch (slot.id) {
		case 1:
			runOp4(slot);
			break;
		case 2:
			setWaitCounter(slot);
			break;
		}
	}

	private boolean evaluate(Slot slot) {
		boolean done = false;

		switch (slot.id) {
		case 1:
			done = checkRecording(slot);
			break;
		case 2:
			done = tickWait(slot);
			break;
		}

		return done;
	}

	public Slot createOp4(int a, int b, int c, int d) {
		Slot slot = new Slot();
		slot.id = 1;
		slot.values = new int[4];
		slot.values[0] = a;
		slot.values[1] = b;
		slot.values[2] = c;
		slot.values[3] = d;
		return slot;
	}
	
	private void runOp4(Slot slot) {
		int a = slot.values[0];
		int b = slot.values[1];
		int c = slot.values[2];
		int d = slot.values[3];

		recorder.setup(a, b, c, d);
		recorder.activate();
	}

	private boolean checkRecording(Slot slot) {
		boolean done = false;

		if (recorder.isActive()) {
			recorder.step();
			if (!recorder.isActive()) done = true;
		}

		return done;
	}

	public Slot createWait(int frames) {
		Slot slot = new Slot();
		slot.id = 2;
		slot.values = new int[1];
		slot.values[0] = frames;
		return slot;
	}

	private void setWaitCounter(Slot slot) {
		waitCounter = slot.values[0];
	}

	private boolean tickWait(Slot slot) {
		boolean done = false;

		waitCounter--;
		if (waitCounter <= 0) done = true;

		return done;
	}
}
