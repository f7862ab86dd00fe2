/*
 * Small drawing and math helpers shared by the screens, each a stateless static method. Several
 * assume a 240x320 screen: drawClippedRegion resets the clip to that size after drawing. The color
 * helpers draw straight into the given Graphics, so callers own the clip and color state it leaves
 * behind.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    
    /**
     * The unsigned shift clears the sign bit so the modulo is never negative; with min 1 and max 6
     * the result is always 1 to 6.
     */
    public static int randomInt(int min, int max) {
        return ((Game.random.nextInt() >>> 1) % (max - min + 1) + min);
    }

    public static final void drawClippedRegion(Graphics g, Image image,
            int srcX, int srcY, int width, int height, int posX, int posY,
            int transform) {
        // Clipping to the destination box keeps drawRegion from painting outside it; anchor 20 is
        // TOP|LEFT.
        g.setClip(posX, posY, width, height);
        g.drawRegion(image, srcX, srcY, width, height, transform, posX, posY, 20);
        g.setClip(0, 0, 240, 320);
    }

    public static boolean isInsideRect(int px, int py, int rx, int ry, int x,
            int y, int w, int h) {
        // The test is strict on every side, so a point lying exactly on an edge counts as outside.
        return (px > x && px < x + w && py > y && py < y + h);
    }

    public static void fillRectColor(Graphics g, int x, int y,
            int w, int h, int col) {
        // Building a pixel array for drawRGB with processAlpha true lets the alpha byte of col
        // blend, which fillRect cannot do.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = col;
        }
        g.drawRGB(pixels, 0, 0, x, y, w, h, true);
    }

    public static void drawBorderBox(Graphics g, int x, int y,
            int w, int h) {
        // Draws a white outline, a dark inner outline, then two gray fills, each inset further
        // than the last.
        g.setColor(0xffffff);
        g.drawRect(x, y, w, h);
        for (int i = 1; i < 2; ++i) {
            g.setColor(i * 22, i * 22, i * 22);
            g.drawRect(x + i, y + i, w - i * 2, h - i * 2);
        }

        g.setColor(0x3d3d3d);
        g.fillRect(x + 2, y + 2, w - 3, h - 3);
        g.setColor(0x424242);
        g.fillRect(x + 3, y + 3, w - 5, h - 5);
    }
}
