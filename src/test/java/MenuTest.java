/*
 * Drives the running game through Play with keys and frames, starting each test from the main
 * menu, and checks Engine's screen, menu and scroller state after each step. Every screen reached
 * through expect is also painted on the test thread, so a paint fault fails the test. The restart
 * check launches a second JVM with the same class path and user.home, so it reads the record store
 * this JVM wrote.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;

/*
 * The program as it starts: the main menu, every menu screen and the way back, the sound
 * toggle, pausing a stage, and progress kept in the record store across a restart.
 */
public class MenuTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    private static void expect(int screen) {
        assertEquals(screen, Engine.screen);
        Play.show();
    }

    @Test
    public void startsOnTheMainMenu() {
        expect(1);
        assertArrayEquals(new byte[]{-1, 75, 80, 70, 85, 87, -1}, Engine.menuItems);
        // Index 1 holds the first real entry, just past the -1 padding.
        while (Engine.menuState != 1) {
            Play.key(Play.UP);
        }
        assertEquals("Main game", MiniGames.getLabel(Engine.menuItems[Engine.menuState], 1));
        // From index 1, Up skips the -1 at 0, wraps to the -1 at 6 and stops on 5; Down retraces
        // the same path back to 1.
        Play.key(Play.UP);
        assertEquals(5, Engine.menuState);
        Play.key(Play.DOWN);
        assertEquals(1, Engine.menuState);
    }

    @Test
    public void everyMenuScreenOpensAndLeadsBack() {
        Play.choose(80);
        expect(80);
        Play.key(Play.FIRE);
        expect(121);
        // scrollPos counts the wrapped lines, so a positive value shows the page's text was laid
        // out.
        assertTrue(Engine.scroller.scrollPos > 0);
        Play.key(Play.BACK);
        expect(80);
        Play.key(Play.BACK);
        expect(1);

        Play.choose(75);
        expect(75);
        Play.key(Play.FIRE);
        expect(123);
        Play.key(Play.FIRE);
        expect(122);
        Play.key(Play.BACK);
        expect(75);
        Play.key(Play.BACK);
        expect(1);

        Play.choose(70);
        expect(70);
        Play.key(Play.BACK);
        expect(1);

        Play.choose(85);
        expect(85);
        Play.choose(86);
        expect(86);
        Play.key(Play.BACK);
        expect(85);
        Play.choose(101);
        expect(101);
        Play.choose(114);
        expect(114);
        assertTrue(Engine.scroller.scrollPos > 0);
        Play.key(Play.BACK);
        expect(101);
        // On these screens keyPressed passes the current menuState to setMode, so Back leaves the
        // entry that was chosen.
        assertEquals(114, Engine.menuItems[Engine.menuState]);
        Play.key(Play.BACK);
        expect(85);
        Play.key(Play.BACK);
        expect(1);

        Play.choose(87);
        expect(87);
        Play.key(Play.BACK);
        expect(1);
    }

    @Test
    public void optionsTurnTheSoundOffAndOn() {
        Play.choose(70);
        Play.choose(10);
        assertEquals(1, Engine.soundOff);
        assertEquals("Sound off", MiniGames.getLabel(10, 70));
        // choose left entry 10 selected, so a second Fire flips the sound back on.
        Play.key(Play.FIRE);
        assertEquals(0, Engine.soundOff);
        assertEquals("Sound on", MiniGames.getLabel(10, 70));
    }

    // An intro page whose text is longer than its box scrolls a line every 51 frames and starts
    // over after the last line.
    @Test
    public void aLongIntroPageScrolls() {
        Play.choose(80);
        while (MiniGames.currentStage != 0) {
            Play.key(Play.DOWN);
        }
        // Two Fires pass the list and the info page, and two 5 presses turn the intro on to the
        // page under test.
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.key('5');
        Play.key('5');
        Play.frames(1);
        TextScroller text = Engine.scroller;
        assertTrue(text.scrollPos > text.scrollMax);
        assertEquals(0, text.cursor);
        // The cursor tops out at scrollPos - scrollMax, one line per 51 frames; for example, 12
        // lines in a 9-line box take 3 × 51 = 153 frames.
        Play.frames(51 * (text.scrollPos - text.scrollMax));
        assertTrue(text.atEnd());
        // One more step past the last line starts the page over from the top.
        Play.frames(51);
        assertEquals(0, text.cursor);
    }

    // The pause menu drops the stage's art; going back to play loads it again and the stage
    // plays on to its result.
    @Test
    public void aStagePausesAndResumes() throws Exception {
        Play.playAlone(11);
        Play.key(Play.PAUSE);
        expect(3);
        assertArrayEquals(new byte[]{-1, 95, 1, -1}, Engine.menuItems);
        // Coming from screen 3, setMode calls MiniGames.resume instead of starting the music over.
        Play.choose(95);
        assertEquals(2, Engine.screen);
        Play.knead();
        assertEquals(Play.BEST, Play.finish());
    }

    @Test
    public void progressIsThereAfterARestart() throws Exception {
        Play.playAlone(2);
        Play.order(3);
        Play.finish();
        // Back on the main menu before the second JVM opens the same store.
        Play.toMainMenu();
        // The child runs Play.main with argument 2, launching the game afresh and printing "saved
        // " followed by stage 2's stored int.
        Process game = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"), "Play", "2").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(game.getInputStream()));
        String line;
        String saved = null;
        // Emulator output shares the stream through redirectErrorStream, so only the last "saved "
        // line is kept.
        while ((line = out.readLine()) != null) {
            if (line.startsWith("saved ")) {
                saved = line;
            }
        }
        assertEquals("saved " + Play.saved(2), saved);
        // Masking with 514 keeps just bits 2 and 512, and both must be set.
        assertEquals(2 | 512, Play.saved(2) & (2 | 512));
    }
}
