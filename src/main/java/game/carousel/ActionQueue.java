/*
 * Runs a chain of timed actions, advancing one step per update call. Enqueued Slot records (id 1
 * ramps, id 2 waits) are linked through nextIndex in a SlotList. begin sizes the list, run points
 * it at slot 0, and update lets process start or step the current slot, moving on when that slot
 * reports done. Every ramp slot drives the one Ramp returned by getRamp, and every wait slot
 * shares one counter.
 */
package game.carousel;

import app.anim.Ramp;

public class ActionQueue {
	private Ramp ramp = new Ramp();
	private SlotList queue;
	private short count;
	private boolean running;

	/**
	 * Frames left in the active wait; startWait sets it and tickWait counts it down.
	 */
	private int waitCounter;

	/**
	 * Must come before any enqueue; it replaces the list and restarts numbering at index 0, so
	 * slots enqueued before it are dropped.
	 */
	public void begin(int capacity) {
		queue = new SlotList(capacity);
		count = 0;
	}
	
	public void run() {
		queue.setCurrent(0);
		running =  true;
	}

	/**
	 * Links the previous tail to the new index and marks the new slot as the end with -1, so three
	 * enqueues chain 0→1→2→-1.
	 */
	private void enqueue(Slot slot) {
		queue.set(count, slot);
		slot.nextIndex = -1;
		if (count > 0) queue.get(count - 1).nextIndex = count;
		count++;
	}

	public void enqueueRamp(int start, int target, int velocity, int acceleration) {
		enqueue(createRamp(start, target, velocity, acceleration));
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
	
	public Ramp getRamp() {
		return ramp;
	}


	/**
	 * Returns true only once the chain ends or there is no list. The state is read before execute,
	 * so a slot is never evaluated on the same call that starts it.
	 */
	private boolean process(SlotList list) {
		if (list == null) return true;

		byte state = list.getState();
		Slot current = list.getCurrent();

		if (state == 0) {
			execute(current);
			list.markReady();
		}

		boolean advance = false;

		if (state == 1) {
			advance = evaluate(current);
		}

		Slot next = list.getCurrent();
		// A nextIndex of -1 (the last slot) or one past the list size closes the list, and the
		// true result makes update clear running.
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
			startRamp(slot);
			break;
		case 2:
			startWait(slot);
			break;
		}
	}

	private boolean evaluate(Slot slot) {
		boolean done = false;

		switch (slot.id) {
		case 1:
			done = stepRamp(slot);
			break;
		case 2:
			done = tickWait(slot);
			break;
		}

		return done;
	}

	public Slot createRamp(int start, int target, int velocity, int acceleration) {
		Slot slot = new Slot();
		slot.id = 1;
		slot.values = new int[4];
		slot.values[0] = start;
		slot.values[1] = target;
		slot.values[2] = velocity;
		slot.values[3] = acceleration;
		return slot;
	}
	
	private void startRamp(Slot slot) {
		int start = slot.values[0];
		int target = slot.values[1];
		int velocity = slot.values[2];
		int acceleration = slot.values[3];

		ramp.setup(start, target, velocity, acceleration);
		ramp.activate();
	}

	private boolean stepRamp(Slot slot) {
		boolean done = false;

		if (ramp.isActive()) {
			ramp.step();
			if (!ramp.isActive()) done = true;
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

	private void startWait(Slot slot) {
		waitCounter = slot.values[0];
	}

	/**
	 * A wait of 3 reports false, false, then true; a wait of 0 or less finishes on its first
	 * evaluation.
	 */
	private boolean tickWait(Slot slot) {
		boolean done = false;

		waitCounter--;
		if (waitCounter <= 0) done = true;

		return done;
	}
}
