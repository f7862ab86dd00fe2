/*
 * Runs a lights-toggle puzzle on a square board of 3, 4 or 5 cells per side, chosen by level, and
 * every level starts with all lights off. The constructor sets the shared Game.timeLeft budget and
 * loads the sprites. After that the caller alternates handleInput, which moves a cursor or flips
 * the cursor cell and its neighbours, with paint, which draws the board, the lit cells and the
 * cursor. handleInput reports 1 once every light is on, 2 once the time budget has run out, and 0
 * otherwise.
 */
import javax.microedition.lcdui.Graphics;

public class LightsPuzzle {
  int width;
  int height;

  private boolean[][] lights;
  private SpriteMap lightSprite;
  private SpriteMap boardSprite;

  private int cursorCol;
  private int cursorRow;

  private int level;
  private final int offValue = 0;
  private final int onValue = 1;
  /**
   * Board side lengths for level indexes 0 to 2; any other level fails with an array index
   * exception in the constructor.
   */
  private final int[][] levelSizes;
  /**
   * Tick budgets of 900, 1800 and 3000, counted in handleInput calls, since each call takes one
   * from Game.timeLeft.
   */
  private int[] levelTimes;

  private int cols;
  private int rows;
  private int cellWidth;
  private int cellHeight;

  private int cursorWidth;
  private int cursorHeight;

  /**
   * Animation frame of the lit-cell sprite, stepped once per paint and cycled from 0 to 7.
   */
  int frame;
  int offsetY;

  public LightsPuzzle(int w, int h, int level) {
    this.levelSizes = new int[3][];
    levelSizes[0] = new int[] { 3, 3 };
    levelSizes[1] = new int[] { 4, 4 };
    levelSizes[2] = new int[] { 5, 5 };

    this.levelTimes = new int[3];
    levelTimes[0] = 3 * 300;
    levelTimes[1] = 6 * 300;
    levelTimes[2] = 10 * 300;

    this.cols = 0;
    this.rows = 0;
    this.cellWidth = 0;
    this.cellHeight = 0;
    this.cursorWidth = 0;
    this.cursorHeight = 0;
    this.frame = 0;
    this.offsetY = 0;

    this.width = w;
    this.height = h;
    this.level = level;
    Game.timeLeft = levelTimes[level];

    initLevel();
  }

  public void initLevel() {
    // A new boolean array is all false, so every level starts with all lights off.
    lights = new boolean[levelSizes[level][0]][levelSizes[level][1]];
    boardSprite = new SpriteMap("/15.bsprite");
    cols = levelSizes[level][0];
    rows = levelSizes[level][1];
    cellWidth = 34;
    cellHeight = 34;
    cursorWidth = 30;
    cursorHeight = 30;
    lightSprite = new SpriteMap("/29.bsprite");
  }

  public void paint(Graphics g) {

    frame++;
    if (frame > 7) {
      frame = 0;
    }

    if (level == 0) {
      boardSprite.paintSequence(0, width / 2, height / 2 - offsetY, g, false, false);
    } else {
      boardSprite.paintSequence(1, width / 2, height / 2 - offsetY, g, false, false);
    }

    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        if (cursorCol == j && cursorRow == i) {
        }
        if (lights[i][j]) {
          // Level 0 moves the origin back one cell and the other levels two; on a 3x3 board with
          // 34-pixel cells and width 240, the cells land at x 86, 120 and 154, centred on the
          // screen.
          if (level == 0) {
            boardSprite.paintSequence(2, width / 2 - 1 * cellWidth + i * cellWidth, height / 2 - 1 * cellHeight + j
                * cellHeight - offsetY, g, false, false);
          } else {
            boardSprite.paintSequence(2, width / 2 - 2 * cellWidth + i * cellWidth, height / 2 - 2 * cellHeight + j
                * cellHeight - offsetY, g, false, false);
          }
          if (level == 0) {
            // A lit cell also gets the animated light sprite, drawn 10 pixels above the cell's
            // tile.
            lightSprite.paintSequence(frame, width / 2 - 1 * cellWidth + i * cellWidth, height / 2 - 10 - 1
                * cellHeight + j * cellHeight - offsetY, g, false, false);
          } else {
            lightSprite.paintSequence(frame, width / 2 - 2 * cellWidth + i * cellWidth, height / 2 - 10 - 2
                * cellHeight + j * cellHeight - offsetY, g, false, false);
          }
        }
      }
    }
    int cursorOffsetX = 0;
    int cursorOffsetY = 2;
    g.setColor(0xFF00FF);
    if (level == 0) {
      // The 30x30 outline sits 15 pixels left of and 16 pixels above the cell point; with width
      // 240, level 0 and cursorCol 0, x is 120 - 34 - 15 = 71.
      g.drawRect(width / 2 - cellWidth + cursorCol * cellWidth - 15 - cursorOffsetX, height / 2 - 14 - cellHeight + cursorRow
          * cellWidth - cursorOffsetY - offsetY, cursorWidth, cursorHeight);
    } else {
      g.drawRect(width / 2 - 2 * cellWidth + cursorCol * cellWidth - 15 - cursorOffsetX, height / 2 - 14 - 2
          * cellHeight + cursorRow * cellHeight - cursorOffsetY - offsetY, cursorWidth, cursorHeight);
    }
  }

  public int handleInput(long input) {
    // Every call costs one tick, whether or not a key is pressed.
    Game.timeLeft--;
    // Only one key acts per call, checked in the order up, down, left, right, fire; the cursor
    // stops at the board edge instead of wrapping.
    if ((input & KeyCodes.UP) != 0L) {
      cursorRow = cursorRow > 0 ? --cursorRow : 0;
    } else if ((input & KeyCodes.DOWN) != 0L) {
      cursorRow = cursorRow < lights.length - 1 ? ++cursorRow : lights.length - 1;
    } else if ((input & KeyCodes.LEFT) != 0L) {
      cursorCol = cursorCol > 0 ? --cursorCol : 0;
    } else if ((input & KeyCodes.RIGHT) != 0L) {
      cursorCol = cursorCol < lights[cursorRow].length - 1 ? ++cursorCol : lights[cursorRow].length - 1;
    } else if ((input & KeyCodes.FIRE) != 0L) {
      toggleAround();
    }

    // Solved is checked before time, so a board finished on the last tick still counts as a win.
    if (isSolved()) {
      return 1;
    } else if (isTimeUp()) {
      return 2;
    } else {
      return 0;
    }
  }

  private boolean isSolved() {
    for (int i = 0; i < lights.length; i++) {
      for (int j = 0; j < lights[i].length; j++) {
        if (!lights[i][j]) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean isTimeUp() {
    if (Game.timeLeft <= 0) {
      return true;
    }
    return false;
  }

  private void toggleAround() {

    // Flips the cursor cell, then each orthogonal neighbour that lies on the board, so a corner
    // flips three cells, an edge cell four and an inner cell five.
    lights[cursorCol][cursorRow] = !lights[cursorCol][cursorRow];
    if (cursorCol - 1 >= 0) {
      lights[cursorCol - 1][cursorRow] = !lights[cursorCol - 1][cursorRow];
    }
    if (cursorCol + 1 < lights.length) {
      lights[cursorCol + 1][cursorRow] = !lights[cursorCol + 1][cursorRow];
    }
    if (cursorRow - 1 >= 0) {
      lights[cursorCol][cursorRow - 1] = !lights[cursorCol][cursorRow - 1];
    }
    if (cursorRow + 1 < lights[cursorCol].length) {
      lights[cursorCol][cursorRow + 1] = !lights[cursorCol][cursorRow + 1];
    }
  }
}
