/*
 * Drives waves of enemy spawns from a sequence: it picks groups in the sequence's order and spawns
 * each group's units either all at once or one per interval. It waits until every unit of the
 * group has finished before moving on. Phase 2 spawns, phase 1 waits groupDelay ticks between
 * groups, and phase 0 stops the player once no group remains. update() runs the timers per tick,
 * while onUnitFinished() counts finished units; each spawned unit is handed this player through
 * setSpawner. The listener hears each phase change, pause and spawn, and it supplies the default
 * spawn position.
 */
package game.combat;

import game.GameData;
import game.data.Frame;
import game.data.ModelData;

public class AnimationPlayer {
    // 0 = finished, 1 = waiting before a group, 2 = spawning
    private byte phase;
    private short holdCount;  // ticks spent in phase 1, compared to sequence.groupDelay
    public ModelData sequence;
    private Callback listener;
    // while true, the next start() picks a fresh group from the sequence
    public boolean enabled = true;
    private boolean playing;
    private short groupIndex;
    public Frame group;
    public short toSpawn;
    private short spawned;
    private short finishedUnits;    // compared to group.count to tell when the group is cleared
    private boolean delaying;
    private short delayTicks;
    private short spawnPointIndex;
    private short entryIndex;

    public void setListener(Callback cb) {
        this.listener = cb;
    }

    /**
     * groupIndex is set to -1 so that the first nextGroup() lands on index 0 in the stepping
     * orders.
     */
    public void setSequence(ModelData s) {
        this.sequence = s;
        this.groupIndex = -1;
        this.reset();
    }

    /**
     * When enabled, this begins from the first group and clears enabled, so a start() after stop()
     * resumes the current group instead of restarting it. A call while already playing does
     * nothing.
     */
    public void start() {
        if (this.playing) {
            return;
        }
        this.playing = true;
        if (this.enabled) {
            this.groupIndex = -1;
            this.enabled = false;
            this.nextGroup();
            this.changePhase((byte) 2);
        } else if (this.group != null) {
            this.continueGroup();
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
                if (this.delaying) {
                    this.tickDelay();
                }
                break;
            }
        }
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Phase 0 calls stop() before onBegin, so the listener sees the player already stopped. Phase
     * 2 spawns the group's first units before onStop fires.
     */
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
                this.beginGroup();
                this.listener.onStop();
                break;
            }
        }
        this.phase = p;
    }

    /**
     * Out-of-range indices, -1 included, give null, which callers treat as no group left.
     */
    private Frame groupAt(int idx) {
        if (idx < 0 || idx >= this.sequence.groupIdCount) {
            return null;
        }
        short groupId = this.sequence.groupIds[idx];
        return GameData.getInstance().findEnemyGroup(groupId);
    }

    /**
     * Orders other than 1, 2 and 3 leave groupIndex unchanged, so from -1 they find no group.
     * Example with three ids: order 2 steps -1, 0, 1, 2, 0, while order 3 steps 0, 1, 2, then -1
     * and null.
     */
    private boolean nextGroup() {
        if (this.sequence.groupOrder == 1) {
            // always the last group
            this.groupIndex = (short) (this.sequence.groupCount - 1);
        } else if (this.sequence.groupOrder == 2) {
            // cycle through the indices
            this.groupIndex = (short) (this.groupIndex + 1);
            this.groupIndex = (short) (this.groupIndex % this.sequence.groupIdCount);
        } else if (this.sequence.groupOrder == 3) {
            // run through the indices once, then stop
            this.groupIndex = (short) (this.groupIndex + 1);
            if (this.groupIndex >= this.sequence.groupIdCount) {
                this.groupIndex = -1;
            }
        }
        this.group = this.groupAt(this.groupIndex);
        return this.group != null;
    }

    /**
     * Mode 1 releases one unit at first and one more per finished unit, while mode 2 releases the
     * whole group. Any other mode leaves toSpawn at 0 and spawns nothing.
     */
    private void resetToSpawn() {
        if (this.sequence.spawnMode == 1) {
            this.toSpawn = 1;
        } else if (this.sequence.spawnMode == 2) {
            this.toSpawn = this.group.count;
        }
        this.spawned = 0;
    }

    private void beginGroup() {
        this.reset();
        this.resetToSpawn();
        this.spawnPending(true);
    }

    private void reset() {
        this.toSpawn = 0;
        this.spawned = 0;
        this.finishedUnits = 0;
        this.delaying = false;
        this.delayTicks = 0;
        this.spawnPointIndex = -1;
        this.entryIndex = -1;
    }

    /**
     * The count and the mode-1 top-up, capped at group.count, happen even while stopped. The group
     * only moves on while playing, through continueGroup() here or later from start().
     */
    public void onUnitFinished() {
        ++this.finishedUnits;
        this.listener.onTick();
        if (!this.isGroupCleared()) {
            if (this.sequence.spawnMode == 1) {
                ++this.toSpawn;
                if (this.toSpawn > this.group.count) {
                    this.toSpawn = this.group.count;
                }
            }
        }
        if (!this.playing) {
            return;
        }
        this.continueGroup();
    }

    /**
     * Once all units have finished, onCheck fires, and the next group then waits in phase 1 or the
     * sequence ends in phase 0.
     */
    private void continueGroup() {
        if (this.isGroupCleared()) {
            this.listener.onCheck();
            if (this.nextGroup()) {
                this.changePhase((byte) 1);
            } else {
                this.changePhase((byte) 0);
            }
        } else {
            this.spawnPending(false);
        }
    }

    private void spawnPending(boolean isStart) {
        if (this.toSpawn <= 0) {
            return;
        }
        if (this.group.interval > 0) {
            this.startDelay(isStart);
        } else {
            this.spawnAllPending();
        }
    }

    // Without a duration all pending units are spawned at once.
    private void spawnAllPending() {
        while (this.toSpawn > 0) {
            this.spawnNextUnit();
            --this.toSpawn;
            ++this.spawned;
        }
        this.delaying = false;
    }

    /**
     * At a group's start, delayTicks is preset to the full interval, so the first unit spawns on
     * the very next update and later units wait a full interval. Example: with interval 5, a unit
     * spawns on the next tick and then every 5 ticks. A delay already running is not restarted.
     */
    private void startDelay(boolean isStart) {
        if (!this.delaying) {
            this.delayTicks = 0;
            this.delaying = true;
            if (!isStart) {
                this.listener.onPause();
            }
        }
        if (isStart) {
            this.delayTicks = this.group.interval;
        }
    }

    /**
     * Spawns one unit each time the counter reaches the interval and fires onPause while more
     * remain. The delay ends when none remain.
     */
    private void tickDelay() {
        if (this.toSpawn > 0) {
            ++this.delayTicks;
            if (this.delayTicks >= this.group.interval) {
                this.delayTicks = 0;
                this.spawnNextUnit();
                --this.toSpawn;
                ++this.spawned;
                if (this.toSpawn > 0) {
                    this.listener.onPause();
                }
            }
        }
        if (this.toSpawn <= 0) {
            this.delaying = false;
        }
    }

    /**
     * Spawn points and group entries are used round-robin. Both indices are -1 after reset, so the
     * first unit takes point 0 and entry 0. Without spawn points, the listener's offset and the
     * sequence's facing are used.
     */
    private void spawnNextUnit() {
        int x = 0;
        int y = 0;
        byte dir = 3;
        if (this.sequence.spawnPointCount <= 0) {
            x = this.listener.getOffsetX();
            y = this.listener.getOffsetY();
            dir = this.sequence.facing;
        } else {
            ++this.spawnPointIndex;
            this.spawnPointIndex %= this.sequence.spawnPointCount;
            x = this.sequence.spawnX[this.spawnPointIndex];
            y = this.sequence.spawnY[this.spawnPointIndex];
            dir = this.sequence.spawnFacing[this.spawnPointIndex];
        }
        ++this.entryIndex;
        this.entryIndex %= this.group.count;
        int enemyId = this.group.getEnemyId(this.entryIndex);
        GameData.getInstance().spawnUnit(enemyId, x, y, dir).setSpawner(this);
        this.listener.onAdvance();
    }

    private boolean isGroupCleared() {
        if (this.finishedUnits >= this.group.count) {
            return true;
        }
        return false;
    }

    public short getDelayTicks() {
        return this.delayTicks;
    }
}
