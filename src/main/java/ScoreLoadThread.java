final class ScoreLoadThread extends Thread {

    private ScoreLoader screen;

    ScoreLoadThread(ScoreLoader screen) {
        this.screen = screen;
    }

    /**
     * The score list is removed and added again so that it ends up after the loaded scores.
     */
    public final void run() {
        ScoreLoader.loadScores(this.screen);
        this.screen.items.removeElement(this.screen.scoreList);
        ScoreLoader.finish(this.screen);
        this.screen.addItem(screen.scoreList);
        this.screen.scoreList.focused = true;
        this.screen.scoreList.show();
        AppController.refresh();
    }
}
