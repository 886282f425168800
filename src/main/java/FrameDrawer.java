/*
 * Draws the frame that GraphicsUtil.drawFrame lays out: left, top, right, bottom and the corner
 * size.
 */
public interface FrameDrawer {
    void fillFrame(int left, int top, int right, int bottom, int corner);
}
