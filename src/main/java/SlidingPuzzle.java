/*
 * Runs a sliding-tile picture puzzle on a 3x3, 4x4 or 5x5 grid chosen by level. initLevel numbers
 * the tiles from 0 upward in row-major order and turns the bottom-right cell into the blank (-1).
 * It then scrambles the grid with random legal moves of the blank, so the result can always be
 * solved. handleInput slides one tile into the blank per key and spends one tick of the shared
 * Game.timeLeft, while paint cuts each tile's piece out of one image by the tile's number.
 * handleInput returns 1 when the puzzle is solved, 2 when time has run out and 0 otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlidingPuzzle {
  int width;
  int height;
  private final int firstLevel = 0;
  private final int maxLevel = 1;

  private final int[][] levelSizes;
  /**
   * Base scramble counts; initLevel multiplies them by level + 1, which gives 50, 200 and 900
   * moves.
   */
  private final int[] shuffleSteps;

  private int[][] grid;
  private int blankCol;
  private int blankRow;
  private int moveCount;
  private Image tileImage;
  private SpriteMap decorSprite;

  private int level;
  /**
   * Tick budgets of 900, 3000 and 5400 handleInput calls per level.
   */
  private int[] levelTimeLimits;

  private int rows;
  private int cols;
  private int tileWidth;
  private int tileHeight;

  int yOffset;
  boolean moved;
  /**
   * Number taken out of the bottom-right cell to make the blank; it is put back when the puzzle is
   * solved, so the full picture shows.
   */
  int lastTileValue;

  public SlidingPuzzle(int w, int h, int level) {
    this.levelSizes = new int[3][];
    levelSizes[0] = new int[] { 3, 3 };
    levelSizes[1] = new int[] { 4, 4 };
    levelSizes[2] = new int[] { 5, 5 };

    this.shuffleSteps = new int[3];
    shuffleSteps[0] = 50;
    shuffleSteps[1] = 100;
    shuffleSteps[2] = 300;

    this.levelTimeLimits = new int[3];
    levelTimeLimits[0] = 3 * 300;
    levelTimeLimits[1] = 10 * 300;
    levelTimeLimits[2] = 18 * 300;

    this.rows = 0;
    this.cols = 0;
    this.tileWidth = 0;
    this.tileHeight = 0;
    this.yOffset = 0;
    this.moved = false;
    this.lastTileValue = 0;

    this.width = w;
    this.height = h;
    this.level = level;
    Game.timeLeft = levelTimeLimits[level];
    initLevel();
  }

  public void paint(Graphics g) {
    g.setColor(0x000000);
    // A black 180-pixel square behind the board, centred on the screen.
    g.fillRect(width / 2 - 90, height / 2 - 90, 180, 180);

    decorSprite.paintSequence(0, width / 2, height / 2 - yOffset, g, false, false);

    for (int i = 0; i < cols; i++) {
      for (int j = 0; j < rows; j++) {
        // The blank holds -1 and is skipped, so the black background shows through.
        if (grid[i][j] >= 0) {
          g.setColor(0xFFF000);
          // The tile's number picks its piece: in a 3x3 grid with a 180-pixel image, tile 5 is
          // column 5 % 3 = 2 and row 5 / 3 = 1, so its 60x60 piece starts at (120, 60). The piece
          // is drawn at its cell in an image-sized area centred on the screen, 2 pixels right and
          // down.
          GraphicsUtil.drawClippedRegion(g, tileImage,
              grid[i][j] % cols * (tileImage.getWidth() / cols), grid[i][j] / rows
                  * (tileImage.getHeight() / rows), tileImage.getWidth() / cols,
              tileImage.getHeight() / rows, j * (tileImage.getWidth() / cols) + (width - tileImage.getWidth()) / 2
                  + 2, i * (tileImage.getHeight() / rows) + (height - tileImage.getHeight()) / 2 - yOffset + 2, 0);
        }
      }
    }
  }

  public int handleInput(long input) {
    Game.timeLeft--;
    // moved is cleared only when no direction key is set, so a direction pressed against an edge
    // still counts in moveCount.
    moved = true;
    // Keys name the way the tile moves: up slides the tile below the blank upward, so the blank
    // goes down one row; left and right work the same way on columns.
    if ((input & KeyCodes.UP) != 0L) {
      if (blankRow < grid.length - 1) {
        if (grid[blankRow][blankCol] == -1) {
          grid[blankRow][blankCol] = grid[blankRow + 1][blankCol];
          grid[blankRow + 1][blankCol] = -1;
          blankRow++;
        }
      }
    } else if ((input & KeyCodes.DOWN) != 0L) {
      if (blankRow > 0) {
        if (grid[blankRow][blankCol] == -1) {
          grid[blankRow][blankCol] = grid[blankRow - 1][blankCol];
          grid[blankRow - 1][blankCol] = -1;
          blankRow--;
        }
      }
    } else if ((input & KeyCodes.LEFT) != 0L) {
      if (blankCol < grid[blankRow].length - 1) {
        if (grid[blankRow][blankCol] == -1) {
          grid[blankRow][blankCol] = grid[blankRow][blankCol + 1];
          grid[blankRow][blankCol + 1] = -1;
          blankCol++;
        }
      }
    } else if ((input & KeyCodes.RIGHT) != 0L) {
      if (blankCol > 0) {
        if (grid[blankRow][blankCol] == -1) {
          grid[blankRow][blankCol] = grid[blankRow][blankCol - 1];
          grid[blankRow][blankCol - 1] = -1;
          blankCol--;
        }
      }
    } else {
      moved = false;
    }
    if (moved) {
      moveCount++;
    }

    if (isSolved()) {
      // Puts the saved last tile into the blank, which must be in the bottom-right cell once every
      // other cell matches.
      grid[levelSizes[level][0] - 1][levelSizes[level][1] - 1] = lastTileValue;
      return 1;
    } else if (isTimeUp()) {
      return 2;
    } else {
      return 0;
    }
  }

  public void initLevel() {
    rows = levelSizes[level][0];
    cols = levelSizes[level][1];
    // The grid has to exist before scramble, which starts moving the blank from the bottom-right
    // cell where createGrid leaves it.
    createGrid(rows, cols);
    scramble(shuffleSteps[level] * (level + 1));
    tileImage = Game.loadImage("/pintu1.png");
    tileWidth = tileImage.getWidth() / rows;
    tileHeight = tileImage.getHeight() / cols;
    decorSprite = new SpriteMap("/32.bsprite");
    this.moveCount = 0;
  }

  private void createGrid(int cols, int rows) {
    grid = new int[rows][cols];
    int num = 0;
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        grid[i][j] = num;
        num++;
      }
    }
    lastTileValue = grid[rows - 1][cols - 1];
    grid[rows - 1][cols - 1] = -1;
  }

  private void scramble(int count) {
    int lastDirection = 0, direction;
    // Scrambling starts from the solved layout, with the blank in the bottom-right cell.
    blankCol = grid[0].length - 1;
    blankRow = grid.length - 1;
    for (int i = 0; i < count; i++) {
      // Each draw avoids the previous direction, even when that move was blocked, because
      // lastDirection is updated before the edge checks.
      direction = randomDirectionExcept(lastDirection);
      lastDirection = direction;
      // Directions 1 to 4 move the blank up, down, left and right.
      if (direction == 1) {
        // A move off the board does nothing and i steps back, so exactly count real moves are
        // made.
        if (blankRow == 0) {
          i--;
        } else {
          grid[blankRow][blankCol] = grid[blankRow - 1][blankCol];
          grid[blankRow - 1][blankCol] = -1;
          blankRow--;
        }
      } else if (direction == 2) {
        if (blankRow == grid.length - 1) {
          i--;
        } else {
          grid[blankRow][blankCol] = grid[blankRow + 1][blankCol];
          grid[blankRow + 1][blankCol] = -1;
          blankRow++;
        }
      } else if (direction == 3) {
        if (blankCol == 0) {
          i--;
        } else {
          grid[blankRow][blankCol] = grid[blankRow][blankCol - 1];
          grid[blankRow][blankCol - 1] = -1;
          blankCol--;
        }
      } else if (direction == 4) {
        if (blankCol == grid[blankRow].length - 1) {
          i--;
        } else {
          grid[blankRow][blankCol] = grid[blankRow][blankCol + 1];
          grid[blankRow][blankCol + 1] = -1;
          blankCol++;
        }
      }
    }
  }

  private int randomDirectionExcept(int direction) {
    int count = 0;
    int randomDirection;
    do {
      randomDirection = GraphicsUtil.randomInt(1, 4);
    } while (randomDirection == direction);
    return randomDirection;
  }

  private boolean isSolved() {
    int num = 0;
    for (int i = 0; i < grid.length; i++) {
      for (int j = 0; j < grid[i].length; j++) {
        // The bottom-right cell is not checked: if the other cells hold 0 to n - 2 in order, the
        // last cell must hold the blank.
        if ((grid[i][j] != num) && !(j == grid[i].length - 1 && i == grid.length - 1))
          return false;
        num++;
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
}
