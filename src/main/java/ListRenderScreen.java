import javax.microedition.lcdui.Graphics;

final class ListRenderScreen extends MenuScreen {

    ListRenderScreen(AppController app) {
    }

    public final void paint(Graphics g) {
        paintByMode(g);
        paintRightSoftKey(g);
    }

    public final void onShow() {
        // Key code 98 returns at once instead of showing the list.
        if (GameState.keyCode == 98) {
            AppController.back();
        } else {
            super.onShow();
        }
    }
}
