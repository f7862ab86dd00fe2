import java.util.Vector;

/**
 * The arena levels of a ranking leaf (rankingId), loaded from the server by CleanupThread;
 * choosing one asks the server for that level (LevelQueryThread, DefaultLevelQueryThread for level
 * "0"), which plays it in the game or answers with an error shown here.
 */
public final class LevelScreen extends MenuScreen {
    public static String levelTitle = "";
    public static String rankingId = "";
    /** The data of the level last started from this screen, kept by the server's answer. */
    public static String levelData;
    public static Vector levelBundles = new Vector();
    public static String currentUser = "";
    public Thread refresher;
    public Container levelList = new ListModel();
    public Item statusItem;
    public Object selectedItem;
    public int selectedIndex;

    public LevelScreen() {
        mode = 2;
        title = levelTitle;
        addItem(levelList);
        // The loading screen shows until CleanupThread has fetched the levels.
        AppController.showLoading();
        refresher = new CleanupThread(this);
        refresher.start();
    }

    static String accountKey(LevelScreen screen) {
        // The screen argument is not used; the key is always the static rankingId.
        return rankingId;
    }

    static void unfocusList(LevelScreen screen) {
        screen.levelList.focused = false;
    }

    /** Loads the level entries again and builds their list. */
    static void loadLevels(LevelScreen screen) {
        // levelBundles is static and replaced on each load. Row i of the new list is built from
        // bundle i, so a row index is also a bundle index.
        levelBundles = AppController.fetchLevels(rankingId);
        Container list = new ListModel();
        // Keeps 30 pixels clear under the list for the error line, which showError places 26
        // pixels above the bottom.
        list.setBounds(screen.innerX, screen.innerY, screen.innerWidth, screen.innerHeight - 30);
        list.listener = screen;
        for (int i = 0; i < levelBundles.size(); i++) {
            GameUtil.addTextRow(list, ((TextBundle) levelBundles.elementAt(i)).title, 0x3296D4, Fonts.titleFont);
        }
        list.selectIndex(0);
        screen.levelList = list;
    }

    static void showError(LevelScreen screen, String text) {
        // Removes the previous error first, so at most one is shown. On the first error statusItem
        // is null and nothing is removed.
        screen.items.removeElement(screen.statusItem);
        screen.statusItem = new Item(0xFF0000, text, Fonts.body);
        screen.statusItem.x = screen.innerX + 4;
        screen.statusItem.y = screen.innerY + screen.innerHeight - 26;
        screen.addItem(screen.statusItem);
    }

    public void onShow() {
        super.onShow();
        levelList.focused = true;
        // Runs on every pass: the list keeps focus and takes the keys.
        levelList.handleAction();
    }

    public void onItemEvent(Object item, int index) {
        // Only a choice from the current list with a real row index starts a query.
        if (item != levelList || index < 0) {
            return;
        }
        selectedIndex = index;
        // Keeps the first item of the chosen row's text block.
        selectedItem = ((TextAreaItem) levelList.selectedItem()).textBlock.items.elementAt(0);
        AppController.showLoading();
        String levelId = ((TextBundle) levelBundles.elementAt(index)).id;
        (levelId.equals("0") ? new DefaultLevelQueryThread(this) : new LevelQueryThread(this)).start();
    }

    public void onBack() {
        AppController.state.pending = 21;
    }
}
