/*
 * Fetches one page of rooms through AppController and shows each as a row with its title, player
 * count and a 下载 link; choosing the link opens the room's download URL. Paging state is static, so
 * it carries over between instances. Selecting the page row changes pageIndex, and reloadPage
 * clears rooms before starting a LoaderThread. Without a connection the screen is retitled, its
 * left soft key is blanked and its right key returns to the game. Construction must run loadRooms
 * before buildList, since the list is built from rooms and placeholderImage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RoomListScreen extends MenuScreen {
    /**
     * The page size is fixed at 10 rooms per request; totalPages and currentPage are passed to
     * GameUtil.layoutList when the list is built.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int totalPages;
    private static int currentPage;

    /**
     * Holds the first room's image, or AppController.defaultImage when that image cannot be
     * loaded. It is read only for the first row, which exists only when rooms is non-empty.
     */
    private Image placeholderImage = null;
    public Container roomList;
    public Vector rooms;

    public RoomListScreen() {
        mode = 2;
        title = "逛逛";
        if (!AppController.connected) {
            title = "精品推荐";
            // An empty left label blocks the sub-menu in MenuScreen, and this right label makes
            // the right key call returnToGame.
            softKeyLabels = new String[]{"", "返回游戏"};
        }
        loadRooms();
        buildList();
        addItem(roomList);
        roomList.focused = true;
        roomList.selectIndex(0);
    }

    // 根据 rooms 构建游戏列表
    private void buildList() {
        // Row positions in roomList match indices in rooms, and onItemEvent relies on this to find
        // the room for the selected row.
        roomList = new ListModel();
        roomList.setWidth(innerWidth);
        roomList.scrollable = true;
        roomList.setBounds(innerX, innerY, innerWidth, innerHeight);
        int len = rooms.size();
        for (int i = 0; i < len; i++) {
            DialogTexts chatResources = (DialogTexts) rooms.elementAt(i);

            // 处理第一个列表项
            if (i == 0) {
                // The first room gets a TitleBar with a 40x40 scaled image and is not focusable
                // itself; later rooms use TextAreaItem rows without images.
                TitleBar roomRow = new TitleBar();

                roomRow.logoGap = 6;
                roomRow.innerPadding = 0;
                roomRow.y = 0;
                roomRow.leftPad = 0;
                roomRow.focusable = false;

                roomRow.setBackground(GameUtil.scaleImage(placeholderImage, 40, 40));
                roomRow.width = roomList.width;

                TextPanel panel = new TextPanel();
                panel.indent = 0;
                panel.padding = 2;
                panel.padding = 2;
                panel.padding = 2;

                panel.spacing = 0;
                panel.font = Fonts.defaultFont;
                panel.wrapped = false;
                roomRow.addItem(panel);
                // Each panel holds the title in blue, a line such as 有12人在玩, and a 下载 item
                // registered as selectable and preselected, so selection index 0 means the link.
                GameUtil.setWrappedText(panel, chatResources.title, panel.width, 0x59A9DE);
                panel.appendText(new StringBuffer("有").append(chatResources.playerCount).append("人在玩").toString(), 0);
                panel.addItem(new Item(0xFF4500, "下载", panel.font));
                panel.selectableItems.addElement(panel.items.lastElement());
                panel.focused = false;
                panel.selectIndex(0);
                roomRow.addItem(panel);
                roomList.addItem(roomRow);
                roomRow.addItem(panel);
            } else {
                TextAreaItem roomRow = new TextAreaItem();
                roomRow.padding = 6;
                roomRow.margin = 0;
                roomRow.width = roomList.width;

                TextPanel panel = new TextPanel();
                panel.padding = 2;
                panel.padding = 6;
                panel.padding = 6;

                panel.spacing = 0;
                panel.font = Fonts.defaultFont;
                panel.wrapped = false;
                roomRow.layout(panel);
                GameUtil.setWrappedText(panel, chatResources.title, panel.width, 0x59A9DE);
                panel.appendText(new StringBuffer("有").append(chatResources.playerCount).append("人在玩").toString(), 0);
                panel.addItem(new Item(0xFF4500, "下载", panel.font));
                panel.selectableItems.addElement(panel.items.lastElement());
                panel.focused = false;
                panel.selectIndex(0);
                roomRow.layout(panel);
                roomList.addItem(roomRow);
                roomRow.x = innerX;
                roomRow.layout(panel);
            }
        }
        // 当前无聊天室信息
        if (rooms.size() == 0) {
            roomList.addItem(GameUtil.emptyPlaceholder(roomList.width, (byte) (width / 40)));
            return;
        }
        GameUtil.layoutList(roomList, width, RoomListScreen.totalPages, RoomListScreen.currentPage);

    }

    // 重载数据线程
    private void reloadPage() {
        // Clearing rooms makes the next loadRooms call fetch again instead of keeping the current
        // page.
        AppController.startLoading();
        rooms = null;
        LoaderThread req = new LoaderThread(this);
        req.start();
    }

    private void loadRooms() {
        // The cache is initialised on first use, before any fetch.
        if (AppController.roomCache == null) {
            AppController.init();
        }
        if (rooms == null) {
            rooms = AppController.fetchRooms(RoomListScreen.pageIndex, RoomListScreen.pageSize);
            RoomListScreen.totalPages = AppController.roomTotalPages;
            RoomListScreen.currentPage =AppController.roomPage;
            // pageIndex is set to currentPage, so the next load asks for the last page reported.
            RoomListScreen.pageIndex = RoomListScreen.currentPage;
            if (rooms.size() > 0) {
                String roomPic = ((DialogTexts) rooms.elementAt(0)).imageUrl;
                System.out.println(roomPic);
                Image r;
                // A failed image load is caught and replaced with the default image, so the first
                // row still gets a picture.
                try {
                    r = AppController.loadImage(roomPic);
                } catch (Exception e) {
                    r = null;
                }
                if (r != null) {
                    placeholderImage = r;
                } else {
                    placeholderImage = AppController.defaultImage;
                }
            }
        }
    }

    public final void onShow() {
        super.onShow();
        // Focus is forced onto the list each time the screen shows, then roomList.handleAction
        // runs.
        roomList.focused = true;
        roomList.handleAction();
    }

    public final void onItemEvent(Object item, int command) {
        super.onItemEvent(item, command);
        if (item == roomList) {
            int id1, id2;
            Item active = roomList.selectedItem();
            // Kind 0 rows are rooms. The download link is selection index 0 inside the row's menu
            // (TitleBar) or textBlock (TextAreaItem), and rooms.elementAt(roomList.selectedIndex)
            // finds the room for that row.
            switch (active.kind) {
                case 0:
                    if (roomList.selectedIndex == 0) {
                        TitleBar active1 = (TitleBar) roomList.selectedItem();
                        id1 = active1.menu.selectedIndex;
                        if (id1 == 0) {
                            DialogTexts chatResources1 = (DialogTexts) rooms.elementAt(roomList.selectedIndex);
                            GameUtil.openUrl(AppController.midlet, chatResources1.downloadUrl);
                        }

                    } else {

                        TextAreaItem active2 = (TextAreaItem) roomList.selectedItem();
                        id2 = active2.textBlock.selectedIndex;
                        if (id2 == 0) {
                            DialogTexts chatResources2 = (DialogTexts) rooms.elementAt(roomList.selectedIndex);
                            GameUtil.openUrl(AppController.midlet, chatResources2.downloadUrl);
                        }
                    }
                    break;
                case 1:
                    // Kind 1 is the page row. A selected 上一页 entry steps back one page, any other
                    // selected entry steps forward, and both reload; a selectedIndex of -1 does
                    // nothing.
                    TextAreaItem page = (TextAreaItem) active;
                    if (page.textBlock.selectedIndex != -1) {
                        Item b = (Item) page.textBlock.selectableItems.elementAt(page.textBlock.selectedIndex);

                        if (b.text.equals("上一页")) {
                            // Nothing here limits pageIndex to 1..totalPages.
                            pageIndex--;
                            reloadPage();
                            break;
                        }
                        pageIndex++;
                        reloadPage();
                    }

            }
        }
    }

    public final void onBack() {
        // When connected, pending is set to 0; otherwise the app goes back to the game.
        if (AppController.connected) {
            TimedState state = AppController.state;
            state.pending = 0;
        } else {
            AppController.returnToGame();
        }
    }

    /**
     * These static wrappers let code outside this class call the private loadRooms and buildList.
     */
    static void loadRooms(RoomListScreen screen) {
        screen.loadRooms();
    }

    static void buildList(RoomListScreen screen) {
        screen.buildList();
    }
}
