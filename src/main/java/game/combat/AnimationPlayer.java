package game.combat;

import game.GameData;
import game.data.Frame;
import game.data.ModelData;

public class AnimationPlayer {
    // 0 = finished, 1 = waiting before playback, 2 = playing
    private byte phase;
    private short holdCount;  // ticks spent in phase 1, compared to sequence.groupDelay
    public ModelData sequence;
    private Callback listener;
    // while true, the next start() picks a fresh frame from the sequence
    public boolean enabled = true;
    private boolean playing;
    private short index;
    public Frame frame;
    public short loopCount;
    private short elapsed;
    private short tickCount;    // compared to frame.count to detect the end of a frame
    private boolean holding;
    private short frameIndex;
    private short cycleIndex;
    private short frameCursor;

    public void setListener(Callback cb) {
        this.listener = cb;
    }

    public void setSequence(ModelData s) {
        this.sequence = s;
        this.index = -1;
        this.reset();
    }

    public void start() {
        if (this.playing) {
            return;
        }
        this.playing = true;
        if (this.enabled) {
            this.index = -1;
            this.enabled = false;
            this.advanceIndex();
            this.changePhase((byte) 2);
        } else if (this.frame != null) {
            this.playNext();
        }
    }

    public void stop() {
        if (!this.playing) {
            return;
        }
        this.playing = false;
    }

    public void update() {
        if (!this.playing) {
            return;
        }
        switch (this.phase) {
            case 1: {
                this.holdCount++;
                if (this.holdCount >= this.sequence.groupDelay) {
                    this.holdCount = 0;
                    this.changePhase((byte) 2);
                }
                break;
            }
            case 2: {
                if (this.holding) {
                    this.tickHold();
                }
                break;
            }
        }
    }

    public boolean isPlaying() {
        return this.playing;
    }

    private void changePhase(byte p) {
        switch (p) {
            case 0: {
                this.stop();
                this.listener.onBegin();
                break;
            }
            case 1: {
                this.holdCount = 0;
                if (this.sequence.groupDelay > 0) {
                    this.listener.onStart();
                }
                break;
            }
            case 2: {
                this.beginPlay();
                this.listener.onStop();
                break;
            }
        }
        this.phase = p;
    }

    private Frame frameAt(int idx) {
        if (idx < 0 || idx >= this.sequence.groupIdCount) {
            return null;
        }
        short stageId = this.sequence.groupIds[idx];
        return GameData.getInstance().findEnemyGroup(stageId);
    }

    private boolean advanceIndex() {
        if (this.sequence.groupOrder == 1) {
            // always the last group
            this.index = (short) (this.sequence.groupCount - 1);
        } else if (this.sequence.groupOrder == 2) {
            // cycle through the indices
            this.index = (short) (this.index + 1);
            this.index = (short) (this.index % this.sequence.groupIdCount);
        } else if (this.sequence.groupOrder == 3) {
            // run through the indices once, then stop
            this.index = (short) (this.index + 1);
            if (this.index >= this.sequence.groupIdCount) {
                this.index = -1;
            }
        }
        this.frame = this.frameAt(this.index);
        return this.frame != null;
    }

    private void resetLoop() {
        if (this.sequence.spawnMode == 1) {
            this.loopCount = 1;
        } else if (this.sequence.spawnMode == 2) {
            this.loopCount = this.frame.count;
        }
        this.elapsed = 0;
    }

    private void beginPlay() {
        this.reset();
        this.resetLoop();
        this.advanceFrame(true);
    }

    private void reset() {
        this.loopCount = 0;
        this.elapsed = 0;
        this.tickCount = 0;
        this.holding = false;
        this.frameIndex = 0;
        this.cycleIndex = -1;
        this.frameCursor = -1;
    }

    public void tick() {
        ++this.tickCount;
        this.listener.onTick();
        if (!this.isDone()) {
            if (this.sequence.spawnMode == 1) {
                ++this.loopCount;
                if (this.loopCount > this.frame.count) {
                    this.loopCount = this.frame.count;
                }
            }
        }
        if (!this.playing) {
            return;
        }
        this.playNext();
    }

    private void playNext() {
        if (this.isDone()) {
            this.listener.onCheck();
            if (this.advanceIndex()) {
                this.changePhase((byte) 1);
            } else {
                this.changePhase((byte) 0);
            }
        } else {
            this.advanceFrame(false);
        }
    }

    private void advanceFrame(boolean isStart) {
        if (this.loopCount <= 0) {
            return;
        }
        if (this.frame.interval > 0) {
            this.holdFrame(isStart);
        } else {
            this.finishFrames();
        }
    }

    // Without a duration all pending units are played at once.
    private void finishFrames() {
        while (this.loopCount > 0) {
            this.playCurrentFrame();
            --this.loopCount;
            ++this.elapsed;
        }
        this.holding = false;
    }

    private void holdFrame(boolean isStart) {
        if (!this.holding) {
            this.frameIndex = 0;
            this.holding = true;
            if (!isStart) {
                this.listener.onPause();
            }
        }
        if (isStart) {
            this.frameIndex = this.frame.interval;
        }
    }

    private void tickHold() {
        if (this.loopCount > 0) {
            ++this.frameIndex;
            if (this.frameIndex >= this.frame.interval) {
                this.frameIndex = 0;
                this.playCurrentFrame();
                --this.loopCount;
                ++this.elapsed;
                if (this.loopCount > 0) {
                    this.listener.onPause();
                }
            }
        }
        if (this.loopCount <= 0) {
            this.holding = false;
        }
    }

    private void playCurrentFrame() {
        int x = 0;
        int y = 0;
        byte dir = 3;
        if (this.sequence.spawnPointCount <= 0) {
            x = this.listener.getOffsetX();
            y = this.listener.getOffsetY();
            dir = this.sequence.facing;
        } else {
            ++this.cycleIndex;
            this.cycleIndex %= this.sequence.spawnPointCount;
            x = this.sequence.spawnX[this.cycleIndex];
            y = this.sequence.spawnY[this.cycleIndex];
            dir = this.sequence.spawnFacing[this.cycleIndex];
        }
        ++this.frameCursor;
        this.frameCursor %= this.frame.count;
        int poolIdx = this.frame.getEnemyId(this.frameCursor);
        GameData.getInstance().spawnUnit(poolIdx, x, y, dir).setListener(this);
        this.listener.onAdvance();
    }

    private boolean isDone() {
        if (this.tickCount >= this.frame.count) {
            return true;
        }
        return false;
    }

    public short getFrameIndex() {
        return this.frameIndex;
    }
}
