import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/*
 * Three results that were wrong: stage 0's grade for the eggs done, stage 12's stars one roll
 * short, and the divider pieces under the meal panel.
 */
public class SlipTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    // Grades rise with the eggs done before the time-out: two eggs give the 1024 group, one egg
    // the 2048 group.
    @Test
    public void eggGradesRiseWithTheEggsDone() throws Exception {
        Play.playAlone(0);
        Play.crackEggs(6);
        assertEquals(1024 | 128 | 32, Play.finish());
        Play.playAlone(0);
        Play.crackEggs(3);
        assertEquals(2048 | 128 | 16, Play.finish());
    }

    // One roll short at the time-out is the 1024 group with its two stars.
    @Test
    public void oneRollShortGivesTwoStars() throws Exception {
        Play.playAlone(12);
        Play.roll(2);
        assertEquals(1024 | 128 | 32, Play.finish());
    }

    // The two divider rows under the meal panel are drawn in 19-pixel pieces inside their
    // 72-pixel span.
    @Test
    public void dividersStayInsideTheirSpan() {
        final Graphics screen = Image.createImage(MiniGames.screenWidth, MiniGames.screenHeight).getGraphics();
        final int top = (MiniGames.screenHeight - 120) / 2;
        final int[] right = {0};
        Graphics recorder = new Graphics() {
            private int x, y, width, height;

            public void setClip(int x, int y, int width, int height) {
                this.x = x;
                this.y = y;
                this.width = width;
                this.height = height;
                screen.setClip(x, y, width, height);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                if (height == 1 && (this.y == top + 90 || this.y == top + 108)) {
                    assertTrue(width <= 19);
                    right[0] = Math.max(right[0], this.x + width);
                }
                screen.drawImage(image, x, y, anchor);
            }

            public void setColor(int color) {
                screen.setColor(color);
            }

            public int getColor() {
                return screen.getColor();
            }

            public void fillRect(int x, int y, int width, int height) {
                screen.fillRect(x, y, width, height);
            }

            public void drawString(String text, int x, int y, int anchor) {
                screen.drawString(text, x, y, anchor);
            }

            public Font getFont() {
                return screen.getFont();
            }
        };
        Play.choose(75);
        MiniGames.paintScreen(recorder, 75);
        assertEquals((MiniGames.screenWidth - 120) / 2 + 55 + 72, right[0]);
    }
}
