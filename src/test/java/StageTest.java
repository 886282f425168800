import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/*
 * Each mini-game played alone from the mini-game list to its best result, and what the run keeps
 * in the list: result 4 with the finished bit 2 and the best opinion 512 after three attempts, 2
 * after a failed attempt.
 */
public class StageTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    private static void threeBest(int stage) throws Exception {
        Play.playAlone(stage);
        for (int attempt = 0; attempt < 3; ++attempt) {
            if (attempt > 0) {
                Play.intro();
            }
            Play.playBest();
            assertEquals(Play.BEST, Play.finish());
        }
        assertEquals(80, Engine.screen);
        assertEquals(4 | 2 | 512, Play.saved(stage));
    }

    @Test
    public void crackTheEggs() throws Exception {
        threeBest(0);
    }

    @Test
    public void beatTheEggs() throws Exception {
        threeBest(1);
    }

    @Test
    public void addTheIngredients() throws Exception {
        threeBest(2);
    }

    @Test
    public void mixTheFilling() throws Exception {
        threeBest(10);
    }

    @Test
    public void kneadTheMeat() throws Exception {
        threeBest(11);
    }

    @Test
    public void rollTheRoulade() throws Exception {
        threeBest(12);
    }

    @Test
    public void fillTheDumplings() throws Exception {
        threeBest(18);
    }

    // The timeline stages run on the clock, so the second attempt fails early: no 1 at the egg
    // cell ends stage 3 in the worst group.
    @Test
    public void rollTheOmelette() throws Exception {
        Play.playAlone(3);
        Play.omelette(true);
        assertEquals(Play.BEST, Play.finish());
        Play.intro();
        Play.omelette(false);
        assertEquals(4096 | 128 | 8, Play.finish());
        assertEquals(80, Engine.screen);
        assertEquals(2, Play.saved(3));
    }

    // No drop before the cabbage cell ends stage 13 in the worst group.
    @Test
    public void cookTheSoup() throws Exception {
        Play.playAlone(13);
        Play.soup(true);
        assertEquals(Play.BEST, Play.finish());
        Play.intro();
        Play.soup(false);
        assertEquals(16, Board.progress);
        assertEquals(4096 | 128 | 8, Play.finish());
        assertEquals(80, Engine.screen);
        assertEquals(2, Play.saved(13));
    }
}
