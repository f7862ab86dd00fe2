/*
 * Runs the game loop: update reads keys and the pointer for the current scene, and drawScene
 * paints it and then the fade over it. A scene change set through setScene waits until the fade
 * has covered the screen; only then does update switch scenes, fade back in and, for scene 40,
 * build the level. A level shows its story pages first, then plays until won or lost. The outcome
 * is written to record 1, and a background thread runs before the result task. Menu entry 98 hands
 * the display to the platform, and 99 quits.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game: a LevelCanvas whose loop runs the splash (scene 0), the menu (140), a level or puzzle
 * after its story (40) and the result (150), changing scenes behind a fade.
 */
public class Game extends LevelCanvas {
    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Menu entries: a selectedLevel (main levels below 5, puzzles from 5), the platform, quit. */
    static final int[] MENU = {0, 1, 5, 6, 7, 8, 9, 10, 98, 99};
    /**
     * Entries match MENU index for index, and their rows match the hit boxes made in the
     * constructor.
     */
    static final String[] MENU_TEXT = {"第一关", "第二关", "拼图 一", "拼图 二", "拼图 三",
            "点灯 一", "点灯 二", "点灯 三", "游戏平台", "退出"};
    static String successMessage = "恭喜过关！|按任意键返回菜单";
    static String failureMessage = "时间到，挑战失败。|按任意键返回菜单";
    /**
     * resultState 46 draws the result text green; any other value draws it red.
     */
    static int screenType, timeLeft, resultState, scale = 1;
    static byte[] levelFlags;
    static String[] resultText;

    final Sound sound = new Sound();
    final Session session = new Session();
    /** The /N.blevel of each main level, and the items it starts with. */
    final int[] levels = {0, 1};
    final int[][] levelItemIds = {{}, {}};
    /** Puzzle kind (1 sliding, 2 lights) times 10 plus the puzzle's level. */
    final int[] extraLevels = {10, 11, 12, 20, 21, 22};
    int selectedLevel, currentLevel, menuIndex, resultY;
    Vector levelItems;
    TextPager pager;
    SlidingPuzzle sliding;
    LightsPuzzle lights;
    private final SplashScreen splash = new SplashScreen(this, 240, 320);
    private final LevelMenuHandler levelMenu = new LevelMenuHandler(this);
    private final HitBoxTable menuHits = new HitBoxTable();
    /**
     * -1 means no scene change is waiting for the fade.
     */
    private int nextScene = -1;
    /**
     * Set while the outcome is saved; updateLevel takes no input until this thread has finished.
     */
    private Thread saver;

    public Game(cMidlet midlet) {
        super(midlet);
        // One frame is moved down for each entry before insert: rows 22 pixels high, 24 apart from
        // y 40, under the labels drawn from y 42.
        SpriteFrame box = new SpriteFrame(null, 0);
        box.x = 40;
        box.width = 160;
        box.height = 22;
        menuHits.clear();
        for (int i = 0; i < MENU.length; i++) {
            box.y = 40 + i * 24;
            menuHits.insert(i, box, i);
        }
    }

    static boolean isKeyPressed(int bits) {
        // True if any of the given key bits is down.
        return (keysDown & bits) != 0;
    }

    /** Arrows and select (codes 1 to 5, or the number keys 2 8 4 6 5), soft keys 6 and 7. */
    protected int mapKey(int keyCode) {
        switch (keyCode) {
            case 1: case KEY_NUM2: return KeyCodes.UP;
            case 2: case KEY_NUM8: return KeyCodes.DOWN;
            case 3: case KEY_NUM4: return KeyCodes.LEFT;
            case 4: case KEY_NUM6: return KeyCodes.RIGHT;
            case 5: case KEY_NUM5: return KeyCodes.FIRE;
            case 6: return KeyCodes.CONFIRM;
            case 7: return KeyCodes.CANCEL;
        }
        // Any other key maps to no action.
        return 0;
    }

    /** Fades the screen out; update switches to the scene once it is covered. */
    protected void setScene(int scene) {
        nextScene = scene;
        startFadeIn();
    }

    void resetGame() {
        session.reset();
    }

    protected void update() {
        if (nextScene >= 0) {
            if (isTransitionDone()) {
                // The real switch happens only here, once the fade-out is complete; a level is
                // built only after the switch.
                super.setScene(nextScene);
                nextScene = -1;
                startFadeOut();
                if (currentScene == 40) {
                    startLevel();
                }
            }
            // While a change is pending, no scene gets input.
            return;
        }
        switch (currentScene) {
            case 0:
                // -1 tells the splash that no key is down.
                splash.update(keysDown != 0 ? lastKeyCode : -1);
                break;
            case 140:
                updateMenu();
                break;
            case 40:
                updateLevel();
                break;
            case 150:
                if (keysDown != 0) {
                    setScene(140);
                }
        }
    }

    private void updateMenu() {
        // The hit is read before pointerX is cleared, so each tap counts once.
        int hit = menuHits.getValueAt(pointerX, pointerY);
        pointerX = -1;
        if (isKeyPressed(KeyCodes.UP)) {
            // Adding the length before the modulo keeps the index positive: up from 0 gives
            // (0+10-1)%10 = 9, the quit entry.
            menuIndex = (menuIndex + MENU.length - 1) % MENU.length;
        }
        if (isKeyPressed(KeyCodes.DOWN)) {
            menuIndex = (menuIndex + 1) % MENU.length;
        }
        // A tap selects and acts at once; keys act only on fire or confirm.
        if (hit >= 0) {
            menuIndex = hit;
        } else if (!isKeyPressed(KeyCodes.FIRE | KeyCodes.CONFIRM)) {
            return;
        }
        if (MENU[menuIndex] == 99) {
            quit();
        } else if (MENU[menuIndex] == 98) {
            AppController.open(midlet, this, levelMenu);
        } else {
            selectedLevel = MENU[menuIndex];
            levelMenu.onOption("0");
        }
    }

    private void startLevel() {
        sliding = null;
        lights = null;
        // Puzzle ids split into kind and level: 21 gives 21/10 = 2, a lights puzzle at level 21%10
        // = 1. Main levels 0 and 1 give 0 and load their level file.
        if (currentLevel / 10 == 1) {
            sliding = new SlidingPuzzle(240, 320, currentLevel % 10);
        } else if (currentLevel / 10 == 2) {
            lights = new LightsPuzzle(240, 320, currentLevel % 10);
        } else {
            loadLevel(currentLevel);
            timeLeft = timeLimit;
            pager = new TextPager();
            pager.load("/story.txt", currentLevel);
            pager.layout(0, -1, 10, 40, 220, 240, 1, 1, false);
        }
    }

    /** The story first; then each pass plays until 1 (won) or 2 (lost), then saves the outcome. */
    private void updateLevel() {
        // Runs on the loop thread once the save thread has finished.
        if (saver != null) {
            if (!saver.isAlive()) {
                saver = null;
                new ResultTask(this, 1).run();
            }
        } else if (pager != null) {
            if (isKeyPressed(KeyCodes.LEFT)) {
                pager.prevPage();
            } else if (isKeyPressed(KeyCodes.FIRE | KeyCodes.CONFIRM | KeyCodes.RIGHT)) {
                // The first press shows the rest of the page; a press on a full last page ends the
                // story and starts play.
                if (!pager.isFinished()) {
                    pager.revealAll();
                } else if (!pager.nextPage() && pager.isPageComplete()) {
                    pager = null;
                }
            }
        } else {
            int outcome = sliding != null ? sliding.handleInput(keysDown)
                    : lights != null ? lights.handleInput(keysDown) : play();
            if (outcome > 0) {
                // The first field is "0" for a win and "1" for a loss, followed by the level id.
                RecordManager.writeRecord(1, new String[]{outcome == 1 ? "0" : "1", String.valueOf(currentLevel)});
                saver = new LoaderThread2(this);
                saver.start();
            }
        }
    }

    /**
     * Each pass keys move the player a tile from the start, reaching the goal wins and running out
     * of time loses; the frames, started once by loadLevel, advance as drawLevel draws them.
     */
    private int play() {
        // Opposite keys held together cancel out, so no move is made.
        session.x += (isKeyPressed(KeyCodes.RIGHT) ? 1 : 0) - (isKeyPressed(KeyCodes.LEFT) ? 1 : 0);
        session.y += (isKeyPressed(KeyCodes.DOWN) ? 1 : 0) - (isKeyPressed(KeyCodes.UP) ? 1 : 0);
        // Wins when the player is less than one tile from the goal on both axes: with tileWidth
        // 16, an offset of 10 passes and 16 does not.
        if (Math.abs(startX + session.x * tileWidth - goalX) < tileWidth
                && Math.abs(startY + session.y * tileHeight - goalY) < tileHeight) {
            return 1;
        }
        // The count drops before the check, so a level started with 1 is lost on its first pass
        // without the goal.
        return --timeLeft <= 0 ? 2 : 0;
    }

    protected void drawScene(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(FONT);
        switch (currentScene) {
            case 0:
                splash.render(g);
                break;
            case 140:
                for (int i = 0; i < MENU.length; i++) {
                    g.setColor(i == menuIndex ? 0xFFE040 : 0xFFFFFF);
                    g.drawString(MENU_TEXT[i], 120, 42 + i * 24, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 40:
                drawLevel(g);
                break;
            case 150:
                g.setColor(resultState == 46 ? 0x40FF40 : 0xFF4040);
                for (int i = 0; i < resultText.length; i++) {
                    g.drawString(resultText[i], 120, resultY + i * FONT.getHeight(), Graphics.TOP | Graphics.HCENTER);
                }
        }
        // Drawn last, so the fade covers every scene.
        drawTransition(g);
    }

    private void drawLevel(Graphics g) {
        g.setColor(0xFFFFFF);
        if (pager != null) {
            pager.paint(g);
            return;
        }
        if (sliding != null) {
            sliding.paint(g);
        } else if (lights != null) {
            lights.paint(g);
        } else {
            // The view is placed so the player sits at the screen centre, 120,160, where the green
            // tile is drawn.
            int viewX = startX + session.x * tileWidth - 120, viewY = startY + session.y * tileHeight - 160;
            for (int i = 0; i < frameTotal; i++) {
                frames[i].draw(g, viewX, viewY, 240, 320);
            }
            g.setColor(0xFFE040);
            // goalX and goalY are used as the tile's centre, so the half tile is subtracted.
            g.drawRect(goalX - viewX - halfTileWidth, goalY - viewY - halfTileHeight, tileWidth, tileHeight);
            g.setColor(0x40FF40);
            g.fillRect(120 - halfTileWidth, 160 - halfTileHeight, tileWidth, tileHeight);
        }
        g.setColor(0xFFFFFF);
        // Shown in tens of passes: 95 left shows 9.
        g.drawString("时间 " + timeLeft / 10, 4, 4, Graphics.TOP | Graphics.LEFT);
    }

    /** Splits text at sep and wherever a line would grow wider than width pixels. */
    static String[] wrapText(String text, char sep, int width) {
        return GameUtil.wrapText(text.replace(sep, '\n'), FONT, width);
    }

    /** Centres the result lines in the top height pixels of the screen. */
    static void layoutResult(Game game, int height) {
        // Three lines with a font height of 20 in 320 pixels give (320 - 60) / 2 = 130.
        game.resultY = (height - resultText.length * FONT.getHeight()) / 2;
    }

    /** Music through MMAPI at volume 0 to 100; nothing plays at volume 0. */
    static class Sound {
        int volume;
        private Player player;

        void play(String resource, int loops) {
            // The old tune stops even when the volume is 0 and nothing new starts.
            stop();
            if (volume == 0) {
                return;
            }
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
                player.realize();
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
                player.setLoopCount(loops);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void stop() {
            if (player != null) {
                player.close();
                player = null;
            }
        }
    }

    /** The player's moves in the current level, in tiles from its start. */
    static class Session {
        int x, y;

        void reset() {
            x = 0;
            y = 0;
        }
    }
}
