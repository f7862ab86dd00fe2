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

    public final void layout(TextPanel absTextBlock) {
        this.textBlock = absTextBlock;
        TextAreaItem lbk = this;
        int n = 0;
        if (lbk.textBlock != null) {
            n = lbk.textBlock.topOffset;
        }
        // The width is the block's topOffset plus padding on both sides.
        lbk.width = n + this.padding + this.padding;
        int margin = this.margin;
        absTextBlock.setWidth(this.width);
        // Centres the block horizontally within the item.
        absTextBlock.placeAt(margin, x + (this.width - absTextBlock.blockHeight >> 1), y - margin - this.lineGap, this.width);
    }

    public final void renderItem(Graphics g) {
        super.renderItem(g);
        textBlock.viewX = x + (this.width - textBlock.blockHeight >> 1);
        this.textBlock.paintBlock(g);
    }

    public final void onPointerPressed() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");

        if (this.textBlock != null) {
            this.textBlock.stop();
        }
    }

    public final void onPointerReleased() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");

        if (this.textBlock != null) {
            this.textBlock.start();
        }

    }
}
