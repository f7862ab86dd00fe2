/**
 * Runnable that gets the record for recordId and shows a success or failure result. If
 * RecordManager is open, it reads the record and then closes the store; otherwise it calls
 * fetchRecord. A first field of "0" wraps Game.successMessage and sets resultState 46, and any
 * other value uses failureMessage and 47. Both paths call layoutResult with 270 / Game.scale, for
 * example 135 at scale 2, and set LevelCanvas.currentScene to 150.
 */
class ResultTask implements Runnable {
  private final int recordId;
  private final Game game;

  ResultTask(Game game, int recordId) { this.game = game;
    this.recordId = recordId; }

  public void run() {
    if (RecordManager.isOpen()) {
      String[] result = RecordManager.readRecord(this.recordId);
      RecordManager.close();
      if ("0".equals(result[0])) {
        Game.resultText = Game.wrapText(Game.successMessage, '|', 200);
        Game.layoutResult(this.game, 270 / Game.scale);

        LevelCanvas.currentScene = 150;
        Game.resultState = 46;
      } else {
        Game.resultText = Game.wrapText(Game.failureMessage, '|', 200);
        Game.layoutResult(this.game, 270 / Game.scale);

        LevelCanvas.currentScene = 150;
        Game.resultState = 47;
      }
    }
    else
    {
      String[] result = RecordManager.fetchRecord(this.recordId);
      if ("0".equals(result[0])) {
        Game.resultText = Game.wrapText(Game.successMessage, '|', 200);

        Game.layoutResult(this.game, 270 / Game.scale);

        LevelCanvas.currentScene = 150;
        Game.resultState = 46;
      }
      else {
        Game.resultText = Game.wrapText(Game.failureMessage, '|', 200);

        Game.layoutResult(this.game, 270 / Game.scale);

        LevelCanvas.currentScene = 150;
        Game.resultState = 47;
      }
    }
  }
}
