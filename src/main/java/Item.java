import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of text, or a button when it is selectable, drawn in its font and colour; a focused
 * item is drawn with a frame.
 */
public class Item extends ItemStyle {
    public String text = "";
    public int color;
    public int anchor = Graphics.LEFT | Graphics.TOP;

    public Item() {
        this("");
    }

    public Item(String text) {
        this(0, text, Fonts.defaultFont);
    }

    /**
     * The 4 extra pixels of width and 2 of height match renderItem's offsets of x + 2 and y + 1.
     * Items are not focusable unless a subclass sets it.
     */
    public Item(int color, String text, Font font) {
        this.color = color;
        this.text = text;
        this.font = font;
        this.focusable = false;
        this.width = font.stringWidth(text) + 4;
        this.height = font.getHeight() + 2;
    }

    public void renderItem(Graphics g) {
        if (focused) {
            g.setColor(0x3296D4);
            // Drawing to width - 1 and height - 1 keeps the frame inside the item's own box.
            g.drawRect(x, y, width - 1, height - 1);
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x + 2, y + 1, anchor);
    }
}
