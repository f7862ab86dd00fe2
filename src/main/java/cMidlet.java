import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: creates the Game canvas, shows it and starts its loop.
 */
public class cMidlet extends MIDlet {
    private Game game;

    protected void startApp() {
        // startApp runs again after a pause. Only the first call makes and starts the game; later
        // calls show it again.
        if (game == null) {
            game = new Game(this);
            game.start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Tells the platform the MIDlet has ended.
        notifyDestroyed();
    }
}
