import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 * The game canvas: runs a frame every MiniGames.frameRate ms, routes keys to the menus and the
 * stages, plays the music and keeps the saved progress. Screen 1 is the main menu, 2 play, 3 the
 * pause menu; every other screen is drawn and driven by MiniGames.
 */
public final class Engine extends Canvas implements Runnable {

    static App game;
    static Localization menuHandler;
    static TextScroller scroller;
    static Font font;
    // the canvas also loads and plays the music
    static Engine sound;

    static byte[] menuItems;
    static int menuCount;
    // index in menuItems of the chosen entry
    static int menuState;
    // 1 = off
    static int soundOff;
    static int screen;

    private static Vector players = new Vector();
    private static Player playing;
    // the music last asked for, played again when the sound is turned back on
    private static int music = -1;

    Engine() {
        setFullScreenMode(true);
        KeyState.init(this);
        GraphicsUtil.setCanvas(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        scroller = new TextScroller();
        menuHandler = new Localization();
        sound = this;
    }

    // The full-screen size is known from here on, so the game starts on the first show.
    protected void showNotify() {
        if (screen == 0) {
            byte[] data = GraphicsUtil.loadRecord("progress");
            if (data != null) {
                MiniGames.loadProgress(new DataInputStream(new ByteArrayInputStream(data)));
            }
            MiniGames.setScreenSize(getWidth(), getHeight());
            MiniGames.init();
            setMode(1, 1);
            new Thread(this).start();
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(MiniGames.frameRate);
            } catch (InterruptedException e) {
            }
            step();
        }
    }

    // One frame: the stage clock on the play screen, then a repaint.
    void step() {
        if (screen == 2) {
            MiniGames.tick();
        }
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        if (screen == 2) {
            MiniGames.paintFrame(g);
            return;
        }
        // a plain background under the menus, and black text on it
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        if (screen == 1 || screen == 3) {
            MiniGames.paintLogo(g);
            drawMenu(g, menuItems, 0, 50, getWidth(), getHeight() - 70, Graphics.HCENTER, 0, 8982801, menuCount);
        } else if (screen != 0) {
            MiniGames.paintScreen(g, screen);
        }
    }

    protected void keyPressed(int key) {
        KeyState.pressKey(key);
        if (screen == 2) {
            if (KeyState.isRightSoftKey(key)) {
                MiniGames.restart();
                menuItems = new byte[]{-1, 95, 1, -1};
                menuCount = 2;
                screen = 3;
            } else {
                MiniGames.handleInput(key);
            }
        } else if (screen == 1 || screen == 3) {
            handleMenu(key, menuItems, 0);
        } else {
            int next = MiniGames.handleKey(key, screen);
            if (next != -1 && next != screen) {
                setMode(next, menuState);
            }
        }
    }

    protected void keyReleased(int key) {
        KeyState.releaseKey(key);
    }

    static void setMode(int mode, int state) {
        menuState = state;
        int next = MiniGames.mapKey(mode);
        if (next == 1) {
            menuItems = new byte[]{-1, 75, 80, 70, 85, 87, -1};
            menuCount = 5;
        } else if (next == 2) {
            if (screen == 3) {
                MiniGames.resume();
            } else {
                MiniGames.startMusic(0);
            }
        }
        screen = next;
    }

    // Up and Down step over the -1 padding and wrap; Fire chooses the entry.
    static void handleMenu(int key, byte[] items, int n) {
        if (KeyState.isUp(key)) {
            do {
                if (--menuState < 0) {
                    menuState = items.length - 1;
                }
            } while (items[menuState] < 0);
        } else if (KeyState.isDown(key)) {
            do {
                if (++menuState == items.length) {
                    menuState = 0;
                }
            } while (items[menuState] < 0);
        } else if (KeyState.isFire(key)) {
            if (items[menuState] == 10) {
                soundOff = 1 - soundOff;
                if (soundOff == 1) {
                    stopMusic();
                } else {
                    playMusic(music, 0);
                }
            } else {
                setMode(items[menuState], menuState);
            }
        }
    }

    // One row per entry, h / count apart; the chosen one in colour.
    static void drawMenu(Graphics g, byte[] items, int x, int y, int w, int h, int anchor, int n, int colour, int count) {
        g.setClip(x, y, w, h);
        int row = 0;
        for (int i = 0; i < items.length; ++i) {
            if (items[i] >= 0) {
                g.setColor(i == menuState ? colour : 0);
                GraphicsUtil.drawString(g, MiniGames.getLabel(items[i], screen), x + (w >> 1), y + row * h / count, anchor);
                ++row;
            }
        }
    }

    static void commit() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MiniGames.saveProgress(new DataOutputStream(out));
        GraphicsUtil.saveRecord("progress", out.toByteArray());
    }

    int loadMusic(String name) {
        try {
            Player player = Manager.createPlayer(GraphicsUtil.openResource(name), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            players.addElement(player);
            return players.size() - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    static void setMusic(int volume) {
        for (int i = 0; i < players.size(); ++i) {
            try {
                ((VolumeControl) ((Player) players.elementAt(i)).getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
            }
        }
    }

    static void playMusic(int id, int from) {
        stopMusic();
        music = id;
        if (soundOff != 1) {
            try {
                playing = (Player) players.elementAt(id);
                playing.setMediaTime(from);
                playing.start();
            } catch (Exception e) {
            }
        }
    }

    static void stopMusic() {
        try {
            if (playing != null) {
                playing.stop();
            }
        } catch (Exception e) {
        }
        playing = null;
    }
}
