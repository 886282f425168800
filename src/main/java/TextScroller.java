import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * The scrolling text box: wraps its text at spaces and line breaks to the box width and shows the
 * lines that fit, from line cursor on.
 */
public final class TextScroller {

    // first line shown, number of wrapped lines, number of lines that fit in the box
    int cursor;
    int scrollPos;
    int scrollMax;

    private String text = "";
    private Vector lines = new Vector();
    private int left;
    private int top;
    private int lineHeight;
    private int width;
    private int height;

    void reset() {
        cursor = 0;
        scrollPos = 0;
        scrollMax = 0;
        lines.removeAllElements();
    }

    void setText(String text) {
        this.text = text;
    }

    void setBounds(int left, int top, int right, int bottom, int extraLineSpacing) {
        this.left = left;
        this.top = top;
        width = right - left;
        height = bottom - top;
        lineHeight = GraphicsUtil.getFontHeight(Engine.font) + extraLineSpacing;
        scrollMax = height / lineHeight;
        lines.removeAllElements();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrap(text.substring(start, end));
            start = end + 1;
        }
        scrollPos = lines.size();
        move(0);
    }

    // Breaks one paragraph at spaces; a word wider than the box keeps a line of its own.
    private void wrap(String paragraph) {
        String line = "";
        int start = 0;
        while (start <= paragraph.length()) {
            int end = paragraph.indexOf(' ', start);
            if (end < 0) {
                end = paragraph.length();
            }
            String word = paragraph.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && GraphicsUtil.stringWidth(Engine.font, joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        lines.addElement(line);
    }

    void move(int count) {
        cursor = Math.max(0, Math.min(cursor + count, scrollPos - scrollMax));
    }

    void pageLeft() {
        move(-scrollMax);
    }

    void pageRight() {
        move(scrollMax);
    }

    boolean atEnd() {
        return cursor >= scrollPos - scrollMax;
    }

    void paint(Graphics g, boolean clip, boolean more) {
        g.setClip(left, top, width, height);
        for (int i = cursor; i < scrollPos && i < cursor + scrollMax; ++i) {
            GraphicsUtil.drawString(g, (String) lines.elementAt(i), left, top + (i - cursor) * lineHeight, 0);
        }
    }
}
