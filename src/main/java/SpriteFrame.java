/*
 * Keeps the animation state of one sprite whose frames come from its owner SpriteMap, where
 * partOffsets[sequence][frame] holds a cell id and a hold count. update() applies the level data
 * in data: type 0 moves the sprite, and other types set flags and start sequence data[1] looping
 * without end, with every type except 12 also setting Game.screenType. draw() paints the current
 * cell relative to the view and then calls advanceFrame(), so each draw is one animation tick.
 * play and setState need owner set, since they index its partOffsets.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteFrame
  implements LevelTables
{
  public SpriteMap owner;
  public int type;
  public int flags;
  /**
   * subFrame counts draws of the current frame; playState 2 plays, 1 holds and 0 is stopped;
   * repeatsLeft counts further passes and is negative for endless.
   */
  private int subFrame;
  private int sequenceIndex;
  public int frameIndex;
  private int currentFrame;
  private int playState;
  private int repeatsLeft;
  public int elapsed;
  public static int instanceCount = 0;

  public int x;

  public int y;

  /** Size of the frame's box, read by HitBoxTable. */
  public int width;
  public int height;

  /** The frame's duration from the level file, and the longest of them. */
  public int duration;
  public static int maxDuration;

  public int speedX;
  public int speedY;
  public int offsetX;
  public int offsetY;
  public boolean looping;
  public int[] data;
  private int[] cachedCells;
  boolean visible = true;

  public SpriteFrame(SpriteMap map, int type) {
    this.type = type;
    this.playState = 0;
    this.frameIndex = 0;
    this.sequenceIndex = 0;
    this.repeatsLeft = 0;
    this.currentFrame = 0;
    this.cachedCells = new int[4];

    this.owner = map;
  }

  /**
   * Sets playState to 0 first, so play() restarts the sequence even when that sequence is already
   * playing.
   */
  public void update()
  {
    this.flags = 0;

    this.playState = 0;
    this.repeatsLeft = 0;

    switch (this.type) {
    // Type 0 moves by data[2] and data[3] and takes speed and looping from data[4] to data[6],
    // without starting a sequence.
    case 0:
      this.x += this.data[2];
      this.y += this.data[3];
      this.speedX = this.data[4];
      this.speedY = this.data[5];
      this.looping = (this.data[6] == 1);
      break;
    case 12:
      this.flags = this.data[0];
      play(this.data[1], -1);
      break;
    default:
      Game.screenType = this.type;
      this.flags = this.data[0];
      play(this.data[1], -1);
    }
  }

  public void draw(Graphics graphics, int viewX, int viewY, int width, int height)
  {
    if (this.owner == null) return;
    boolean flagBit2 = LevelCanvas.testBit(this.flags, 2);
    boolean flagBit1 = LevelCanvas.testBit(this.flags, 1);
    int drawX = this.x - viewX;
    int drawY = this.y - viewY;

    this.currentFrame = this.owner.partOffsets[this.sequenceIndex][this.frameIndex][0];

    this.cachedCells = this.owner.paintSequence(this.currentFrame, drawX, drawY, graphics, flagBit2, flagBit1);

    advanceFrame();
  }

  /**
   * Each frame is drawn as many times as its hold count before the next one. At the last frame,
   * repeatsLeft 0 stops with frameIndex left on that frame; a positive count drops by one and
   * restarts; a negative one restarts unchanged.
   */
  void advanceFrame()
  {
    if (2 == this.playState) {
      if (this.subFrame < this.owner.partOffsets[this.sequenceIndex][this.frameIndex][1] - 1) {
        this.subFrame += 1;
      } else {
        this.subFrame = 0;
        if (this.frameIndex < this.owner.partOffsets[this.sequenceIndex].length - 1) {
          this.frameIndex += 1;
        } else {
          if (this.repeatsLeft == 0) {
            this.playState = 0;
          } else {
            if (this.repeatsLeft > 0) this.repeatsLeft -= 1;
            restart();
          }
        }
      }
    }
  }

  public void setOwner(SpriteMap map) {
    this.owner = map;
  }

  public void restart() {
    this.subFrame = 0;
    this.playState = 2;
    this.frameIndex = 0;
    this.currentFrame = this.owner.partOffsets[this.sequenceIndex][this.frameIndex][0];
  }

  public void play(int sequence, int repeats) {
    setState(2, 0, sequence, repeats);
  }

  public void setState(int state, int startFrame, int sequence, int repeats)
  {
    // Returns early when the same sequence is already in the same state, keeping its current
    // frame.
    if ((this.sequenceIndex == sequence) && (this.playState == state)) return;

    this.subFrame = 0;
    this.playState = (byte)state;
    this.sequenceIndex = (byte)sequence;

    // A startFrame below 0 starts on the last frame, and one past the end starts on frame 0.
    if (startFrame < 0)
      this.frameIndex = (byte)(this.owner.partOffsets[this.sequenceIndex].length - 1);
    else if (startFrame > this.owner.partOffsets[this.sequenceIndex].length - 1)
      this.frameIndex = 0;
    else {
      this.frameIndex = (byte)startFrame;
    }
    this.currentFrame = this.owner.partOffsets[this.sequenceIndex][this.frameIndex][0];

    // Example: repeats 3 stores 2, giving three passes in all; 0 and 1 both give one pass; -1
    // loops without end.
    this.repeatsLeft = ((repeats > 0) ? repeats - 1 : repeats);

    this.cachedCells = this.owner.measureSequence(this.currentFrame, false, false);
  }

  public void requestStop() {
    this.playState = 1;
  }

  /**
   * True only after a pass has ended on its own; a frame held by requestStop keeps playState 1 and
   * never counts as finished.
   */
  public boolean isFinished() {
    return (this.frameIndex == this.owner.partOffsets[this.sequenceIndex].length - 1) && (this.subFrame == 0) && (this.playState == 0);
  }
}
