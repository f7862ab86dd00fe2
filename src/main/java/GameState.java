/*
 * Runs the game loop on a full-screen MIDP canvas and turns raw key and pointer callbacks into
 * static fields that the current LoadingScreen scene reads. The callbacks only record state:
 * keyCode, pointer flags and coordinates. Each pass of run() turns the key into action codes,
 * calls scene.update(), clears the one-pass pointer flags, then repaints and waits for paint() to
 * hand the Graphics to scene.render(). The pass then sleeps so it lasts at least
 * minimumFrameTimeMs. run() loops until stopped is set, so it needs its own thread, and nothing is
 * updated or drawn until setScene supplies a scene.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameState extends Canvas
  implements Runnable {
  /**
   * Raw key codes that both action mappers turn into 99 (this one) and 98 (RIGHT_KEY) without
   * asking getGameAction.
   */
  public static int LEFT_KEY = -6;
  public static int RIGHT_KEY = -7;

  /**
   * Shortest time one pass of run() may take; the loop sleeps off the difference.
   */
  private static int minimumFrameTimeMs = 100;

  private static LoadingScreen scene;

  public static short screenWidth;
  public static short screenHeight;
  public static short initialHeight;
  public static boolean paused;
  public static boolean stopped = false;
  public static boolean repaintRequested = false;
  public static boolean busy;
  public static MIDlet midlet;
  public static Graphics currentGraphics;

  public static long frameStartMillis = 0L;
  public static long frameElapsedMillis = 0L;
  public static int frameCount = 0;
  public static boolean idleFlag = false;
  public static Image cachedImage = null;
  public static String statusText;
  /**
   * pressedThisFrame and actionCode are non-zero only on the pass that first sees a key, while
   * currentAction and currentAltAction hold the key's action on every pass that reads it.
   */
  public static int actionCode = 0;
  public static int pressedThisFrame = 0;

  public static int currentAction = 0;
  public static int currentAltAction = 0;
  /**
   * The two pending flags are set by callbacks and cleared by run() right after scene.update(), so
   * a scene sees each press or release on one pass; pointerHeld stays true from press to release.
   */
  public static boolean pointerDownPending;
  public static boolean pointerHeld;
  public static boolean pointerReleasedPending;
  public static int pointerX;
  public static int pointerY;
  /** A tap's y already on the screen, for a panel to take once; -1 when none waits. */
  public static int pendingPointerY = -1;
  public static boolean dragging;
  public static int lastTapX;
  public static int lastTapY;
  public static int lastKeyCode = -1;
  private static int dragX;
  private static int dragY;
  public static int dragStartX;
  public static int dragStartY;
  public static int prevDragX;
  public static int prevDragY;
  /**
   * lastKeyDown is the key the current pass took as new, and keyCode is the latest key from
   * keyPressed, 0 when none; the key callbacks and run() both write them.
   */
  private static int lastKeyDown;
  private static int keyCode;

  public static short repeatCount = 0;

  /**
   * initialHeight is read before full-screen mode and the size after it, and sizeChanged compares
   * against initialHeight.
   */
  public GameState(MIDlet app)
  {
    initialHeight = (short)super.getHeight();
    super.setFullScreenMode(true);
    screenWidth = (short)super.getWidth();
    screenHeight = (short)super.getHeight();
  }

  /**
   * An exception inside a pass is printed and the loop goes on with the next pass.
   */
  public final void run() {
    while (!stopped)
    {
      frameCount += 1;
      try
      {
        frameStartMillis = System.currentTimeMillis();

        pressedThisFrame = 0;
        currentAltAction = 0;
        currentAction = 0;
        actionCode = 0;

        // A key that differs from the one last taken counts as a new press. Any non-zero keyCode
        // against a lastKeyDown of 0 sets pressedThisFrame to its mapped action and resets
        // repeatCount.
        if (lastKeyDown != keyCode)
        {
          lastKeyDown = keyCode;
          pressedThisFrame = keyToActionAlt(keyCode);
          repeatCount = 0;
        }
        else if (keyCode != 0)
        {
          repeatCount = (short)(repeatCount + 1);
        }
        else {
          repeatCount = 0;
        }
        currentAltAction = keyToActionAlt(keyCode);
        currentAction = keyToAction(keyCode);
        if (pressedThisFrame != 0) {
          actionCode = keyToAction(keyCode);
        }
        else
        {
          actionCode = 0;
        }

        // Clearing both means each keyPressed is acted on for a single pass. Holding a key gives
        // no further actions, and keyRepeated is ignored. A key pressed since this pass read
        // keyCode stays for the next pass.
        if (keyCode == lastKeyDown) {
          keyCode = 0;
        }
        lastKeyDown = 0;

        if (scene != null)
        {
          scene.update();
        }

        if (pointerDownPending) {
          pointerDownPending = false;
        }
        if (pointerReleasedPending) {
          pointerReleasedPending = false;
        }

        // serviceRepaints waits until paint has run, so the drawing is counted in the elapsed time
        // below. While paused, updates go on but nothing is drawn.
        if (!paused) {
          repaint();
          serviceRepaints();
        }
        // Sleep away the rest of the frame budget
        // Example: with the 100 ms budget and a 30 ms pass, the thread sleeps 70 ms, capping the
        // loop near 10 passes per second. Slower passes are not shortened.
        if ((frameElapsedMillis = System.currentTimeMillis() - frameStartMillis) < minimumFrameTimeMs) {
          GameUtil.sleep(minimumFrameTimeMs - frameElapsedMillis);
        }

        // Measured again so that it includes the sleep and holds the whole pass length.
        frameElapsedMillis = System.currentTimeMillis() - frameStartMillis;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public static void setScene(LoadingScreen newScene) { scene = newScene; }

  /**
   * Takes the new size only while screenHeight still equals the height read before full-screen
   * mode. Once a different height has been taken, later changes are ignored.
   */
  protected final void sizeChanged(int width, int height)
  {
    super.sizeChanged(width, height);
    if (initialHeight == screenHeight) {
      screenHeight = (short)height;
      screenWidth = (short)width;
    }
  }

  /**
   * Stores the Graphics in currentGraphics for other code and drops cachedImage before the scene
   * draws.
   */
  public final void paint(Graphics graphics)
  {
    if (paused)
      return;
    if (scene == null) {
      return;
    }
    currentGraphics = graphics;
    cachedImage = null;
    scene.render(graphics);

    // Draws two fixed lines of black text at the top left while AppController.testNumber is a
    // non-empty string.
    if ((AppController.testNumber != null) && (!AppController.testNumber.equals("")))
    {
      currentGraphics.setColor(0);
      currentGraphics.drawString("去掉测试号码设置接口后", 0, 20, 0);
      currentGraphics.drawString("此提示自动消失", 0, 40, 0);
    }
  }

  /**
   * Both visibility callbacks clear the key state, so a key held while the canvas was hidden does
   * not fire as a new press on return.
   */
  public final void hideNotify()
  {
    paused = true;
    currentAltAction = 0;
    lastKeyDown = keyCode = 0;
  }

  public final void showNotify()
  {
    paused = false;
    currentAltAction = 0;
    lastKeyDown = keyCode = 0;
  }

  public final void keyPressed(int key)
  {
    keyCode = key;
  }

  // Soft keys map to 98 and 99, other keys to their game action
  private int keyToAction(int key)
  {
    // 0 means no key and returns before getGameAction, which MIDP rejects with
    // IllegalArgumentException for codes it does not know.
    if (key == 0)
      return 0;
    if (key == RIGHT_KEY)
      return 98;
    if (key == LEFT_KEY)
      return 99;
    return super.getGameAction(key);
  }

  public final void keyReleased(int key)
  {
    // Only a release of the most recently pressed key clears it, once a pass has seen it: a tap
    // between two passes still counts. Releasing an older key leaves the newer one pending.
    if (key == keyCode && key == lastKeyDown) {
      keyCode = 0;
      lastKeyDown = 0;
    }
  }

  /**
   * Same mapping as keyToAction; run() uses this one for pressedThisFrame and currentAltAction.
   */
  private int keyToActionAlt(int key) { if (key == 0)
      return 0;
    if (key == RIGHT_KEY)
      return 98;
    if (key == LEFT_KEY)
      return 99;
    return super.getGameAction(key); }

  public final void keyRepeated(int key) {  }

  /**
   * Records the press point both as the pointer position and as the tap point that a later drag
   * starts from.
   */
  protected final void pointerPressed(int x, int y)
  {
    pointerDownPending = true;
    pointerHeld = true;
    pointerX = x;
    pointerY = y;
    lastTapX = pointerX;
    lastTapY = pointerY;
    System.out.println(new StringBuffer().append(")))pressed... x:").append(pointerX).append(" y:").append(pointerY).toString());
  }

  /**
   * Ending a drag cancels the release flag, so only a release without a drag reaches the scene as
   * pointerReleasedPending.
   */
  protected final void pointerReleased(int x, int y) {
    pointerReleasedPending = true;
    pointerHeld = false;
    if (dragging)
    {
      dragging = false;
      pointerReleasedPending = false;
    }
    System.out.println(new StringBuffer().append("released... x:").append(x).append(" y:").append(y).toString());
    pointerX = x;
    pointerY = y;
    lastTapX = pointerX;
    lastTapY = pointerY;
  }

  /**
   * Until dragging is set, each call restarts the drag from the tap point, so dragStart and
   * prevDrag equal the press position. After that, prevDrag follows the point from the previous
   * call.
   */
  protected final void pointerDragged(int x, int y) {
    if (!dragging)
    {
      prevDragX = dragStartX = lastTapX;
      prevDragY = dragStartY = lastTapY;
      System.out.println(new StringBuffer().append(")))dragStartX... x:").append(dragStartX).append(" dragStartY:").append(dragStartY).append(" pointX:").append(pointerX).append("  pointY:").append(pointerY).toString());
    } else {
      prevDragX = dragX;
      prevDragY = dragY;
    }
    dragX = x;
    dragY = y;
    // Example: after a tap at (100, 100), a move to (105, 103) is checked with isNear at tolerance
    // 15, and dragging turns true once isNear returns false.
    if ((!dragging) && (!GameUtil.isNear(x, y, lastTapX, lastTapY, 15)))
    {
      dragging = true;
    }
    LoadingScreen.idle();
  }
}
