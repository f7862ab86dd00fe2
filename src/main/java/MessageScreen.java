/**
 * Compose screen for a private message (messageMode 9, sent to targetUser) or a room reply
 * (messageMode 17). A label line sits above a scrolling dialog that holds the input field, a send
 * button and a back button at selection indices 0, 1 and 2. onShow moves the dialog selection on
 * action codes or forwards them to dialog.handleAction. A send validates the text, calls
 * AppController.sendMessage, and then, like the back button and onBack, writes resultCode into
 * AppController.state.pending. messageMode and targetUser are static, so they must be set before
 * construction.
 */
public final class MessageScreen extends MenuScreen {

    public static int resultCode;
    // 9: 私信，17: 回复
    public static int messageMode;
    public static PlayerInfo targetUser;
    private Container dialog;
    public InputField inputField;
    private ButtonItem sendButton;
    private ButtonItem backButton;

    public MessageScreen() {
        title = "发消息";
        mode = 2;
        font = Fonts.defaultFont;
        int row = innerY + 6;
        String label = "";

        if (messageMode == 9) {
            // targetUser must be non-null in mode 9; any mode other than 9 or 17 leaves the label
            // empty.
            label = "TO" + targetUser.nickname + ":";
        } else if (messageMode == 17) {
            label = "回复:";
        }

        Item text = new Item(label);
        text.anchor = 0;
        text.x = innerX + 6;
        text.y = row;
        text.height = font.getHeight();
        text.font = font;
        text.width = font.stringWidth(text.text);
        addItem(text);

        row += font.getHeight();

        int top = row + 6;

        dialog = new Container();
        dialog.indent = 6;
        dialog.padding = 6;
        dialog.circular = false;
        // The dialog fills the rest of the inner area below the label: its height is innerHeight
        // minus the rows already used above it.
        dialog.setBounds(innerX, top, innerWidth, innerHeight - (top - innerY));
        dialog.setWidth(width);
        dialog.scrollable = true;
        // The input width subtracts padding on both sides (padding << 1 = 12), and its height is
        // half the inner height.
        inputField = new InputField(dialog.width - (dialog.padding << 1), innerHeight >> 1);
        inputField.x = innerX;
        inputField.y = top;
        dialog.addItem(inputField);
        int top2 = inputField.height;
        sendButton = new ButtonItem("发送", font);
        dialog.addItem(sendButton);

        backButton = new ButtonItem("返回", font);
        dialog.addAligned(backButton);

        // Both buttons are centred as a group with a 20-pixel gap: with innerWidth 232, innerX 4
        // and two 40-pixel buttons, send starts at (232-100)/2+4 = 70 and back at 130.
        sendButton.x = (innerWidth - (sendButton.width + 20 + backButton.width)) / 2 + innerX;
        backButton.x = sendButton.x + sendButton.width + 20;

        dialog.selectIndex(0);
        addItem(dialog);
    }

    // 发消息
    public final void onItemEvent(Object item, int command) {
        super.onItemEvent(item, command);
        if (item == dialog) {
            if (dialog.selectedIndex == 0) {
                // Index 0 is the input field. Its text is kept in ChatState.lastMessage, and a
                // command byte is sent on the connection: 11 for a private message, 13 for a
                // reply.
                ChatState.lastMessage = inputField.text;

                if (messageMode == 9) {
                    AppController.getConnection().send((byte) 11);
                }
                if (messageMode == 17) {
                    AppController.getConnection().send((byte) 13);
                }

            } else if (dialog.selectedIndex == 1) {

                // The button is disabled as soon as a send begins, so this check turns away
                // repeated presses. Empty, whitespace-only or special-character text is rejected
                // with an error and nothing is sent.
                if (!sendButton.enabled) {
                    return;
                }
                if ((inputField.text == null) || "".equals(inputField.text.trim())) {
                    AppController.showError("不能为空!");
                    return;
                }
                if (GameUtil.containsSpecial(inputField.text))
                {
                    AppController.showError("含有特殊字符");
                    return;
                }
                if (messageMode == 9) {
                    GameState.statusText = "sending...begin";
                    sendButton.enabled = false;
                    AppController.sendMessage(targetUser.id, GameUtil.encodeText(inputField.text));
                    GameState.statusText = "sending...end";
                    TimedState state = AppController.state;
                    // Setting pending to resultCode is the same step the back button and onBack
                    // take.
                    state.pending = MessageScreen.resultCode;
                } else if (messageMode == 17) {

                    GameState.statusText = "sending...begin";
                    sendButton.enabled = false;
                    AppController.sendMessage(RoomSession.room.id, GameUtil.encodeText(inputField.text));
                    GameState.statusText = "sending...end";
                    TimedState state = AppController.state;
                    state.pending = MessageScreen.resultCode;

                }
            } else if (dialog.selectedIndex == 2) {
                TimedState state = AppController.state;
                state.pending = MessageScreen.resultCode;
            }
        }
    }

    public final void onShow() {
        super.onShow();
        // Action codes only move the selection between the buttons or trigger them. With the input
        // field selected, every code goes to handleAction and focus stays on the dialog.
        if (dialog.focused) {
            if (dialog.selectedIndex == 1) {
                switch (GameState.actionCode) {
                    case 1:
                        dialog.selectIndex(0);
                        return;
                    case 5:
                        dialog.selectIndex(2);
                        return;
                    case 8:
                        dialog.handleAction();
                    default:
                        return;
                }
            } else if (dialog.selectedIndex == 2) {
                switch (GameState.actionCode) {
                    case 1:
                        dialog.selectIndex(0);
                        return;
                    case 2:
                        dialog.selectIndex(1);
                        return;
                    case 8:
                        dialog.handleAction();
                }
                return;
            }
            dialog.handleAction();
            dialog.focused = true;
        }
    }

    public final void onBack() {
        TimedState state = AppController.state;
        state.pending = MessageScreen.resultCode;
    }
}
