import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the platform screens: the screen's box, its inner area and the items placed on it.
 */
public class ItemContainer {
    public int x, y;
    /**
     * The size defaults to the screen size as it is when the container is made.
     */
    public int width = GameState.screenWidth;
    public int height = GameState.screenHeight;
    public int innerX, innerY, innerWidth, innerHeight;
    public int leftKey, rightKey;
    public Font font = Fonts.defaultFont;
    public Vector items = new Vector();

    /** Called each pass: a tap goes to handleTap. */
    public void onShow() {
        // Runs on every pass. Taps are handled only while a pointer release is pending; subclasses
        // override handleTap.
        if (GameState.pointerReleasedPending) {
            handleTap();
        }
    }

    public void handleTap() {
    }

    protected void paintItems(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            ((ItemStyle) items.elementAt(i)).renderItem(g);
        }
        // Resets the clip to the whole container after the items draw, so a clip one of them set
        // does not narrow later drawing.
        g.setClip(0, 0, width, height);
    }
}
