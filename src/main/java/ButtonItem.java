/*
 * A focusable button sized to its text, 16 pixels wider and 6 taller; the fill is grey when
 * disabled, otherwise orange when focused and blue when not.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button; a disabled one is drawn grey.
 */
public class ButtonItem extends Item {
    public boolean enabled = true;

    public ButtonItem(String text, Font font) {
        super(0xFFFFFF, text, font);
        focusable = true;
        width = font.stringWidth(text) + 16;
        height = font.getHeight() + 6;
    }

    public void renderItem(Graphics g) {
        g.setColor(enabled ? (focused ? 0xFF4500 : 0x3296D4) : 0x999999);
        g.fillRoundRect(x, y, width, height, 6, 6);
        g.setFont(font);
        // The text is drawn in the item's colour, which the constructor sets to white.
        g.setColor(color);
        g.drawString(text, x + width / 2, y + 3, Graphics.HCENTER | Graphics.TOP);
    }
}
