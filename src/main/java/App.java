/*
 * Hands the device lifecycle to the Engine canvas: every start shows it again, and exit stops the
 * music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet: creates the Engine canvas once and shows it.
 */
public class App extends MIDlet {

    private Engine engine;

    protected void startApp() {
        if (engine == null) {
            // Set before the canvas exists; vibrate reads it to find this MIDlet's Display.
            Engine.game = this;
            engine = new Engine();
        }
        Display.getDisplay(this).setCurrent(engine);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Engine.stopMusic();
    }

    static void vibrate(int ms) {
        Display.getDisplay(Engine.game).vibrate(ms);
    }
}
