final class ScoreLoadThread extends Thread {

    private ScoreLoader task;

    ScoreLoadThread(ScoreLoader task) {
        this.task = task;
    }

    /**
     * The placeholder is removed and added again so that it ends up after the loaded scores.
     */
    public final void run() {
        ScoreLoader.loadScores(this.task);
        this.task.items.removeElement(this.task.placeholder);
        ScoreLoader.finish(this.task);
        this.task.addItem(task.placeholder);
        this.task.placeholder.focused = true;
        this.task.placeholder.show();
        AppController.refresh();
    }
}
