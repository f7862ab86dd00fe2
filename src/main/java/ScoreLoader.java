/*
 * Shows the scores of one ranking source a page at a time. reload shows the loading indicator and
 * starts ScoreLoadThread on this screen. loadScores fetches up to 10 entries for the current page
 * and takes the page numbers AppController reports. finish builds a new list from those scores and
 * swaps it in. In onItemEvent, a paging row changes the page and reloads, and a score row opens
 * that player's home.
 */
import java.util.Vector;

/**
 * The scores of a ranking leaf (source), a page at a time, loaded by ScoreLoadThread; choosing a
 * player opens their home.
 */
public final class ScoreLoader extends MenuScreen {
    public static String source = "";
    public static String category = "";
    public static String name = "";
    public Container scoreList = new ListModel();
    private Vector scores = new Vector();
    private int page = 1, totalPages;

    public ScoreLoader() {
        mode = 2;
        // The title is built from the static name and category, so they must be set before this
        // screen is constructed.
        title = name + " " + category;
        addItem(scoreList);
        reload();
    }

    private void reload() {
        AppController.showLoading();
        new ScoreLoadThread(this).start();
    }

    static void loadScores(ScoreLoader screen) {
        screen.scores = AppController.fetchRanks(screen.page, 10, source);
        screen.totalPages = AppController.totalPages;
        // The page shown is the one AppController reports, which may differ from the page that was
        // asked for.
        screen.page = AppController.currentPage;
    }

    /** Builds the list of the loaded page, with its paging row. */
    static void finish(ScoreLoader screen) {
        Container list = new ListModel();
        list.setBounds(screen.innerX, screen.innerY, screen.innerWidth, screen.innerHeight);
        list.listener = screen;
        for (int i = 0; i < screen.scores.size(); i++) {
            PlayerInfo player = (PlayerInfo) screen.scores.elementAt(i);
            GameUtil.addTextRow(list, player.rank + ". " + player.nickname + "  分数:" + player.score, 0, Fonts.body);
        }
        // An empty page gets a placeholder and no paging row. The size passed is the screen width
        // over 40, so 6 on a 240-pixel screen.
        if (screen.scores.size() == 0) {
            list.addItem(GameUtil.emptyPlaceholder(list.width, (byte) (screen.width / 40)));
        } else {
            GameUtil.layoutList(list, list.width, screen.totalPages, screen.page);
        }
        list.selectIndex(0);
        screen.scoreList = list;
    }

    public void onShow() {
        super.onShow();
        scoreList.handleAction();
    }

    public void onItemEvent(Object item, int index) {
        Item row = scoreList.selectedItem();
        if (item != scoreList || row == null) {
            return;
        }
        if (row.kind == 1) {
            TextPanel buttons = ((TextAreaItem) row).textBlock;
            // The selected button's text picks the direction. On page 2 of 3, choosing 上一页 loads
            // page 1.
            page += buttons.selectedItem().text.equals("上一页") ? -1 : 1;
            reload();
        } else if (row.kind == 0) {
            // Score rows are added before the paging row and in the order of scores, so a row's
            // list index is its index in scores.
            FriendHomeScreen.currentUser = (PlayerInfo) scores.elementAt(index);
            FriendHomeScreen.screenKey = "成就排行";
            AppController.state.pending = 23;
        }
    }

    public void onBack() {
        AppController.state.pending = 21;
    }
}
