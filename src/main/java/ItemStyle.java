import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of everything a platform screen lays out: its box, font, and whether it can take focus.
 * Positions are relative to the container that holds the item; a screen's own items are placed on
 * the screen.
 */
public abstract class ItemStyle {
    /**
     * x and y are in the holder's coordinates. contains must be given a point in those same
     * coordinates.
     */
    public int x, y, width, height;
    public Font font = Fonts.defaultFont;
    public EventListener parent;
    /** 0 a content row, 1 a paging row, 2 a placeholder. */
    public int kind;
    /**
     * Default is true. Item's constructor turns it off, and TextItem, LabeledField and InputField
     * turn it back on.
     */
    public boolean focusable = true;
    public boolean focused;

    public boolean isFocusable() {
        return focusable;
    }

    public void updateFocus() {
    }

    /** Handles a tap on this item. */
    public void handleTap() {
    }

    public void renderItem(Graphics g) {
    }

    public boolean contains(int px, int py) {
        // Same half-open box as GameUtil.hitTest: the right and bottom edges are outside.
        return GameUtil.hitTest(px, py, x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void show() {
    }

    public void stop() {
    }
}
