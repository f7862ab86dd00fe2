/*
 * Draws a label and, 5 pixels after it, a framed box holding the item's text: orange when focused,
 * blue otherwise. The label's width is measured once in the constructor, so rendering places the
 * box without measuring again.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label followed by a one-line text box; the text is edited in the phone's text entry.
 */
public class LabeledField extends Item {
    public int labelWidth, valueX;
    public Object extraField;
    private final String label;

    public LabeledField(String label, Font font, int width) {
        super(0, "", font);
        this.label = label;
        this.focusable = true;
        this.labelWidth = font.stringWidth(label);
        this.valueX = labelWidth + 5;
        this.width = width;
        // Three pixels above and below the text, which is drawn at y + 3, so the frame clears the
        // glyphs.
        this.height = font.getHeight() + 6;
    }

    public void renderItem(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.drawString(label, x, y + 3, Graphics.LEFT | Graphics.TOP);
        int boxX = x + labelWidth + 5;
        g.setColor(focused ? 0xFF4500 : 0x3296D4);
        g.drawRect(boxX, y, width, height - 1);
        g.setColor(0);
        g.drawString(text, boxX + 3, y + 3, Graphics.LEFT | Graphics.TOP);
    }
}
