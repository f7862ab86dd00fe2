import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Helpers the platform screens share: text wrapping and checks, list rows, images, hit tests.
 */
public final class GameUtil {

    /**
     * Half-open box: x and y count as inside, x + w and y + h do not. With x = 10 and w = 5, px 10
     * to 14 hits. A width or height of 0 or less never hits.
     */
    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Square test, not a circle: each axis is checked on its own. A range of 0 matches only the
     * same point, and a diagonal of (range, range) still counts.
     */
    public static boolean isNear(int x, int y, int x2, int y2, int range) {
        return Math.abs(x - x2) <= range && Math.abs(y - y2) <= range;
    }

    public static void log(String text) {
        System.out.println(text);
    }

    /**
     * An interrupt ends the wait early and is not passed on to the caller.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Breaks text into lines no wider than width; a newline always breaks. */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The first character of a line is always taken, even if it is wider than width on its
            // own. Otherwise it would be pushed onto a new line again and again. Each character
            // re-measures the whole line so far.
            if (c != '\n' && (line.length() == 0 || font.stringWidth(line.toString() + c) <= width)) {
                line.append(c);
                continue;
            }
            lines.addElement(line.toString());
            line = new StringBuffer();
            // A newline only ends the line and is not kept. A character that overflowed starts the
            // next line.
            if (c != '\n') {
                line.append(c);
            }
        }
        // The last line is always added. Empty text gives {""}, and "a\n" gives {"a", ""}.
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Adds the text to the panel as lines wrapped to width, in the given colour. */
    public static void setWrappedText(TextPanel panel, String text, int width, int color) {
        // Wraps with the panel's own font, so the measured widths match how the panel draws the
        // lines.
        String[] lines = wrapText(text, panel.font, width);
        for (int i = 0; i < lines.length; i++) {
            panel.appendText(lines[i], color);
        }
    }

    /** Adds a row to the list holding the text, wrapped to the row, in the given colour and font. */
    public static void addTextRow(Container list, String text, int color, Font font) {
        TextAreaItem row = new TextAreaItem();
        row.width = list.width;
        TextPanel panel = new TextPanel();
        panel.font = font;
        // setWrappedText reads panel.width, so the panel is laid into the row before wrapping. It
        // is laid out again once the lines are in.
        row.layout(panel);
        setWrappedText(panel, text, panel.width, color);
        row.layout(panel);
        list.addItem(row);
    }

    /** The row a list shows when it has nothing to list. */
    public static Item emptyPlaceholder(int width, byte size) {
        TitleBar row = new TitleBar(0, width);
        // Kind 2 marks a placeholder. ScoreLoader.onItemEvent acts only on kinds 0 and 1, so
        // choosing this row does nothing.
        row.kind = 2;
        TextPanel panel = new TextPanel();
        panel.font = Fonts.body;
        row.addItem(panel);
        panel.appendText("暂无内容", 0x999999);
        row.addItem(panel);
        return row;
    }

    /** Adds the paging row (上一页 / 下一页) under a list that has more than one page. */
    public static void layoutList(Container list, int width, int totalPages, int currentPage) {
        // With one page or none, no paging row is added, and the list ends with its last content
        // row.
        if (totalPages <= 1) {
            return;
        }
        TextAreaItem row = new TextAreaItem();
        row.kind = 1;
        row.width = width;
        TextPanel panel = new TextPanel();
        panel.layout = 1;
        panel.font = Fonts.body;
        row.layout(panel);
        panel.appendText(currentPage + "/" + totalPages, 0);
        // 上一页 appears only after page 1, and 下一页 only before the last page. ScoreLoader picks the
        // direction by comparing the text with "上一页", so these labels must stay the same.
        if (currentPage > 1) {
            panel.addAligned(new Item(0x3296D4, "上一页", panel.font));
            panel.selectableItems.addElement(panel.items.lastElement());
        }
        if (currentPage < totalPages) {
            panel.addAligned(new Item(0x3296D4, "下一页", panel.font));
            panel.selectableItems.addElement(panel.items.lastElement());
        }
        // Selects the first button added: 上一页 when it is present, otherwise 下一页.
        panel.selectIndex(0);
        row.layout(panel);
        list.addItem(row);
    }

    /**
     * Nearest-pixel scaling with alpha kept; a null image gives null. Shrinking 100 wide to 50,
     * column i takes source column 2i. Because j < height, j * h / height stays below h.
     */
    public static Image scaleImage(Image image, int width, int height) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] source = new int[w * h];
        image.getRGB(source, 0, w, 0, 0, w, h);
        int[] scaled = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                scaled[j * width + i] = source[(j * h / height) * w + i * w / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }

    /** Hands a url, such as a game's download, to the phone. */
    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Percent-encodes the UTF-8 bytes of the text for a request. */
    public static String encodeText(String text) {
        // Only ASCII letters and digits pass through unchanged. Every other byte becomes %XX,
        // including space (%20) and "-._~". A character like 中 becomes three groups.
        StringBuffer out = new StringBuffer();
        try {
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // The mask turns bytes of 0x80 and above into 128 to 255, so b >> 4 indexes the
                // hex table instead of going negative.
                int b = bytes[i] & 0xFF;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                    out.append((char) b);
                } else {
                    out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure, returns whatever was encoded before the failure.
        return out.toString();
    }

    /** True when the text holds a character the platform does not carry in a message. */
    public static boolean containsSpecial(String text) {
        // Stops at the first listed character. Empty text gives false.
        for (int i = 0; i < text.length(); i++) {
            if ("<>&|\\\"'%#".indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
