final class RefreshThread extends Thread {
    private ListScreen owner;

    RefreshThread(ListScreen owner) {
        this.owner = owner;
    }

    /**
     * Rebuilds the list, then swaps the loading panel back in as the focused item and unfocuses
     * the rooms container before telling the controller the refresh is done.
     */
    public final void run() {

        ListScreen.buildList(owner);
        ((ItemContainer) owner).items.removeElement(owner.rooms);
        if (owner.loadingPanel != null) {
            ((ItemContainer) owner).items.removeElement(owner.loadingPanel);
        }
        owner.clearLoading();
        // This runs after clearLoading and dereferences loadingPanel, so it must be non-null by
        // this point.
        owner.addItem(owner.loadingPanel);
        owner.loadingPanel.focused = true;
        if (owner.rooms != null) {
            owner.rooms.focused = false;
        }
        owner.loadingPanel.activate();
        AppController.onRefreshDone();
    }
}
