/*
 * Base screen for menu pages. It paints a framed background chosen by mode, draws the items held
 * in the inherited list, then draws the two soft-key labels along the bottom 25 pixels. Soft-key
 * actions arrive two ways: through onShow when GameState.actionCode is 99 or 98, and through
 * handleTouch for taps in the bottom strip. Both lead to the same outcomes: a SubMenuScreen placed
 * in AppController.screens[1], a return to the game, or onBack. The focus methods scan items in
 * insertion order and treat Checkable, Container and TitleBar items differently, each picking the
 * first suitable item.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends ItemContainer implements EventListener {

    /**
     * Index 0 is the left soft-key label and index 1 the right. An empty left label stops the left
     * key from opening the sub-menu, and a right label equal to 返回游戏 makes the right key return to
     * the game instead of calling onBack.
     */
    public String[] softKeyLabels = { "菜单", "上一级" };
    /**
     * Selects the background in paintByMode: 2 draws a title header, 3 draws only the bottom bars,
     * and 1 or any other value draws the header with the application icon.
     */
    public byte mode;

    public MenuScreen() {

        System.out.println("..........father init");

        // The inner area leaves 4 pixels on each side and clears the 23-pixel header and footer
        // bars; on a 240x320 screen that gives origin 4,28 and size 232x264 (320-25-25-3-3).
        innerX = 4;
        innerY = 28;
        innerWidth = width - 4 - 4;
        innerHeight = (height - 25 - 25 - 3 - 3);

        // 软键文字在 softKeyLabels 中的下标
        leftKey = 0;
        rightKey = 1;
    }

    public String title = "";

    /**
     * The background goes first because it fills the whole screen and would cover anything drawn
     * before it; items come next, then the labels on top.
     */
    public void paint(Graphics g) {
        paintByMode(g);
        paintItems(g);
        // Soft-key text sits in the bottom 25 pixels, centred vertically: with a 15-pixel font the
        // offset is (25-15)>>1 = 5, so the text starts at height-20.
        int bottom = (height - 25);
        g.setColor(0xFFFFFF);
        g.drawString(softKeyLabels[leftKey], 9, bottom + ((25 - g.getFont().getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
        g.drawString(softKeyLabels[rightKey], width - 9, bottom + ((25 - g.getFont().getHeight()) >> 1), Graphics.RIGHT | Graphics.TOP);
        bottom = (height - 25);
        g.setColor(0xFFFFFF);
        g.drawString(softKeyLabels[leftKey], 9, bottom + ((25 - g.getFont().getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
        paintRightSoftKey(g);
    }

    protected final void paintRightSoftKey(Graphics g) {
        int bottom = height - 25;
        g.setColor(0xFFFFFF);
        g.drawString(softKeyLabels[rightKey], width - 9, bottom + ((25 - g.getFont().getHeight()) >> 1), Graphics.RIGHT | Graphics.TOP);
    }

    protected final void paintByMode(Graphics g) {
        switch (mode) {
            case 1:
                paintDefault(g);
                return;

            case 2:
                g.setClip(x, y, width, height);
                g.setColor(0xFFFFFF);
                g.fillRect(x, y, width, height);

                // The header is two bands, 12 then 11 pixels, 23 in all, the same gradient
                // paintDefault draws.
                int p = y;
                g.setColor(0x59A9DE);
                g.fillRect(x, p, width, 12);
                p += 12;
                g.setColor(0x3296D4);
                g.fillRect(x, p, width, 11);

                g.setFont(Fonts.defaultFont);
                if (title == null) {
                    title = "";
                }
                g.setColor(0xFFFFFF);
                // The title is centred horizontally; the y value works out to (25 - font height)
                // >> 1 because shift binds more loosely than minus.
                g.drawString(title, width / 2, 25 - g.getFont().getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);

                // The footer mirrors the header from the bottom edge: an 11-pixel band at
                // height-11 and a 12-pixel band above it.
                p = y + height - 11;
                g.setColor(0x3296D4);
                g.fillRect(x, p, width, 11);
                p -= 12;
                g.setColor(0x59A9DE);
                g.fillRect(x, p, width, 12);

                g.setColor(0xC1D5E0);
                // The light middle panel starts at 23 and is height-46 tall, the space between the
                // two 23-pixel bands; the white inner area is then drawn over it.
                g.fillRect(x, 23, width, height - 46);

                g.setColor(0xFFFFFF);
                g.fillRect(innerX, innerY, innerWidth, innerHeight);
                break;

            case 3:
                g.setClip(x, y, width, height);
                g.setColor(0xFFFFFF);
                g.fillRect(x, y, width, height);

                p = y;
                p = y + height - 11;
                g.setColor(0x3296D4);
                g.fillRect(x, p, width, 11);
                p -= 12;
                g.setColor(0x59A9DE);
                g.fillRect(x, p, width, 12);

                g.setColor(0xC1D5E0);
                g.fillRect(x, 23, width, height - 46);

                g.setColor(0xFFFFFF);
                // The white area starts at y rather than innerY and is height-28 tall, so it also
                // covers the space where the header would be.
                g.fillRect(innerX, y, innerWidth, height - 25 - 3);
                break;

            default:
                paintDefault(g);

        }

    }

    private void paintDefault(Graphics g) {
        g.setClip(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);

        int p = y;
        g.setColor(0x59A9DE);
        g.fillRect(x, p, width, 12);
        p += 12;
        g.setColor(0x3296D4);
        g.fillRect(x, p, width, 11);

        // The icon is placed 2 pixels from the left and centred in the 25-pixel header; a 21-pixel
        // icon gets y = 2.
        g.drawImage(AppController.icon, 2, (25 - AppController.icon.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);

        p = y + height - 11;
        g.setColor(0x3296D4);
        g.fillRect(x, p, width, 11);
        p -= 12;
        g.setColor(0x59A9DE);
        g.fillRect(x, p, width, 12);

        g.setColor(0xC1D5E0);
        g.fillRect(x, 23, width, height - 46);

        g.setColor(0xFFFFFF);
        g.fillRect(innerX, innerY, innerWidth, innerHeight);
    }

    public void onItemEvent(Object item, int event) {
    }

    /**
     * Code 99 acts as the left soft key and 98 as the right, with the same results as the taps
     * handled in handleTouch.
     */
    public void onShow() {
        super.onShow();
        if (GameState.actionCode == 99) {

            // An empty left label means there is no menu, so nothing is opened.
            if (!softKeyLabels[0].equals("")) {
                SubMenuScreen screen = new SubMenuScreen();
                AppController.screens[1] = screen;

            }
        } else if (GameState.actionCode == 98) {
            // The right label decides the action: 返回游戏 leaves for the game, and anything else goes
            // to the subclass's onBack.
            if (("返回游戏").equals(softKeyLabels[1])) {
                AppController.returnToGame();
            } else {
                onBack();

            }

        }
    }

    // Adds an item to the menu.
    public final void addItem(ItemStyle item) {
        // The parent is set before the item is stored; the list keeps insertion order, which is
        // the order every focus method scans.
        item.parent = this;
        items.addElement(item);
    }

    // Creates a horizontal two-cell menu.
    public final Container createButtonRow(String left, String right, int x, int y, int width, int height, int innerIndent) {
        // Layout 1 makes refreshFocus only set focus on this row, without calling show(). Each
        // cell is this.width/2 - this.width/50 - 2 wide; for a width of 240 that is 120 - 4 - 2 =
        // 114 pixels.
        Container row = new RowContainer(this);

        row.layout = 1;
        row.font = Fonts.smallFont;

        row.setBounds(x, y, width, height);
        row.circular = false;

        Item cell = new TextItem(this, 0, left, font);
        cell.width = this.width / 2 - this.width / 50 - 2;
        cell.height = height;
        cell.y = y;
        row.addItem(cell);
        // x is assigned after addItem, so innerIndent replaces whatever x the cell had when it was
        // added.
        cell.x = innerIndent;

        cell = new SubTextItem(this, 0, right, font);
        cell.width = this.width / 2 - this.width / 50 - 2;
        cell.height = height;
        cell.y = y;
        row.addAligned(cell);
        // The right cell is moved 4 pixels further right than where addAligned left it.
        cell.x += 4;

        // The row is focused with its first cell selected before it joins this screen's items.
        row.focused = true;
        row.selectIndex(0);
        addItem(row);
        return row;
    }

    // Resets the focus state of every menu item then finds and focuses the first selectable item.
    public void updateFocus() {
        // The first pass clears every marker: checked on Checkables, focused on Containers and on
        // the focus holder inside a Container's selected child, and TitleBar menu focus. The
        // second pass marks only the first focusable item and calls its own updateFocus. With no
        // focusable item, nothing is left focused.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Find the item which is "on" and turn it off.
            ItemStyle item = (ItemStyle) items.elementAt(i);
            if (item instanceof Checkable) {
                Checkable it = (Checkable) item;
                it.checked = false;
            } else if (item instanceof Container) {
                Container it = (Container) item;
                it.focused = false;
                Item childItem = it.selectedItem();
                if (childItem != null) {
                    if (childItem instanceof TextAreaItem) {
                        ((TextAreaItem) childItem).textBlock.focused = false;
                    } else if (childItem instanceof TitleBar) {
                        ((TitleBar) childItem).menu.focused = false;
                    }
                }
            } else if (item instanceof TitleBar) {
                TitleBar it = (TitleBar) item;
                it.menu.focused = false;
            }
        }

        // 把焦点放到可获得焦点的第一个 item上
        for (int i = 0; i < size; i++) {
            ItemStyle item = (ItemStyle) items.elementAt(i);
            if (item.isFocusable()) {
                if (item instanceof Checkable) {
                    Checkable it = (Checkable) item;
                    it.checked = true;
                }


                if (item instanceof Container) {
                    Container it = (Container) item;
                    it.focused = true;
                }


                if (item instanceof TitleBar) {
                    TitleBar it = (TitleBar) item;
                    it.menu.focused = true;
                }
                // Delegating lets the item pass focus on to its own children; the return stops the
                // scan after the first match.
                item.updateFocus();

                return;
            }
        }

    }

    public void handleTap() {
        // Taps in the bottom 25 pixels belong to the soft keys and go to handleTouch.
        if (GameState.pointerY > GameState.screenHeight - 25) {
            handleTouch();
            return;

        }

        int size = items.size();
        // Checkables before the first focusable item are unchecked. The first focusable item is
        // focused and receives the tap, and items after it are not touched. The pointer position
        // is not compared with item bounds here.
        for (int i = 0; i < size; i++) {
            ItemStyle item = (ItemStyle) items.elementAt(i);
            if (item instanceof Checkable) {
                Checkable it = (Checkable) item;
                it.checked = false;

            }
            if (item.isFocusable()) {
                if (item instanceof Checkable) {
                    Checkable it = (Checkable) item;
                    it.checked = true;
                }

                if (item instanceof Container) {
                    Container it = (Container) item;
                    it.focused = true;
                }
                System.out.println("-------------------------is in " + item);
                item.handleTap();
                break;
            }
        }

    }

    public void handleTouch() {
        // The left hit box starts at x 0 and y screenHeight-25, with the width of 菜单 plus 20 and a
        // height of 30. The right box is sized from 返回游戏 whatever the right label says: with a
        // 48-pixel string on a 240-wide screen it starts at 183 and is 58 wide.
        if (GameUtil.hitTest(GameState.pointerX, GameState.pointerY, 0, GameState.screenHeight - 25, (Fonts.defaultFont.stringWidth("菜单") + 20), 30)) {

            if (!softKeyLabels[0].equals("")) {
                SubMenuScreen screen = new SubMenuScreen();
                AppController.screens[1] = screen;

            }

        } else if (GameUtil.hitTest(GameState.pointerX, GameState.pointerY,
                (GameState.screenWidth - Fonts.defaultFont.stringWidth("返回游戏") - 9), GameState.screenHeight - 25, (Fonts.defaultFont.stringWidth("返回游戏") + 10), 30)) {
            if (("返回游戏").equals(softKeyLabels[1])) {
                AppController.returnToGame();
            } else {
                onBack();

            }
        }
    }

    // Called from the right soft key when it does not return to the game; subclasses override it.
    public void onBack() {
    }

    /**
     * Acts only when no item already shows focus. TitleBar is tested before Container here, and a
     * TitleBar whose menu is null counts as unfocused.
     */
    public final void refreshFocus() {
        // Check if any item has focus.
        boolean focused = false;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ItemStyle item = (ItemStyle) items.elementAt(i);
            if (item instanceof Checkable) {
                Checkable it = (Checkable) item;
                if (it.checked) {
                    focused = true;
                    break;
                }
            } else if (item instanceof TitleBar) {
                TitleBar it = (TitleBar) item;
                if ((it.menu != null) && it.menu.focused) {
                    focused = true;
                    break;
                }
            } else if (item instanceof Container) {
                Container it = (Container) item;
                if (it.focused) {
                    focused = true;
                    break;
                }
            }
        }
        // The fallback stops at the first Checkable or Container in list order. A Checkable is
        // checked. A Container is focused, and also shown when its layout is 0; a Container with
        // any other layout gets nothing, yet the scan still ends there. Items of other kinds are
        // skipped.
        if (!focused) {
            for (int i = 0; i < size; i++) {
                Object item = items.elementAt(i);
                if (item instanceof Checkable) {
                    ((Checkable) item).checked = true;
                    break;
                } else if (item instanceof Container) {
                    Container it = (Container) item;
                    switch (it.layout) {

                        case 0:
                            ((Container) item).focused = true;
                            ((Container) item).show();
                            return;

                        case 1:
                            ((Container) item).focused = true;
                            return;

                    }
                    return;

                }

            }
        }
    }
}
