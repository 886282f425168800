/*
 * Holds the state and per-frame logic of several small timed mini-games, chosen by
 * MiniGames.currentStage (0, 1, 2, 3, 10, 11, 12, 13 and 18), in static fields that each
 * stage reuses for its own meaning. init builds the long-lived tables, loadImages fills the
 * stage's sprite sheets, and resetLevel lays out the stage's starting state. After that, handleKey
 * turns key events into field changes, and render, called once per frame with a state bit mask,
 * both draws the stage and advances its logic. Time runs down through tickSeconds, which lowers
 * secondsLeft every sixteen frames, and drawTimeText ends the round when it reaches zero.
 * getDrawFlags then reports one of four result bit groups built from the stage's counters;
 * unloadImages and releaseArrays drop everything so the next stage can load again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board {
    /**
     * Per-stage one-shot flag. Stage 1 sets it after two fast key circles. Stages 2 and 10 set it
     * while the chosen item travels to the centre. Stage 3 sets it while key bit 2 is held. Stage
     * 13 sets it when the instruction overlay is due. Stage 0 sets it whenever the hand resets.
     */
    static boolean triggered;
    /**
     * Stage 0 uses it as the hand's movement state (2, 4, 8, 16, 32, 64, 128, 256, 512) and stage
     * 1 as the bits of the Up-Right-Down-Left circle. Stages 2 and 10 store the 1-based slot whose
     * number icon is revealed. Stages 3 and 13 store the step interval in milliseconds, and stage
     * 18 a hold latch.
     */
    static int actionState;
    /**
     * Clock reading of the last timeline step in stages 3 and 13. A new step fires once
     * actionState milliseconds have passed since it.
     */
    static long startTime;
    /**
     * Raised when the round has ended by success, failure or time-out. Every update method skips
     * its work while it is set, so the last picture stays on screen.
     */
    static boolean finished;
    /**
     * Multi-use sub-phase. Stage 1: phase bits (1 done, 2 first phase, 4 second phase, 8 fast
     * spin). Stages 2 and 10: selected slot, 1-based. Stages 3 and 13: knob 0..2 or spoon frame.
     * Stage 11: push animation step. Stage 12: roll step 0..7. Stage 18: marker height.
     */
    private static int subState;
    /**
     * Stage 0: hand x. Stage 1: frames spent spinning fast. Stages 2 and 10: number of items
     * placed in the right order. Stage 12: slide offset. Stage 13: current timeline cell. Stage
     * 18: cell being checked in phase 4.
     */
    static int progress;
    /**
     * Stage 0: egg frame 0..7. Stage 1: whisk frame 0..2. Stages 2 and 10: total presses. Stage 3:
     * current timeline cell. Stage 11: stray key events. Stage 12: rolls still to make. Stage 18:
     * cells that failed.
     */
    static int count;
    /**
     * Stage 1: burst x. Stages 2 and 10: each slot's distance from the bowl centre. Stage 11:
     * piece x at even indices. Stage 12: key mask per step. Stage 13: five packed bubbles. Stage
     * 18: per-cell flag words.
     */
    private static int[] xPositions;
    /**
     * Stage 1: burst y. Stages 2 and 10: each slot's hidden number 1..n. Stage 3: 52-cell
     * timeline. Stage 11: piece y at even indices. Stage 13: 40-cell timeline. Stage 18: cell x.
     */
    static int[] pattern;
    /**
     * Frame divider: stage 1 advances its bursts on every fourth frame, and stage 18 uses it both
     * as the wake-up timer and as the closing pause.
     */
    private static int pauseCount;
    /**
     * General frame counter per stage. In stage 12 the value 0 means waiting for a key, a positive
     * value means a step is animating, and -1 is a request to go back to waiting.
     */
    private static int frame;
    /**
     * Stage 0: hand y. Stage 1: whisk period, starting at 11. Stages 2 and 10: phase bits (1
     * shuffle, 2 preview, 4 start, 8 play). Stage 3: presses during a hold run. Stage 12: effect
     * pulse bit. Stage 13: soup row. Stage 18: cursor cell.
     */
    private static int offset;
    /**
     * Frames since secondsLeft last dropped; tickSeconds wraps it at 16.
     */
    private static long ticks;
    /**
     * Sprite sheets shared by all stages. loadImages only fills fields that are null, so the same
     * field holds a different sheet in each stage.
     */
    private static Image mainImage;
    private static Image subImage;
    private static Image handImage;
    private static Image armImage;
    private static Image extraImage;
    private static Image fireImage;
    private static Image flameMidImage;
    private static Image flameLowImage;
    private static Image adjusterImage;
    private static Image iconImage;
    private static Image arrowsImage;
    /**
     * Stage 0: y of the falling sprite. Stage 3: egg frame in the low 4 bits plus column bit 16.
     * Stage 11: pushes done. Stage 13: arrow bits 1, 2, 4, 8. Stage 18: phase 1, 4 or 3.
     */
    private static int stage;
    /**
     * Stage 1: fast circles toward the next speed-up. Stage 3: the pending event code 1..6 for
     * updateEvent. Stage 11: pushes needed. Stage 13: fall distance of the sprite. Stage 18:
     * 50-frame smoke timer.
     */
    private static int counter;
    /**
     * Stage 1: rotation angle of the spinning items. Stage 11: push direction, -1 or +1. Stage 13:
     * knob position 0..2. Stage 18: 73-frame smoke timer.
     */
    private static int selection;
    /**
     * Stage 0: hand frame 0..5. Stage 3: smoke sheet row, and the value 4 halts the timeline.
     * Stage 13: countdown from 12 before effect bits clear. Stage 18: smoke row.
     */
    private static int mode;
    /**
     * Top-left of stage 3's 120x96 scene. In stage 18 offsetX instead counts successful fire hits.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Stages 2 and 10: per-slot bits (1 item shown, 2 returned, 4 at centre, 8 moving in, 16
     * moving out, 32 number shown, 64 resting at home). Stage 1: burst frame. Stage 11:
     * fixed-point cycle. Stage 18: cell y offset.
     */
    private static int[] states;
    /**
     * Stage 18 only: frames since each cell was woken; a cell expires when its timer reaches 40.
     */
    private static int[] timers;
    /**
     * Stage 13's effect mask. updateFlags copies it into MiniGames.effectFlags every frame,
     * so stage 13 code edits this field instead of effectFlags.
     */
    private static long flagBits;
    /**
     * Stage 3: shell overlay shown from cell 2 to 9. Stage 13: falling sprite active until its
     * counter reaches 12.
     */
    private static boolean visible;
    /**
     * Stage 3 warning flag, raised four cells before a kind-2 cell; drawFlameLeft draws an extra
     * piece while it is set.
     */
    private static boolean showExtra;
    /**
     * Short frame counter per stage: frames since Up (1), centre wait (2, 10), key hold length
     * (3), step length (12) and drop divider (0).
     */
    private static int tick;
    /**
     * Frame countdown or count-up per stage: whisk wait (1), event frames (3), pulse length (12),
     * hold repeat (18).
     */
    private static int delay;
    /**
     * Stage 1: frames since both phases ended. Stage 18: divider for the cursor cell's reaction
     * frames.
     */
    private static int idle;
    /**
     * Stage 0 eggs left. loadCounts fills it from counts, and updateMovement lowers it when an egg
     * completes.
     */
    private static int remaining;
    /**
     * Per-stage round counts for the current attempts value; only stages 0, 12, 15, 16 and 17 are
     * non-zero.
     */
    private static int[] counts;
    /**
     * One category code per stage id 0..18, read by the isCategory checks.
     */
    private static int[] categories;
    /**
     * Particle pool: x, y, packed flags and frame start time for up to 16 smoke puffs.
     */
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleFlags;
    private static long[] particleTimes;
    /**
     * Milliseconds each smoke frame lasts before drawParticles steps to the next frame.
     */
    private static long particleLifetime;
    private static int particleCount;
    /**
     * True once initParticles has built the pool for this level; resetLevel clears it.
     */
    private static boolean particlesReady;
    /**
     * Centre that drawParticleRing places its flames around; setOrigin sets it.
     */
    private static int originX;
    private static int originY;
    /**
     * Flame animation clock; every drawParticleRing call advances it.
     */
    private static int particleAge;
    /**
     * Result group for getDrawFlags: one of 512|64|256, 1024|32|128, 2048|16|128 or 4096|8|128, or
     * 0 when not yet set.
     */
    private static int drawFlags;
    /**
     * Seconds left on the round clock, shown by drawTimeText; the round ends when it reaches zero.
     */
    private static int secondsLeft;
    /**
     * Hides stage 0's countdown markers while set; updateMovement and updateState clear it again.
     */
    private static boolean paused;
    /**
     * Built by init and dropped by releaseArrays, so computeOffsetX cannot run between those two
     * calls.
     */
    private static int[] sinTable = null;
    private static int[] cosTable = null;
    private static Image smokeImage;
    /**
     * Round length in seconds, 19 entries per attempts value; built on first use and never
     * released.
     */
    private static int[] timeLimits = null;

    /**
     * Rebuilds the long-lived tables after releaseArrays has dropped every array, so it must run
     * before anything reads categories, counts, sinTable or cosTable. loadCounts(true) and
     * updateTimeLimit index by MiniGames.attempts and currentStage, so both must already hold
     * the stage about to be played.
     */
    static void init() {
        Board.releaseArrays();
        // Indexed by stage id 0..18. isCategoryOne, Two and Three compare the current stage's
        // entry with 1, 2 and 3, so 0 matches none of them.
        Board.categories = new int[]{1, 0, 0, 3, 0, 0, 1, 0, 0, 0, 0, 2, 0, 3, 2, 0, 0, 0, 0};
        // Entries 0..90 by whole degree, scaled so that 32 stands for a full radius.
        // computeOffsetX multiplies an entry by the radius and divides by 32, so sinTable[90] = 32
        // returns the radius unchanged.
        sinTable = new int[]{0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14,
                15, 15, 16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 25, 24, 25, 25, 26, 26,
                27, 27, 28, 27, 28, 28, 29, 28, 29, 29, 30, 29, 30, 30, 31, 30, 31, 30, 31, 30, 31, 31, 32, 31, 32, 31,
                32, 31, 32, 31, 32, 31, 32, 31, 32, 32};
        // Falls from 32 at index 0 to 0 at index 90. computeOffsetY reads it with the same
        // quadrant folding as sinTable.
        cosTable = new int[]{32, 32, 31, 32, 31, 32, 31, 32, 31, 32, 31, 32, 31, 32, 31, 31, 30, 31, 30, 31, 30, 31, 30, 30,
                29, 30, 29, 29, 28, 29, 28, 28, 27, 28, 27, 27, 26, 26, 25, 25, 24, 25, 24, 24, 23, 23, 22, 22, 21, 21,
                20, 20, 19, 19, 18, 18, 17, 17, 16, 16, 15, 15, 14, 14, 13, 13, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8, 7,
                7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0};
        // Cleared here as well as in resetLevel, so the first round never starts with an end flag
        // left over from an earlier run.
        Board.finished = false;
        Board.loadCounts(true);
        Board.updateTimeLimit();
    }

    /**
     * Zeroes every shared field, drops the per-level arrays through clearBuffers, then lays out
     * the starting state of MiniGames.currentStage; stages not listed keep the zeroed state.
     * Stage 0's updateMovement calls this method itself after each egg, so whatever is set here
     * also restarts an egg cycle. Stage 12 reads counts, so loadCounts must have run first.
     */
    static void resetLevel() {
        Board.frame = 0;
        Board.tick = 0;
        Board.delay = 0;
        Board.idle = 0;
        Board.pauseCount = 0;
        Board.subState = 0;
        Board.progress = 0;
        Board.offset = 0;
        Board.count = 0;
        Board.actionState = 0;
        Board.stage = 0;
        Board.counter = 0;
        Board.selection = 0;
        Board.mode = 0;
        Board.offsetX = 0;
        Board.offsetY = 0;
        Board.triggered = false;
        Board.visible = false;
        Board.showExtra = false;
        Board.drawFlags = 0;
        Board.startTime = 0L;
        Board.flagBits = 0L;
        Board.finished = false;
        // Clearing this makes the next initParticles build fresh slots with this stage's count and
        // lifetime. Stages that never call initParticles leave spawnParticle and drawParticles
        // doing nothing.
        Board.particlesReady = false;
        Board.clearBuffers();
        // Dropping the held-key bits keeps a key still held from the last round from counting as a
        // press in the new one.
        KeyState.keyState = 0;

        switch (MiniGames.currentStage) {
            // Stage 0 puts the hand at x 78 and y viewHeight - 102, the top of its travel, and the
            // falling sprite 23 pixels lower. Example: viewHeight 208 gives offset 106 and stage
            // 129. actionState 2 is the ready state that updateMovement returns to after each
            // rise.
            case 0:
                Board.progress = 78;
                Board.offset = 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25 - 6 - 3 - 42;
                Board.triggered = true;
                Board.actionState = 2;
                Board.stage = Board.offset + 11 + 12;
                Board.count = 0;
                Board.mode = 0;
                // Assigning instead of OR-ing wipes every effect bit left by the previous round
                // before this stage's bit is set.
                MiniGames.effectFlags = 4194304L;
                MiniGames.setState(1);
                break;
            // Stage 1 starts in its first phase (subState bit 2) with the whisk period offset at
            // 11. At 11 the whisk does not step at all, and every two fast circles then lower the
            // period by 2.
            case 1:
                Board.count = 0;
                Board.subState = 2;
                Board.actionState = 0;
                Board.triggered = false;
                Board.offset = 11;
                Board.counter = 0;
                Board.selection = 0;
                MiniGames.effectFlags = 2097152L;
                // Three burst slots for drawBurst. Each states entry starts at frame 0, which
                // gives the slot a random position on its first draw.
                Board.xPositions = new int[]{0, 0, 0};
                Board.pattern = new int[]{0, 0, 0};
                Board.states = new int[]{0, 0, 0};
                break;
            // Stage 2 parks all three slots at the home radius (viewWidth - 62 >> 2) + 31, e.g. 59
            // for a 176-pixel view, and selects slot 1. offset 1 makes the next updateSelection
            // shuffle the numbers and start the preview.
            case 2:
                Board.xPositions = new int[]{(MiniGames.viewWidth - 62 >> 2) + 31, (MiniGames.viewWidth - 62 >> 2) + 31, (MiniGames.viewWidth - 62 >> 2) + 31};
                MiniGames.effectFlags = 2097152L;
                MiniGames.effectFlags |= 4194304L;
                Board.subState = 1;
                Board.triggered = false;
                // Placeholder order; the shuffle in updateSelection replaces it before any input
                // is accepted.
                Board.pattern = new int[]{1, 2, 3};
                // 33 is bits 1 and 32: each slot shows its item and its number icon during the
                // preview.
                Board.states = new int[]{33, 33, 33};
                Board.progress = 0;
                Board.offset = 1;
                Board.count = 0;
                Board.actionState = 0;
                break;
            // Stage 3 centres a 120x96 scene, picks a step interval from attempts and builds a
            // 52-cell timeline. count walks the timeline one cell per interval and stops at 50.
            // The look-ahead reads reach at most index 50, so the tail cells keep them in range.
            case 3:
                Board.subState = 0;
                Board.progress = 0;
                Board.count = 0;
                MiniGames.effectFlags = 16777216L;
                // Higher attempts shorten the step interval. Any other attempts value leaves
                // actionState at 0, and updateTimed then fires a step on every frame.
                switch (MiniGames.attempts) {
                    case 0:
                        Board.actionState = 800;
                        break;
                    case 1:
                        Board.actionState = 700;
                        break;
                    case 2:
                        Board.actionState = 600;
                        break;
                    default:
                        break;
                }

                Board.stage = 0;
                Board.visible = false;
                Board.showExtra = false;
                Board.mode = 3;
                // startTime anchors the first step; updateTimed compares actionState + startTime
                // with the current clock.
                Board.startTime = System.currentTimeMillis();
                Board.offsetX = (MiniGames.viewWidth - 120) / 2;
                Board.offsetY = (MiniGames.viewHeight - 96) / 2;
                // Each non-zero cell carries a kind in bits 2..4 and, later, a mark in bits 5..6
                // written by markPattern.
                Board.pattern = new int[52];

                for (int i = 0; i < Board.pattern.length; ++i) {
                    Board.pattern[i] = 0;
                }

                // The kinds are read by hasShapeBits: 4 is kind 1, 8 is kind 2, 12 is kind 3 and
                // 16 is kind 4. Adjacent kind-2 cells (14-15, 20-21, 32-33, 46-47) form one longer
                // run, whose result updateTimed carries from cell to cell.
                Board.pattern[8] = 4;
                Board.pattern[14] = 8;
                Board.pattern[15] = 8;
                Board.pattern[20] = 8;
                Board.pattern[21] = 8;
                Board.pattern[26] = 16;
                Board.pattern[32] = 8;
                Board.pattern[33] = 8;
                Board.pattern[40] = 12;
                Board.pattern[46] = 8;
                Board.pattern[47] = 8;
                // Anchors the flame rings at point (59, 47) of the scene; drawParticleRing places
                // its four flames relative to this origin.
                Board.setOrigin((MiniGames.viewWidth - 120) / 2 + 59, (MiniGames.viewHeight - 96) / 2 + 47);
                // Five smoke slots with 300 ms frames, so a puff goes through its six frames in
                // about 1.8 seconds.
                Board.initParticles(5, 300L);
                MiniGames.setState(3);
                break;
            // Stage 10 is the six-slot form of stage 2. Slots 5 and 6 start 3 units further out,
            // which is why handleKey accepts both home radii.
            case 10:
                Board.xPositions = new int[]{(MiniGames.viewWidth - 62 >> 2) + 31, (MiniGames.viewWidth - 62 >> 2) + 31, (MiniGames.viewWidth - 62 >> 2) + 31, (MiniGames.viewWidth - 62 >> 2) + 31, (MiniGames.viewWidth - 62 >> 2) + 31 + 3, (MiniGames.viewWidth - 62 >> 2) + 31 + 3};
                Board.subState = 1;
                Board.triggered = false;
                Board.pattern = new int[]{1, 2, 3, 4, 5, 6};
                Board.states = new int[]{33, 33, 33, 33, 33, 33};
                Board.progress = 0;
                Board.offset = 1;
                Board.count = 0;
                Board.actionState = 0;
                break;
            // Stage 11 starts idle with selection -1, so the first push expects the key pair used
            // for a negative selection. counter is the number of pushes that ends the round.
            case 11:
                Board.subState = 0;
                Board.count = 0;
                Board.actionState = 0;
                Board.stage = 0;
                Board.selection = -1;
                Board.frame = 0;

                // Pushes needed: 5, 10 or 20 as attempts grows.
                if (MiniGames.attempts == 0) {
                    Board.counter = 5;
                } else if (MiniGames.attempts == 1) {
                    Board.counter = 10;
                } else {
                    Board.counter = 20;
                }

                MiniGames.effectFlags |= 4096L;
                // Twelve fixed-point values in which 65536 is one unit, rising from 0 to 65536 and
                // falling to -65536. scatterBits reads them at positions three apart to get x and
                // y offsets for the pieces.
                Board.states = new int[]{0, 32768, 56755, 65536, 56755, 32768, 0, -32768, -56755, -65536, -56755, -32768};
                Board.xPositions = new int[12];
                Board.pattern = new int[12];
                // Places the six pieces around the bowl centre (left + 32, top + 32) before the
                // first frame, so they appear before any push.
                Board.scatterBits(0 + (MiniGames.viewWidth - 64) / 2 + 32, 0 + MiniGames.viewHeight - 92 + 32);
                MiniGames.setState(2);
                break;
            // Stage 12 takes its number of rolls from counts[12]: 3, 4 or 5 by attempts.
            // resetCounters leaves frame at -1, which drawRoulade turns into the waiting value 0.
            case 12:
                Board.resetCounters();
                Board.count = Board.counts[12];
                // One key mask per step 0..5. handleKey accepts a step when KeyState.keyState
                // shares any bit with that step's mask.
                Board.xPositions = new int[6];
                Board.xPositions[0] = 516;
                Board.xPositions[1] = 8194;
                Board.xPositions[2] = 129;
                Board.xPositions[3] = 516;
                Board.xPositions[4] = 2056;
                Board.xPositions[5] = 1040;
                break;
            // Stage 13 uses a 40-cell timeline read by updateRound one cell per actionState
            // milliseconds. xPositions holds five packed bubble slots, and flagBits feeds
            // effectFlags through updateFlags.
            case 13:
                Board.subState = 0;
                Board.counter = 0;
                Board.selection = 0;
                Board.flagBits = 16777216L;
                Board.mode = 0;
                Board.triggered = false;
                Board.visible = false;
                Board.xPositions = new int[5];
                switch (MiniGames.attempts) {
                    case 0:
                        Board.actionState = 800;
                        break;
                    case 1:
                        Board.actionState = 700;
                        break;
                    case 2:
                        Board.actionState = 600;
                        break;
                    default:
                        break;
                }

                // Cell kinds, read by hasMarkBits: 24 is kind 6, 28 kind 7, 16 kind 4 and 20 kind
                // 5. The timeline therefore holds a kind 6 at 10, 7 at 16, 4 at 22, 6 at 28 and 5
                // at 34.
                Board.pattern = new int[40];

                for (int i = 0; i < Board.pattern.length; ++i) {
                    Board.pattern[i] = 0;
                }

                Board.pattern[10] = 24;
                Board.pattern[16] = 28;
                Board.pattern[22] = 16;
                Board.pattern[28] = 24;
                Board.pattern[34] = 20;
                // Centres the knob flames for drawIcon; drawParticleRing places them around this
                // origin.
                Board.setOrigin(0 + MiniGames.viewWidth / 2, 0 + (MiniGames.viewHeight - 24) / 2 + 12);
                break;
            // Stage 18 lays out ten cells in rows of three, four and three. pattern holds each
            // cell's x and states its y offset (12, 24, 36). Every cell starts in growth state 1,
            // with the cursor on cell 0 in phase 1.
            case 18:
                MiniGames.effectFlags = 2097152L;
                Board.xPositions = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                Board.pattern = new int[]{46, 62, 78, 38, 54, 70, 86, 46, 62, 78};
                Board.states = new int[]{12, 12, 12, 24, 24, 24, 24, 36, 36, 36};
                // Per-cell timers for phase 3, where a woken cell expires when its timer reaches
                // 40.
                Board.timers = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                Board.stage = 1;
                Board.offset = 0;
                Board.count = 0;
                Board.offsetX = 0;
                Board.progress = 0;
                // Starting height of the dropping marker used in phase 4; updateGrid lowers it by
                // 5 per frame.
                Board.subState = 30;
                Board.counter = 0;
                Board.selection = 0;
                Board.mode = 3;
                Board.initParticles(2, 300L);
                break;
            default:
                break;
        }

        // ticks restarts so the new round gets a full 16 frames before its first second is taken.
        Board.paused = false;
        Board.ticks = 0L;
    }

    /**
     * Sets secondsLeft from a 57-entry table made of three blocks of 19 stage ids, one block per
     * attempts value. Example: attempts 1 and stage 3 read index 19 + 3 = 22, which holds 45.
     * Attempts of 3 or more leave secondsLeft unchanged, which also keeps the index inside the
     * table.
     */
    static void updateTimeLimit() {
        // Built lazily and kept, since neither releaseArrays nor clearBuffers clears it.
        if (Board.timeLimits == null) {
            Board.timeLimits = new int[]{60, 60, 60, 60, 60, 12, 16, 60, 30, 60, 60, 60, 60, 60, 60, 60, 120, 90, 90, 45, 45, 45, 45,
                    45, 10, 14, 45, 20, 45, 45, 60, 45, 45, 45, 45, 110, 90, 75, 30, 30, 30, 30, 30, 7, 12, 30, 10, 30,
                    30, 60, 30, 30, 30, 30, 105, 90, 60};
        }

        if (MiniGames.attempts < 3) {
            Board.secondsLeft = Board.timeLimits[19 * MiniGames.attempts + MiniGames.currentStage];
        }

    }

    /**
     * Picks the count table for the current attempts value and copies this stage's entry into
     * remaining. reload false reuses the table already loaded and only refreshes remaining, so the
     * table must exist by then. Attempts outside 0..2 change nothing. Stages 12 and 17 grow from 3
     * to 5 with attempts.
     */
    static void loadCounts(boolean reload) {
        switch (MiniGames.attempts) {
            case 0:
                if (reload) {
                    Board.counts = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 3, 3, 3, 0};
                }

                remaining = Board.counts[MiniGames.currentStage];
                break;
            case 1:
                if (reload) {
                    Board.counts = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 3, 3, 4, 0};
                }

                remaining = Board.counts[MiniGames.currentStage];
                break;
            case 2:
                if (reload) {
                    Board.counts = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 3, 3, 5, 0};
                }

                remaining = Board.counts[MiniGames.currentStage];
                break;
            default:
                break;
        }

    }

    /**
     * The three category checks read the table that init builds, so they are only meaningful after
     * init and before releaseArrays.
     */
    static boolean isCategoryOne() {
        return Board.categories[MiniGames.currentStage] == 1;
    }

    static boolean isCategoryTwo() {
        return Board.categories[MiniGames.currentStage] == 2;
    }

    static boolean isCategoryThree() {
        return Board.categories[MiniGames.currentStage] == 3;
    }

    /**
     * Raising paused hides stage 0's countdown markers in render until updateMovement or
     * updateState clears it again.
     */
    static void setPaused(boolean value) {
        Board.paused = value;
    }

    static boolean isPaused() {
        return Board.paused;
    }

    /**
     * Routes one key event to the current stage. It only changes fields; movement, timing and
     * drawing happen in render on the next frame. canAcceptKey counts a fire key only while bit 32
     * of KeyState.keyState is clear.
     */
    static void handleKey(int key) {
        switch (MiniGames.currentStage) {
            // Stage 0 takes no key events here; updateMovement reads its actionState.
            case 0:
                return;
            case 1:
                // Up starts a circle only from an empty actionState. Each later direction adds its
                // bit only if the previous one is present, so the keys must come Up, Right, Down,
                // Left in that order; an out-of-order direction leaves the bits as they are.
                if (KeyState.isUp(key)) {
                    if (Board.actionState == 0) {
                        Board.actionState |= 2;
                        Board.tick = 0;
                    }
                } else if (KeyState.isRight(key)) {
                    if ((Board.actionState & 2) != 0) {
                        Board.actionState |= 4;
                    }
                } else if (KeyState.isDown(key)) {
                    if ((Board.actionState & 4) != 0) {
                        Board.actionState |= 8;
                    }
                } else if (KeyState.isLeft(key)) {
                    if ((Board.actionState & 8) != 0) {
                        // A circle counts only if Left arrives within 25 updates of Up; Up clears
                        // tick and updateState raises it. Two counted circles raise triggered,
                        // which updateState turns into a faster whisk. A slow circle clears both
                        // actionState and tick.
                        if (Board.tick < 25) {
                            if (++Board.counter >= 2) {
                                Board.triggered = true;
                                Board.counter = 0;
                            }

                            Board.actionState = 0;
                        } else {
                            Board.actionState = 0;
                            Board.tick = 0;
                        }
                    }
                } else {
                    canAcceptKey(key);
                }
                break;
            case 2:
                // Input is taken only outside the shuffle and preview phases (offset bits 1 and
                // 2), while no item is moving (triggered), and while the selected slot sits at its
                // home radius. A press therefore cannot start a second trip while an animation is
                // still running.
                if ((Board.offset & 1) == 0 && (Board.offset & 2) == 0 && !Board.triggered && (Board.offset & 16) == 0 && Board.xPositions[Board.subState - 1] == (MiniGames.viewWidth - 62 >> 2) + 31) {
                    if (KeyState.isLeft(key)) {
                        // Left and Right cycle the selection 1..3 with wrap-around and clear
                        // actionState, which hides any revealed number icon.
                        if (--Board.subState < 1) {
                            Board.subState = 3;
                        }

                        Board.actionState = 0;
                    } else if (KeyState.isRight(key)) {
                        if (++Board.subState > 3) {
                            Board.subState = 1;
                        }

                        Board.actionState = 0;
                    } else if (canAcceptKey(key)) {
                        // A press is right when the slot still shows its item (states bit 1) and
                        // its hidden number is the next one due, progress + 1. Example: with
                        // pattern {2, 3, 1} and progress 0 only slot 3 is right. Both outcomes
                        // raise count, so getDrawFlags can tell a clean run (count 3) from one
                        // with mistakes.
                        if ((Board.states[Board.subState - 1] & 1) != 0 && Board.pattern[Board.subState - 1] == Board.progress + 1) {
                            Board.triggered = true;
                            ++Board.progress;
                            MiniGames.effectFlags |= 16L;
                            ++Board.count;
                        } else {
                            MiniGames.effectFlags |= 32L;
                            ++Board.count;

                            // On a wrong press the 1-based slot that holds the number due is
                            // stored in actionState. drawLevelBody then draws that slot's number
                            // icon.
                            for (int i = 0; i < 3; ++i) {
                                if (Board.pattern[i] == Board.progress + 1) {
                                    Board.actionState = i + 1;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                // Up and Down are ignored. Left and Right move the knob (subState 0..2) only when
                // the cell about to become current, count + 1, is kind 3, 4 or 5, so the knob
                // cannot be set far ahead of its cell.
                if (!KeyState.isUp(key) && !KeyState.isDown(key)) {
                    if (KeyState.isLeft(key)) {
                        if ((hasShapeBits(Board.pattern[Board.count + 1], 3) || hasShapeBits(Board.pattern[Board.count + 1], 4) || hasShapeBits(Board.pattern[Board.count + 1], 5)) && Board.subState > 0) {
                            --Board.subState;
                        }
                    } else if (KeyState.isRight(key)) {
                        if ((hasShapeBits(Board.pattern[Board.count + 1], 3) || hasShapeBits(Board.pattern[Board.count + 1], 4) || hasShapeBits(Board.pattern[Board.count + 1], 5)) && Board.subState < 2) {
                            ++Board.subState;
                        }
                    } else {
                        canAcceptKey(key);
                    }
                }
                break;
            case 10:
                // Same gate as stage 2. Slots 5 and 6 may rest either at the base radius or 3
                // units further out, because they start there and updateSixStep parks them at the
                // base radius after their first trip.
                if ((Board.offset & 1) == 0 && (Board.offset & 2) == 0 && !Board.triggered && (Board.offset & 16) == 0 && (Board.xPositions[Board.subState - 1] == (MiniGames.viewWidth - 62 >> 2) + 31 || Board.xPositions[Board.subState - 1] == (MiniGames.viewWidth - 62 >> 2) + 31 + 3)) {
                    if (KeyState.isLeft(key)) {
                        if (--Board.subState < 1) {
                            Board.subState = 6;
                        }

                        Board.actionState = 0;
                    } else if (KeyState.isRight(key)) {
                        if (++Board.subState > 6) {
                            Board.subState = 1;
                        }

                        Board.actionState = 0;
                    } else if (canAcceptKey(key)) {
                        // Same rule as stage 2; count is raised once after either outcome.
                        if ((Board.states[Board.subState - 1] & 1) != 0 && Board.pattern[Board.subState - 1] == Board.progress + 1) {
                            Board.triggered = true;
                            ++Board.progress;
                            MiniGames.effectFlags |= 16L;
                        } else {
                            MiniGames.effectFlags |= 32L;

                            for (int i = 0; i < 6; ++i) {
                                if (Board.pattern[i] == Board.progress + 1) {
                                    Board.actionState = i + 1;
                                    break;
                                }
                            }
                        }

                        ++Board.count;
                    }
                }
                break;
            case 11:
                // Stage 11 reads the change bits in KeyState.keyChange rather than the key code.
                // Each push needs two bits in order, chosen by the sign of selection: 256 then
                // 4096 when it is negative, 64 then 16384 otherwise. Input is read only while the
                // hand is idle (subState 0).
                int changed = KeyState.keyChange;
                if (Board.subState == 0) {
                    if (Board.selection < 0) {
                        if (Board.actionState == 0) {
                            // The first bit swaps effect bits (-4097L is the complement of 4096,
                            // so that bit clears and 65536 is set) and moves actionState to 1 to
                            // wait for the second bit.
                            if ((changed & 256) > 0) {
                                MiniGames.effectFlags &= -4097L;
                                MiniGames.effectFlags |= 65536L;
                                ++Board.actionState;
                                return;
                            }

                            // Every event that lacks the expected bit adds one to count, and count
                            // is not reset until the next resetLevel.
                            ++Board.count;
                        } else {
                            // The second bit clears its effect bit and starts the push animation
                            // at subState 1 and frame 0; render drives it from there.
                            if ((changed & 4096) > 0) {
                                MiniGames.effectFlags &= -65537L;
                                Board.actionState = 0;
                                Board.subState = 1;
                                Board.frame = 0;
                                return;
                            }

                            ++Board.count;
                        }
                    } else if (Board.actionState == 0) {
                        if ((changed & 64) > 0) {
                            MiniGames.effectFlags &= -1025L;
                            MiniGames.effectFlags |= 262144L;
                            ++Board.actionState;
                            return;
                        }

                        ++Board.count;
                    } else {
                        if ((changed & 16384) > 0) {
                            MiniGames.effectFlags &= -262145L;
                            Board.actionState = 0;
                            Board.subState = 1;
                            Board.frame = 0;
                            return;
                        }

                        ++Board.count;
                    }
                }
                break;
            case 12:
                // A step is judged only while waiting (frame 0) and before the last step. The
                // right key bits start the four-frame step animation and a 12-frame pulse of
                // effect bit 16.
                if (Board.frame == 0 && Board.subState < 6) {
                    if ((KeyState.keyState & Board.xPositions[Board.subState]) > 0) {
                        Board.frame = 1;
                        Board.offset = 16;
                        Board.delay = 12;
                    } else if (Board.subState < 5 && (KeyState.keyState & 10895) > 0) {
                        Board.offset = 32;
                        Board.delay = 12;
                    }
                }
                break;
            case 13:
                // Stage 13 reads the kind of the cell about to arrive, progress + 1. For kind 6
                // each arrow sets one bit of stage (Up 1, Right 2, Down 4, Left 8), and
                // updateRound needs all four, stage == 15, when the cell arrives.
                if (KeyState.isUp(key)) {
                    if (hasMarkBits(Board.pattern[Board.progress + 1], 6)) {
                        Board.stage |= 1;
                    }
                } else if (KeyState.isDown(key)) {
                    if (hasMarkBits(Board.pattern[Board.progress + 1], 6)) {
                        Board.stage |= 4;
                    }
                } else if (KeyState.isLeft(key)) {
                    // For kinds 3, 4 and 5, Left and Right move the knob selection within 0..2.
                    // For kind 6 these keys count as arrows instead.
                    if (hasMarkBits(Board.pattern[Board.progress + 1], 6)) {
                        Board.stage |= 8;
                    } else if ((hasMarkBits(Board.pattern[Board.progress + 1], 3) || hasMarkBits(Board.pattern[Board.progress + 1], 4) || hasMarkBits(Board.pattern[Board.progress + 1], 5)) && Board.selection > 0) {
                        --Board.selection;
                    }
                } else if (KeyState.isRight(key)) {
                    if (hasMarkBits(Board.pattern[Board.progress + 1], 6)) {
                        Board.stage |= 2;
                    } else if ((hasMarkBits(Board.pattern[Board.progress + 1], 3) || hasMarkBits(Board.pattern[Board.progress + 1], 4) || hasMarkBits(Board.pattern[Board.progress + 1], 5)) && Board.selection < 2) {
                        ++Board.selection;
                    }
                } else {
                    canAcceptKey(key);
                }

                // Before a kind-7 cell, key bit 64 starts the falling sprite once: visible rises,
                // counter restarts its fall and triggered hides the instruction. visible must
                // still be true when the cell arrives.
                if (hasMarkBits(Board.pattern[Board.progress + 1], 7) && !Board.visible && (KeyState.keyState & 64) != 0) {
                    Board.visible = true;
                    Board.counter = 0;
                    Board.triggered = false;
                }
                break;
            case 18:
                // In phase 3, input is ignored while the cursor cell shows one of its first three
                // reaction frames (bits 512, 1024, 2048). In phase 4, held keys are also cleared
                // so that nothing carries into phase 3.
                if (Board.stage == 3 && ((Board.xPositions[Board.offset] & 512) != 0 || (Board.xPositions[Board.offset] & 1024) != 0 || (Board.xPositions[Board.offset] & 2048) != 0)) {
                    return;
                }

                if (Board.stage == 4) {
                    KeyState.keyState = 0;
                    return;
                }

                // The cursor moves over rows 0-2, 3-6 and 7-9. Up from the middle row subtracts 4
                // (5 goes to 1), with 3 sent to 0; from the bottom row it also subtracts 4 (8 goes
                // to 4). Down mirrors this with 6 sent to 9, and Left and Right stop at the row
                // ends.
                if (Board.stage == 3) {
                    if (KeyState.isUp(key)) {
                        if (Board.offset == 3) {
                            Board.offset = 0;
                        } else if (Board.offset > 2 && Board.offset < 7) {
                            Board.offset -= 4;
                        } else if (Board.offset > 6) {
                            Board.offset -= 4;
                        }
                    } else if (KeyState.isDown(key)) {
                        if (Board.offset == 6) {
                            Board.offset = 9;
                        } else if (Board.offset < 3) {
                            Board.offset += 4;
                        } else if (Board.offset < 7) {
                            Board.offset += 4;
                        }
                    } else if (KeyState.isLeft(key)) {
                        if (Board.offset != 0 && Board.offset != 3 && Board.offset != 7) {
                            --Board.offset;
                        }
                    } else if (KeyState.isRight(key)) {
                        if (Board.offset != 2 && Board.offset != 6 && Board.offset != 9) {
                            ++Board.offset;
                        }
                    } else if (canAcceptKey(key) && (Board.xPositions[Board.offset] & 256) != 0) {
                        Board.xPositions[Board.offset] &= -65;
                        Board.xPositions[Board.offset] |= 512;
                        ++Board.offsetX;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws and advances the current stage for one frame. The chain tests state bits in the order
     * 4, 2, 16, 32, 8, 64 and runs only the first one set. Bits 4, 2 and 16 usually draw, count
     * time and update; 32 and 8 draw and update without counting time; 64 only draws.
     */
    static void render(Graphics graphics, int state) {
        switch (MiniGames.currentStage) {
            // Stage 0 draws the same scene in every branch and differs only in whether time counts
            // and whether the hand moves. Under bit 64 the hand stands still.
            case 0:
                if ((state & 4) != 0) {
                    Board.drawLives(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    // The countdown markers show only while the hand is ready or rising, meaning
                    // none of bits 4, 8, 16, 64, 128 and 256 is set, and while paused is clear.
                    if ((Board.actionState & 16) == 0 && (Board.actionState & 8) == 0 && (Board.actionState & 4) == 0 && (Board.actionState & 64) == 0 && (Board.actionState & 128) == 0 && (Board.actionState & 256) == 0 && !paused) {
                        Board.drawCountdown(graphics);
                    }

                    Board.updateMovement(state);
                } else if ((state & 2) != 0) {
                    Board.drawLives(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    if ((Board.actionState & 16) == 0 && (Board.actionState & 8) == 0 && (Board.actionState & 4) == 0 && (Board.actionState & 64) == 0 && (Board.actionState & 128) == 0 && (Board.actionState & 256) == 0 && !paused) {
                        Board.drawCountdown(graphics);
                    }

                    Board.updateMovement(state);
                } else if ((state & 16) != 0) {
                    Board.drawLives(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    if ((Board.actionState & 16) == 0 && (Board.actionState & 8) == 0 && (Board.actionState & 4) == 0 && (Board.actionState & 64) == 0 && (Board.actionState & 128) == 0 && (Board.actionState & 256) == 0 && !paused) {
                        Board.drawCountdown(graphics);
                    }

                    Board.updateMovement(state);
                } else if ((state & 32) != 0) {
                    Board.drawLives(graphics);
                    Board.drawTimeText(graphics);
                    if ((Board.actionState & 16) == 0 && (Board.actionState & 8) == 0 && (Board.actionState & 4) == 0 && (Board.actionState & 64) == 0 && (Board.actionState & 128) == 0 && (Board.actionState & 256) == 0 && !paused) {
                        Board.drawCountdown(graphics);
                    }

                    Board.updateMovement(state);
                } else if ((state & 8) != 0) {
                    Board.drawLives(graphics);
                    Board.drawTimeText(graphics);
                    if ((Board.actionState & 16) == 0 && (Board.actionState & 8) == 0 && (Board.actionState & 4) == 0 && (Board.actionState & 64) == 0 && (Board.actionState & 128) == 0 && (Board.actionState & 256) == 0 && !paused) {
                        Board.drawCountdown(graphics);
                    }

                    Board.updateMovement(state);
                } else if ((state & 64) != 0) {
                    Board.drawLives(graphics);
                    Board.drawTimeText(graphics);
                }
                break;
            case 1:
                if ((state & 4) != 0) {
                    Board.drawHud(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateState();
                } else if ((state & 2) != 0) {
                    Board.drawHud(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateState();
                } else if ((state & 16) != 0) {
                    Board.drawHud(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateState();
                } else if ((state & 32) != 0) {
                    Board.drawHud(graphics);
                    Board.drawTimeText(graphics);
                    Board.updateState();
                } else if ((state & 8) != 0) {
                    Board.drawHud(graphics);
                    Board.drawTimeText(graphics);
                    Board.updateState();
                } else if ((state & 64) != 0) {
                    Board.drawHud(graphics);
                    Board.drawTimeText(graphics);
                }

                // The two prompt symbols are drawn after the chain, so they appear in every render
                // state of stage 1. Anchor 17 centres them on the screen's middle column.
                drawSymbol(graphics, 6, MiniGames.screenWidth >> 1, (MiniGames.screenHeight >> 1) - 19, 17);
                drawSymbol(graphics, 5, MiniGames.screenWidth >> 1, (MiniGames.screenHeight >> 1) + 19 - 5, 17);
                break;
            case 2:
                if ((state & 4) != 0) {
                    drawLevelBody(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateSelection();
                    MiniGames.needsRedraw = true;
                    // The label banner sits 18 pixels below the bowl's centre line viewHeight * 37
                    // / 59; viewHeight 208 gives 130 + 18 = 148.
                    MiniGames.paintBubble(graphics, Localization.getText("ingredient1"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 + 18, 62, 14, false, false);
                } else if ((state & 2) != 0) {
                    drawLevelBody(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateSelection();
                    MiniGames.needsRedraw = true;
                    MiniGames.paintBubble(graphics, Localization.getText("ingredient1"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 + 18, 62, 14, false, false);
                } else if ((state & 16) != 0) {
                    drawLevelBody(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateSelection();
                    MiniGames.needsRedraw = true;
                    MiniGames.paintBubble(graphics, Localization.getText("ingredient1"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 + 18, 62, 14, false, false);
                } else if ((state & 32) != 0) {
                    // -2097153L and -4194305L are the complements of 2097152 and 4194304, so these
                    // lines clear just those two effect bits while the round is shown without
                    // counting.
                    MiniGames.effectFlags &= -2097153L;
                    MiniGames.effectFlags &= -4194305L;
                    drawLevelBody(graphics);
                    Board.drawTimeText(graphics);
                } else if ((state & 8) != 0) {
                    MiniGames.effectFlags &= -2097153L;
                    MiniGames.effectFlags &= -4194305L;
                    drawLevelBody(graphics);
                    Board.drawTimeText(graphics);
                } else if ((state & 64) != 0) {
                    drawLevelBody(graphics);
                }
                break;
            case 3:
                if (!Board.finished) {
                    if (!Board.finished) {
                        // frame counts every render and progress every third one. Once finished is
                        // set, stage 3 neither draws nor updates again.
                        if (++Board.frame % 3 == 0) {
                            ++Board.progress;
                        }

                        if ((state & 4) != 0) {
                            // Input is read before the timed step, so a press in this frame can
                            // mark the next cell before updateTimed judges it. updateEvent runs
                            // only while an event code is pending, and smoke only rises once stage
                            // is non-zero.
                            Board.updateInput();
                            Board.updateTimed();
                            if (Board.counter > 0) {
                                Board.updateEvent();
                            }

                            if (Board.stage > 0) {
                                Board.spawnSparkle();
                            }
                        } else if ((state & 2) != 0) {
                            Board.updateInput();
                            Board.updateTimed();
                            if (Board.counter > 0) {
                                Board.updateEvent();
                            }

                            if (Board.stage > 0) {
                                Board.spawnSparkle();
                            }
                        } else if ((state & 16) != 0) {
                            Board.updateInput();
                            Board.updateTimed();
                            if (Board.counter > 0) {
                                Board.updateEvent();
                            }

                            if (Board.stage > 0) {
                                Board.spawnSparkle();
                            }
                        } else if ((state & 32) != 0 && Board.stage > 0) {
                            Board.spawnSparkle();
                        }
                    }

                    // Order matters: burner and pan first, then the 23x18 shell overlay, the egg
                    // frame, steam while event 1 runs, and smoke last so that it covers the rest.
                    if ((state & 4) != 0) {
                        drawFlameLeft(graphics);
                        if (Board.visible) {
                            // The overlay comes from the pan sheet 91 rows down and is clipped to
                            // a 23x18 box at scene point (91, 4). A status icon is drawn 6 pixels
                            // in and 13 pixels down from it.
                            graphics.setClip(0 + Board.offsetX + 91, 0 + Board.offsetY + 4, 23, 18);
                            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 91, 0 + Board.offsetY + 4 - 91, 0);
                            MiniGames.paintStatusIcon(graphics, 11, true, 0, true, 0 + Board.offsetX + 91 + 6, 0 + Board.offsetY + 4 + 13);
                        }

                        if (Board.stage > 0) {
                            drawFlame(graphics);
                        }

                        if (Board.counter == 1) {
                            drawSteam(graphics);
                        }

                        drawParticles(graphics);
                    } else if ((state & 2) != 0) {
                        drawFlameLeft(graphics);
                        if (Board.visible) {
                            graphics.setClip(0 + Board.offsetX + 91, 0 + Board.offsetY + 4, 23, 18);
                            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 91, 0 + Board.offsetY + 4 - 91, 0);
                            MiniGames.paintStatusIcon(graphics, 11, true, 0, true, 0 + Board.offsetX + 91 + 6, 0 + Board.offsetY + 4 + 13);
                        }

                        if (Board.stage > 0) {
                            drawFlame(graphics);
                        }

                        if (Board.counter == 1) {
                            drawSteam(graphics);
                        }

                        drawParticles(graphics);
                    } else if ((state & 16) != 0) {
                        drawFlameLeft(graphics);
                        if (Board.visible) {
                            graphics.setClip(0 + Board.offsetX + 91, 0 + Board.offsetY + 4, 23, 18);
                            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 91, 0 + Board.offsetY + 4 - 91, 0);
                            MiniGames.paintStatusIcon(graphics, 11, true, 0, true, 0 + Board.offsetX + 91 + 6, 0 + Board.offsetY + 4 + 13);
                        }

                        if (Board.stage > 0) {
                            drawFlame(graphics);
                        }

                        if (Board.counter == 1) {
                            drawSteam(graphics);
                        }

                        drawParticles(graphics);
                    } else if ((state & 32) != 0 || (state & 8) != 0) {
                        MiniGames.effectFlags &= -16777217L;
                        drawFlameLeft(graphics);
                        // roundIndex 1 fixes delay at 8, so drawSteam shows its third picture;
                        // roundIndex 4 adds column bit 16 to stage 5.
                        switch (MiniGames.roundIndex) {
                            case 0:
                                Board.visible = false;
                                Board.stage = 0;
                                Board.counter = 0;
                                break;
                            case 1:
                                Board.visible = true;
                                Board.stage = 0;
                                Board.counter = 1;
                                Board.delay = 8;
                                break;
                            case 2:
                                Board.visible = false;
                                Board.stage = 1;
                                Board.counter = 0;
                                break;
                            case 3:
                                Board.visible = false;
                                Board.stage = 5;
                                Board.counter = 0;
                                break;
                            case 4:
                                Board.visible = false;
                                Board.stage = 5;
                                Board.stage = 5 | 16;
                                Board.counter = 0;
                                break;
                            default:
                                break;
                        }

                        if (Board.visible) {
                            graphics.setClip(0 + Board.offsetX + 91, 0 + Board.offsetY + 4, 23, 18);
                            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 91, 0 + Board.offsetY + 4 - 91, 0);
                            MiniGames.paintStatusIcon(graphics, 11, true, 0, true, 0 + Board.offsetX + 91 + 6, 0 + Board.offsetY + 4 + 13);
                        }

                        if (Board.stage > 0) {
                            drawFlame(graphics);
                        }

                        if (Board.counter == 1) {
                            drawSteam(graphics);
                        }

                        drawParticles(graphics);
                    } else if ((state & 64) != 0) {
                        drawFlameLeft(graphics);
                        if (Board.visible) {
                            graphics.setClip(0 + Board.offsetX + 91, 0 + Board.offsetY + 4, 23, 18);
                            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 91, 0 + Board.offsetY + 4 - 91, 0);
                            MiniGames.paintStatusIcon(graphics, 11, true, 0, true, 0 + Board.offsetX + 91 + 6, 0 + Board.offsetY + 4 + 13);
                        }

                        if (Board.stage > 0) {
                            drawFlame(graphics);
                        }

                        if (Board.counter == 1) {
                            drawSteam(graphics);
                        }

                        drawParticles(graphics);
                    }
                }
                break;
            case 10:
                if ((state & 4) != 0) {
                    drawPanelTop(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateSixStep();
                    MiniGames.needsRedraw = true;
                    MiniGames.paintBubble(graphics, Localization.getText("ingredient8"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 + 18, 62, 14, false, false);
                } else if ((state & 2) != 0) {
                    drawPanelTop(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateSixStep();
                    MiniGames.needsRedraw = true;
                    MiniGames.paintBubble(graphics, Localization.getText("ingredient8"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 + 18, 62, 14, false, false);
                } else if ((state & 16) != 0) {
                    drawPanelTop(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateSixStep();
                    MiniGames.needsRedraw = true;
                    MiniGames.paintBubble(graphics, Localization.getText("ingredient8"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 + 18, 62, 14, false, false);
                } else if ((state & 32) != 0) {
                    drawPanelTop(graphics);
                    Board.drawTimeText(graphics);
                } else if ((state & 8) != 0) {
                    drawPanelTop(graphics);
                    Board.drawTimeText(graphics);
                } else if ((state & 64) != 0) {
                    drawPanelTop(graphics);
                }

                // Mask 22 covers bits 2, 4 and 16. These keep effect bits 2097152 and 4194304 (sum
                // 6291456) on; any other state clears both, -6291457L being the complement of that
                // sum.
                if ((state & 22) > 0) {
                    MiniGames.effectFlags |= 6291456L;
                } else {
                    MiniGames.effectFlags &= -6291457L;
                }
                break;
            case 11: {
                // Mask 108 is bits 4, 8, 32 and 64. Under any of them the last push does not
                // finish the round, and the hand goes back to waiting.
                boolean fastForward = (state & 108) > 0;
                // The bowl is a 64x64 box centred horizontally with its top 92 pixels above the
                // bottom of the view; the pieces ring its centre at (left + 32, top + 32).
                int left = 0 + (MiniGames.viewWidth - 64) / 2;
                int top = 0 + MiniGames.viewHeight - 92;
                graphics.setClip(left, top, 64, 64);
                GraphicsUtil.drawImage(graphics, Board.mainImage, left, top, 0);
                int meatWidth = Board.subImage.getWidth() / 2;
                int meatHeight = Board.subImage.getHeight();
                int centerX = left + 32;
                int centerY = top + 32;
                // While the hand pushes (subState 1) the pieces are re-scattered every frame, so
                // they jiggle around their places.
                if (Board.subState == 1) {
                    Board.scatterBits(centerX, centerY);
                }

                // The piece sheet holds two frames side by side. The first pass shows the
                // right-hand frame in each piece's box, and the second paints the left-hand frame
                // over it in the same box.
                for (int i = 0; i < 12; i += 2) {
                    graphics.setClip(Board.xPositions[i] - meatWidth / 2, Board.pattern[i] - meatHeight / 2, meatWidth, meatHeight);
                    GraphicsUtil.drawImage(graphics, Board.subImage, Board.xPositions[i] - meatWidth / 2 - meatWidth, Board.pattern[i] - meatHeight / 2, 0);
                }

                for (int i = 0; i < 12; i += 2) {
                    graphics.setClip(Board.xPositions[i] - meatWidth / 2, Board.pattern[i] - meatHeight / 2, meatWidth, meatHeight);
                    GraphicsUtil.drawImage(graphics, Board.subImage, Board.xPositions[i] - meatWidth / 2, Board.pattern[i] - meatHeight / 2, 0);
                }

                Board.armImage.getWidth();
                int armHeight = Board.armImage.getHeight();
                // This clip leaves out the bottom 12-pixel bar, so the arm and the extra piece
                // below the hand never cover it.
                graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight - 12);
                GraphicsUtil.drawImage(graphics, Board.armImage, left - 24, 0 + MiniGames.viewHeight - armHeight, 0);
                Board.extraImage.getHeight();
                Board.extraImage.getHeight();
                int handWidth = Board.handImage.getWidth() / 3;
                int handHeight = Board.handImage.getHeight();
                int handX;
                int handY;
                // The hand moves 9 pixels sideways, in the direction set by the sign of selection,
                // and 18 pixels down over 8 frames, holds there, then returns over 4 frames.
                // Example: frame 8, selection -1 gives x left + 17 - (-1) * (-72 / 8) = left + 8
                // and y top + 23.
                if (Board.subState == 1) {
                    handX = left + 17 - Board.selection * (Board.frame * -9 / 8);
                    handY = top + 5 + Board.frame * 18 / 8;
                } else if (Board.subState == 2) {
                    handX = left + 17 - Board.selection * -9;
                    handY = top + 5 + 18;
                } else if (Board.subState == 3) {
                    handX = left + 17 - Board.selection * (-9 - Board.frame * -9 / 4);
                    handY = top + 5 + 18 - Board.frame * 18 / 4;
                } else {
                    handX = left + 17;
                    handY = top + 5;
                }

                // Hand sheet frames: 1 while moving, 2 while pressing, 0 when idle.
                int handFrame = 0;
                if (Board.subState != 1 && Board.subState != 3) {
                    if (Board.subState == 2) {
                        handFrame = 2;
                    }
                } else {
                    handFrame = 1;
                }

                graphics.setClip(handX, handY, handWidth, handHeight);
                GraphicsUtil.drawImage(graphics, Board.handImage, handX - handFrame * handWidth, handY, 0);
                graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight - 12);
                GraphicsUtil.drawImage(graphics, Board.extraImage, handX, handY + handHeight, 0);
                int arrowWidth = Board.fireImage.getWidth() / 2;
                int arrowHeight = Board.fireImage.getHeight();
                // The arrow sheet holds two frames. Shifting by -arrowWidth / 2 - selection *
                // arrowWidth / 2 shows the first frame for selection -1 and the second for +1.
                int arrowX = left + (64 - arrowWidth) / 2;
                int arrowY = top + (64 - arrowHeight) / 2;
                if (Board.subState == 0) {
                    graphics.setClip(arrowX, arrowY, arrowWidth, arrowHeight);
                    GraphicsUtil.drawImage(graphics, Board.fireImage, arrowX - arrowWidth / 2 - Board.selection * arrowWidth / 2, arrowY, 0);
                    // Each direction places its two key icons at opposite corners of the arrow,
                    // matching the two key bits handleKey expects for that sign.
                    if (Board.selection < 0) {
                        MiniGames.paintStatusIcon(graphics, 33, true, 0, false, arrowX + arrowWidth, arrowY - 11);
                        MiniGames.paintStatusIcon(graphics, 77, true, 0, false, arrowX - 11, arrowY + arrowHeight);
                    } else {
                        MiniGames.paintStatusIcon(graphics, 11, true, 0, false, arrowX - 11, arrowY - 11);
                        MiniGames.paintStatusIcon(graphics, 99, true, 0, false, arrowX + arrowWidth, arrowY + arrowHeight);
                    }
                }

                // Timing of a push: subState 1 lasts 9 frames, 2 lasts 3 and 3 lasts 5. At the end
                // of 3 the push is counted in stage and selection flips sign, so successive pushes
                // alternate direction and key pair.
                if (!Board.finished) {
                    ++Board.frame;
                    if (Board.subState == 1) {
                        if (Board.frame > 8) {
                            Board.frame = 0;
                            Board.subState = 2;
                        }
                    } else if (Board.subState == 2) {
                        if (Board.frame > 2) {
                            Board.frame = 0;
                            Board.subState = 3;
                        }
                    } else if (Board.subState == 3 && Board.frame > 4) {
                        // The push ends here: its frame count restarts, the push is added to
                        // stage, and the direction flips.
                        Board.frame = 0;
                        ++Board.stage;
                        Board.selection = -Board.selection;
                        // With counter 5 the fifth push ends the round, unless a fast state bit is
                        // set, in which case stage keeps growing and the hand returns to waiting.
                        if (!fastForward && Board.stage == Board.counter) {
                            Board.finished = true;
                            Board.subState = 4;
                        } else {
                            Board.subState = 0;
                        }

                        // The new direction's first-key effect bit is raised: 4096 for negative,
                        // 1024 for positive.
                        if (Board.selection < 0) {
                            MiniGames.effectFlags |= 4096L;
                        } else {
                            MiniGames.effectFlags |= 1024L;
                        }
                    }

                    // Progress slider position. Example: counter 10, viewWidth 176 and stage 4
                    // give 4 * 158 / 10 = 63.
                    MiniGames.sliderX = Board.stage * (MiniGames.viewWidth - 18) / Board.counter;
                }

                // Bit 33554432 stays on while the round is live or only drawn, and is cleared
                // under states 32 and 8.
                if ((state & 4) > 0) {
                    MiniGames.effectFlags |= 33554432L;
                    Board.tickSeconds();
                } else if ((state & 2) > 0) {
                    MiniGames.effectFlags |= 33554432L;
                    Board.tickSeconds();
                } else if ((state & 16) > 0) {
                    MiniGames.effectFlags |= 33554432L;
                    Board.tickSeconds();
                } else if ((state & 32) > 0) {
                    MiniGames.effectFlags &= -33554433L;
                } else if ((state & 8) > 0) {
                    MiniGames.effectFlags &= -33554433L;
                } else if ((state & 64) > 0) {
                    MiniGames.effectFlags |= 33554432L;
                    MiniGames.paintBar(graphics, 0, 0 + MiniGames.viewHeight - 6, 2);
                }

                Board.drawTimeText(graphics);
                break;
            }
            case 12: {
                // Mask 108 again: under bits 4, 8, 32 or 64 a finished roll restarts without
                // lowering count, so the round loops.
                boolean fastForward = (state & 108) > 0;
                graphics.setClip(0, 12, MiniGames.viewWidth, MiniGames.viewHeight - 24);
                GraphicsUtil.drawImage(graphics, Board.mainImage, 0, 12, 0);
                graphics.setClip(11, 24, 38, 38);
                GraphicsUtil.drawImage(graphics, Board.flameLowImage, 11, 24, 0);
                graphics.setClip(0, 12, MiniGames.viewWidth, MiniGames.viewHeight - 24);
                GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + MiniGames.viewWidth - 56, 12, 0);

                // One slice fewer than count is stacked, 2 pixels apart leftward from viewWidth -
                // 57, next to the roll drawn by drawRoulade.
                for (int i = 0; i < Board.count - 1; ++i) {
                    GraphicsUtil.drawImage(graphics, Board.subImage, 0 + MiniGames.viewWidth - 56 - 1 - (i << 1), 13, 0);
                }

                // Only states 2 and 16 count time, and only before step 7, so the closing frames
                // after the last roll do not use up seconds.
                if ((state & 4) > 0) {
                    drawRoulade(graphics);
                    drawPointer(graphics);
                } else if ((state & 2) > 0) {
                    drawRoulade(graphics);
                    drawPointer(graphics);
                    if (Board.subState < 7) {
                        Board.tickSeconds();
                    }
                } else if ((state & 16) > 0) {
                    drawRoulade(graphics);
                    drawPointer(graphics);
                    if (Board.subState < 7) {
                        Board.tickSeconds();
                    }
                } else if ((state & 32) <= 0 && (state & 8) <= 0) {
                    if ((state & 64) > 0) {
                        drawRoulade(graphics);
                    }
                } else {
                    drawRoulade(graphics);
                    drawPointer(graphics);
                }

                Board.drawTimeText(graphics);
                graphics.setClip(0, 0, MiniGames.viewWidth, 12);

                // One icon per roll still to make, 12 pixels apart in the top strip.
                for (int i = 0; i < Board.count; ++i) {
                    GraphicsUtil.drawImage(graphics, Board.iconImage, 4 + i * 12, 2, 0);
                }

                if (!Board.finished) {
                    // Steps 0..4 last four frames (tick 0..3) and then set frame to -1.
                    // drawRoulade raises that to 0 on the next draw, so the next step waits for
                    // its key.
                    if (Board.frame > 0) {
                        if (Board.subState < 5) {
                            if (Board.tick++ == 3) {
                                Board.tick = 0;
                                Board.frame = -1;
                                // Entering step 5 starts the slide at progress -13. Step 5 lifts
                                // it by 4 a frame, clamped at 12: -13, -9, -5, -1, 3, 7, 11, 12.
                                if (++Board.subState == 5) {
                                    Board.progress = -13;
                                }
                            }
                        } else if (Board.subState == 5) {
                            if (Board.progress < 12) {
                                if ((Board.progress += 4) > 12) {
                                    Board.progress = 12;
                                }
                            } else {
                                Board.progress = 0;
                                Board.subState = 6;
                            }
                        } else if (Board.subState == 6) {
                            // Step 6 slides the roll sideways by 6 a frame up to 52 + (viewWidth -
                            // 60) / 2, which is 110 for a 176-pixel view.
                            if (Board.progress < 52 + (MiniGames.viewWidth - 60) / 2) {
                                if ((Board.progress += 6) > 52 + (MiniGames.viewWidth - 60) / 2) {
                                    Board.progress = 52 + (MiniGames.viewWidth - 60) / 2;
                                }
                            } else if (fastForward) {
                                Board.resetCounters();
                            } else if (--Board.count == 0) {
                                MiniGames.effectFlags &= -2097153L;
                                MiniGames.effectFlags &= -4194305L;
                                Board.subState = 7;
                            } else {
                                Board.resetCounters();
                            }
                        } else if (Board.subState == 7 && ++Board.frame > 24) {
                            Board.finished = true;
                        }
                    }

                    // The two effect bits swap between the key steps and the slide step, and only
                    // while waiting, so an animation never rewrites them.
                    if (!fastForward && Board.frame == 0) {
                        if (Board.subState < 5) {
                            MiniGames.effectFlags |= 2097152L;
                            MiniGames.effectFlags &= -4194305L;
                        } else if (Board.subState == 5) {
                            MiniGames.effectFlags &= -2097153L;
                            MiniGames.effectFlags |= 4194304L;
                        }
                    }

                    // offset holds the pulse bit (16 or 32) that handleKey set. It is ORed in
                    // every frame for 12 frames, and then both bits clear at once through -49L,
                    // the complement of 48.
                    if (Board.offset > 0) {
                        MiniGames.effectFlags |= Board.offset;
                        if (--Board.delay == 0) {
                            Board.offset = 0;
                            MiniGames.effectFlags &= -49L;
                        }
                    }
                }
                break;
            }
            case 13:
                // frame drives updateFlags' every-second and every-third-frame steps, and stops
                // once the round has finished.
                if (!Board.finished) {
                    ++Board.frame;
                }

                // State 4 draws and animates but neither counts time nor advances the timeline;
                // states 2 and 16 do both.
                if ((state & 4) != 0) {
                    drawBoard(graphics);
                    drawIcon(graphics);
                    if (Board.triggered) {
                        drawSixStage(graphics);
                    }

                    Board.spawnBubble();
                    Board.updateFlags();
                } else if ((state & 2) != 0) {
                    drawBoard(graphics);
                    drawIcon(graphics);
                    if (Board.triggered) {
                        drawSixStage(graphics);
                    }

                    Board.tickSeconds();
                    Board.updateRound();
                    Board.spawnBubble();
                    Board.updateFlags();
                } else if ((state & 16) != 0) {
                    drawBoard(graphics);
                    drawIcon(graphics);
                    if (Board.triggered) {
                        drawSixStage(graphics);
                    }

                    Board.tickSeconds();
                    Board.updateRound();
                    Board.spawnBubble();
                    Board.updateFlags();
                } else if ((state & 32) == 0 && (state & 8) == 0) {
                    if ((state & 64) != 0) {
                        drawBoard(graphics);
                        drawIcon(graphics);
                        Board.spawnBubble();
                    }
                } else {
                    // roundIndex 1 sets counter to 9, so the falling sprite is drawn 27 pixels
                    // down in drawBoard.
                    switch (MiniGames.roundIndex) {
                        case 0:
                            Board.triggered = true;
                            Board.visible = false;
                            Board.counter = 0;
                            Board.offset = 0;
                            Board.selection = 0;
                            Board.subState = 0;
                            break;
                        case 1:
                            Board.visible = true;
                            Board.counter = 9;
                            Board.triggered = true;
                            Board.offset = 0;
                            Board.selection = 0;
                            Board.subState = 0;
                            break;
                        case 2:
                            Board.triggered = false;
                            Board.visible = false;
                            Board.counter = 0;
                            Board.offset = 1;
                            Board.selection = 1;
                            Board.subState = 4;
                            break;
                        case 3:
                            Board.triggered = false;
                            Board.visible = false;
                            Board.counter = 0;
                            Board.offset = 1;
                            Board.selection = 2;
                            Board.subState = 0;
                            break;
                        default:
                            break;
                    }

                    drawBoard(graphics);
                    drawIcon(graphics);
                    if (Board.triggered) {
                        drawSixStage(graphics);
                    }

                    Board.spawnBubble();
                    // -16777217L clears bit 16777216 from flagBits. Since updateFlags is not
                    // called here, effectFlags is not refreshed from flagBits.
                    Board.flagBits &= -16777217L;
                }
                break;
            case 18:
                // Stage 18 draws every frame; bit 64 only draws, and bits 32 and 8 update without
                // counting time.
                if ((state & 4) != 0) {
                    drawCursor(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateGrid();
                } else if ((state & 2) != 0) {
                    drawCursor(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateGrid();
                } else if ((state & 16) != 0) {
                    drawCursor(graphics);
                    Board.drawTimeText(graphics);
                    Board.tickSeconds();
                    Board.updateGrid();
                } else if ((state & 32) != 0) {
                    drawCursor(graphics);
                    Board.drawTimeText(graphics);
                    Board.updateGrid();
                } else if ((state & 8) != 0) {
                    drawCursor(graphics);
                    Board.drawTimeText(graphics);
                    Board.updateGrid();
                } else if ((state & 64) != 0) {
                    drawCursor(graphics);
                    Board.drawTimeText(graphics);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reports the round's result as one of four bit groups, ranked by each stage's own counters:
     * 512|64|256, 1024|32|128, 2048|16|128 and 4096|8|128. The group is also kept in drawFlags.
     * Stages 3 and 13 return what their updates already stored, or the 512 group if nothing was
     * stored. Unknown stages return -1.
     */
    static int getDrawFlags() {
        switch (MiniGames.currentStage) {
            case 0:
                // Stage 0 with counts[0] = 3: remaining 0 gives 512, 1 gives 1024, 2 gives 2048,
                // and 3 (no egg done) gives 4096.
                if (Board.remaining == 0) {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 64;
                    Board.drawFlags |= 256;
                } else if (Board.remaining == 1) {
                    Board.drawFlags = 1024;
                    Board.drawFlags |= 32;
                    Board.drawFlags |= 128;
                } else if (Board.remaining > 0 && Board.remaining < Board.counts[0]) {
                    Board.drawFlags = 2048;
                    Board.drawFlags |= 16;
                    Board.drawFlags |= 128;
                } else {
                    Board.drawFlags = 4096;
                    Board.drawFlags |= 8;
                    Board.drawFlags |= 128;
                }

                return Board.drawFlags;
            case 1:
                // Stage 1: both phases done (bit 1) gives 512; still in the first phase (bit 2)
                // gives 4096. In the second phase (bit 4), progress above 75 gives 1024 and
                // anything else 2048. Any other subState keeps the previous drawFlags.
                if ((Board.subState & 1) != 0) {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 64;
                    Board.drawFlags |= 256;
                } else if ((Board.subState & 2) != 0) {
                    Board.drawFlags = 4096;
                    Board.drawFlags |= 8;
                    Board.drawFlags |= 128;
                } else if ((Board.subState & 4) != 0) {
                    if (Board.progress > 75) {
                        Board.drawFlags = 1024;
                        Board.drawFlags |= 32;
                        Board.drawFlags |= 128;
                    } else {
                        Board.drawFlags = 2048;
                        Board.drawFlags |= 16;
                        Board.drawFlags |= 128;
                    }
                }

                return Board.drawFlags;
            case 2:
                // progress is the number of items placed in order. At 3, a total of exactly 3
                // presses means there were no mistakes. Other values keep drawFlags as they were.
                switch (Board.progress) {
                    case 0:
                        Board.drawFlags = 4096;
                        Board.drawFlags |= 128;
                        Board.drawFlags |= 8;
                        break;
                    case 1:
                        Board.drawFlags = 2048;
                        Board.drawFlags |= 128;
                        Board.drawFlags |= 16;
                        break;
                    case 2:
                        Board.drawFlags = 1024;
                        Board.drawFlags |= 128;
                        Board.drawFlags |= 32;
                        break;
                    case 3:
                        if (Board.count == 3) {
                            Board.drawFlags = 512;
                            Board.drawFlags |= 256;
                            Board.drawFlags |= 64;
                        } else {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 128;
                            Board.drawFlags |= 32;
                        }
                        break;
                    default:
                        break;
                }

                return Board.drawFlags;
            case 3:
                // Stages 3 and 13 store their group while playing; a round that never stored one
                // reports the 512 group.
                if (Board.drawFlags == 0) {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 64;
                    Board.drawFlags |= 256;
                }

                return Board.drawFlags;
            case 10:
                // Stage 10 pairs the six-slot progress (0-1, 2-3, 4-5). At 6, exactly 6 presses
                // give the 512 group.
                switch (Board.progress) {
                    case 0:
                    case 1:
                        Board.drawFlags = 4096;
                        Board.drawFlags |= 128;
                        Board.drawFlags |= 8;
                        break;
                    case 2:
                    case 3:
                        Board.drawFlags = 2048;
                        Board.drawFlags |= 128;
                        Board.drawFlags |= 16;
                        break;
                    case 4:
                    case 5:
                        Board.drawFlags = 1024;
                        Board.drawFlags |= 128;
                        Board.drawFlags |= 32;
                        break;
                    case 6:
                        if (Board.count == 6) {
                            Board.drawFlags = 512;
                            Board.drawFlags |= 256;
                            Board.drawFlags |= 64;
                        } else {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 128;
                            Board.drawFlags |= 32;
                        }
                        break;
                    default:
                        break;
                }

                return Board.drawFlags;
            case 11:
                // Stage 11 with counter 10: stage 0..4 gives 4096 (below 10 / 2), 5..6 gives 2048
                // (below 30 / 4 = 7), 7..9 gives 1024 and 10 gives 512.
                if (Board.stage < 1 * Board.counter / 2) {
                    Board.drawFlags = 4096;
                    Board.drawFlags |= 128;
                    Board.drawFlags |= 8;
                } else if (Board.stage < 3 * Board.counter / 4) {
                    Board.drawFlags = 2048;
                    Board.drawFlags |= 128;
                    Board.drawFlags |= 16;
                } else if (Board.stage < Board.counter) {
                    Board.drawFlags = 1024;
                    Board.drawFlags |= 128;
                    Board.drawFlags |= 32;
                } else {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 256;
                    Board.drawFlags |= 64;
                }

                return Board.drawFlags;
            case 12:
                // Stage 12 counts rolls left: 0 gives 512, 1 gives the 1024 entry, and none done
                // (count still counts[12]) gives 4096.
                if (Board.count == 0) {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 256;
                    Board.drawFlags |= 64;
                } else if (Board.count == 1) {
                    Board.drawFlags = 1024;
                    Board.drawFlags |= 128;
                    Board.drawFlags |= 32;
                } else if (Board.count == Board.counts[12]) {
                    Board.drawFlags = 4096;
                    Board.drawFlags |= 128;
                    Board.drawFlags |= 8;
                } else {
                    Board.drawFlags = 2048;
                    Board.drawFlags |= 128;
                    Board.drawFlags |= 16;
                }

                return Board.drawFlags;
            case 13:
                if (Board.drawFlags == 0) {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 256;
                    Board.drawFlags |= 64;
                }

                return Board.drawFlags;
            case 18:
                // Stage 18: ten hits with no failed cell give 512, and no hits at all give 4096.
                // Otherwise the number of failed cells decides: under 3 gives 1024, under 7 gives
                // 2048, else 4096.
                if (Board.count == 0 && Board.offsetX == 10) {
                    Board.drawFlags = 512;
                    Board.drawFlags |= 64;
                    Board.drawFlags |= 256;
                } else if (Board.offsetX != 0) {
                    if (Board.count == 0 && Board.offsetX < 10 && Board.secondsLeft > 0) {
                        Board.drawFlags = 1024;
                        Board.drawFlags |= 32;
                        Board.drawFlags |= 128;
                    } else if (Board.count < 3) {
                        Board.drawFlags = 1024;
                        Board.drawFlags |= 32;
                        Board.drawFlags |= 128;
                    } else if (Board.count < 7) {
                        Board.drawFlags = 2048;
                        Board.drawFlags |= 16;
                        Board.drawFlags |= 128;
                    } else {
                        Board.drawFlags = 4096;
                        Board.drawFlags |= 8;
                        Board.drawFlags |= 128;
                    }
                } else {
                    Board.drawFlags = 4096;
                    Board.drawFlags |= 8;
                    Board.drawFlags |= 128;
                }

                return Board.drawFlags;
            default:
                return -1;
        }
    }

    /**
     * Advances stage 0 one frame. States 16, 4 and 8 carry the hand down-left at three speeds
     * (6/5, 8/7, 11/10 pixels in x/y) until it reaches x 38 or y viewHeight - 79. State 64 carries
     * it back up to x 78 and y viewHeight - 102. On landing, bit 32 is added and the moving bit
     * decides the outcome.
     */
    private static void updateMovement(int state) {
        if (!Board.finished) {
            // Only exact states move here; once a combined value such as 16 | 32 is set, the hand
            // stops moving.
            if (Board.actionState == 16) {
                Board.progress -= 6;
                Board.offset += 5;
            } else if (Board.actionState == 4) {
                Board.progress -= 8;
                Board.offset += 7;
            } else if (Board.actionState == 8) {
                Board.progress -= 11;
                Board.offset += 10;
            } else if (Board.actionState == 64) {
                Board.progress += 6;
                Board.offset -= 5;
            }

            // A rise ends at either limit. The hand snaps to its top position, goes back to ready
            // (2), and paused clears so the countdown shows again.
            if (Board.actionState != 16 && Board.actionState != 8 && Board.actionState != 4) {
                if (Board.actionState == 64 && (Board.progress >= 78 || Board.offset <= 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25 - 6 - 3 - 42)) {
                    Board.actionState = 2;
                    Board.progress = 78;
                    Board.offset = 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25 - 6 - 3 - 42;
                    Board.triggered = true;
                    paused = false;
                }
            } else if (Board.progress + 4 <= 38 || Board.offset + 5 >= 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25 - 28) {
                Board.actionState |= 32;
                Board.progress = 38;
                Board.offset = 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25 - 28;
            }

            // Landing outcomes: bit 16 only raises counter. Bit 8 raises count once per landing
            // and turns into state 128 at 3. Bit 4 turns into 256 at once with count 3.
            if ((Board.actionState & 32) != 0) {
                if ((Board.actionState & 16) != 0) {
                    ++Board.counter;
                } else if ((Board.actionState & 8) != 0) {
                    if (++Board.count == 3) {
                        Board.actionState = 128;
                    }
                } else if ((Board.actionState & 4) != 0) {
                    Board.actionState = 256;
                    Board.stage += 25;
                    Board.count = 3;
                    ++Board.selection;
                }

                // Any landing that leaves count below 3 sends the hand back up with state 64.
                if (Board.count < 3) {
                    Board.actionState = 64;
                }
            }

            // State 256 steps count from 3 to 7 once every three frames. Then the sprite y, stage,
            // drops 10 pixels a step until it passes the bottom of the view, and resetLevel
            // restarts the egg without touching remaining.
            if (Board.actionState == 256) {
                if (Board.tick >= 2) {
                    Board.tick = 0;
                    if (Board.count < 7) {
                        ++Board.count;
                    } else if (Board.count == 7 && (Board.stage += 10) > 0 + MiniGames.viewHeight) {
                        Board.actionState = 64;
                        Board.count = 0;
                        Board.resetLevel();
                    }
                } else {
                    ++Board.tick;
                }

                Board.triggered = true;
            } else if (Board.actionState == 128) {
                Board.count = 3;
                Board.progress -= 3;
                Board.offset -= 4;
                if (Board.progress < 16) {
                    Board.actionState = 512;
                }
            }

            // State 512 shows the last egg frame, steps the hand frame mode up to 5, and then
            // drops the sprite 2 pixels a frame.
            if (Board.actionState == 512) {
                Board.count = 7;
                if (Board.mode < 5) {
                    ++Board.mode;
                } else {
                    Board.stage += 2;
                }

                // Once the sprite passes the bowl rim at viewHeight - 51 the egg is done.
                // remaining drops by one unless state bit 8 or 32 is set (mask 40), and the round
                // finishes when no egg is left.
                if (Board.stage > 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) {
                    paused = false;
                    Board.actionState = 2;
                    if ((state & 40) == 0 && Board.remaining > 0) {
                        --Board.remaining;
                    }

                    Board.resetLevel();
                    if (Board.remaining == 0) {
                        Board.finished = true;
                    }
                }
            }
        }

    }

    /**
     * Draws stage 0: remaining-egg icons 12 pixels apart in the top strip, the bowl on the ground
     * line at viewHeight - 26, the falling sprite once count is 7, the egg frame picked by count,
     * the hand and the arm. Some parts narrow the clip with clipRect, so the full-view resets
     * between them decide what the next part may cover.
     */
    private static void drawLives(Graphics graphics) {
        for (int i = 0; i < Board.remaining; ++i) {
            graphics.setClip(0 + i * 24 / 2, 2, 8, 8);
            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + i * 24 / 2 - 36, 2, 0);
        }

        // Ground line: viewHeight minus the 12-pixel bar and 14 more rows, so the 25-pixel bowl
        // sits directly on it.
        int groundY = 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1;
        drawImageClipped(graphics, Board.subImage, 0, groundY - 25, 48, 25, 59, 0, 0, false);
        // In state 512 the falling sprite is clipped to above the bowl rim (viewHeight - 51);
        // otherwise only the bottom bar is excluded.
        if (Board.count == 7) {
            if ((Board.actionState & 512) != 0) {
                graphics.setClip(0, 0, MiniGames.viewWidth, 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25);
            } else {
                graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight - 12);
            }

            drawImageClipped(graphics, Board.mainImage, Board.progress + 8 + 1, Board.stage, 40, 68, 19, 50, 0, true);
        }

        int srcX = 0;
        int srcY = 0;
        int eggHeight = 0;
        int lift = 0;
        // Frames 0..4 are 21-pixel rows of the first column. Frames 5..7 come from the second
        // column: they are 25 pixels tall and lifted 4 pixels, so their bottom stays on the same
        // line.
        switch (Board.count) {
            case 0:
                srcX = 0;
                srcY = 0;
                eggHeight = 21;
                break;
            case 1:
                srcX = 0;
                srcY = 21;
                eggHeight = 21;
                break;
            case 2:
                srcX = 0;
                srcY = 42;
                eggHeight = 21;
                break;
            case 3:
                srcX = 0;
                srcY = 63;
                eggHeight = 21;
                break;
            case 4:
                srcX = 0;
                srcY = 84;
                eggHeight = 21;
                break;
            case 5:
                srcX = 19;
                srcY = 25;
                eggHeight = 25;
                lift = 4;
                break;
            case 6:
            case 7:
                srcX = 19;
                srcY = 0;
                eggHeight = 25;
                lift = 4;
                break;
            default:
                break;
        }

        // The egg frame is drawn 8 pixels right of the hand's x, so it moves with the hand.
        drawImageClipped(graphics, Board.mainImage, Board.progress + 8, Board.offset + 11 - lift, 18, eggHeight, srcX, srcY, 0, false);
        graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight);
        int handSrcY = 0;
        // Hand frames: mode 0-1 use sheet row 0, and higher values use row 42.
        switch (Board.mode) {
            case 0:
            case 1:
                handSrcY = 0;
                break;
            case 2:
            case 3:
                handSrcY = 42;
                break;
            case 4:
            case 5:
                handSrcY = 42;
                break;
            default:
                break;
        }

        // The hand draws with clipRect inside the full-view clip set just above, so it cannot
        // spill past the view.
        drawImageClipped(graphics, Board.subImage, Board.progress, Board.offset, 59, 42, 0, handSrcY, 0, true);
        graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight - 12);
        // The arm hangs below the hand, 42 pixels down and 17 in from its right edge, clipped
        // above the bottom bar.
        drawImageClipped(graphics, Board.subImage, Board.progress + 59 - 17, Board.offset + 42, 40, 68, 59, 25, 0, true);
    }

    /**
     * Four markers step down and to the left toward the bowl. subState cycles 0..4, one step every
     * three calls, and marker k is lit while subState is k or k + 1.
     */
    private static void drawCountdown(Graphics graphics) {
        int baseY = 0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25 - 6 - 3 - 42 + 11;
        // frame counts 0, 1, 2 and then the cycle steps, so each lit pair holds for three calls.
        if (Board.frame >= 2) {
            if (++Board.subState == 5) {
                Board.subState = 0;
            }

            Board.frame = 0;
        } else {
            ++Board.frame;
        }

        // The vertical step ((viewHeight - 51) - baseY) / 6 is 40 / 6 = 6 for any view height,
        // since baseY is viewHeight - 91. The markers therefore sit at (77, baseY + 14), (70,
        // +20), (63, +26) and (56, +32).
        if (Board.subState == 0 || Board.subState == 1) {
            drawSymbol(graphics, 9, 77, baseY + 14, 17);
        } else {
            drawSymbol(graphics, 8, 77, baseY + 14, 17);
        }

        if (Board.subState == 1 || Board.subState == 2) {
            drawSymbol(graphics, 9, 70, baseY + 14 + ((0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) - baseY) / 6, 17);
        } else {
            drawSymbol(graphics, 8, 70, baseY + 14 + ((0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) - baseY) / 6, 17);
        }

        if (Board.subState == 2 || Board.subState == 3) {
            drawSymbol(graphics, 9, 63, baseY + 14 + ((((0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) - baseY) / 6) << 1), 17);
        } else {
            drawSymbol(graphics, 8, 63, baseY + 14 + ((((0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) - baseY) / 6) << 1), 17);
        }

        if (Board.subState == 3 || Board.subState == 4) {
            drawSymbol(graphics, 11, 56, baseY + 14 + ((((0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) - baseY) / 6) * 3), 17);
        } else {
            drawSymbol(graphics, 10, 56, baseY + 14 + ((((0 + MiniGames.viewHeight - 12 - 1 - 8 - 4 - 1 - 25) - baseY) / 6) * 3), 17);
        }

    }

    /**
     * Runs stage 1 for one frame. The whisk frame count steps once every offset + 1 frames, and
     * two fast circles lower offset by 2. While offset is 2 or below, progress counts frames: 70
     * such frames end the first phase, 150 more end the second, and 10 idle frames then finish the
     * round.
     */
    private static void updateState() {
        if (!Board.finished) {
            // Once the whisk has started (progress > 0), an offset below 11 creeps up by one every
            // 51 frames, so speed must be kept up with more circles.
            if (Board.progress > 0) {
                if (Board.offset < 11) {
                    paused = true;
                    if (Board.frame >= 50) {
                        ++Board.offset;
                        Board.frame = 0;
                    } else {
                        ++Board.frame;
                    }
                } else {
                    paused = false;
                }
            }

            // Offsets run 11, 9, 7, 5, 3, 1, -1, -3, and the next trigger resets to 0. Clearing
            // delay and tick makes the new speed apply at once and starts the next circle's timing
            // fresh.
            if (Board.triggered) {
                Board.triggered = false;
                if (Board.offset > -3) {
                    Board.offset -= 2;
                } else {
                    Board.offset = 0;
                }

                Board.delay = 0;
                Board.tick = 0;
            } else if (++Board.tick > 25) {
                Board.actionState = 0;
            }

            // With offset 11 the test delay >= offset and delay < 11 can never hold, so the whisk
            // stands still. A negative offset passes on every frame, so the whisk steps every
            // frame.
            if (Board.delay >= Board.offset && Board.delay < 11) {
                if (++Board.count > 2) {
                    Board.count = 0;
                }

                Board.delay = 0;
            } else {
                ++Board.delay;
            }

            // Fast spin (offset 2 or below) sets bit 8 for drawHud's bursts. Rising above 2 resets
            // progress, so the 70- and 150-frame spans must each be unbroken.
            if (Board.offset <= 2) {
                if ((Board.subState & 1) == 0) {
                    ++Board.progress;
                }

                Board.subState |= 8;
            } else {
                Board.progress = 0;
                Board.subState &= -9;
            }

            // First phase done: bit 4 replaces bit 2 and progress restarts for the 150-frame span.
            if (Board.progress >= 70 && (Board.subState & 4) == 0) {
                Board.progress = 0;
                Board.subState |= 4;
                Board.subState &= -3;
            }

            if (Board.progress >= 150 && (Board.subState & 4) != 0) {
                Board.progress = 0;
                Board.idle = 0;
                Board.subState = 1;
            }

            // subState exactly 1 stops progress above; after 10 more frames the round ends.
            if ((Board.subState & 1) != 0 && ++Board.idle >= 10) {
                Board.finished = true;
            }
        }

    }

    /**
     * Draws the bowl, the 39x39 whisk frame (count picks one of three sheet cells), four items 90
     * degrees apart at radius 9 in either phase, and bursts during fast spin.
     */
    private static void drawHud(Graphics graphics) {
        drawImageClipped(graphics, Board.mainImage, (MiniGames.screenWidth >> 1) - 32, (MiniGames.screenHeight >> 1) - 32, 64, 64, 0, 0, 0, false);
        int srcX = 0;
        int srcY = 0;
        // Whisk frames: 0 is the sheet's top-left cell, 1 the cell below it, 2 the cell to its
        // right.
        switch (Board.count) {
            case 0:
                srcX = 0;
                srcY = 0;
                break;
            case 1:
                srcX = 0;
                srcY = 39;
                break;
            case 2:
                srcX = 39;
                srcY = 0;
                break;
            default:
                break;
        }

        graphics.setClip((MiniGames.screenWidth >> 1) - 19, (MiniGames.screenHeight >> 1) - 19, 39, 39);
        GraphicsUtil.drawImage(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 19 - srcX, (MiniGames.screenHeight >> 1) - 19 - srcY, 0);
        // The spin speed is 22 - 2 * offset degrees a frame: offset 11 gives 0 and offset 1 gives
        // 20. selection + 270 stays below 720, so drawRotated's single fold keeps every angle
        // within 0..359.
        if ((Board.subState & 2) != 0) {
            if ((Board.selection += 22 - (Board.offset << 1)) >= 359) {
                Board.selection = 0;
            }

            for (int i = 0; i < 4; ++i) {
                drawRotated(graphics, Board.selection + i * 90, 9, Board.subImage, MiniGames.screenWidth >> 1, MiniGames.screenHeight >> 1, 13, 15, 57, 39);
            }
        } else if ((Board.subState & 4) != 0) {
            if ((Board.selection += 22 - (Board.offset << 1)) >= 359) {
                Board.selection = 0;
            }

            for (int i = 0; i < 4; ++i) {
                drawRotated(graphics, Board.selection + i * 90, 9, Board.subImage, MiniGames.screenWidth >> 1, MiniGames.screenHeight >> 1, 18, 17, 39, 39);
            }
        }

        // Bursts run only in fast spin. Every fourth frame burst 0 advances, and bursts 1 and 2
        // advance when burst 0 reaches frames 1 and 2, which keeps the three out of step.
        if ((Board.subState & 8) != 0) {
            drawBurst(graphics, 0);
            drawBurst(graphics, 1);
            drawBurst(graphics, 2);
            if (Board.pauseCount >= 3) {
                ++Board.states[0];
                if (Board.states[0] == 1) {
                    ++Board.states[1];
                }

                if (Board.states[0] == 2) {
                    ++Board.states[2];
                }

                Board.pauseCount = 0;
            } else {
                ++Board.pauseCount;
            }
        }

    }

    /**
     * A burst has frames 0..3 taken 5 pixels apart from sheet row 56. A frame above 3 wraps back
     * to 0.
     */
    private static void drawBurst(Graphics graphics, int index) {
        if (Board.states[index] > 3) {
            Board.states[index] = 0;
        }

        // At frame 0 the burst gets a new random centre within 9 pixels either side of the screen
        // centre, 19 possible values per axis.
        if (Board.states[index] == 0) {
            int minX = (MiniGames.screenWidth >> 1) - 9;
            int minY = (MiniGames.screenHeight >> 1) - 9;
            Board.xPositions[index] = Math.abs(MiniGames.random.nextInt()) % 19 + minX;
            Board.pattern[index] = Math.abs(MiniGames.random.nextInt()) % 19 + minY;
        }

        int srcX = 0;
        switch (Board.states[index]) {
            case 0:
                srcX = 39;
                break;
            case 1:
                srcX = 44;
                break;
            case 2:
                srcX = 49;
                break;
            case 3:
                srcX = 54;
                break;
            default:
                break;
        }

        drawImageClipped(graphics, Board.subImage, Board.xPositions[index] - 2, Board.pattern[index] - 2, 5, 5, srcX, 56, 0, false);
    }

    /**
     * Runs stage 2's phases from offset bits. 1 shuffles and starts a preview of 5, 4 or 3 seconds
     * with numbers shown. 2 waits for drawTimeText to turn the time-out into 4. 4 hides the
     * numbers (states 65 = item plus resting bit 64), reloads the round time and enters play (8).
     */
    private static void updateSelection() {
        if (!Board.finished) {
            if ((Board.offset & 1) != 0) {
                Board.states[0] = 33;
                Board.states[1] = 33;
                Board.states[2] = 33;
                switch (MiniGames.attempts) {
                    case 0:
                        Board.secondsLeft = 5;
                        break;
                    case 1:
                        Board.secondsLeft = 4;
                        break;
                    case 2:
                        Board.secondsLeft = 3;
                        break;
                    default:
                        break;
                }

                // Rejection sampling gives a random order of 1..3. Example: drawing 2, then 2
                // again (rejected) and 3, then 1, gives pattern {2, 3, 1}.
                boolean[] used = new boolean[]{false, false, false};

                for (int i = 0; i < 3; ++i) {
                    int value;
                    do {
                        value = Math.abs(MiniGames.random.nextInt()) % 3 + 1;
                    } while (used[value - 1]);

                    used[value - 1] = true;
                    Board.pattern[i] = value;
                }

                // Phase 2 disables input in handleKey until drawTimeText sees the preview time run
                // out.
                Board.offset = 2;
            } else if ((Board.offset & 4) != 0) {
                Board.states[0] = 65;
                Board.states[1] = 65;
                Board.states[2] = 65;
                // The preview used secondsLeft, so the real round time is loaded only now.
                Board.updateTimeLimit();
                Board.progress = 0;
                Board.offset = 8;
            } else {
                // While triggered, the item moves 5 units a frame toward the centre. isNearCenter
                // tests the offset at the slot's angle (270, 0, 90). With home radius 59 the
                // radius runs 54, 49, ..., 4, -1, and -1 is the first value inside the 2-unit
                // window.
                if (Board.triggered) {
                    Board.states[Board.subState - 1] |= 8;
                    Board.states[Board.subState - 1] &= -65;
                    Board.xPositions[Board.subState - 1] -= 5;
                    boolean arrived = false;
                    if (Board.subState == 1) {
                        arrived = isNearCenter(270, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 2) {
                        arrived = isNearCenter(0, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 3) {
                        arrived = isNearCenter(90, Board.xPositions[Board.subState - 1]);
                    }

                    if (arrived) {
                        Board.triggered = false;
                        Board.states[Board.subState - 1] = 4;
                    }
                }

                // An item at the centre (bit 4) waits 16 frames (tick 0..15) and then becomes
                // returning: state 2 | 16.
                if ((Board.states[Board.subState - 1] & 4) != 0) {
                    if (Board.tick > 15) {
                        Board.states[Board.subState - 1] = 2;
                        Board.states[Board.subState - 1] |= 16;
                        Board.states[Board.subState - 1] &= -5;
                        Board.tick = 0;
                    } else {
                        ++Board.tick;
                    }
                }

                // Moving out 5 a frame, the item is clamped at the home radius and given the
                // resting bit 64. The return of the third correct item ends the round.
                if ((Board.states[Board.subState - 1] & 16) != 0) {
                    Board.xPositions[Board.subState - 1] += 5;
                    if (Board.xPositions[Board.subState - 1] >= (MiniGames.viewWidth - 62 >> 2) + 31) {
                        Board.xPositions[Board.subState - 1] = (MiniGames.viewWidth - 62 >> 2) + 31;
                        Board.states[Board.subState - 1] |= 64;
                        Board.states[Board.subState - 1] &= -17;
                        if (Board.progress == 3) {
                            Board.finished = true;
                        }
                    }
                }
            }

        }
    }

    /**
     * Paints stage 2's bowl and three slots around the centre line viewHeight * 37 / 59.
     * drawRotated places each slot at its angle (270 left, 0 up, 90 right) and current radius, so
     * changing the radius moves the sprite straight toward the centre.
     */
    private static void drawLevelBody(Graphics graphics) {
        drawImageClipped(graphics, Board.mainImage, (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 55, 64, 0, 0, false);
        drawImageClipped(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 31 + 31 - 19, 0 + MiniGames.viewHeight * 37 / 59 + 27 - 9 - 24, 38, 24, 0, 0, 0, false);
        // Per slot: with bit 4 clear, the slot background is drawn; with bit 1, the item.
        if ((Board.states[0] & 4) == 0) {
            drawRotated(graphics, 270, Board.xPositions[0], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 - 10, 25, 22, 0, 64);
        }

        if ((Board.states[0] & 1) != 0) {
            drawRotated(graphics, 270, Board.xPositions[0], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 11 - 10, 18, 11, 38, 0);
        }

        if ((Board.states[1] & 4) == 0) {
            drawRotated(graphics, 0, Board.xPositions[1], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 25, 22, 0, 64);
        }

        if ((Board.states[1] & 1) != 0) {
            drawRotated(graphics, 0, Board.xPositions[1], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 8, 15, 8, 38, 11);
        }

        if ((Board.states[2] & 4) == 0) {
            drawRotated(graphics, 90, Board.xPositions[2], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 - 10, 25, 22, 0, 64);
        }

        if ((Board.states[2] & 1) != 0) {
            drawRotated(graphics, 90, Board.xPositions[2], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 8 - 10, 15, 8, 38, 19);
        }

        // A number icon shows with bit 32 or when actionState names the slot. Its 11-pixel sheet
        // frame is picked by the slot's number in pattern.
        if ((Board.states[0] & 32) != 0 || Board.actionState == 1) {
            drawRotated(graphics, 270, Board.xPositions[0], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 10, 11, 11, 11 * Board.pattern[0], 0);
        }

        if ((Board.states[1] & 32) != 0 || Board.actionState == 2) {
            drawRotated(graphics, 0, Board.xPositions[1], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12, 11, 11, 11 * Board.pattern[1], 0);
        }

        if ((Board.states[2] & 32) != 0 || Board.actionState == 3) {
            drawRotated(graphics, 90, Board.xPositions[2], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 10, 11, 11, 11 * Board.pattern[2], 0);
        }

        // Bit 64 on the selected slot draws the cursor, with its height adjusted by 10 for the
        // side slots.
        if ((Board.states[Board.subState - 1] & 64) != 0) {
            int angle = 0;
            int lift = 0;
            if (Board.subState == 1) {
                angle = 270;
                lift = 10;
            } else if (Board.subState == 2) {
                angle = 0;
            } else if (Board.subState == 3) {
                angle = 90;
                lift = 10;
            }

            drawRotated(graphics, angle, Board.xPositions[0], Board.handImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - lift - 13, 27, 27, 0, 0);
        }

        // Bit 4 on the selected slot draws the moving item at the centre and the item's picture in
        // the bowl.
        if ((Board.states[Board.subState - 1] & 4) != 0) {
            int angle = 0;
            int lift = 0;
            if (Board.subState == 1) {
                lift = 10;
                angle = 270;
            } else if (Board.subState == 2) {
                angle = 0;
            } else if (Board.subState == 3) {
                lift = 10;
                angle = 90;
            }

            drawRotated(graphics, angle, Board.xPositions[Board.subState - 1], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 - lift, 23, 23, 64, 55);
            if (Board.subState == 1) {
                drawImageClipped(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 31 + 31 - 9, 0 + MiniGames.viewHeight * 37 / 59 + 13 - 5, 18, 11, 38, 0, 0, false);
            } else if (Board.subState == 2) {
                drawImageClipped(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 31 + 31 - 7, 0 + MiniGames.viewHeight * 37 / 59 + 13 - 4, 15, 8, 38, 11, 0, false);
            } else if (Board.subState == 3) {
                drawImageClipped(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 31 + 31 - 7, 0 + MiniGames.viewHeight * 37 / 59 + 13 - 4, 15, 8, 38, 19, 0, false);
            }
        }

        // While an item travels, a banner naming it covers the top of the bowl; the text key
        // depends on the selected slot.
        if (Board.triggered) {
            MiniGames.needsRedraw = true;
            if (Board.subState == 1) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient7"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 2) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient4"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 3) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient3"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            }
        }

    }

    /**
     * Only the offset matters, since the centre coordinates cancel out. It is true when both
     * computeOffsetX and computeOffsetY lie strictly between -3 and 3.
     */
    private static boolean isNearCenter(int angle, int radius) {
        int dx = computeOffsetX(angle, radius);
        int dy = computeOffsetY(angle, radius);
        int centerX = (MiniGames.screenWidth >> 1) - 31 + 31;
        int centerY = 0 + MiniGames.viewHeight * 37 / 59 + 27;
        int x = centerX + dx;
        int y = centerY + dy;
        return x < centerX + 3 && x > centerX - 3 && y < centerY + 3 && y > centerY - 3;
    }

    /**
     * Same test with wider bounds: x strictly between -15 and 15 and y strictly between -13 and
     * 13. updateSixStep uses it for slots 5 and 6.
     */
    private static boolean isNearCenterWide(int angle, int radius) {
        int dx = computeOffsetX(angle, radius);
        int dy = computeOffsetY(angle, radius);
        int centerX = (MiniGames.screenWidth >> 1) - 31 + 31;
        int centerY = 0 + MiniGames.viewHeight * 37 / 59 + 27;
        int x = centerX + dx;
        int y = centerY + dy;
        return x < centerX + 15 && x > centerX - 15 && y < centerY + 13 && y > centerY - 13;
    }

    /**
     * Draws stage 3's burner: a 30x9 bar with a 7x9 knob moved 0, 12 or 22 pixels by subState, the
     * outer flame pair (mask 9), the pan, the optional 9x34 piece while showExtra is set, and the
     * inner flame pair (mask 6) over the pan. Two drawParticleRing calls per frame run the flicker
     * at double speed.
     */
    private static void drawFlameLeft(Graphics graphics) {
        graphics.setClip(0 + Board.offsetX + 73, 0 + (MiniGames.viewHeight - 12 - 9 - 3), 30, 9);
        GraphicsUtil.drawImage(graphics, Board.adjusterImage, 0 + Board.offsetX + 73, 0 + (MiniGames.viewHeight - 12 - 9 - 3), 0);
        int knobY = 0 + (MiniGames.viewHeight - 12 - 9 - 3) + 3;
        int knobX = 0 + Board.offsetX + 73;
        // Knob positions match handleKey's subState range 0..2; any other value leaves it at the
        // left.
        switch (Board.subState) {
            case 1:
                knobX += 12;
                break;
            case 2:
                knobX += 22;
                break;
            default:
                break;
        }

        graphics.setClip(knobX, knobY, 7, 9);
        GraphicsUtil.drawImage(graphics, Board.adjusterImage, knobX - 30, knobY, 0);
        // Flame sheet and size follow the knob: 12, 8 or 7 pixels for subState 0, 1, 2.
        switch (Board.subState) {
            case 0:
                drawParticleRing(graphics, Board.fireImage, 12, 9);
                break;
            case 1:
                drawParticleRing(graphics, Board.flameMidImage, 8, 9);
                break;
            case 2:
                drawParticleRing(graphics, Board.flameLowImage, 7, 9);
                break;
            default:
                break;
        }

        int panX = 0 + Board.offsetX + 38;
        int panY = 0 + Board.offsetY + 5;
        graphics.setClip(panX, panY, 43, 90);
        GraphicsUtil.drawImage(graphics, Board.mainImage, panX, panY, 0);
        if (Board.showExtra) {
            int rollX = 0 + Board.offsetX + 54;
            int rollY = 0 + Board.offsetY + 54;
            graphics.setClip(rollX, rollY, 9, 34);
            GraphicsUtil.drawImage(graphics, Board.arrowsImage, rollX - 18, rollY, 0);
        }

        switch (Board.subState) {
            case 0:
                drawParticleRing(graphics, Board.fireImage, 12, 6);
                break;
            case 1:
                drawParticleRing(graphics, Board.flameMidImage, 8, 6);
                break;
            case 2:
                drawParticleRing(graphics, Board.flameLowImage, 7, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the egg and roll frames for stage & 15, values 1..13. Bit 16 shows the sheet's left
     * column instead of the right.
     */
    private static void drawFlame(Graphics graphics) {
        int column = (Board.stage & 16) != 0 ? 0 : 1;
        int eggX = 0 + Board.offsetX + 41;
        int eggY = 0 + Board.offsetY + 11;
        int eggHeight = 0;
        int rollX = 0;
        int rollY = 0;
        int rollWidth = 0;
        int rollHeight = 0;
        int srcX = 0;
        int srcY = 0;
        Image rollImage = null;
        // Step 1 shows only the egg. Steps 2..13 add a roll piece taken from the sheet and source
        // cell the step names, while the egg shrinks from 36 rows to as few as 5.
        switch (Board.stage & 15) {
            case 1:
                eggHeight = 36;
                break;
            case 2:
                rollImage = Board.handImage;
                eggHeight = 31;
                rollX = 0 + Board.offsetX + 43;
                rollY = 0 + Board.offsetY + 14;
                rollWidth = 34;
                rollHeight = 5;
                srcX = 2;
                srcY = 0;
                break;
            case 3:
                rollImage = Board.handImage;
                eggHeight = 28;
                rollX = 0 + Board.offsetX + 42;
                rollY = 0 + Board.offsetY + 16;
                rollWidth = 34;
                rollHeight = 6;
                srcX = 2;
                srcY = 5;
                break;
            case 4:
                rollImage = Board.handImage;
                eggHeight = 28;
                rollX = 0 + Board.offsetX + 42;
                rollY = 0 + Board.offsetY + 15;
                rollWidth = 34;
                rollHeight = 9;
                srcX = 2;
                srcY = 11;
                break;
            case 5:
                rollImage = Board.handImage;
                eggHeight = 25;
                rollX = 0 + Board.offsetX + 43;
                rollY = 0 + Board.offsetY + 18;
                rollWidth = 34;
                rollHeight = 8;
                srcX = 2;
                srcY = 21;
                break;
            case 6:
                rollImage = Board.armImage;
                eggHeight = 22;
                rollX = 0 + Board.offsetX + 43;
                rollY = 0 + Board.offsetY + 20;
                rollWidth = 34;
                rollHeight = 11;
                srcX = 2;
                srcY = 0;
                break;
            case 7:
                rollImage = Board.armImage;
                eggHeight = 22;
                rollX = 0 + Board.offsetX + 42;
                rollY = 0 + Board.offsetY + 19;
                rollWidth = 35;
                rollHeight = 13;
                srcX = 1;
                srcY = 11;
                break;
            case 8:
                rollImage = Board.armImage;
                eggHeight = 18;
                rollX = 0 + Board.offsetX + 42;
                rollY = 0 + Board.offsetY + 23;
                rollWidth = 35;
                rollHeight = 12;
                srcX = 1;
                srcY = 24;
                break;
            case 9:
                rollImage = Board.armImage;
                eggHeight = 15;
                rollX = 0 + Board.offsetX + 42;
                rollY = 0 + Board.offsetY + 26;
                rollWidth = 35;
                rollHeight = 12;
                srcX = 1;
                srcY = 36;
                break;
            case 10:
                rollImage = Board.extraImage;
                eggHeight = 13;
                rollX = 0 + Board.offsetX + 41;
                rollY = 0 + Board.offsetY + 27;
                rollWidth = 38;
                rollHeight = 14;
                srcX = 0;
                srcY = 0;
                break;
            case 11:
                rollImage = Board.extraImage;
                eggHeight = 9;
                rollX = 0 + Board.offsetX + 41;
                rollY = 0 + Board.offsetY + 31;
                rollWidth = 38;
                rollHeight = 14;
                srcX = 0;
                srcY = 14;
                break;
            case 12:
                rollImage = Board.extraImage;
                eggHeight = 5;
                rollX = 0 + Board.offsetX + 41;
                rollY = 0 + Board.offsetY + 35;
                rollWidth = 38;
                rollHeight = 14;
                srcX = 0;
                srcY = 28;
                break;
            case 13:
                rollImage = Board.extraImage;
                eggHeight = 7;
                rollX = 0 + Board.offsetX + 41;
                rollY = 0 + Board.offsetY + 32;
                rollWidth = 38;
                rollHeight = 16;
                srcX = 0;
                srcY = 42;
                break;
            default:
                break;
        }

        // The egg is clipped to its bottom eggHeight rows of a 36-row box; e.g. stage 5 shows rows
        // 11..35.
        graphics.setClip(eggX, eggY + (36 - eggHeight), 38, eggHeight);
        GraphicsUtil.drawImage(graphics, Board.subImage, eggX - column * 38, eggY, 0);
        if (rollImage != null) {
            graphics.setClip(rollX, rollY, rollWidth, rollHeight);
            GraphicsUtil.drawImage(graphics, rollImage, rollX - srcX, rollY - srcY, 0);
        }

    }

    /**
     * Uses delay, which updateEvent raises once per frame while counter is 1. Frames 0..3, 4..7
     * and 8..15 show three steam pictures, the last adding a fourth part from 12 on. At 16
     * updateEvent ends the event, so later values draw nothing.
     */
    private static void drawSteam(Graphics graphics) {
        if (Board.delay < 4) {
            graphics.setClip(0 + Board.offsetX + 60, 0 + Board.offsetY + 5, 33, 16);
            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 60 - 43, 0 + Board.offsetY + 5, 0);
        } else if (Board.delay < 8) {
            graphics.setClip(0 + Board.offsetX + 60, 0 + Board.offsetY - 6, 28, 28);
            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 60 - 43, 0 + Board.offsetY - 6 - 16, 0);
        } else if (Board.delay < 16) {
            // From delay 12 on, a fourth part under the other two is also shown.
            if (Board.delay >= 12) {
                graphics.setClip(0 + Board.offsetX + 44, 0 + Board.offsetY + 30, 32, 15);
                GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 44 - 31, 0 + Board.offsetY + 30 - 91, 0);
            }

            graphics.setClip(0 + Board.offsetX + 60, 0 + Board.offsetY - 13, 16, 33);
            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 60 - 59, 0 + Board.offsetY - 13 - 44, 0);
            graphics.setClip(0 + Board.offsetX + 56, 0 + Board.offsetY + 24, 7, 16);
            GraphicsUtil.drawImage(graphics, Board.mainImage, 0 + Board.offsetX + 56 - 24, 0 + Board.offsetY + 24 - 91, 0);
        }

    }

    /**
     * Advances stage 3 once per actionState milliseconds. count moves to the next cell, except
     * while mode is 4, and the current cell is judged. An unmarked kind 1 fails, a kind-2 run is
     * judged at its last cell, and kinds 3, 4 and 5 need the knob at 0, 1 and 2.
     */
    private static void updateTimed() {
        if (Board.actionState + Board.startTime < System.currentTimeMillis()) {
            if (!Board.finished) {
                if (Board.count < 50) {
                    // mode 4, set by event 4, freezes the timeline while the round winds down.
                    if (Board.mode != 4) {
                        ++Board.count;
                    }

                    // The shell overlay shows from cell 2 to cell 9.
                    if (Board.count >= 10) {
                        Board.visible = false;
                    } else if (Board.count == 2) {
                        Board.visible = true;
                        MiniGames.effectFlags = 1024L;
                        MiniGames.effectFlags = 1024L | 16777216L;
                    }

                    // Looks four cells ahead for a kind-2 cell and raises showExtra as a warning;
                    // event 2 clears it.
                    if (Board.count + 4 < 50 && hasShapeBits(Board.pattern[Board.count + 4], 2)) {
                        Board.showExtra = true;
                    }

                    // A kind-1 cell without mark 1 arrives unhandled and ends the round through
                    // event 5 in the 4096 group.
                    if (hasShapeBits(Board.pattern[Board.count], 1)) {
                        if (!hasColorBits(Board.pattern[Board.count], 1)) {
                            Board.setStage(5);
                        }
                    } else if (hasShapeBits(Board.pattern[Board.count], 2)) {
                        if (!hasShapeBits(Board.pattern[Board.count + 1], 2)) {
                            // Mark 2, carried from a key already held when the run began, takes
                            // event 4: it gives the 2048 group and winds the round down.
                            if (hasColorBits(Board.pattern[Board.count], 2)) {
                                Board.setStage(4);
                            } else if (hasColorBits(Board.pattern[Board.count], 0)) {
                                // An unmarked run ends the round through event 5 when the key went
                                // down fewer than three times and was held under (actionState / 60
                                // << 2) / 3 frames; 800 ms gives 13 << 2 = 52, / 3 = 17 frames.
                                // Otherwise event 2 advances stage.
                                if (Board.offset < 3 && Board.tick < (Board.actionState / 60 << 2) / 3) {
                                    Board.setStage(5);
                                } else {
                                    Board.setStage(2);
                                }
                            }
                        }
                    } else if (hasShapeBits(Board.pattern[Board.count], 3)) {
                        if (Board.subState == 0) {
                            Board.setStage(6);
                        } else {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 32;
                            Board.drawFlags |= 128;
                        }
                    } else if (hasShapeBits(Board.pattern[Board.count], 4)) {
                        if (Board.subState == 1) {
                            Board.setStage(6);
                            Board.stage |= 16;
                        } else {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 32;
                            Board.drawFlags |= 128;
                        }
                    } else if (hasShapeBits(Board.pattern[Board.count], 5)) {
                        if (Board.subState == 2) {
                            Board.setStage(6);
                        } else {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 32;
                            Board.drawFlags |= 128;
                        }
                    }

                    // Carry into the next cell: when it starts a kind-2 run, a key already held
                    // for more than one frame marks it with 2. Inside a run the current cell, with
                    // its mark, is copied forward, so the run's last cell holds the result.
                    if (!hasShapeBits(Board.pattern[Board.count + 1], 1) && hasShapeBits(Board.pattern[Board.count + 1], 2)) {
                        if (!hasShapeBits(Board.pattern[Board.count], 2)) {
                            if (Board.triggered && Board.tick > 1) {
                                Board.markPattern(2);
                            }
                        } else {
                            Board.pattern[Board.count + 1] = Board.pattern[Board.count];
                        }
                    }
                } else {
                    // Reaching cell 50 ends the round.
                    Board.finished = true;
                }
            }

            // startTime is reset after every step that fired, even a finished one, so steps stay
            // actionState apart.
            Board.startTime = System.currentTimeMillis();
        }

    }

    /**
     * The roll, 0..99, exceeds 60 on 39 of 100 values. The puff appears at a random x across 43
     * pixels of the scene top, rises 3..5 pixels a frame, and uses mode as its sheet row.
     */
    private static void spawnSparkle() {
        int roll;
        // Math.abs is applied after % 100, so the roll is always within 0..99.
        if ((roll = Math.abs(MiniGames.random.nextInt() % 100)) > 60) {
            Board.spawnParticle(0 + Board.offsetX + 14 + Math.abs(MiniGames.random.nextInt() % 43), 0 + Board.offsetY - 1, 3 + Math.abs(MiniGames.random.nextInt() % 3), Board.mode);
        }

    }

    /**
     * Tracks key bit 2 of KeyState.keyState for stage 3. A new press sets triggered and clears
     * tick, and counts into offset when the next cell is kind 2. Holding raises tick, and release
     * clears triggered.
     */
    private static void updateInput() {
        if (!Board.triggered && (KeyState.keyState & 2) != 0) {
            if (hasShapeBits(Board.pattern[Board.count + 1], 2)) {
                ++Board.offset;
            }

            Board.triggered = true;
            Board.tick = 0;
        } else if (Board.triggered && (KeyState.keyState & 2) != 0) {
            ++Board.tick;
        } else if (Board.triggered && (KeyState.keyState & 2) == 0) {
            Board.triggered = false;
        }

        // Key bit 64 before an unmarked kind-1 cell arrives marks it 1 and starts event 1, so
        // updateTimed accepts the cell.
        if (hasShapeBits(Board.pattern[Board.count + 1], 1) && !hasColorBits(Board.pattern[Board.count + 1], 1) && (KeyState.keyState & 64) != 0) {
            Board.markPattern(1);
            Board.setStage(1);
        }

    }

    /**
     * Plays the event that setStage started, counting frames in delay. Code 3 only clears; the
     * others end their event by clearing counter or finishing the round.
     */
    private static void updateEvent() {
        switch (Board.counter) {
            // Event 1 ends after 16 frames with stage 1 and hands the effects back; drawSteam
            // animates over the same 16 frames.
            case 1:
                if (++Board.delay >= 16) {
                    Board.stage = 1;
                    Board.counter = 0;
                    MiniGames.effectFlags = 2097152L;
                    MiniGames.effectFlags = 2097152L | 16777216L;
                }
                break;
            // Event 2 hides showExtra at frame 4, advances stage at frame 5 and ends at 35.
            case 2:
                if (++Board.delay >= 35) {
                    Board.counter = 0;
                    // Cells from 45 on clear the effect mask at the end of event 2 instead of
                    // setting bit 2097152.
                    if (Board.count < 45) {
                        MiniGames.effectFlags = 2097152L;
                    } else {
                        MiniGames.effectFlags = 0L;
                    }

                    MiniGames.effectFlags |= 16777216L;
                    return;
                }

                if (Board.delay == 4) {
                    Board.showExtra = false;
                    return;
                }

                if (Board.delay == 5) {
                    ++Board.stage;
                    MiniGames.effectFlags = 16L;
                    MiniGames.effectFlags = 16L | 16777216L;
                    return;
                }
                break;
            case 3:
                Board.counter = 0;
                return;
            // Event 4 adds 2 to stage at frame 5, freezes the timeline with mode 4 at frame 20 and
            // finishes the round at 35.
            case 4:
                if (++Board.delay >= 35) {
                    Board.counter = 0;
                    MiniGames.effectFlags |= 16777216L;
                    Board.finished = true;
                    return;
                }

                if (Board.delay == 5) {
                    Board.stage += 2;
                    return;
                }

                if (Board.delay == 20) {
                    Board.mode = 4;
                    return;
                }
                break;
            // Event 5 finishes the round after 15 frames.
            case 5:
                if (++Board.delay >= 15) {
                    Board.counter = 0;
                    Board.finished = true;
                    return;
                }
                break;
            // Event 6 ends after 30 frames and hands the effects back.
            case 6:
                if (++Board.delay >= 30) {
                    Board.counter = 0;
                    MiniGames.effectFlags = 2097152L;
                    MiniGames.effectFlags = 2097152L | 16777216L;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads bits 2..4 as a kind 0..7; e.g. 12 >> 2 & 7 is 3.
     */
    private static boolean hasShapeBits(int value, int shape) {
        return (value >> 2 & 7) == shape;
    }

    /**
     * Reads bits 5..6, the mark that markPattern writes; e.g. 8 | 2 << 5 = 72 gives 72 >> 5 & 3 =
     * 2.
     */
    private static boolean hasColorBits(int value, int color) {
        return (value >> 5 & 3) == color;
    }

    /**
     * Stores the event code in counter for updateEvent and does the event's start-up work. Code 1
     * hides the overlay. Codes 2 and 4 clear the press counters and advance stage (1 jumps to 2,
     * else +2), with 4 also storing the 2048 group. Code 5 stores the 4096 group, and 6 only
     * resets delay and effects.
     */
    private static void setStage(int value) {
        Board.counter = value;
        switch (value) {
            case 1:
                Board.delay = 0;
                Board.visible = false;
                MiniGames.effectFlags = 16L;
                MiniGames.effectFlags = 16L | 16777216L;
                break;
            case 2:
            case 4:
                Board.tick = 0;
                Board.offset = 0;
                Board.delay = 0;
                // From stage 1 the first advance lands on 2 instead of 3, so it lines up with the
                // even steps.
                if (Board.stage == 1) {
                    Board.stage = 2;
                } else {
                    Board.stage += 2;
                }

                if (Board.counter == 4) {
                    Board.drawFlags = 2048;
                    Board.drawFlags |= 16;
                    Board.drawFlags |= 128;
                }
                break;
            case 3:
                return;
            case 5:
                Board.delay = 0;
                Board.drawFlags = 4096;
                Board.drawFlags |= 8;
                Board.drawFlags |= 128;
                break;
            case 6:
                Board.delay = 0;
                MiniGames.effectFlags = 16L;
                MiniGames.effectFlags = 16L | 16777216L;
                break;
            default:
                break;
        }

    }

    /**
     * ORs the mark into bits 5..6 of the next cell, count + 1. It can only add bits, so marking 1
     * and later 2 would leave 3.
     */
    private static void markPattern(int bits) {
        Board.pattern[Board.count + 1] |= bits << 5;
    }

    /**
     * Same phases and motion as updateSelection for six slots. Slots 1..4 use the narrow centre
     * test and 5..6 the wide one, and the round ends when the sixth correct item is back home.
     */
    private static void updateSixStep() {
        if (!Board.finished) {
            if ((Board.offset & 1) != 0) {
                Board.states[0] = 33;
                Board.states[1] = 33;
                Board.states[2] = 33;
                Board.states[3] = 33;
                Board.states[4] = 33;
                Board.states[5] = 33;
                switch (MiniGames.attempts) {
                    case 0:
                        Board.secondsLeft = 5;
                        break;
                    case 1:
                        Board.secondsLeft = 4;
                        break;
                    case 2:
                        Board.secondsLeft = 3;
                        break;
                    default:
                        break;
                }

                boolean[] used = new boolean[]{false, false, false, false, false, false};

                // Rejection sampling gives a random order of 1..6.
                for (int i = 0; i < 6; ++i) {
                    int value;
                    do {
                        value = Math.abs(MiniGames.random.nextInt()) % 6 + 1;
                    } while (used[value - 1]);

                    used[value - 1] = true;
                    Board.pattern[i] = value;
                }

                Board.offset = 2;
            } else if ((Board.offset & 4) != 0) {
                Board.states[0] = 65;
                Board.states[1] = 65;
                Board.states[2] = 65;
                Board.states[3] = 65;
                Board.states[4] = 65;
                Board.states[5] = 65;
                Board.updateTimeLimit();
                Board.progress = 0;
                Board.offset = 8;
            } else {
                if (Board.triggered) {
                    Board.states[Board.subState - 1] |= 8;
                    Board.states[Board.subState - 1] &= -65;
                    Board.xPositions[Board.subState - 1] -= 5;
                    boolean arrived = false;
                    if (Board.subState == 1) {
                        arrived = isNearCenter(270, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 2) {
                        arrived = isNearCenter(306, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 3) {
                        arrived = isNearCenter(342, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 4) {
                        arrived = isNearCenter(23, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 5) {
                        // Slots 5 and 6 stop once the offset falls within 15 by 13 of the centre.
                        arrived = isNearCenterWide(60, Board.xPositions[Board.subState - 1]);
                    } else if (Board.subState == 6) {
                        arrived = isNearCenterWide(100, Board.xPositions[Board.subState - 1]);
                    }

                    if (arrived) {
                        Board.triggered = false;
                        Board.states[Board.subState - 1] = 4;
                    }
                }

                if ((Board.states[Board.subState - 1] & 4) != 0) {
                    if (Board.tick > 15) {
                        Board.states[Board.subState - 1] = 2;
                        Board.states[Board.subState - 1] |= 16;
                        Board.states[Board.subState - 1] &= -5;
                        Board.tick = 0;
                    } else {
                        ++Board.tick;
                    }
                }

                if ((Board.states[Board.subState - 1] & 16) != 0) {
                    Board.xPositions[Board.subState - 1] += 5;
                    // All six slots park at the base radius, including 5 and 6, which started 3
                    // units further out.
                    if (Board.xPositions[Board.subState - 1] >= (MiniGames.viewWidth - 62 >> 2) + 31) {
                        Board.xPositions[Board.subState - 1] = (MiniGames.viewWidth - 62 >> 2) + 31;
                        Board.states[Board.subState - 1] |= 64;
                        Board.states[Board.subState - 1] &= -17;
                        if (Board.progress == 6) {
                            Board.finished = true;
                        }
                    }
                }
            }

        }
    }

    /**
     * Six-slot form of drawLevelBody at angles 270, 306, 342, 23, 60 and 100. Slots 5 and 6 take
     * their background and moving picture from subImage and have no separate item layer.
     */
    private static void drawPanelTop(Graphics graphics) {
        drawImageClipped(graphics, Board.mainImage, (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 55, 64, 0, 0, false);
        drawImageClipped(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 31 + 31 - 22, 0 + MiniGames.viewHeight * 37 / 59 + 27 - 9 - 26, 45, 26, 0, 0, 0, false);
        if ((Board.states[0] & 4) == 0) {
            drawRotated(graphics, 270, Board.xPositions[0], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 25, 22, 0, 64);
        }

        if ((Board.states[0] & 1) != 0) {
            drawRotated(graphics, 270, Board.xPositions[0], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 12, 13, 12, 86, 8);
        }

        if ((Board.states[1] & 4) == 0) {
            drawRotated(graphics, 306, Board.xPositions[1], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 25, 22, 0, 64);
        }

        if ((Board.states[1] & 1) != 0) {
            drawRotated(graphics, 306, Board.xPositions[1], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 18 + 4, 22, 18, 45, 0);
        }

        if ((Board.states[2] & 4) == 0) {
            drawRotated(graphics, 342, Board.xPositions[2], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 25, 22, 0, 64);
        }

        if ((Board.states[2] & 1) != 0) {
            drawRotated(graphics, 342, Board.xPositions[2], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 14 + 4, 19, 14, 67, 0);
        }

        if ((Board.states[3] & 4) == 0) {
            drawRotated(graphics, 23, Board.xPositions[3], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 25, 22, 0, 64);
        }

        if ((Board.states[3] & 1) != 0) {
            drawRotated(graphics, 23, Board.xPositions[3], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 8, 16, 8, 86, 0);
        }

        // Slots 5 and 6 draw from subImage cells 102 and 114 instead of the shared background
        // cell.
        if ((Board.states[4] & 4) == 0) {
            drawRotated(graphics, 60, Board.xPositions[4], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 - 12, 12, 25, 102, 0);
        }

        if ((Board.states[5] & 4) == 0) {
            drawRotated(graphics, 100, Board.xPositions[5], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 - 12, 12, 25, 114, 0);
        }

        if ((Board.states[0] & 32) != 0 || Board.actionState == 1) {
            drawRotated(graphics, 270, Board.xPositions[0], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 1, 11, 11, 11 * Board.pattern[0], 0);
        }

        if ((Board.states[1] & 32) != 0 || Board.actionState == 2) {
            drawRotated(graphics, 306, Board.xPositions[1], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 1, 11, 11, 11 * Board.pattern[1], 0);
        }

        if ((Board.states[2] & 32) != 0 || Board.actionState == 3) {
            drawRotated(graphics, 342, Board.xPositions[2], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 1, 11, 11, 11 * Board.pattern[2], 0);
        }

        if ((Board.states[3] & 32) != 0 || Board.actionState == 4) {
            drawRotated(graphics, 23, Board.xPositions[3], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 12 - 1, 11, 11, 11 * Board.pattern[3], 0);
        }

        if ((Board.states[4] & 32) != 0 || Board.actionState == 5) {
            drawRotated(graphics, 60, Board.xPositions[4], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 6 - 5, 11, 11, 11 * Board.pattern[4], 0);
        }

        if ((Board.states[5] & 32) != 0 || Board.actionState == 6) {
            drawRotated(graphics, 100, Board.xPositions[5], Board.armImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 + 6 - 5, 11, 11, 11 * Board.pattern[5], 0);
        }

        // Cursor for the selected slot; slots 5 and 6 raise it 12 more pixels.
        if ((Board.states[Board.subState - 1] & 64) != 0) {
            int angle = 0;
            int index = 0;
            int lift = 0;
            if (Board.subState == 1) {
                angle = 270;
                index = 0;
            } else if (Board.subState == 2) {
                angle = 306;
                index = 1;
            } else if (Board.subState == 3) {
                angle = 342;
                index = 2;
            } else if (Board.subState == 4) {
                angle = 23;
                index = 3;
            } else if (Board.subState == 5) {
                angle = 60;
                index = 4;
                lift = 12;
            } else if (Board.subState == 6) {
                angle = 100;
                index = 5;
                lift = 12;
            }

            drawRotated(graphics, angle, Board.xPositions[index], Board.handImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59 - lift + 12 - 13, 27, 27, 0, 0);
        }

        // Picks the source cell and size of the selected item's picture in the bowl. The picture
        // is centred on the bowl point by halving width and height.
        if ((Board.states[Board.subState - 1] & 4) != 0) {
            int angle = 0;
            int srcX = 0;
            int srcY = 0;
            int width = 0;
            int height = 0;
            if (Board.subState == 1) {
                angle = 270;
                srcX = 86;
                srcY = 8;
                width = 13;
                height = 12;
            } else if (Board.subState == 2) {
                angle = 306;
                srcX = 45;
                srcY = 0;
                width = 22;
                height = 18;
            } else if (Board.subState == 3) {
                angle = 342;
                srcX = 67;
                srcY = 0;
                width = 19;
                height = 14;
            } else if (Board.subState == 4) {
                angle = 23;
                srcX = 86;
                srcY = 0;
                width = 16;
                height = 8;
            } else if (Board.subState == 5) {
                angle = 60;
                srcX = 48;
                srcY = 18;
                width = 11;
                height = 9;
            } else if (Board.subState == 6) {
                angle = 100;
                srcX = 48;
                srcY = 27;
                width = 12;
                height = 13;
            }

            // Slots 5 and 6 have their own 24x20 moving pictures in subImage; the others share the
            // pan sheet's 23x23 cell.
            if (Board.subState == 5) {
                drawRotated(graphics, angle, Board.xPositions[Board.subState - 1], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 24, 20, 0, 26);
            } else if (Board.subState == 6) {
                drawRotated(graphics, angle, Board.xPositions[Board.subState - 1], Board.subImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 24, 20, 24, 26);
            } else {
                drawRotated(graphics, angle, Board.xPositions[Board.subState - 1], Board.mainImage, MiniGames.screenWidth >> 1, 0 + MiniGames.viewHeight * 37 / 59, 23, 23, 64, 55);
            }

            drawImageClipped(graphics, Board.subImage, (MiniGames.screenWidth >> 1) - 31 + 31 - (width >> 1), 0 + MiniGames.viewHeight * 37 / 59 + 13 - (height >> 1), width, height, srcX, srcY, 0, false);
        }

        // While an item travels, a banner naming it covers the top of the bowl; the text key
        // depends on the selected slot.
        if (Board.triggered) {
            MiniGames.needsRedraw = true;
            if (Board.subState == 1) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient11"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 2) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient5"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 3) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient12"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 4) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient14"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 5) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient7"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            } else if (Board.subState == 6) {
                MiniGames.paintBubble(graphics, Localization.getText("ingredient13"), (MiniGames.screenWidth >> 1) - 31, 0 + MiniGames.viewHeight * 37 / 59 - 27, 62, 14, true, false);
            }
        }

    }

    /**
     * Places the six pieces (even indices) around the centre: a 4-unit ring offset from states at
     * positions three apart, plus one unit of random jitter. Example: i 0 with jitter 0 gives x =
     * cx + 262144 / 65536 + 65536 / 65536 = cx + 5 and y = cy + 0 + 0.
     */
    private static void scatterBits(int centerX, int centerY) {
        for (int i = 0; i < 12; i += 2) {
            int jitter = Math.abs(MiniGames.random.nextInt()) % 12;
            // Integer division truncates toward zero, so -56755 << 2 = -227020 gives -3, not -4.
            Board.xPositions[i] = centerX + (Board.states[(i + 3) % 12] << 2) / 65536 + Board.states[(jitter + 3) % 12] / 65536;
            Board.pattern[i] = centerY + (Board.states[i % 12] << 2) / 65536 + Board.states[jitter % 12] / 65536;
        }

    }

    /**
     * Sends stage 12 back to step 0, waiting. frame -1 becomes 0 at drawRoulade's next call.
     */
    private static void resetCounters() {
        Board.subState = 0;
        Board.progress = 0;
        Board.offset = 0;
        Board.frame = -1;
        Board.delay = 0;
        Board.tick = 0;
    }

    /**
     * Draws the roll for the current step inside a 54-pixel-tall box whose left is (viewWidth -
     * 60) / 2 and whose top is viewHeight - 68. Each step has a waiting picture (frame 0) and an
     * animating one (frame > 0) built from parts of the roll sheets.
     */
    private static void drawRoulade(Graphics graphics) {
        // Normalises the -1 request left by render or resetCounters, so from here frame is 0 or
        // positive.
        if (Board.frame < 0) {
            Board.frame = 0;
        }

        // Steps 0..4 change which sheets and cells form the roll, so each key turns it one stage
        // further.
        switch (Board.subState) {
            case 0:
                if (Board.frame == 0) {
                    GraphicsUtil.drawImage(graphics, Board.subImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                    GraphicsUtil.drawImage(graphics, Board.adjusterImage, 0 + (MiniGames.viewWidth - 60) / 2 + 32, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 17, 0);
                } else {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 32, 54);
                    GraphicsUtil.drawImage(graphics, Board.subImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 32, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 12, 54);
                    GraphicsUtil.drawImage(graphics, Board.handImage, 0 + (MiniGames.viewWidth - 60) / 2 + 32 - 12, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                }
                break;
            case 1:
                if (Board.frame == 0) {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 24, 54);
                    GraphicsUtil.drawImage(graphics, Board.subImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 24, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 12, 54);
                    GraphicsUtil.drawImage(graphics, Board.handImage, 0 + (MiniGames.viewWidth - 60) / 2 + 24, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                } else {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 36, 31);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2 - 36, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 31, 36, 23);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 31 - 31, 0);
                }
                break;
            case 2:
                if (Board.frame == 0) {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 36, 54);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                } else {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 36, 31);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 31, 36, 31);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2 - 36, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 31 - 31, 0);
                }
                break;
            case 3:
                if (Board.frame == 0) {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 36, 28);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2, 0);
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 28, 36, 17);
                    GraphicsUtil.drawImage(graphics, Board.armImage, 0 + (MiniGames.viewWidth - 60) / 2, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 28 - 54, 0);
                } else {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 3, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 12, 36);
                    GraphicsUtil.drawImage(graphics, Board.extraImage, 0 + (MiniGames.viewWidth - 60) / 2 + 3, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 0);
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 15, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 20, 36);
                    GraphicsUtil.drawImage(graphics, Board.extraImage, 0 + (MiniGames.viewWidth - 60) / 2 + 15 - 28, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 0);
                }
                break;
            case 4:
                if (Board.frame == 0) {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 3, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 28, 36);
                    GraphicsUtil.drawImage(graphics, Board.extraImage, 0 + (MiniGames.viewWidth - 60) / 2 + 3, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 0);
                } else {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 11, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 20, 36);
                    GraphicsUtil.drawImage(graphics, Board.fireImage, 0 + (MiniGames.viewWidth - 60) / 2 + 11 - 18, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 0);
                }
                break;
            case 5:
            case 6:
                // In step 5 the skewer's y follows progress and the roll stays put. In step 6 the
                // roll and skewer shift left by progress with the skewer at y 12.
                int shift;
                int spitY;
                if (Board.subState == 5) {
                    shift = 0;
                    spitY = Board.progress;
                } else {
                    shift = Board.progress;
                    spitY = 12;
                }

                graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 13 - shift, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 18, 36);
                GraphicsUtil.drawImage(graphics, Board.fireImage, 0 + (MiniGames.viewWidth - 60) / 2 + 13 - shift, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 9, 0);
                // The skewer appears only once the step's key has been accepted (frame > 0).
                if (Board.frame > 0) {
                    graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 22 - shift, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + spitY, 2, 28);
                    GraphicsUtil.drawImage(graphics, Board.flameMidImage, 0 + (MiniGames.viewWidth - 60) / 2 + 22 - shift, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + spitY, 0);
                    // The lower skewer part shows once spitY passes -13, i.e. from the second
                    // frame of step 5 on and throughout step 6.
                    if (spitY > -13) {
                        graphics.setClip(0 + (MiniGames.viewWidth - 60) / 2 + 22 - shift, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 19, 2, 16);
                        GraphicsUtil.drawImage(graphics, Board.flameMidImage, 0 + (MiniGames.viewWidth - 60) / 2 + 22 - 2 - shift, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 19, 0);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * While waiting (frame 0), shows the key symbol for steps 0..5 next to the roll. Nothing is
     * shown while a step animates or in steps 6 and 7.
     */
    private static void drawPointer(Graphics graphics) {
        if (Board.frame == 0) {
            switch (Board.subState) {
                case 0:
                    drawSymbol(graphics, 3, 0 + (MiniGames.viewWidth - 60) / 2 + 23, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 22, 0);
                    return;
                case 1:
                    drawSymbol(graphics, 2, 0 + (MiniGames.viewWidth - 60) / 2 + 26, 12 + (MiniGames.viewHeight - 24) - 54 - 2 - 4, 0);
                    return;
                case 2:
                    drawSymbol(graphics, 0, 0 + (MiniGames.viewWidth - 60) / 2 + 26, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 25, 0);
                    return;
                case 3:
                    drawSymbol(graphics, 3, 0 + (MiniGames.viewWidth - 60) / 2 + 8, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 22, 0);
                    return;
                case 4:
                    drawSymbol(graphics, 4, 0 + (MiniGames.viewWidth - 60) / 2 - 4, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 22, 0);
                    return;
                case 5:
                    drawSymbol(graphics, 7, 0 + (MiniGames.viewWidth - 60) / 2 + 18, 12 + (MiniGames.viewHeight - 24) - 54 - 2 + 22, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Feeds stage 13's flagBits to effectFlags every frame and runs its small timers while the
     * round is live.
     */
    private static void updateFlags() {
        // effectFlags is replaced, not merged, so any bit set elsewhere is lost each frame in
        // stage 13.
        MiniGames.effectFlags = Board.flagBits;
        if (!Board.finished) {
            // The spoon frame subState counts down once every three frames, so a full sweep from 8
            // takes 24 frames.
            if (Board.frame % 3 == 0 && Board.subState > 0) {
                --Board.subState;
            }

            // The falling sprite moves once every two frames. When counter reaches 12 it hides and
            // the soup moves to its next row through offset.
            if (Board.visible && Board.frame % 2 == 0 && ++Board.counter >= 12) {
                Board.visible = false;
                ++Board.offset;
            }

            // mode counts down from 12. When it reaches 1, flag bits 16 and 1024 clear (-17L and
            // -1025L) and mode stops at 0.
            if (Board.mode > 1) {
                --Board.mode;
            } else if (Board.mode == 1) {
                Board.flagBits &= -17L;
                Board.flagBits &= -1025L;
                Board.mode = 0;
            }

        }
    }

    /**
     * Burner flames for stage 13's knob: selection 0, 1, 2 picks the sheet and size 12, 8, 7. Only
     * the inner pair (mask 6) is drawn.
     */
    private static void drawIcon(Graphics graphics) {
        switch (Board.selection) {
            case 0:
                drawParticleRing(graphics, Board.flameLowImage, 12, 6);
                return;
            case 1:
                drawParticleRing(graphics, Board.adjusterImage, 8, 6);
                return;
            case 2:
                drawParticleRing(graphics, Board.iconImage, 7, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Draws stage 13's scene in a 120-wide layout centred horizontally: knob bar, pot, soup,
     * bubbles, falling sprite, three simmering pieces, spoon and rim, in that order so each covers
     * the one before.
     */
    private static void drawBoard(Graphics graphics) {
        graphics.setClip(0 + (MiniGames.viewWidth - 120) / 2 + 73, 0 + (MiniGames.viewHeight - 12 - 9 - 3), 30, 9);
        GraphicsUtil.drawImage(graphics, Board.arrowsImage, 0 + (MiniGames.viewWidth - 120) / 2 + 73, 0 + (MiniGames.viewHeight - 12 - 9 - 3), 0);
        int knobY = 0 + (MiniGames.viewHeight - 12 - 9 - 3) + 3;
        int knobX = 0 + (MiniGames.viewWidth - 120) / 2 + 73;
        // Knob positions 0, 12 and 22 pixels match handleKey's selection range 0..2.
        switch (Board.selection) {
            case 1:
                knobX += 12;
                break;
            case 2:
                knobX += 22;
                break;
            default:
                break;
        }

        graphics.setClip(knobX, knobY, 7, 9);
        GraphicsUtil.drawImage(graphics, Board.arrowsImage, knobX - 30, knobY, 0);
        int potX = 0 + (MiniGames.viewWidth - 120) / 2 + 23;
        int potY = 0 + (MiniGames.viewHeight - 120) / 2 + 20;
        graphics.setClip(potX, potY, 72, 24);
        GraphicsUtil.drawImage(graphics, Board.flameMidImage, potX, potY, 0);
        int soupX = 0 + (MiniGames.viewWidth - 120) / 2 + 23 + 11;
        int soupY = 0 + (MiniGames.viewHeight - 120) / 2 + 20 + 7;
        graphics.setClip(soupX, soupY, 50, 16);
        // offset picks the soup's 16-pixel sheet row; updateFlags raises it each time the falling
        // sprite lands.
        GraphicsUtil.drawImage(graphics, Board.extraImage, soupX, soupY - 16 * Board.offset, 0);

        // Each non-zero slot packs age in bits 28..31, x in bits 14..27 and y in bits 0..13,
        // relative to the soup box. The frame is 5 pixels per age step inside a 20-pixel block per
        // soup row.
        for (int i = 0; i < 5; ++i) {
            if (Board.xPositions[i] > 0) {
                int age = Board.xPositions[i] >> 28 & 15;
                int bubbleX = (Board.xPositions[i] >> 14 & 16383) + (0 + (MiniGames.viewWidth - 120) / 2 + 23 + 11);
                int bubbleY = (Board.xPositions[i] & 16383) + (0 + (MiniGames.viewHeight - 120) / 2 + 20 + 7);
                int srcX = 20 * Board.offset + age * 5;
                graphics.setClip(bubbleX, bubbleY, 5, 5);
                GraphicsUtil.drawImage(graphics, Board.armImage, bubbleX - srcX, bubbleY, 0);
            }
        }

        // The falling sprite descends 3 pixels per counter step inside a 34-pixel band at the top
        // of the scene.
        if (Board.visible) {
            graphics.setClip(0, 0 + (MiniGames.viewHeight - 120) / 2, MiniGames.viewWidth, 34);
            GraphicsUtil.drawImage(graphics, Board.subImage, 0 + (MiniGames.viewWidth - 120) / 2 + 51, 0 + (MiniGames.viewHeight - 120) / 2 + 3 * Board.counter, 0);
        }

        int firstX = 0 + (MiniGames.viewWidth - 120) / 2 + 23 + 13;
        int firstY = 0 + (MiniGames.viewHeight - 120) / 2 + 20 + 12;
        // The three pieces start at frame offsets 3, 0 and 5 plus subState % 7, so they animate
        // together but out of step.
        int firstFrame = 3 + Board.subState % 7;
        graphics.setClip(firstX, firstY, 15, 7);
        GraphicsUtil.drawImage(graphics, Board.mainImage, firstX - firstFrame * 15, firstY, 0);
        int secondX = 0 + (MiniGames.viewWidth - 120) / 2 + 23 + 27;
        int secondY = 0 + (MiniGames.viewHeight - 120) / 2 + 20 + 16;
        int secondFrame = 0 + Board.subState % 7;
        graphics.setClip(secondX, secondY, 15, 7);
        GraphicsUtil.drawImage(graphics, Board.mainImage, secondX - secondFrame * 15, secondY, 0);
        int thirdX = 0 + (MiniGames.viewWidth - 120) / 2 + 23 + 42;
        int thirdY = 0 + (MiniGames.viewHeight - 120) / 2 + 20 + 13;
        int thirdFrame = 5 + Board.subState % 7;
        graphics.setClip(thirdX, thirdY, 15, 7);
        GraphicsUtil.drawImage(graphics, Board.mainImage, thirdX - thirdFrame * 15, thirdY, 0);
        int spoonX = 0;
        int spoonY = 0;
        graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight);
        // subState 8 down to 0 moves the spoon around the pot; 8 and 0 share the resting place.
        switch (Board.subState) {
            case 0:
            case 8:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 76;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 12;
                break;
            case 1:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 68;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 3;
                break;
            case 2:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 56;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 2;
                break;
            case 3:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 44;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 3;
                break;
            case 4:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 36;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 12;
                break;
            case 5:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 44;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 15;
                break;
            case 6:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 56;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 16;
                break;
            case 7:
                spoonX = 0 + (MiniGames.viewWidth - 120) / 2 + 68;
                spoonY = 0 + (MiniGames.viewHeight - 120) / 2 + 15;
                break;
            default:
                break;
        }

        GraphicsUtil.drawImage(graphics, Board.fireImage, spoonX, spoonY, 0);
        // The rim is drawn last from the pot sheet 24 rows down, so it covers the lower edge of
        // the soup and bubbles.
        int rimX = 0 + (MiniGames.viewWidth - 120) / 2 + 31;
        int rimY = 0 + (MiniGames.viewHeight - 120) / 2 + 35;
        graphics.setClip(rimX, rimY, 56, 32);
        GraphicsUtil.drawImage(graphics, Board.flameMidImage, rimX, rimY - 24, 0);
    }

    /**
     * Full-view instruction picture with a status icon, drawn while triggered.
     */
    private static void drawSixStage(Graphics graphics) {
        graphics.setClip(0, 0, MiniGames.viewWidth, MiniGames.viewHeight);
        GraphicsUtil.drawImage(graphics, Board.handImage, 0 + (MiniGames.viewWidth - 120) / 2 + 92, 0 + (MiniGames.viewHeight - 120) / 2 + 15, 0);
        MiniGames.paintStatusIcon(graphics, 11, true, 0, true, 0 + (MiniGames.viewWidth - 120) / 2 + 92 + 6, 0 + (MiniGames.viewHeight - 120) / 2 + 15 + 17);
    }

    /**
     * Advances stage 13 one cell per actionState milliseconds up to cell 38, then finishes. Each
     * arriving cell is judged by kind: 7 needs the falling sprite already started, 6 needs all
     * four arrows, and 4 and 5 need the knob at 1 and 2.
     */
    private static void updateRound() {
        // The first step fires at once, because resetLevel leaves startTime at 0 in this stage.
        if (Board.actionState + Board.startTime < System.currentTimeMillis()) {
            if (!Board.finished) {
                if (Board.progress < 38) {
                    ++Board.progress;
                    // Flag bits at fixed cells: 2097152 at 6, 18, 24 and 30, and 1024 at 12.
                    if (Board.progress != 6 && Board.progress != 18 && Board.progress != 24 && Board.progress != 30) {
                        if (Board.progress == 12) {
                            Board.flagBits |= 1024L;
                        }
                    } else {
                        Board.flagBits |= 2097152L;
                    }

                    // Cell 11 shows the instruction through triggered; the key for kind 7 clears
                    // it.
                    if (Board.progress == 11) {
                        Board.triggered = true;
                    }

                    // Kind 7 with no falling sprite stores the 4096 group and ends the round.
                    // Either way mode 12 starts the effect countdown in updateFlags.
                    if (hasMarkBits(Board.pattern[Board.progress], 7)) {
                        if (!Board.visible) {
                            Board.drawFlags = 4096;
                            Board.drawFlags |= 8;
                            Board.drawFlags |= 128;
                            Board.finished = true;
                        }

                        Board.mode = 12;
                    } else if (hasMarkBits(Board.pattern[Board.progress], 6)) {
                        // A partial set of arrows stores the 2048 group and clears bit 2097152
                        // without ending the round.
                        if (Board.stage == 15) {
                            Board.subState = 8;
                            Board.stage = 0;
                            Board.flagBits = 16L;
                            Board.flagBits = 16L | 16777216L;
                            Board.mode = 12;
                        } else {
                            Board.drawFlags = 2048;
                            Board.drawFlags |= 16;
                            Board.drawFlags |= 128;
                            Board.flagBits &= -2097153L;
                        }
                    } else if (hasMarkBits(Board.pattern[Board.progress], 4)) {
                        if (Board.selection != 1 && Board.drawFlags == 0) {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 32;
                            Board.drawFlags |= 128;
                            Board.flagBits &= -2097153L;
                        } else if (Board.selection == 1) {
                            Board.flagBits = 16L;
                            Board.flagBits = 16L | 16777216L;
                            Board.mode = 12;
                        }
                    } else if (hasMarkBits(Board.pattern[Board.progress], 5)) {
                        if (Board.selection != 2 && Board.drawFlags == 0) {
                            Board.drawFlags = 1024;
                            Board.drawFlags |= 32;
                            Board.drawFlags |= 128;
                            Board.flagBits &= -2097153L;
                        } else if (Board.selection == 2) {
                            Board.flagBits = 16L;
                            Board.flagBits = 16L | 16777216L;
                            Board.mode = 12;
                        }
                    }
                } else {
                    Board.finished = true;
                }
            }

            Board.startTime = System.currentTimeMillis();
        }

    }

    /**
     * Ages every bubble and frees it at age 4. With a 40% chance, the first free slot then gets a
     * point inside the ellipse ((x - 25) / 25) squared + ((y - 8) / 8) squared < 1 over the 50x16
     * soup box. dx squared / 625 + dy squared / 64, with dx and dy scaled by 10, is 100 times that
     * sum.
     */
    private static void spawnBubble() {
        int range = 50;

        // bubbles age through four frames before they vanish
        for (int i = 0; i < 5; ++i) {
            if (Board.xPositions[i] > 0) {
                int age = Board.xPositions[i] >> 28 & 15;
                if (++age == 4) {
                    Board.xPositions[i] = 0;
                } else {
                    Board.xPositions[i] &= 268435455;
                    Board.xPositions[i] |= age << 28;
                }
            }
        }

        // Only one bubble can be added per call; the method returns as soon as it has filled or
        // failed to fill the first free slot.
        if (Math.abs(MiniGames.random.nextInt()) % 100 < 40) {
            for (int i = 0; i < 5; ++i) {
                if (Board.xPositions[i] == 0) {
                    // The x range shrinks from 50 to 17 over up to 34 tries, so later tries keep
                    // to the left part. The exact centre (distance 0) is rejected, and if no try
                    // lands inside, no bubble is added.
                    for (; range > 16; --range) {
                        int bubbleX = Math.abs(MiniGames.random.nextInt()) % range;
                        int bubbleY = Math.abs(MiniGames.random.nextInt()) % 16;
                        int dx = (bubbleX - 25) * 10;
                        int dy = (bubbleY - 8) * 10;
                        // Example: x 40, y 8 gives dx 150 and 22500 / 625 = 36, which is under
                        // 100. It is stored as x 38, y 6 with age 0.
                        int distance = dx * dx / 625 + dy * dy / 64;
                        if (distance > 0 && distance < 100) {
                            // Moving 2 up and left, clamped at 0, keeps the 5x5 bubble inside the
                            // soup box.
                            bubbleX -= 2;
                            int clampedX = bubbleX < 0 ? 0 : bubbleX;
                            bubbleY -= 2;
                            int clampedY = bubbleY < 0 ? 0 : bubbleY;
                            Board.xPositions[i] = clampedY;
                            Board.xPositions[i] |= clampedX << 14;
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Same bits 2..4 as hasShapeBits; stage 13 uses this name for its cell kinds.
     */
    private static boolean hasMarkBits(int value, int mark) {
        return (value >> 2 & 7) == mark;
    }

    /**
     * Runs stage 18 for one frame. Phase 1 grows the cells one by one while key bit 4 is held.
     * Phase 4 marks every cell that ended exactly at growth state 8. Phase 3 wakes marked cells at
     * random for the player to hit. The round ends when all ten cells failed or nothing is left to
     * wake.
     */
    private static void updateGrid() {
        if (!Board.finished) {
            // Ten failed cells end the round at once on the update after phase 1.
            if (Board.count == 10) {
                Board.finished = true;
            } else {
                ++Board.counter;
                ++Board.selection;
                // Two independent timers, every 50 and every 73 frames, drop a smoke puff at a
                // random point within 24 pixels of a fixed spot.
                if (Board.counter == 50) {
                    int radius = Math.abs(MiniGames.random.nextInt()) % 24;
                    // % 359 gives angles 0..358, inside computeOffsetX's range.
                    int angle = Math.abs(MiniGames.random.nextInt()) % 359;
                    int dx = computeOffsetX(angle, radius);
                    int dy = computeOffsetY(angle, radius);
                    Board.spawnParticle(dx + 67 - 24, (MiniGames.screenHeight - 64 >> 1) + 26 + dy - 24, 1, Board.mode);
                    Board.counter = 0;
                }

                if (Board.selection == 73) {
                    int radius = Math.abs(MiniGames.random.nextInt()) % 24;
                    int angle = Math.abs(MiniGames.random.nextInt()) % 359;
                    int dx = computeOffsetX(angle, radius);
                    int dy = computeOffsetY(angle, radius);
                    Board.spawnParticle(dx + 67 - 24, (MiniGames.screenHeight - 64 >> 1) + 26 + dy - 24, 1, Board.mode);
                    Board.selection = 0;
                }

                // Holding key bit 4: the first 5 frames only latch actionState, then every 5
                // frames the cursor cell moves one growth state along 1, 2, 4, 8, 16. Nothing
                // advances a cell past 16.
                if (Board.stage == 1) {
                    if ((KeyState.keyState & 4) != 0) {
                        if (++Board.delay == 5) {
                            Board.delay = 0;
                            if (Board.actionState == 0) {
                                ++Board.actionState;
                                return;
                            }

                            if ((Board.xPositions[Board.offset] & 1) != 0) {
                                Board.xPositions[Board.offset] &= -2;
                                Board.xPositions[Board.offset] |= 2;
                            } else if ((Board.xPositions[Board.offset] & 2) != 0) {
                                Board.xPositions[Board.offset] &= -3;
                                Board.xPositions[Board.offset] |= 4;
                            } else if ((Board.xPositions[Board.offset] & 4) != 0) {
                                Board.xPositions[Board.offset] &= -5;
                                Board.xPositions[Board.offset] |= 8;
                            } else if ((Board.xPositions[Board.offset] & 8) != 0) {
                                Board.xPositions[Board.offset] &= -9;
                                Board.xPositions[Board.offset] |= 16;
                            }
                        }
                    } else {
                        // Releasing moves to the next cell only once the current one has left
                        // state 1, so no cell is passed over untouched.
                        Board.actionState = 0;
                        if ((Board.xPositions[Board.offset] & 1) == 0) {
                            ++Board.offset;
                        }

                        // After the tenth cell, every cell not exactly at state 8 is marked failed
                        // (8192) and counted.
                        if (Board.offset == 10) {
                            Board.stage = 4;

                            for (int i = 0; i < 10; ++i) {
                                if ((Board.xPositions[i] & 8) == 0) {
                                    Board.xPositions[i] |= 8192;
                                    ++Board.count;
                                }
                            }

                            // The marker starts over the first cell at state 8 and drops from
                            // height 30.
                            Board.progress = Board.findFirstFlagged(Board.progress, 8);
                            Board.subState = 30;
                        }
                    }
                } else if (Board.stage == 4) {
                    MiniGames.effectFlags = 0L;
                    if (Board.subState >= 5) {
                        Board.subState -= 5;
                        return;
                    }

                    Board.subState = 0;
                    // The bit-8 cell is moved to bit 32, and the search then moves on to the next
                    // cell with bit 8.
                    Board.xPositions[Board.progress] &= -9;
                    Board.xPositions[Board.progress] |= 32;
                    Board.progress = Board.findFirstFlagged(Board.progress, 8);
                    Board.subState = 30;
                    // With no bit-8 cell left, phase 3 starts with the cursor on the first bit-32
                    // cell, or on -1 if none.
                    if (Board.progress == -1) {
                        Board.stage = 3;
                        Board.offset = Board.findFirstFlagged(0, 32);
                    }
                } else if (Board.stage == 3) {
                    MiniGames.effectFlags = 2097152L;
                    MiniGames.effectFlags = 2097152L | 4194304L;
                    // The cell under the cursor advances through reaction frames 512, 1024, 2048
                    // and 4096 once every 4 frames. The last frame also clears the 256 overlay.
                    if (Board.idle == 3) {
                        Board.idle = 0;
                        if ((Board.xPositions[Board.offset] & 512) != 0) {
                            Board.xPositions[Board.offset] &= -513;
                            Board.xPositions[Board.offset] |= 1024;
                        } else if ((Board.xPositions[Board.offset] & 1024) != 0) {
                            Board.xPositions[Board.offset] &= -1025;
                            Board.xPositions[Board.offset] |= 2048;
                        } else if ((Board.xPositions[Board.offset] & 2048) != 0) {
                            Board.xPositions[Board.offset] &= -2049;
                            Board.xPositions[Board.offset] |= 4096;
                            Board.xPositions[Board.offset] &= -257;
                        }
                    } else {
                        ++Board.idle;
                    }

                    // While any cell still has bit 32, one is woken every 41 frames: it gets bits
                    // 64 and 256, and its timer starts.
                    if (Board.findFirstFlagged(0, 32) >= 0) {
                        if (Board.pauseCount == 40) {
                            Board.pauseCount = 0;
                            int pick;

                            // The loop always ends, because findFirstFlagged has just found a cell
                            // with bit 32.
                            do {
                                pick = Math.abs(MiniGames.random.nextInt()) % 10;
                            } while ((Board.xPositions[pick] & 32) == 0);

                            Board.xPositions[pick] &= -33;
                            Board.xPositions[pick] |= 64;
                            Board.xPositions[pick] |= 256;
                        } else {
                            ++Board.pauseCount;
                        }
                    }

                    // Only woken cells (bit 64) count time; a hit clears 64, which stops the
                    // timer.
                    for (int i = 0; i < 10; ++i) {
                        if ((Board.xPositions[i] & 64) != 0) {
                            ++Board.timers[i];
                        }

                        // A woken cell not hit within 40 frames expires to bit 128 and gets the
                        // failed mark 8192. Its timer stays at 40, so these bits are applied again
                        // each later frame.
                        if (Board.timers[i] == 40) {
                            Board.xPositions[i] &= -65;
                            Board.xPositions[i] |= 128;
                            Board.xPositions[i] |= 8192;
                            Board.xPositions[i] &= -257;
                        }
                    }

                    // With nothing left to wake or waiting, pauseCount runs on to 40 and ends the
                    // round, giving a short pause after the last cell.
                    if (Board.findFirstFlagged(0, 32) == -1 && Board.findFirstFlagged(0, 64) == -1) {
                        if (Board.pauseCount == 40) {
                            Board.finished = true;
                            return;
                        }

                        ++Board.pauseCount;
                    }
                }

            }
        }
    }

    /**
     * Draws stage 18's board and each cell's layers from its flag bits: growth states 2..16, the
     * 32/64/128 states, the 256 overlay, the reaction frames 512..4096, the failed mark, the
     * cursor in phases 1 and 3, and the dropping marker in phase 4. Smoke is drawn on top.
     */
    private static void drawCursor(Graphics graphics) {
        drawImageClipped(graphics, Board.mainImage, 0, MiniGames.screenHeight - 64 >> 1, 115, 64, 0, 0, 0, false);

        for (int i = 0; i < 10; ++i) {
            // Cells sit at pattern[i] across and states[i] below the top of the board, which is
            // centred vertically on the screen.
            int x = Board.pattern[i];
            int y = (MiniGames.screenHeight - 64 >> 1) + Board.states[i];
            // A cell still at growth state 1 draws no growth picture.
            if ((Board.xPositions[i] & 2) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0 + 2, y + 8 - 4, 8, 4, 84, 69, 0, false);
            } else if ((Board.xPositions[i] & 4) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0 + 1, y + 8 - 5, 10, 5, 84, 64, 0, false);
            } else if ((Board.xPositions[i] & 8) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y, 12, 8, 72, 64, 0, false);
            } else if ((Board.xPositions[i] & 16) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0 - 3, y - 2, 18, 12, 32, 83, 0, false);
            }

            if ((Board.xPositions[i] & 32) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y, 14, 10, 0, 95, 0, false);
            } else if ((Board.xPositions[i] & 64) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y, 14, 10, 14, 95, 0, false);
            } else if ((Board.xPositions[i] & 128) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y, 14, 10, 28, 95, 0, false);
            }

            if ((Board.xPositions[i] & 256) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0 - 1, y - 1, 14, 10, 72, 72, 0, false);
            }

            if ((Board.xPositions[i] & 512) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y, 12, 8, 94, 64, 0, false);
            } else if ((Board.xPositions[i] & 1024) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y, 13, 9, 106, 64, 0, false);
            } else if ((Board.xPositions[i] & 2048) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y - 1, 9, 10, 50, 83, 0, false);
            } else if ((Board.xPositions[i] & 4096) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y - 1, 12, 10, 42, 95, 0, false);
            }

            if ((Board.xPositions[i] & 8192) != 0) {
                drawImageClipped(graphics, Board.mainImage, x + 0, y - 2, 13, 12, 59, 64, 0, false);
            }

            // In phase 1 the cursor shows a bigger picture once the hold has latched (actionState
            // non-zero).
            if (Board.offset == i) {
                if (Board.stage == 3) {
                    drawImageClipped(graphics, Board.mainImage, x + 0 + 2, y - 8, 8, 8, 54, 93, 0, false);
                } else if (Board.stage == 1) {
                    if (Board.actionState == 0) {
                        drawImageClipped(graphics, Board.mainImage, x + 0 + 6, y - 30, 27, 19, 32, 64, 0, false);
                    } else {
                        drawImageClipped(graphics, Board.mainImage, x + 0 + 6, y - 30, 32, 31, 0, 64, 0, false);
                        drawImageClipped(graphics, Board.mainImage, x + 0 + 6, y - 30 + 31, 4, 6, 62, 91, 0, false);
                    }
                }
            }

            // The phase-4 marker hangs subState pixels above the cell being checked.
            if (Board.stage == 4 && Board.progress == i) {
                drawImageClipped(graphics, Board.mainImage, x + 0 + 3, y - Board.subState, 6, 4, 59, 76, 0, false);
            }
        }

        // Smoke comes last so puffs cover the board.
        drawParticles(graphics);
    }

    /**
     * Linear search of the ten cell words from start on. Returns -1 when no word from start onward
     * has a bit of mask.
     */
    private static int findFirstFlagged(int start, int mask) {
        for (int i = start; i < 10; ++i) {
            if ((Board.xPositions[i] & mask) != 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shows the width x height region at (srcX, srcY) of a sheet at (x, y) by clipping to the
     * target box and drawing the whole sheet shifted by the source offset. intersect true narrows
     * the current clip with clipRect, so an earlier bound still applies; false replaces it with
     * setClip.
     */
    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int width, int height, int srcX, int srcY, int unused, boolean intersect) {
        if (intersect) {
            graphics.clipRect(x, y, width, height);
        } else {
            graphics.setClip(x, y, width, height);
        }

        GraphicsUtil.drawImage(graphics, image, x - srcX, y - srcY, 0);
    }

    /**
     * Draws one of twelve fixed regions of arrowsImage. Example: symbol 6 is 26x11, so anchor 17
     * moves it 13 pixels left and none up.
     */
    private static void drawSymbol(Graphics graphics, int symbol, int x, int y, int anchor) {
        int srcX = 0;
        int srcY = 0;
        int width = 0;
        int height = 0;
        switch (symbol) {
            case 0:
                srcX = 0;
                srcY = 0;
                width = 9;
                height = 33;
                break;
            case 1:
                srcX = 9;
                srcY = 0;
                width = 9;
                height = 33;
                break;
            case 2:
                srcX = 18;
                srcY = 0;
                width = 9;
                height = 33;
                break;
            case 3:
                srcX = 27;
                srcY = 20;
                width = 35;
                height = 9;
                break;
            case 4:
                srcX = 27;
                srcY = 0;
                width = 35;
                height = 9;
                break;
            case 5:
                srcX = 27;
                srcY = 29;
                width = 26;
                height = 11;
                break;
            case 6:
                srcX = 27;
                srcY = 9;
                width = 26;
                height = 11;
                break;
            case 7:
                srcX = 53;
                srcY = 9;
                width = 9;
                height = 9;
                break;
            case 8:
                srcX = 10;
                srcY = 43;
                width = 9;
                height = 9;
                break;
            case 9:
                srcX = 0;
                srcY = 43;
                width = 9;
                height = 9;
                break;
            case 10:
                srcX = 10;
                srcY = 33;
                width = 10;
                height = 10;
                break;
            case 11:
                srcX = 0;
                srcY = 33;
                width = 10;
                height = 10;
                break;
            default:
                break;
        }

        int shiftX = 0;
        int shiftY = 0;
        // In anchor, bit 16 centres the symbol on x and bit 32 puts its right edge there; bit 2
        // centres it on y and bit 4 puts its bottom there. With none set, (x, y) is the top-left.
        if ((anchor & 16) > 0) {
            shiftX = 0 + width / 2;
        } else if ((anchor & 32) > 0) {
            shiftX = width + 0;
        }

        if ((anchor & 2) > 0) {
            shiftY = 0 + height / 2;
        } else if ((anchor & 4) > 0) {
            shiftY = height + 0;
        }

        graphics.setClip(x - shiftX, y - shiftY, width, height);
        GraphicsUtil.drawImage(graphics, Board.arrowsImage, x - shiftX - srcX, y - shiftY - srcY, 0);
    }

    /**
     * Draws secondsLeft right-aligned at the top of the view and acts on a time-out. Within this
     * class this is the time-out check, so a stage or branch that skips it never ends on time.
     */
    private static void drawTimeText(Graphics graphics) {
        String text = Board.secondsLeft + " SEC";
        graphics.setClip(0, 0, MiniGames.screenWidth, MiniGames.screenHeight);
        // The full-screen clip undoes any narrow clip left by earlier drawing, so the text is
        // never cut.
        GraphicsUtil.drawString(graphics, text, 0 + MiniGames.viewWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(graphics), text), -1, 0);
        // In stages 2 and 10 a time-out during the preview (offset bit 2) starts play by setting
        // offset to 4. Any other time-out finishes the round, and stage 10 also calls
        // App.vibrate(200) once.
        if (MiniGames.currentStage == 2) {
            if (Board.secondsLeft <= 0) {
                if ((Board.offset & 2) != 0) {
                    Board.offset = 4;
                } else {
                    Board.finished = true;
                }
            }
        } else if (MiniGames.currentStage == 10) {
            if (Board.secondsLeft <= 0) {
                if ((Board.offset & 2) != 0) {
                    Board.offset = 4;
                } else if (!Board.finished) {
                    Board.finished = true;
                    App.vibrate(200);
                }
            }
        } else if (Board.secondsLeft <= 0) {
            Board.finished = true;
        }

    }

    /**
     * One second per 16 calls: ticks counts 1..16 and each 16th call lowers secondsLeft. Nothing
     * counts once the round has finished. Each render calls it at most once, so seconds follow
     * frames rather than the clock.
     */
    private static void tickSeconds() {
        if (!Board.finished) {
            if (++Board.ticks == 16L) {
                Board.ticks = 0L;
                --Board.secondsLeft;
            }
        }

    }

    /**
     * Zeroing particleAge also restarts the flame flicker from its first frame.
     */
    private static void setOrigin(int x, int y) {
        Board.originX = x;
        Board.originY = y;
        Board.particleAge = 0;
    }

    /**
     * Draws up to four flames around originX/originY, one per set bit of mask: bit 0 far left, 1
     * near left, 2 near right, 3 far right. Each flame is size pixels square.
     */
    private static void drawParticleRing(Graphics graphics, Image image, int size, int mask) {
        int frameIndex;
        // Each call advances particleAge. ((++particleAge) / 2) % 4 with 3 mapped back to 1 gives
        // the frames 0, 1, 2, 1, each held for two calls.
        if ((frameIndex = ++Board.particleAge / 2 % 4) > 2) {
            frameIndex = 6 - frameIndex - 2;
        }

        int dx = 0;
        int dy = 0;

        // Outer flames (bits 0 and 3) sit 8 pixels higher than inner ones (bits 1 and 2).
        for (int i = 0; i < 4; ++i) {
            if ((mask & 1 << i) > 0) {
                switch (i) {
                    case 0:
                        dx = -15 - size;
                        dy = 4 - size;
                        break;
                    case 1:
                        dx = -7 - size;
                        dy = 12 - size;
                        break;
                    case 2:
                        dx = 7;
                        dy = 12 - size;
                        break;
                    case 3:
                        dx = 15;
                        dy = 4 - size;
                        break;
                    default:
                        break;
                }

                graphics.setClip(Board.originX + dx, Board.originY + dy, size, size);
                // The two left flames (i < 2) take their picture from the sheet's second row, size
                // pixels down.
                GraphicsUtil.drawImage(graphics, image, Board.originX + dx - frameIndex * size, Board.originY + dy - (i < 2 ? size : 0), 0);
            }
        }

    }

    /**
     * Builds the 16-slot particle pool once per level, since resetLevel clears particlesReady. A
     * request above 16 is capped, and a second call in the same level changes nothing, not even
     * the lifetime.
     */
    private static void initParticles(int requested, long lifetime) {
        if (!Board.particlesReady) {
            Board.particleX = new int[16];
            Board.particleY = new int[16];
            Board.particleFlags = new int[16];
            Board.particleTimes = new long[16];
            Board.particleLifetime = lifetime;
            Board.particleCount = Math.min(16, requested);
            // The smoke sheet is loaded only if absent; unloadImages drops it.
            if (Board.smokeImage == null) {
                Board.smokeImage = GraphicsUtil.loadImage("/smoke.png");
            }

            for (int i = 0; i < Board.particleCount; ++i) {
                Board.particleX[i] = 0;
                Board.particleY[i] = 0;
                Board.particleFlags[i] = 0;
                Board.particleTimes[i] = 0L;
            }

            Board.particlesReady = true;
        }

    }

    /**
     * Takes the first slot whose active bit (bit 24, value 16777216) is clear. When every slot is
     * busy, or the pool is not built, the puff is dropped.
     */
    private static void spawnParticle(int x, int y, int speed, int row) {
        if (Board.particlesReady) {
            for (int i = 0; i < Board.particleCount; ++i) {
                if ((Board.particleFlags[i] & 16777216) == 0) {
                    Board.particleX[i] = x;
                    Board.particleY[i] = y;
                    // Packs speed into bits 16..23, sheet row into bits 8..15 and frame 0 into
                    // bits 0..7. Values are masked to 8 bits, so a speed of 256 would store 0.
                    Board.particleFlags[i] = (speed & 255) << 16 | (row & 255) << 8;
                    Board.particleTimes[i] = System.currentTimeMillis();
                    Board.particleFlags[i] |= 16777216;
                    return;
                }
            }

        }
    }

    /**
     * For each active puff: draw its 24x24 frame, move it up by speed, and step to the next frame
     * after particleLifetime milliseconds. The slot is freed after frame 5.
     */
    private static void drawParticles(Graphics graphics) {
        if (Board.particlesReady) {
            for (int i = 0; i < Board.particleCount; ++i) {
                if ((Board.particleFlags[i] & 16777216) > 0) {
                    int frameIndex = Board.particleFlags[i] & 255;
                    int row = Board.particleFlags[i] >> 8 & 255;
                    int speed = Board.particleFlags[i] >> 16 & 255;
                    int x = Board.particleX[i];
                    int y = Board.particleY[i];
                    // The clip is first limited to the area between the 12-pixel top and bottom
                    // bars, then narrowed to the puff's box.
                    graphics.setClip(0, 12, MiniGames.viewWidth, MiniGames.viewHeight - 24);
                    graphics.clipRect(x, y, 24, 24);
                    GraphicsUtil.drawImage(graphics, Board.smokeImage, x - frameIndex * 24, y - row * 24, 0);
                    // Puffs rise speed pixels per drawn frame, so their climb depends on frame
                    // rate while their frame changes depend on the clock.
                    Board.particleY[i] -= speed;
                    // With a 300 ms lifetime a puff lives about 6 x 300 = 1800 ms before its slot
                    // frees.
                    if (System.currentTimeMillis() - Board.particleTimes[i] > Board.particleLifetime) {
                        if (frameIndex == 5) {
                            Board.particleFlags[i] = 0;
                        } else {
                            Board.particleFlags[i] &= -256;
                            ++frameIndex;
                            Board.particleFlags[i] |= frameIndex & 255;
                            Board.particleTimes[i] = System.currentTimeMillis();
                        }
                    }
                }
            }

        }
    }

    /**
     * Horizontal offset for an angle in whole degrees, measured clockwise from straight up: 0
     * gives 0, 90 gives +radius and 270 gives -radius. Angles outside 0..359 give 0. Example:
     * angle 60 and radius 40 give 28 * 40 / 32 = 35.
     */
    private static int computeOffsetX(int angle, int radius) {
        if (angle >= 0 && angle <= 89) {
            return 1 * (sinTable[angle] * radius / 32);
        } else if (angle >= 90 && angle <= 179) {
            // The second quadrant mirrors the table, reading index 180 - angle; e.g. 120 reads
            // sinTable[60].
            return 1 * (sinTable[90 - (angle - 90)] * radius / 32);
        } else if (angle >= 180 && angle <= 269) {
            return -1 * (sinTable[angle - 180] * radius / 32);
        } else {
            return angle >= 270 && angle <= 359 ? -1 * (sinTable[90 - (angle - 270)] * radius / 32) : 0;
        }
    }

    /**
     * Vertical offset on the same angle scale, negative upward: 0 gives -radius, 90 gives 0 and
     * 180 gives +radius. Example: angle 60 and radius 40 give -(15 * 40 / 32) = -18, since integer
     * division drops the .75.
     */
    private static int computeOffsetY(int angle, int radius) {
        if (angle >= 0 && angle <= 89) {
            return -1 * (cosTable[angle] * radius / 32);
        } else if (angle >= 90 && angle <= 179) {
            return 1 * (cosTable[90 - (angle - 90)] * radius / 32);
        } else if (angle >= 180 && angle <= 269) {
            return 1 * (cosTable[angle - 180] * radius / 32);
        } else {
            return angle >= 270 && angle <= 359 ? -1 * (cosTable[90 - (angle - 270)] * radius / 32) : 0;
        }
    }

    /**
     * Draws a width x height region at (srcX, srcY) centred on the point radius away from
     * (centerX, centerY) at angle. A negative radius puts it on the opposite side.
     */
    private static void drawRotated(Graphics graphics, int angle, int radius, Image image, int centerX, int centerY, int width, int height, int srcX, int srcY) {
        // Only one fold: angles up to 719 land in 0..359, while larger ones reach computeOffsetX
        // unfolded and give zero offset.
        if (angle > 359) {
            angle -= 360;
        }

        int dx = computeOffsetX(angle, radius);
        int dy = computeOffsetY(angle, radius);
        graphics.setClip(centerX + dx - (width >> 1), centerY + dy - (height >> 1), width, height);
        GraphicsUtil.drawImage(graphics, image, centerX + dx - (width >> 1) - srcX, centerY + dy - (height >> 1) - srcY, 0);
    }

    /**
     * A fire key counts only while bit 32 of KeyState.keyState is clear.
     */
    private static boolean canAcceptKey(int key) {
        return KeyState.isFire(key) && (KeyState.keyState & 32) == 0;
    }

    static void loadImages(int stageId) {
        switch (stageId) {
            case 0:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/mg1_eggs.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg1_handBowl.png");
                }

                if (Board.arrowsImage == null) {
                    Board.arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                }
                break;
            case 1:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/bowl.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg2_beatEggs.png");
                }

                if (Board.arrowsImage == null) {
                    Board.arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                }
                break;
            case 2:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/bowl.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg3_ingredients.png");
                }

                if (Board.handImage == null) {
                    Board.handImage = GraphicsUtil.loadImage("/cursorBig.png");
                }

                if (Board.armImage == null) {
                    Board.armImage = GraphicsUtil.loadImage("/keyIcons.png");
                }
                break;
            case 3:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/mg4_pan.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg4_egg.png");
                }

                if (Board.handImage == null) {
                    Board.handImage = GraphicsUtil.loadImage("/mg4_roll1.png");
                }

                if (Board.armImage == null) {
                    Board.armImage = GraphicsUtil.loadImage("/mg4_roll2.png");
                }

                if (Board.extraImage == null) {
                    Board.extraImage = GraphicsUtil.loadImage("/mg4_roll3.png");
                }

                if (Board.arrowsImage == null) {
                    Board.adjusterImage = GraphicsUtil.loadImage("/adjuster.png");
                }

                if (Board.fireImage == null) {
                    Board.fireImage = GraphicsUtil.loadImage("/flame2.png");
                }

                if (Board.flameMidImage == null) {
                    Board.flameMidImage = GraphicsUtil.loadImage("/flame1.png");
                }

                if (Board.flameLowImage == null) {
                    Board.flameLowImage = GraphicsUtil.loadImage("/flame0.png");
                }

                if (Board.arrowsImage == null) {
                    Board.arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                }
                break;
            case 10:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/bowl.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg11_ingredients.png");
                }

                if (Board.handImage == null) {
                    Board.handImage = GraphicsUtil.loadImage("/cursorBig.png");
                }

                if (Board.armImage == null) {
                    Board.armImage = GraphicsUtil.loadImage("/keyIcons.png");
                }
                break;
            case 11:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/bowl.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg12_meat.png");
                }

                if (Board.handImage == null) {
                    Board.handImage = GraphicsUtil.loadImage("/mg12_hands.png");
                }

                if (Board.armImage == null) {
                    Board.armImage = GraphicsUtil.loadImage("/mg12_arm0.png");
                }

                if (Board.extraImage == null) {
                    Board.extraImage = GraphicsUtil.loadImage("/mg12_arm1.png");
                }

                if (Board.fireImage == null) {
                    Board.fireImage = GraphicsUtil.loadImage("/mg12_arrows.png");
                }
                break;
            case 12:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/plate0.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg13_roulade0.png");
                }

                if (Board.handImage == null) {
                    Board.handImage = GraphicsUtil.loadImage("/mg13_roulade1.png");
                }

                if (Board.armImage == null) {
                    Board.armImage = GraphicsUtil.loadImage("/mg13_roulade2.png");
                }

                if (Board.extraImage == null) {
                    Board.extraImage = GraphicsUtil.loadImage("/mg13_roulade3.png");
                }

                if (Board.fireImage == null) {
                    Board.fireImage = GraphicsUtil.loadImage("/mg13_roulade4.png");
                }

                if (Board.flameMidImage == null) {
                    Board.flameMidImage = GraphicsUtil.loadImage("/mg13_spit.png");
                }

                if (Board.flameLowImage == null) {
                    Board.flameLowImage = GraphicsUtil.loadImage("/mg13_meat0.png");
                }

                if (Board.adjusterImage == null) {
                    Board.adjusterImage = GraphicsUtil.loadImage("/mg13_meat1.png");
                }

                if (Board.iconImage == null) {
                    Board.iconImage = GraphicsUtil.loadImage("/mg13_icon.png");
                }

                if (Board.arrowsImage == null) {
                    Board.arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                }
                break;
            case 13:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/mg14_potatos.png");
                }

                if (Board.subImage == null) {
                    Board.subImage = GraphicsUtil.loadImage("/mg14_cabbage.png");
                }

                if (Board.handImage == null) {
                    Board.handImage = GraphicsUtil.loadImage("/mg14_instruction.png");
                }

                if (Board.armImage == null) {
                    Board.armImage = GraphicsUtil.loadImage("/mg14_bubble.png");
                }

                if (Board.extraImage == null) {
                    Board.extraImage = GraphicsUtil.loadImage("/mg14_soup.png");
                }

                if (Board.fireImage == null) {
                    Board.fireImage = GraphicsUtil.loadImage("/mg14_spoon.png");
                }

                if (Board.flameMidImage == null) {
                    Board.flameMidImage = GraphicsUtil.loadImage("/nabe.png");
                }

                if (Board.arrowsImage == null) {
                    Board.arrowsImage = GraphicsUtil.loadImage("/adjuster.png");
                }

                if (Board.flameLowImage == null) {
                    Board.flameLowImage = GraphicsUtil.loadImage("/flame2.png");
                }

                if (Board.adjusterImage == null) {
                    Board.adjusterImage = GraphicsUtil.loadImage("/flame1.png");
                }

                if (Board.iconImage == null) {
                    Board.iconImage = GraphicsUtil.loadImage("/flame0.png");
                }
                break;
            case 18:
                if (Board.mainImage == null) {
                    Board.mainImage = GraphicsUtil.loadImage("/mg19_div.png");
                }

                if (Board.arrowsImage == null) {
                    Board.arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                }
                break;
            default:
                break;
        }

    }

    static void unloadImages() {
        Board.mainImage = null;
        Board.subImage = null;
        Board.handImage = null;
        Board.armImage = null;
        Board.extraImage = null;
        Board.fireImage = null;
        Board.flameMidImage = null;
        Board.flameLowImage = null;
        Board.adjusterImage = null;
        Board.iconImage = null;
        Board.arrowsImage = null;
        Board.smokeImage = null;
        MiniGames.collectGarbage();
    }

    static void releaseArrays() {
        Board.counts = null;
        Board.categories = null;
        sinTable = null;
        cosTable = null;
        Board.particleX = null;
        Board.particleY = null;
        Board.particleFlags = null;
        Board.particleTimes = null;
        Board.xPositions = null;
        Board.pattern = null;
        Board.states = null;
        Board.timers = null;
        MiniGames.collectGarbage();
    }

    static void clearBuffers() {
        Board.xPositions = null;
        Board.pattern = null;
        Board.states = null;
        Board.timers = null;
        MiniGames.collectGarbage();
    }
}
