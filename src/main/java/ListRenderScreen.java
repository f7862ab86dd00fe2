/*
 * Shows the rows added with addEntry and, when one is chosen, hands its payload to the next screen
 * through a static field and queues that row's state. Row text, target states and payloads sit in
 * three parallel collections that addEntry fills together, so one index picks the matching entries
 * in each.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A plain list of entries that AppController builds: each entry leads to a platform state, taking
 * along the player or arena it stands for.
 */
final class ListRenderScreen extends MenuScreen {
    private final Container list = new ListModel();
    private final Vector states = new Vector();
    private final Vector payloads = new Vector();

    ListRenderScreen(AppController app) {
        mode = 2;
        list.setBounds(innerX, innerY, innerWidth, innerHeight);
        list.focused = true;
        list.listener = this;
        addItem(list);
    }

    public void addEntry(String text, int state, Object payload) {
        GameUtil.addTextRow(list, text, 0x3296D4, Fonts.titleFont);
        states.addElement(new Integer(state));
        payloads.addElement(payload);
        list.show();
    }

    public final void onItemEvent(Object item, int index) {
        // A negative index means no row is selected, so nothing happens.
        if (index < 0) {
            return;
        }
        Object payload = payloads.elementAt(index);
        if (payload instanceof PlayerInfo) {
            FriendHomeScreen.currentUser = (PlayerInfo) payload;
            // The screen key depends on whether the list was opened from state 53.
            FriendHomeScreen.screenKey = AppController.state.current == 53 ? "好友搜索结果" : "好友首页";
        } else if (payload instanceof ResourceInfo) {
            RankScreen.session = (ResourceInfo) payload;
        }
        AppController.state.pending = ((Integer) states.elementAt(index)).intValue();
    }

    public final void paint(Graphics g) {
        paintByMode(g);
        paintItems(g);
        paintRightSoftKey(g);
    }

    public final void onShow() {
        // Action code 98 makes the screen go straight back instead of showing the list.
        if (GameState.actionCode == 98) {
            AppController.back();
        } else {
            super.onShow();
            list.handleAction();
        }
    }
}
