import javax.microedition.lcdui.Font;

/**
 * The text cell that follows another in a row.
 */
public class SubTextItem extends TextItem {

    public SubTextItem(EventListener owner, int kind, String text, Font font) {
        // Behaves like TextItem; only its type tells it apart.
        super(owner, kind, text, font);
    }
}
