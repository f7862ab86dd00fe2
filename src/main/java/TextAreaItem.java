/*
 * A list row that wraps a TextPanel: the row sizes itself around the panel and draws it inside its
 * padding. layout reads the panel's height before setting its width, so it must be called again
 * whenever the panel's content changes. Pointer press and release stop and show the panel.
 */
import javax.microedition.lcdui.Graphics;

public final class TextAreaItem extends Item {

    public TextPanel textBlock;
    public int margin;
    public int lineGap;
    public int padding;

    public TextAreaItem() {
        this.margin = 9;
        this.lineGap = 4;
        this.padding = 3;
    }

    public final void layout(TextPanel panel) {
        this.textBlock = panel;
        int n = 0;
        if (this.textBlock != null) {
            n = this.textBlock.height;
        }
        // The height is the block's height plus padding on both sides.
        this.height = n + this.padding + this.padding;
        // The panel gets the row width less padding on both sides, e.g. 240 - 3 - 3 = 234.
        panel.setWidth(this.width - this.padding - this.padding);
    }

    public final void renderItem(Graphics g) {
        // The row's base drawing comes first, then the panel is drawn over it.
        super.renderItem(g);
        // The block sits inside the padding and shows its selection while this row is selected.
        textBlock.x = x + this.padding;
        textBlock.y = y + this.padding;
        textBlock.focused = focused;
        this.textBlock.paintBlock(g);
    }

    public final void onPointerPressed() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");

        if (this.textBlock != null) {
            // A press stops the panel and the release shows it again; without a panel both do
            // nothing but log.
            this.textBlock.stop();
        }
    }

    public final void onPointerReleased() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");

        if (this.textBlock != null) {
            this.textBlock.show();
        }

    }
}
