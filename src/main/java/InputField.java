import javax.microedition.lcdui.Graphics;

/**
 * A box of several lines for a message; the text is edited in the phone's text entry.
 */
public class InputField extends Item {

    public InputField(int width, int height) {
        super("");
        this.focusable = true;
        this.width = width;
        this.height = height;
    }

    /**
     * The frame is orange while focused and blue otherwise. Drawing to width - 1 keeps it inside
     * width by height pixels.
     */
    public void renderItem(Graphics g) {
        g.setColor(focused ? 0xFF4500 : 0x3296D4);
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(font);
        g.setColor(0);
        // Wraps to width - 6 for 3 pixels of padding each side. Lines are not cut at the box's
        // height.
        String[] lines = GameUtil.wrapText(text, font, width - 6);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 3, y + 3 + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }
}
