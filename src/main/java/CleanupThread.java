final class CleanupThread extends Thread {
    
    private LevelScreen owner;
    
    CleanupThread(LevelScreen owner) {
        this.owner = owner;
    }

    /**
     * The back item is removed and added again so that it ends up last in the entries, then both
     * items are marked not busy.
     */
    public final void run() {
        owner.refresher = null;
        LevelScreen.stopAll(this.owner);
        this.owner.items.removeElement(owner.statusItem);
        this.owner.items.removeElement(owner.backItem);

        LevelScreen.unlink(this.owner);
        owner.addItem(owner.backItem);
        if (this.owner.statusItem != null) {
            this.owner.statusItem.focused = false;
        }

        owner.backItem.focused = false;
        AppController.refresh();
    }
}
