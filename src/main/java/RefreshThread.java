/**
 * Refreshes a FriendHomeScreen on its own thread. It reloads friend data and swaps the game list
 * and the old friend list out of owner.items for a rebuilt friend list. It then focuses and shows
 * that list and calls AppController.onRefreshDone.
 */
final class RefreshThread extends Thread {
    private FriendHomeScreen owner;

    RefreshThread(FriendHomeScreen owner) {
        this.owner = owner;
    }

    public final void run() {

        FriendHomeScreen.refreshFriendList(owner);
        owner.items.removeElement(owner.gameListView);
        if (owner.friendListView != null) {
            owner.items.removeElement(owner.friendListView);
        }
        owner.buildFriendList();
        owner.addItem(owner.friendListView);
        owner.friendListView.focused = true;
        if (owner.gameListView != null) {
            owner.gameListView.focused = false;
        }
        owner.friendListView.show();
        AppController.onRefreshDone();
    }
}
