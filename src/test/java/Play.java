import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/*
 * Starts the game once in headless MicroEmulator and drives it as a player does: keys through
 * Engine's key handling, frames through Engine's frame step. The engine's own thread is held
 * back (frameRate) so that the tests own the frame clock; the parts that read the wall clock are
 * played at the game's pace.
 */
final class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, PAUSE = -7;
    static final int BEST = 512 | 256 | 64;

    static Engine engine;

    static void start() throws Exception {
        if (engine == null) {
            MiniGames.frameRate = Integer.MAX_VALUE;
            deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
            launch();
        }
        toMainMenu();
    }

    static void launch() throws Exception {
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "App"});
        while (Engine.sound == null || !Engine.sound.isShown()) {
            Thread.sleep(10);
        }
        engine = Engine.sound;
        // lets the first paint, queued once the start has run, come before any key
        frames(1);
    }

    // The game started again in another JVM prints what it read back for stage args[0].
    public static void main(String[] args) throws Exception {
        launch();
        System.out.println("saved " + saved(Integer.parseInt(args[0])));
        System.exit(0);
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; ++i) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    static void key(int code) {
        press(code);
        release(code);
    }

    static void press(int code) {
        engine.keyPressed(code);
    }

    static void release(int code) {
        engine.keyReleased(code);
    }

    static void frames(int count) {
        for (int i = 0; i < count; ++i) {
            engine.step();
        }
    }

    static void pacedFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; ++i) {
            engine.step();
            Thread.sleep(60);
        }
    }

    // Paints the current screen on this thread, so a fault in painting fails the test.
    static void show() {
        engine.paint(Image.createImage(MiniGames.screenWidth, MiniGames.screenHeight).getGraphics());
    }

    // Back through the menus with the left soft key; from play through the pause menu.
    static void toMainMenu() {
        while (Engine.screen != 1) {
            if (Engine.screen == 3) {
                choose(1);
            } else {
                key(Engine.screen == 2 ? PAUSE : BACK);
            }
        }
    }

    static void choose(int entry) {
        while (Engine.menuItems[Engine.menuState] != entry) {
            key(DOWN);
        }
        key(FIRE);
    }

    // From the main menu through the mini-game list and the stage's info page into play.
    static void playAlone(int stage) throws Exception {
        toMainMenu();
        choose(80);
        while (MiniGames.currentStage != stage) {
            key(DOWN);
        }
        key(FIRE);
        key(FIRE);
        intro();
    }

    // Turns the intro pages (five presses cover the longest intro; the countdown ignores the
    // rest) and waits out the three-second countdown, with a second to spare.
    static void intro() throws Exception {
        for (int i = 0; i < 5; ++i) {
            key('5');
            frames(1);
        }
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            pacedFrames(1);
        }
    }

    // Plays frames until the stage ends, then leaves the result screen with Fire; returns the
    // result group.
    static int finish() {
        for (int i = 0; !Board.finished && i < 3000; ++i) {
            frames(1);
        }
        frames(2);
        int result = Board.getDrawFlags();
        frames(17);
        key(FIRE);
        frames(18);
        return result;
    }

    // One of the 43 saved ints: 19 stage results, 19 chapter stage grades, 5 chapter grades.
    static int saved(int index) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MiniGames.saveProgress(new DataOutputStream(out));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
        in.skipBytes(index * 4);
        return in.readInt();
    }

    static void playBest() throws Exception {
        switch (MiniGames.currentStage) {
        case 0:
            crackEggs(9);
            break;
        case 1:
            whisk();
            break;
        case 2:
            order(3);
            break;
        case 3:
            omelette(true);
            break;
        case 10:
            order(6);
            break;
        case 11:
            knead();
            break;
        case 12:
            roll(Board.count);
            break;
        case 13:
            soup(true);
            break;
        default:
            dumplings(10);
            break;
        }
    }

    // Stage 0: Fire starts the slider, Fire stops it in the green zone; three cracks an egg.
    static void crackEggs(int cracks) {
        for (int i = 0; cracks > 0 && i < 2000; ++i) {
            if (!Board.isPaused()) {
                key(FIRE);
                for (int f = 0; f < 50 && (MiniGames.sliderX < 75 || MiniGames.sliderX > 125); ++f) {
                    frames(1);
                }
                key(FIRE);
                --cracks;
            }
            frames(1);
        }
    }

    // Stage 1: a fast Up, Right, Down, Left circle every frame.
    static void whisk() {
        for (int i = 0; !Board.finished && i < 2000; ++i) {
            key(UP);
            key(RIGHT);
            key(DOWN);
            key(LEFT);
            frames(1);
        }
    }

    // Stages 2 and 10: after the preview, sends the slots home in number order.
    static void order(int slots) {
        frames(100);
        int slot = 1;
        for (int number = 1; number <= slots; ++number) {
            while (Board.pattern[slot - 1] != number) {
                key(RIGHT);
                slot = slot % slots + 1;
            }
            key(FIRE);
            frames(60);
        }
    }

    // Stage 11: 3 then 7, 1 then 9, in turn, one push each.
    static void knead() {
        for (int push = 0; !Board.finished && push < 40; ++push) {
            key(push % 2 == 0 ? '3' : '1');
            key(push % 2 == 0 ? '7' : '9');
            frames(18);
        }
    }

    // Stage 12: Left, Down, Up, Left, Right and Fire for each roll.
    static void roll(int rolls) {
        int[] steps = {LEFT, DOWN, UP, LEFT, RIGHT, FIRE};
        for (int r = 0; r < rolls; ++r) {
            for (int i = 0; i < steps.length; ++i) {
                press(steps[i]);
                frames(1);
                release(steps[i]);
                frames(5);
            }
            frames(40);
        }
    }

    private static void tap(int code) throws InterruptedException {
        press(code);
        pacedFrames(1);
        release(code);
        pacedFrames(1);
    }

    // Stage 3 on its timeline, acting just before each marked cell arrives: 1 at the egg cell
    // (left out when egg is false), Down three times before each run, Right and Left at the
    // flame cells.
    static void omelette(boolean egg) throws Exception {
        for (int done = -1; !Board.finished; pacedFrames(1)) {
            int cell = Board.count;
            if (cell == done) {
                continue;
            }
            done = cell;
            if (cell == 7 && egg) {
                tap('1');
            } else if (cell == 13 || cell == 19 || cell == 31 || cell == 45) {
                tap(DOWN);
                tap(DOWN);
                tap(DOWN);
            } else if (cell == 25) {
                tap(RIGHT);
            } else if (cell == 39) {
                tap(LEFT);
            }
        }
    }

    // Stage 13 on its timeline: all four arrows before the stir cells, 1 before the drop cell
    // (left out when drop is false), Right before the flame cells.
    static void soup(boolean drop) throws Exception {
        for (int done = -1; !Board.finished; pacedFrames(1)) {
            int cell = Board.progress;
            if (cell == done) {
                continue;
            }
            done = cell;
            if (cell == 9 || cell == 27) {
                key(UP);
                key(RIGHT);
                key(DOWN);
                key(LEFT);
            } else if (cell == 15 && drop) {
                tap('1');
            } else if (cell == 21 || cell == 33) {
                key(RIGHT);
            }
        }
    }

    // Stage 18: holding Left 20 frames grows a cell to the right size (10 frames falls short);
    // then every frame the cursor sweeps all ten cells with Fire, catching the one that wakes.
    static void dumplings(int good) {
        for (int cell = 0; cell < 10; ++cell) {
            press(LEFT);
            frames(cell < good ? 20 : 10);
            release(LEFT);
            frames(1);
        }
        int[] sweep = {UP, UP, LEFT, LEFT, LEFT, FIRE, RIGHT, FIRE, RIGHT, FIRE, DOWN, FIRE, LEFT, FIRE, LEFT, FIRE, LEFT, FIRE, DOWN, FIRE, RIGHT, FIRE, RIGHT, FIRE};
        for (int i = 0; !Board.finished && i < 2000; ++i) {
            for (int k = 0; k < sweep.length; ++k) {
                key(sweep[k]);
            }
            frames(1);
        }
    }
}
