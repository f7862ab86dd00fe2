import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row with an image beside a text panel: a player's header, or the first row of a list.
 */
public class TitleBar extends Item {
    public Image logo;
    public int logoGap = 4, leftPad = 4, rightPad = 4, innerPadding = 4;
    public TextPanel menu;

    public TitleBar() {
        super("");
        focusable = true;
    }

    public TitleBar(int y, int width) {
        this();
        this.y = y;
        this.width = width;
    }

    public void setBackground(Image image) {
        logo = image;
    }

    /** Puts the panel right of the image and grows the row to hold both. */
    public void addItem(TextPanel panel) {
        menu = panel;
        // An image set after addItem does not move the panel, so setBackground must come first.
        panel.x = leftPad + (logo == null ? 0 : logo.getWidth() + logoGap);
        panel.y = innerPadding;
        // The panel takes whatever width the paddings and image leave.
        panel.setWidth(width - panel.x - rightPad);
        // The taller of image and panel, plus padding above and below. An image 40 tall and a
        // panel 30 tall give 48.
        height = Math.max(logo == null ? 0 : logo.getHeight(), panel.height) + innerPadding * 2;
    }

    public void renderItem(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        super.renderItem(g);
        if (logo != null) {
            g.drawImage(logo, x + leftPad, y + innerPadding, Graphics.LEFT | Graphics.TOP);
        }
        if (menu != null) {
            // The panel's coordinates are relative to the row. The translate is undone afterwards
            // so later items draw in place.
            g.translate(x, y);
            menu.paintBlock(g);
            g.translate(-x, -y);
        }
    }
}
