/*
 * Shows the opening sequence: a logo, a prompt asking whether to play sound, then a timed
 * animation of logo images in three lanes, after which it hands over to scene 140. render() both
 * draws and advances time-driven stages, moving from 0 to 1 after a number of renders and from 2
 * to 3 after the last animation row. update() takes the key answer in stage 1 and does the
 * handover in stage 3. All images load in the constructor, and the sound choice is written to the
 * owner's sound object.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
{
  Game owner;
  int screenWidth = 0;
  int screenHeight = 0;
  final int stepSize = 40;

  /**
   * 0 logo, 1 sound prompt, 2 animation, 3 leave; render moves 0 to 1 and 2 to 3, and update moves
   * 1 to 2 and acts on 3.
   */
  int stage = 0;

  /**
   * Row of sequence being shown and the time that row started; startMillis stays 0 until stage 2
   * first renders.
   */
  int frameIndex = 0;
  long startMillis = 0L;

  long elapsedMillis = 0L;
  /**
   * Counts render calls; stage 0 ends on the call where it is 16, so the logo alone shows for 17
   * renders.
   */
  int tickCount = 0;

  Image logoImage = null;
  Image askImage = null;
  Image yesImage = null;
  Image noImage = null;
  Image bgImage = null;
  Image logo51Image = null;
  Image logo52Image = null;
  Image[] logoImages = null;

  /**
   * Lane x centres: lane i draws at xPositions[i], except that images 3 and 4 always use the left
   * and right centres.
   */
  final int[] xPositions = { 48, 120, 190 };
  /**
   * offsets are y offsets added to 155, while laneOffsets in an image-5 lane choose which image 5
   * variant drawSequence draws.
   */
  final int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
  final int[] yOffsets = { 16, 12, 2, -8, -12 };
  final int[] laneOffsets = { 18, 15, -2, 0 };

  // Each row: image index and y offset for three lanes, then a duration
  final int[][] sequence = {
    { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },

    { 2, offsets[2], 0, offsets[2], 1, offsets[2], 40 }, 

    { 2, offsets[1], 0, offsets[1], 1, offsets[1], 40 }, 

    { 2, offsets[0], 0, offsets[0], 1, offsets[0], 40 }, 

    { -1, laneOffsets[0], -1, laneOffsets[0], -1, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[0], -1, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[1], -1, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[2], -1, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[3], -1, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[0], -1, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[1], 5, laneOffsets[0], 40 }, 

    { -1, laneOffsets[0], 5, laneOffsets[2], 5, laneOffsets[1], 40 }, 

    { 5, laneOffsets[0], 5, laneOffsets[3], 5, laneOffsets[2], 40 }, 

    { 5, laneOffsets[1], 5, laneOffsets[0], 5, laneOffsets[3], 40 }, 

    { 5, laneOffsets[2], 5, laneOffsets[1], 5, laneOffsets[0], 40 }, 

    { 5, laneOffsets[3], 5, laneOffsets[2], 5, laneOffsets[1], 40 }, 

    { 5, laneOffsets[0], 5, laneOffsets[3], 5, laneOffsets[2], 40 }, 

    { 5, laneOffsets[1], 5, laneOffsets[0], 5, laneOffsets[3], 40 }, 

    { 5, laneOffsets[2], 2, offsets[0], 5, laneOffsets[0], 40 }, 

    { 5, laneOffsets[3], 2, offsets[1], 5, laneOffsets[1], 40 }, 

    { 5, laneOffsets[0], 2, offsets[2], 5, laneOffsets[2], 40 }, 

    { 5, laneOffsets[1], 2, offsets[3], 5, laneOffsets[3], 40 }, 

    { 5, laneOffsets[2], 2, offsets[4], 5, laneOffsets[0], 40 }, 

    { 5, laneOffsets[3], 2, offsets[5], 5, laneOffsets[1], 40 }, 

    { 3, offsets[0], 2, offsets[6], 5, laneOffsets[2], 40 }, 

    { 3, offsets[1], 2, offsets[6], 5, laneOffsets[3], 40 }, 

    { 3, offsets[2], 2, offsets[6], 5, laneOffsets[0], 40 }, 

    { 3, offsets[3], 2, offsets[6], 5, laneOffsets[1], 40 }, 

    { 3, offsets[4], 2, offsets[6], 5, laneOffsets[2], 40 }, 

    { 3, offsets[5], 2, offsets[6], 5, laneOffsets[3], 40 }, 

    { 4, offsets[0], 2, offsets[6], 3, offsets[6], 40 }, 

    { 4, offsets[1], 2, offsets[6], 3, offsets[6], 40 }, 

    { 4, offsets[2], 2, offsets[6], 3, offsets[6], 40 }, 

    { 4, offsets[6], 2, offsets[6], 3, offsets[6], 2000 } };

  /**
   * Images load right away; a failed load leaves stage at 0 and the failed images null.
   */
  public SplashScreen(Game game, int width, int height) {
    this.owner = game;
    this.screenWidth = width;
    this.screenHeight = height;
    loadImages();
  }

  /**
   * Only stages 1 and 3 react. In stage 1, key 6 or CONFIRM sets volume 70 and plays /sound1.mid,
   * and key 7 or CANCEL sets volume 0; either moves on to the animation.
   */
  public void update(int key) {
    switch (this.stage) {
    case 0:
    default:
      return;
    case 1:
      if (key == 6)
      {
        this.owner.sound.volume = 70;
        this.owner.sound.play("/sound1.mid", 1);

        this.stage += 1;
      } else if (Game.isKeyPressed(KeyCodes.CONFIRM))
      {
        this.owner.sound.volume = 70;
        this.owner.sound.play("/sound1.mid", 1);

        this.stage += 1;
      }
      if ((key == 7) || Game.isKeyPressed(KeyCodes.CANCEL)) {
        this.owner.sound.volume = 0;

        this.stage += 1;
      }
      break;
    // Reached through render after the last row: stops the sound, resets the game, selects the
    // first menu entry and switches to scene 140, then falls into the empty case 2.
    case 3:
      this.owner.sound.stop();
      this.owner.resetGame();
      this.owner.menuIndex = 0;

      this.owner.setScene(140);
    case 2:
    }
  }

  /**
   * Each call first clears the whole screen to black, so stage 3 shows only the black fill.
   */
  public void render(Graphics graphics) { graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.setColor(0);

    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    switch (this.stage) {
    case 0:
      // Anchor 3 is HCENTER|VCENTER: logoImage centres a quarter of the way down, and
      // logoImages[2] centres its height minus 30 px below that.
      graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 4, 3);

      graphics.drawImage(this.logoImages[2], this.screenWidth / 2, this.screenHeight / 4 + this.logoImage.getHeight() - 30, 3);

      if (this.tickCount > 15) this.stage += 1;

      break;
    case 1:
      graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 4, 3);

      graphics.drawImage(this.logoImages[2], this.screenWidth / 2, this.screenHeight / 4 + this.logoImage.getHeight() - 30, 3);

      // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the prompt to the bottom-left corner
      // and the two choices 10 px in from each side and 3 px up.
      graphics.drawImage(this.askImage, 0, this.screenHeight, 36);

      graphics.drawImage(this.yesImage, 10, this.screenHeight - 3, 36);

      graphics.drawImage(this.noImage, this.screenWidth - 10, this.screenHeight - 3, 40);

      break;
    case 2:
      // The row timer starts on the first render of stage 2, not when update entered the stage.
      if (this.startMillis == 0L) this.startMillis = System.currentTimeMillis();
      drawSequence(graphics);
      // Each sequence row stays for at least its duration, in ms. The stage moves on after the
      // last row.
      this.elapsedMillis = System.currentTimeMillis() - this.startMillis;
      if (this.elapsedMillis >= this.sequence[this.frameIndex][6]) {
        this.frameIndex += 1;
        this.startMillis = System.currentTimeMillis();
      }
      // Tested right after the row advance, so the next render never indexes past the last row,
      // which holds for 2000 ms.
      if (this.frameIndex >= this.sequence.length) this.stage += 1;

      break;
    }
    this.tickCount += 1;
  }

  /**
   * One try covers every load, so the first failing image leaves itself and every image loaded
   * after it null; stage is set to 0 either way.
   */
  private void loadImages() {
    try {
      this.logoImage = Image.createImage("/gameLogo.png");
      this.askImage = Image.createImage("/soundAsk2.png");
      this.yesImage = Image.createImage("/soundAskYes.png");
      this.noImage = Image.createImage("/soundAskNo.png");
      this.bgImage = Image.createImage("/bg.png");
      this.logoImages = new Image[6];

      for (int i = 0; i < this.logoImages.length; i++)
        this.logoImages[i] = Image.createImage(new StringBuffer().append("/logo").append(i).append(".png").toString());

      this.logo51Image = Image.createImage("/logo51.png");
      this.logo52Image = Image.createImage("/logo52.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.stage = 0;
  }

  /**
   * Lane i reads its image index from column i*2 and its y offset from column i*2+1, and -1 leaves
   * the lane empty. Example: row 0 draws logoImages[2] at x 48, logoImages[0] at x 120 and
   * logoImages[1] at x 190, each centred at y 157 (2 + 155).
   */
  public void drawSequence(Graphics graphics) {
    graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
    graphics.setColor(0);

    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
    // MIDP treats anchor 0 as TOP|LEFT, so the background starts at the corner.
    graphics.drawImage(this.bgImage, 0, 0, 0);

    for (int i = 0; i < 3; i++)
      if (this.sequence[this.frameIndex][(i * 2)] != -1) {
        int j = this.xPositions[i];
        if (this.sequence[this.frameIndex][(i * 2)] == 3)
          j = this.xPositions[0];
        else if (this.sequence[this.frameIndex][(i * 2)] == 4)
          j = this.xPositions[2];

        // Image 5 is chosen by its y offset: 18 draws logo51 top-centred at y 128, nudged 1 px
        // left in lanes 1 and 2; 15 draws logoImages[5] centred at y 155; -2 draws logo52 at y
        // 127; 0 draws nothing for that lane.
        if (this.sequence[this.frameIndex][(i * 2)] == 5) {
          int[] xNudges = { 0, -1, -1 };
          if (this.sequence[this.frameIndex][(i * 2 + 1)] == this.laneOffsets[0]) {
            graphics.drawImage(this.logo51Image, j + xNudges[i], 128, 17);
          }
          else if (this.sequence[this.frameIndex][(i * 2 + 1)] == this.laneOffsets[1])
          {
            graphics.drawImage(this.logoImages[this.sequence[this.frameIndex][(i * 2)]], j, 155, 3);
          }
          else if (this.sequence[this.frameIndex][(i * 2 + 1)] == this.laneOffsets[2])
            graphics.drawImage(this.logo52Image, j, 127, 17); 
        }
        else {
          graphics.drawImage(this.logoImages[this.sequence[this.frameIndex][(i * 2)]], j, this.sequence[this.frameIndex][(i * 2 + 1)] + 155, 3);
        }
      }
  }
}
