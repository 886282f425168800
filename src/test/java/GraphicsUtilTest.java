import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/*
 * The resource helpers when something fails: the save, a font set, and the decoded text.
 */
public class GraphicsUtilTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    // A save that does not fit (the store holds 1 MiB) leaves the last progress in place.
    @Test
    public void aFailedSaveKeepsTheLastProgress() {
        Engine.commit();
        byte[] saved = GraphicsUtil.loadRecord("progress");
        GraphicsUtil.saveRecord("progress", new byte[(1 << 20) + 1]);
        assertArrayEquals(saved, GraphicsUtil.loadRecord("progress"));
    }

    // A font set that cannot be loaded leaves the active bitmap font in use.
    @Test
    public void aFailedFontLoadKeepsTheActiveFont() {
        GraphicsUtil.updateFontMode(false);
        try {
            assertEquals(-1, GraphicsUtil.loadFontSet("/missing.png"));
            GraphicsUtil.stringWidth(Engine.font, "ab");
        } finally {
            // back to the system font: slot 3 is empty, slot 0 holds the normal font
            GraphicsUtil.setFontIndex(3);
            GraphicsUtil.updateFontMode(false);
            GraphicsUtil.setFontIndex(0);
        }
    }

    @Test
    public void urlDecodeAddsNothing() {
        assertEquals("a b=", GraphicsUtil.urlDecode("a+b%3d"));
    }
}
