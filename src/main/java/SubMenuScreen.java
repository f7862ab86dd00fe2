/*
 * Builds a small action menu for the screen in slot 0: 发消息 over a friend's home, 回复 over the game
 * list when a game is selected, and 返回游戏 in every case. The menu is sized to its content and sits
 * at the lower left, above the soft-key bar. onShow turns action code 98 into closing, 99 into
 * firing the selection, and passes anything else to the menu. A chosen action clears slot 1, then
 * sets up MessageScreen or returns to the game.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The menu that the left soft key opens over a platform screen: the actions of the screen below it
 * and 返回游戏. Fire or the left key chooses, the right key closes it.
 */
public final class SubMenuScreen extends MenuScreen {
    private final MenuScreen owner = AppController.screens[0];
    private final Container menu = new ListModel();

    public SubMenuScreen() {
        softKeyLabels = new String[]{"确定", "返回"};
        if (owner instanceof FriendHomeScreen) {
            menu.appendText("发消息", 0);
        } else if (owner instanceof RoomListScreen && chosenGame() != null) {
            menu.appendText("回复", 0);
        }
        menu.appendText("返回游戏", 0);
        int h = menu.contentHeight + 4;
        // Its bottom sits 27 pixels above the screen's: 25 for the soft-key bar and 2 for the
        // frame. With height 320 and content 40, h is 44 and y is 249.
        menu.setBounds(2, height - 27 - h, width / 2, h);
        menu.focused = true;
        menu.listener = this;
        menu.selectIndex(0);
        addItem(menu);
    }

    /** The game selected in the game list, or null on its paging row. */
    private DialogTexts chosenGame() {
        RoomListScreen games = (RoomListScreen) owner;
        int index = games.roomList.selectedIndex;
        // The index is range-checked, so a selected paging row past the end of rooms gives null.
        return index >= 0 && index < games.rooms.size() ? (DialogTexts) games.rooms.elementAt(index) : null;
    }

    public void onShow() {
        if (GameState.actionCode == 98) {
            AppController.screens[1] = null;
        } else if (GameState.actionCode == 99) {
            menu.fire();
        } else {
            menu.handleAction();
        }
    }

    public void onItemEvent(Object item, int index) {
        AppController.screens[1] = null;
        String action = menu.selectedItem().text;
        if (action.equals("返回游戏")) {
            AppController.returnToGame();
            return;
        }
        if (action.equals("发消息")) {
            MessageScreen.messageMode = 9;
            MessageScreen.targetUser = FriendHomeScreen.currentUser;
            MessageScreen.resultCode = 23;
        } else {
            RoomSession.room = new RoomSession();
            RoomSession.room.id = chosenGame().gameId;
            MessageScreen.messageMode = 17;
            MessageScreen.resultCode = 20;
        }
        AppController.state.pending = 25;
    }

    public void paint(Graphics g) {
        g.setColor(0xC1D5E0);
        // Filling a larger rectangle first, then white inside it, leaves a 2-pixel border.
        g.fillRect(menu.x - 2, menu.y - 2, menu.width + 4, menu.height + 4);
        g.setColor(0xFFFFFF);
        g.fillRect(menu.x, menu.y, menu.width, menu.height);
        paintItems(g);
        g.setColor(0x3296D4);
        g.fillRect(0, height - 25, width, 25);
        g.setFont(Fonts.defaultFont);
        g.setColor(0xFFFFFF);
        // Centres the label in the 25-pixel bar. A 15-pixel font gives an offset of (25 - 15) >> 1
        // = 5.
        g.drawString(softKeyLabels[leftKey], 9, height - 25 + ((25 - g.getFont().getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
        paintRightSoftKey(g);
    }
}
