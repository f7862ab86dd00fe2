final class CleanupThread extends Thread {
    
    private LevelScreen owner;
    
    CleanupThread(LevelScreen owner) {
        this.owner = owner;
    }

    /**
     * The level list is removed and added again so that it ends up last in the entries, then both
     * items are marked not busy.
     */
    public final void run() {
        owner.refresher = null;
        LevelScreen.unfocusList(this.owner);
        this.owner.items.removeElement(owner.statusItem);
        this.owner.items.removeElement(owner.levelList);

        LevelScreen.loadLevels(this.owner);
        owner.addItem(owner.levelList);
        if (this.owner.statusItem != null) {
            this.owner.statusItem.focused = false;
        }

        owner.levelList.focused = false;
        AppController.refresh();
    }
}
