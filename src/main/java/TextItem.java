import javax.microedition.lcdui.Font;

/**
 * A selectable text cell, such as a tab.
 */
public class TextItem extends Item {

    public TextItem(EventListener owner, int kind, String text, Font font) {
        // Blue and focusable, with the owner set as parent.
        super(0x3296D4, text, font);
        this.parent = owner;
        this.kind = kind;
        this.focusable = true;
    }
}
