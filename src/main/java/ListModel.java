import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of rows, every row selectable; rows are stacked each time the list is drawn,
 * so a row may change its height after it was added.
 */
public class ListModel extends Container {

    public void paintBlock(Graphics g) {
        // Rows are restacked from 0 on every paint, so a row that changed height pushes the rows
        // below it.
        int top = 0;
        for (int i = 0; i < items.size(); i++) {
            ItemStyle row = (ItemStyle) items.elementAt(i);
            row.x = 0;
            row.y = top;
            if (i == selectedIndex) {
                // Scrolls just far enough to show the selected row whole.
                scrollPos = Math.max(Math.min(scrollPos, top), top + row.height - height);
            }
            // Spacing follows every row, the last included, so contentHeight counts it once more
            // than the gaps.
            top += row.height + spacing;
        }
        contentHeight = top;
        // The upper bound is applied before the 0 floor, so content shorter than the list stays at
        // 0. With content 200, height 150 and scrollPos 100, this gives 50.
        scrollPos = Math.max(0, Math.min(scrollPos, contentHeight - height));
        super.paintBlock(g);
    }
}
