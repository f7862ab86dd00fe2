/**
 * Thread that runs RecordManager.flush() away from the thread that starts it.
 */
class LoaderThread2 extends Thread {
  private final Game game;

  LoaderThread2(Game game) { this.game = game; }

  public void run()
  {
    RecordManager.flush();
  }
}
