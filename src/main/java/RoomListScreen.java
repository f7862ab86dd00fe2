import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RoomListScreen extends MenuScreen {
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int totalCount;
    private static int pageCount;

    private Image placeholderImage = null;
    public Container roomList;
    public Vector rooms;

    public RoomListScreen() {
        mode = 2;
        title = "逛逛";
        // When offline the left soft key is blanked, which also disables the submenu, and the
        // right key returns to the game.
        if (!AppController.connected) {
            title = "精品推荐";
            softKeyLabels = new String[]{"", "返回游戏"};
        }
        loadRooms();
        buildList();
        addItem(roomList);
        roomList.focused = true;
        roomList.setFocusIndex(0);
    }

    // 根据 rooms 构建游戏列表
    private void buildList() {
        roomList = new ListModel();
        roomList.setMaxWidth(innerWidth);
        roomList.scrollable = true;
        roomList.setBounds(innerX, innerY, innerWidth, innerHeight);
        int len = rooms.size();
        for (int i = 0; i < len; i++) {
            DialogTexts chatResources = (DialogTexts) rooms.elementAt(i);

            // 处理第一个列表项
            if (i == 0) {
                RoomRow roomRow = new RoomRow();

                roomRow.gap = 6;
                roomRow.pad = 0;
                roomRow.top = 0;
                roomRow.left = 0;
                roomRow.selectable = false;

                roomRow.setImage(GameUtil.scaleImage(placeholderImage, 40, 40));
                roomRow.width = roomList.width;

                TextPanel panel = new TextPanel();
                panel.padLeft = 0;
                panel.padTop = 2;
                panel.padBottom = 2;
                panel.padRight = 2;

                panel.gap = 0;
                panel.font = Fonts.defaultFont;
                panel.wrapping = false;
                roomRow.setPanel(panel);
                GameUtil.fillTextPanel(panel, chatResources.title, panel.width, 0x59A9DE);
                panel.setText(new StringBuffer("有").append(chatResources.playerCount).append("人在玩").toString(), 0, Fonts.defaultFont);
                panel.addButton("下载", 0xFF4500);
                // The last added line, the download button, becomes the action at index 0, which
                // is the index onItemEvent checks before sending.
                panel.actions.addElement(panel.lines.lastElement());
                panel.selected = false;
                panel.focus(0);
                roomRow.setPanel(panel);
                roomList.add(roomRow);
                roomRow.setPanel(panel);
            } else {
                TextAreaItem roomRow = new TextAreaItem();
                roomRow.padding = 6;
                roomRow.margin = 0;
                roomRow.width = roomList.width;

                TextPanel panel = new TextPanel();
                panel.padTop = 2;
                panel.padBottom = 6;
                panel.padRight = 6;

                panel.gap = 0;
                panel.font = Fonts.defaultFont;
                panel.wrapping = false;
                roomRow.layout(panel);
                GameUtil.fillTextPanel(panel, chatResources.title, panel.width, 0x59A9DE);
                panel.setText(new StringBuffer("有").append(chatResources.playerCount).append("人在玩").toString(), 0, Fonts.defaultFont);
                panel.addButton("下载", 0xFF4500);
                panel.actions.addElement(panel.lines.lastElement());
                panel.selected = false;
                panel.focus(0);
                roomRow.layout(panel);
                roomList.add(roomRow);
                roomRow.x = innerX;
                roomRow.layout(panel);
            }
        }
        // 当前无聊天室信息
        if (rooms.size() == 0) {
            // An empty room list gets a placeholder row and skips the paging rows.
            roomList.add(GameUtil.createPlaceholder(roomList.width, (byte) (width / 40)));
            return;
        }
        GameUtil.layoutRows(roomList, width, RoomListScreen.totalCount, RoomListScreen.pageCount);

    }

    // 重载数据线程
    private void reloadPage() {
        AppController.startLoading();
        LoadTask req = new LoadTask(this);
        req.start();
    }

    private void loadRooms() {
        if (AppController.roomCache == null) {
            AppController.init();
        }
        if (rooms == null) {
            rooms = AppController.fetchRooms(RoomListScreen.pageIndex, RoomListScreen.pageSize);
            RoomListScreen.totalCount = AppController.totalRooms;
            RoomListScreen.pageCount =AppController.pages;
            // pageIndex is set to pageCount, so the next load asks for the last page reported.
            RoomListScreen.pageIndex = RoomListScreen.pageCount;
            if (rooms.size() > 0) {
                String roomPic = ((DialogTexts) rooms.elementAt(0)).message;
                System.out.println(roomPic);
                Image r;
                // A failed or empty image load falls back to the default image; placeholderImage
                // stays null when no rooms came back.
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
        roomList.focused = true;
        roomList.press();
    }

    public final void onItemEvent(Object item, int command) {
        super.onItemEvent(item, command);
        if (item == roomList) {
            int id1, id2;
            Item active = roomList.focusedItem();
            // itemId 0 is a room row and 1 is the paging row; for paging, any button other than
            // the previous-page text moves forward.
            switch (active.itemId) {
                case 0:
                    if (roomList.selectedIndex == 0) {
                        RoomRow active1 = (RoomRow) roomList.focusedItem();
                        id1 = active1.actions.selectedIndex;
                        if (id1 == 0) {
                            DialogTexts chatResources1 = (DialogTexts) rooms.elementAt(roomList.selectedIndex);
                            String text = chatResources1.positive;
                            GameUtil.sendChat(AppController.sender, text);
                        }

                    } else {

                        TextAreaItem active2 = (TextAreaItem) roomList.focusedItem();
                        id2 = active2.textBlock.selectedIndex;
                        if (id2 == 0) {
                            DialogTexts chatResources2 = (DialogTexts) rooms.elementAt(roomList.selectedIndex);
                            String message = chatResources2.positive;
                            GameUtil.sendChat(AppController.sender, message);
                        }
                    }
                    break;
                case 1:
                    TextAreaItem page = (TextAreaItem) active;
                    if (page.textBlock.selectedIndex != -1) {
                        Item b = (Item) page.textBlock.actions.elementAt(page.textBlock.selectedIndex);

                        if (b.text.equals("上一页")) {
                            // Nothing here limits pageIndex to 1..pageCount.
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

    /**
     * Online this returns to state 0; offline it goes back to the game.
     */
    public final void onBack() {
        if (AppController.connected) {
            TimedState state = AppController.state;
            state.stateId = 0;
        } else {
            AppController.returnToGame();
        }
    }

    static void loadRooms(RoomListScreen screen) {
        screen.loadRooms();
    }

    static void buildList(RoomListScreen screen) {
        screen.buildList();
    }
}
