import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/*
 * The main game: a chapter's stages in turn, then the finish screen, whose grade is kept for the
 * chapter choice screen.
 */
public class ChapterTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    // Starts the race of chapter 1, 3 or 5 at its first stage. The chapter choice opens on the
    // chapter chosen last, so each try moves one chapter on and starts it, until its first stage
    // shows the right chapter; a wrong one is left through the pause menu.
    static void race(int chapter) {
        int first = chapter == 1 ? 0 : chapter == 3 ? 10 : 18;
        do {
            Play.toMainMenu();
            Play.choose(75);
            Play.key(Play.RIGHT);
            Play.key(Play.FIRE);
            assertEquals(123, Engine.screen);
            Play.key(Play.FIRE);
            assertEquals(122, Engine.screen);
            Play.key(Play.FIRE);
        } while (MiniGames.currentStage != first);
    }

    // After the last stage's result, Fire shows the finish screen, which grades the chapter, and
    // Fire again goes back to the chapter choice.
    static void finishScreen() {
        Play.key(Play.FIRE);
        Play.frames(1);
        Play.key(Play.FIRE);
        assertEquals(75, Engine.screen);
    }

    @Test
    public void chapterThreeIsPlayedInTurnAndGraded() throws Exception {
        race(3);
        int[] stages = {10, 11, 12, 13};
        for (int i = 0; i < stages.length; ++i) {
            if (i > 0) {
                assertEquals(122, Engine.screen);
                Play.key(Play.FIRE);
            }
            assertEquals(stages[i], MiniGames.currentStage);
            Play.intro();
            Play.playBest();
            assertEquals(Play.BEST, Play.finish());
            assertEquals(64, Play.saved(19 + stages[i]));
        }
        finishScreen();
        assertEquals(64 | 0x200, Play.saved(38 + 2));
        Play.show();
    }
}
