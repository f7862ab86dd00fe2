/*
 * Browses a tree of TextBundle entries kept in the static items vector, linked by parentId. The
 * constructor loads the data and lists the top-level entries. Choosing an entry that has children
 * swaps the list for one showing those children. Choosing a leaf stores its fields in static
 * fields of LevelScreen or ScoreLoader and queues state 12 or 11. When loading fails, items stays
 * null and no list is built; onShow then returns early so it never touches the missing list.
 */
import java.util.Vector;

public final class RankingScreen extends MenuScreen {

    private Container list;
    public static Vector items;
    private Vector filteredItems;

    public RankingScreen() {
        this.title = "排行";
        this.mode = 2;

        // one retry when the first load fails
        try {
            AppController.loadData();
        } catch (Exception ex) {
            try {
                AppController.loadData();
            } catch (Exception ex1) {
                ex1.printStackTrace();
                AppController.showError("排行加载失败");
            }

        }

        if (RankingScreen.items != null) {
            // "-1" selects the top-level entries; an entry's children hold its id as parentId.
            this.filteredItems = RankingScreen.filterItems("-1");
        }

        
        if (RankingScreen.items != null) {
            this.buildItems();
            this.addItem(this.list);
            this.list.focused = true;
            this.list.selectIndex(0);
        }

    }

    private void buildItems() {
        // A new list is built on every call, so the caller must remove the previous one from the
        // screen's items.
        this.list = new ListModel();
        this.list.setWidth(width);
        this.list.circular = false;
        this.list.setBounds(innerX, innerY, innerWidth, innerHeight);
        int size = this.filteredItems.size();
        for (int i = 0; i < size; i++) {
            TextBundle bundle = (TextBundle) this.filteredItems.elementAt(i);
            TextAreaItem item;
            (item = new TextAreaItem()).width = this.list.width;
            TextPanel panel;
            (panel = new TextPanel()).spacing = 10;
            // The line length comes from the screen width, e.g. 240 / 40 = 6 characters.
            panel.charsPerLine = (byte) (width / 40);
            panel.padding = 3;
            panel.indent = 3;
            panel.font = Fonts.body;
            panel.focusable = false;
            // The first layout sets the panel's width before text is added; the later calls pick
            // up the panel's new height.
            item.layout(panel);
            panel.appendText(bundle.title, 0x59a9de).font = Fonts.body;
            // The title element is registered as selectable, so selection index 0 refers to it in
            // onItemEvent.
            panel.selectableItems.addElement(panel.items.lastElement());
            item.layout(panel);
            this.list.addItem(item);
            item.layout(panel);
        }
    }

    private static Vector filterItems(String filter) {
        // A linear scan that keeps the original order; parentId must match exactly.
        Vector matches = new Vector();
        int size = RankingScreen.items.size();

        for (int i = 0; i < size; ++i) {
            TextBundle bundle;
            if ((bundle = (TextBundle) RankingScreen.items.elementAt(i)).parentId.equals(filter)) {
                matches.addElement(bundle);
            }

        }

        return matches;
    }

    public final void onShow() {
        super.onShow();
        if (RankingScreen.items == null) {
            return;
        }
        this.list.handleAction();
    }

    public final void onItemEvent(Object object, int event) {
        super.onItemEvent(object, event);
        Item row;
        if (object == this.list) {
            // Only events from the list whose selected row has its title element (index 0)
            // selected do anything.
            if ((row = this.list.selectedItem()) instanceof TextAreaItem) {
                if (((TextAreaItem) row).textBlock.selectedIndex == 0) {
                    TextBundle entry;
                    Vector children;
                    // An entry with no children is opened: id "0" leads to the level screen
                    // (12), and any other id loads scores (11).
                    if ((children = RankingScreen.filterItems((entry = (TextBundle) this.filteredItems.elementAt(this.list.selectedIndex)).id)).size() == 0) {
                        if (entry.id.equals("0")) {
                            LevelScreen.levelTitle = entry.title;
                            LevelScreen.levelData = null;
                            LevelScreen.rankingId = entry.id;

                            AppController.state.pending = 12;
                        } else {
                            ScoreLoader.source = entry.id;
                            ScoreLoader.category = entry.subtitle;
                            ScoreLoader.name = entry.title;

                            AppController.state.pending = 11;
                        }
                    } else {
                        // Going down a level replaces the list in place; nothing here returns to
                        // the parent level, and onBack leaves the screen.
                        this.filteredItems = children;
                        ((ItemContainer) this).items.removeElement(this.list);
                        this.buildItems();
                        this.list.focused = true;
                        this.list.show();
                        this.addItem(this.list);
                    }
                }
            }
        }
    }

    public final void onBack() {

        // Back always queues state 0, whatever level of the tree is shown.
        AppController.state.pending = 0;
    }
}
