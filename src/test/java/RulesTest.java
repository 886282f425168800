import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/*
 * The rules the runs rest on: attempts of a single-stage run and the time-out, and the chapter
 * grade.
 */
public class RulesTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    // Stage 12 alone: the second attempt reloads the rolls (3, then 4) and the round time (60 s,
    // then a full 45 s, not what the first attempt left); left alone it times out in the worst
    // group, and that failure ends the run with result 2.
    @Test
    public void attemptsReloadAndAFailureEndsTheRun() throws Exception {
        Play.playAlone(12);
        assertEquals(3, Board.count);
        Play.frames(400);
        Play.roll(3);
        assertEquals(Play.BEST, Play.finish());
        Play.intro();
        assertEquals(1, MiniGames.attempts);
        assertEquals(4, Board.count);
        int frames = 0;
        for (; !Board.finished && frames < 2000; ++frames) {
            Play.frames(1);
        }
        // 45 seconds of 16 frames, less the few that ran while the countdown was waited out
        assertTrue(frames > 600 && frames <= 720);
        assertEquals(4096 | 128 | 8, Play.finish());
        assertEquals(80, Engine.screen);
        assertEquals(0, MiniGames.attempts);
        assertEquals(2, Play.saved(12));
    }

    // The chapter grade is the integer mean of its stages' stars (chapter 1: 3, 3, 3 and 0 give
    // 2), and the grade kept for a chapter only rises (chapter 5: none, then 3, then none).
    @Test
    public void chapterGradeComesFromTheStageGrades() throws Exception {
        ChapterTest.race(1);
        for (int stage = 0; stage < 4; ++stage) {
            if (stage > 0) {
                Play.key(Play.FIRE);
            }
            Play.intro();
            if (stage < 3) {
                Play.playBest();
            } else {
                Play.omelette(false);
            }
            Play.finish();
        }
        ChapterTest.finishScreen();
        assertEquals(8, Play.saved(19 + 3));
        assertEquals(32 | 0x400, Play.saved(38));

        int[] cells = {0, 10, 0};
        int[] kept = {8 | 0x1000, 64 | 0x200, 64 | 0x200};
        for (int run = 0; run < 3; ++run) {
            ChapterTest.race(5);
            Play.intro();
            Play.dumplings(cells[run]);
            Play.finish();
            ChapterTest.finishScreen();
            assertEquals(kept[run], Play.saved(38 + 4));
        }
    }
}
