/*
 * Shows a progress bar in front of a screen's content. While loading, update only advances the bar
 * and render only draws it, so a pending state in TimedState waits. Once progress reaches
 * progressMax, update goes on to TimedState's state switching and render draws the subclass
 * content.
 */
import javax.microedition.lcdui.Graphics;

public abstract class LoadingScreen extends TimedState {
	public int width = GameState.screenWidth;
	public int height = GameState.screenHeight;
	/**
	 * Static, so every loading screen shares this progress value.
	 */
	public static int progress;
	public static int progressMax = 10;
	private boolean loading;
	private boolean animating;
	
	public abstract void showState(int state);

	public abstract void drawContent(Graphics g);
 
	public static void idle() {
    }

	public final void update() {
		if(loading) {
			if (animating) {
				progress++;
			}

			if (progress >= LoadingScreen.progressMax) {
				loading = false;
				animating = false;
			}
		}
		else {
			super.update();
		}
	}

	/**
	 * Shows the progress bar from empty; without animate it stays until progress is set to
	 * progressMax.
	 */
	protected final void startProgress(boolean animate) {
		progress = 0;
		animating = animate;
		loading = true;
	}

	public final void setState(int idx) {
		showState(idx);
	}

	public final void render(Graphics g) {
		if (loading) {
			drawProgress(g);
		}
		else if (current == -1) {
            System.out.println("  myscreen  尚未初始化  !!!!");
          }
        else {
            drawContent(g);
          }
	}

	protected void drawProgress(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFF00);
		int margin = width / 30;
		int barWidth = width - margin - margin;
		int barHeight = height / 16;
		int barY = (height >> 1) - barHeight;
		g.drawRect(margin, barY, barWidth, barHeight);

		// The bar never draws empty: with width 240 the bar is 224 wide, and progress 0 already
		// fills 224 * 1 / 10 = 22 pixels.
		int progressWidth = barWidth * (progress + 1) / progressMax;
		g.fillRect(margin, barY, progressWidth, barHeight);
	}
}
