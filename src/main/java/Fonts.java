/*
 * Shared fonts for the platform screens, fetched once when the class loads; body and smallFont ask
 * for the same plain small system font.
 */
import javax.microedition.lcdui.Font;

/**
 * The fonts the platform screens draw with.
 */
public final class Fonts {
    public static final Font defaultFont = Font.getDefaultFont();
    public static final Font body = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Same face and style as title, but large.
     */
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
