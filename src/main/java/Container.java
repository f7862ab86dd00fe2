import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of items laid out top to bottom (or beside each other with addAligned), of which the
 * selectable ones can be chosen with the keys or a tap; pressing fire hands the selected index to
 * the listener, or else to the screen that holds the container.
 */
public class Container extends ItemStyle {
    public Vector items;
    public Vector selectableItems;
    /**
     * -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    /** 0 a column, 1 a row whose items are chosen with left and right. */
    public int layout;
    public boolean circular;
    public boolean scrollable;
    public boolean wrapped;
    public boolean dirty;
    public int spacing, indent, padding, alignment, charsPerLine;
    public int scrollPos, contentHeight, upKey, downKey;
    public EventListener listener;
    public Item activeItem;

    public Container() {
        init();
    }

    public void init() {
        items = new Vector();
        selectableItems = new Vector();
        selectedIndex = -1;
    }

    public void addItem(ItemStyle item) {
        item.x = indent;
        item.y = padding;
        // The first item sits at padding, each later one spacing below the last. With padding 4, a
        // first item 20 high and spacing 2, the second is at y 26.
        if (items.size() > 0) {
            ItemStyle last = (ItemStyle) items.lastElement();
            item.y = last.y + last.height + spacing;
        }
        place(item);
    }

    /** Adds an item beside the last one, on the same line. */
    public void addAligned(ItemStyle item) {
        // At least one item must be added first; lastElement throws on an empty Vector.
        ItemStyle last = (ItemStyle) items.lastElement();
        item.x = last.x + last.width + spacing;
        item.y = last.y;
        place(item);
    }

    private void place(ItemStyle item) {
        items.addElement(item);
        // In a ListModel every item can be selected, focusable or not.
        if (item.isFocusable() || this instanceof ListModel) {
            selectableItems.addElement(item);
        }
        // contentHeight only grows, and a TextPanel takes it as its own height.
        contentHeight = Math.max(contentHeight, item.y + item.height + padding);
        if (this instanceof TextPanel) {
            height = contentHeight;
        }
    }

    /** Adds a line of text in the container's font. */
    public Item appendText(String text, int color) {
        Item item = new Item(color, text, font);
        addItem(item);
        return item;
    }

    public void selectIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < selectableItems.size(); i++) {
            ((ItemStyle) selectableItems.elementAt(i)).focused = i == index;
        }
        // A row chosen in a list starts on its first button.
        Item row = selectedItem();
        // A negative index means the row's buttons have no selection yet.
        if (row instanceof TextAreaItem && ((TextAreaItem) row).textBlock.selectedIndex < 0) {
            ((TextAreaItem) row).textBlock.refreshSelection();
        }
    }

    /** Keeps the selection inside the selectable items, wrapping round when circular. */
    public void refreshSelection() {
        int n = selectableItems.size();
        if (n == 0) {
            selectedIndex = -1;
        } else if (selectedIndex < 0) {
            // Out of range wraps when circular and clamps otherwise. With 3 items, -1 becomes 2 or
            // 0, and 3 becomes 0 or 2.
            selectedIndex = circular ? n - 1 : 0;
        } else if (selectedIndex >= n) {
            selectedIndex = circular ? 0 : n - 1;
        }
        selectIndex(selectedIndex);
    }

    public Item selectedItem() {
        if (selectedIndex < 0 || selectedIndex >= selectableItems.size()) {
            return null;
        }
        return (Item) selectableItems.elementAt(selectedIndex);
    }

    /** Presses the selected item. */
    public void fire() {
        EventListener target = listener != null ? listener : parent;
        if (target != null) {
            target.onItemEvent(this, selectedIndex);
        }
    }

    /**
     * Up and down (left and right in a row) move the selection and fire presses it; in a column,
     * left and right go to the buttons of the selected row.
     */
    public void handleAction() {
        int action = GameState.actionCode;
        // A column steps with 1 and 6, a row with 2 and 5. Codes 1 and 2 step back.
        if (action == (layout == 1 ? 2 : 1) || action == (layout == 1 ? 5 : 6)) {
            selectedIndex += action == 1 || action == 2 ? -1 : 1;
            refreshSelection();
            // In a row, moving also presses the newly chosen item.
            if (layout == 1) {
                fire();
            }
        } else if (action == 8) {
            fire();
        } else if (action == 2 || action == 5) {
            Item row = selectedItem();
            if (row instanceof TextAreaItem) {
                ((TextAreaItem) row).textBlock.handleAction();
            } else if (row instanceof TitleBar) {
                ((TitleBar) row).menu.handleAction();
            }
        }
    }

    public void show() {
        focused = true;
        // An existing selection is kept when shown again.
        if (selectedIndex < 0) {
            selectIndex(0);
        }
    }

    public void handleTap() {
        selectAtPointer();
    }

    /** A tap selects the item under it, and a tap on the selected item presses it. */
    public void selectAtPointer() {
        int px = GameState.pointerX - x;
        // This turns the pointer into content coordinates, undoing the container's origin and its
        // scroll.
        int py = GameState.pointerY - y + scrollPos;
        for (int i = 0; i < selectableItems.size(); i++) {
            if (((ItemStyle) selectableItems.elementAt(i)).contains(px, py)) {
                if (i == selectedIndex) {
                    fire();
                } else {
                    selectIndex(i);
                }
                return;
            }
        }
    }

    public void renderItem(Graphics g) {
        paintBlock(g);
    }

    public void paintBlock(Graphics g) {
        // The caller's clip is saved and restored after drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.translate(x, y - scrollPos);
        for (int i = 0; i < items.size(); i++) {
            ItemStyle item = (ItemStyle) items.elementAt(i);
            // Only a focused container shows which of its items is selected.
            boolean selected = item.focused;
            // Focus is cleared only while drawing, then restored, so the selection outlives losing
            // focus.
            item.focused = selected && focused;
            item.renderItem(g);
            item.focused = selected;
        }
        // This exactly undoes the translate above.
        g.translate(-x, scrollPos - y);
        g.setClip(cx, cy, cw, ch);
    }
}
