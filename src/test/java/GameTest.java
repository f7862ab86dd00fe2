import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game's jobs, played through its loop: splash and menu, a level from its file, the puzzles,
 * the story and the results.
 */
public class GameTest {
    private Game game;
    private Graphics screen;

    /** A new game at scene, and time left over from other tests cleared. */
    private void start(int scene) {
        MidpTest.device();
        // A fixed seed makes levels and puzzles come out the same on every run.
        LevelCanvas.random = new Random(1);
        LevelCanvas.currentScene = scene;
        // timeLeft is static, so time left from an earlier test is cleared.
        Game.timeLeft = 0;
        game = new Game(null);
        // 240 by 320 is the screen size every test draws on.
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** Passes of the loop as LevelCanvas.run makes them: update, clear the keys, paint. */
    private void run(int passes) {
        for (int i = 0; i < passes; i++) {
            game.update();
            // Keys are cleared after each update, so a press lasts exactly one pass.
            LevelCanvas.keysDown = 0;
            game.paint(screen);
        }
    }

    private void press(int keyCode) {
        game.keyPressed(keyCode);
        run(1);
    }

    /** Chooses menu entry i and runs until its level or puzzle has started. */
    private void choose(int entry) {
        // Sets the menu index directly instead of stepping the cursor to the entry.
        game.menuIndex = entry;
        press(-5);
        run(4);
    }

    /** Runs until the saved outcome has reached the result scene. */
    private void awaitResult() throws InterruptedException {
        // Gives up after 500 passes, so a result that never comes fails on the assertions rather
        // than hanging. The short sleeps let time-based steps move on.
        for (int i = 0; i < 500 && LevelCanvas.currentScene != 150; i++) {
            run(1);
            Thread.sleep(2);
        }
    }

    /**
     * Reads private fields, such as the puzzle grid, so a test can set up a position directly.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test(timeout = 30000)
    public void splashKeysReachMenuWithChosenVolume() throws Exception {
        start(0);
        run(17); // the logo, then the sound question
        press(-7); // right soft key: no sound
        // Scene 140 is the menu, which every later test starts from.
        while (LevelCanvas.currentScene != 140) { // the logo animation, then the fade to the menu
            run(1);
            Thread.sleep(20);
        }
        assertEquals(0, game.sound.volume);
        // bars with a single step: one bar across the screen after its step
        Image bars = Image.createImage(240, 320);
        LevelCanvas.startTransition(1, 0x00FF00, 1);
        LevelCanvas.drawTransition(bars.getGraphics());
        LevelCanvas.drawTransition(bars.getGraphics());
        int[] pixel = new int[1];
        bars.getRGB(pixel, 0, 1, 230, 300, 1, 1);
        // The mask drops alpha, so only the colour is compared.
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void menuChoiceLoadsItsLevelFile() throws Exception {
        start(140);
        press(-2); // down to the second level
        press(-5);
        run(4);
        assertEquals(40, LevelCanvas.currentScene);
        assertEquals(1, game.currentLevel);
        // 1.blevel: two frames of type 12 (sheet 11) and one of type 0 (no sheet), one tile, one group
        assertEquals(3, game.frameTotal);
        assertSame(game.sprites[11], LevelCanvas.frames[0].owner);
        assertSame(game.sprites[11], LevelCanvas.frames[1].owner);
        assertNull(LevelCanvas.frames[2].owner);
        assertEquals(2, LevelCanvas.frames[1].flags);
        assertEquals(1, game.tiles.length);
        assertEquals(1, game.groups.length);
        assertEquals(900, Game.timeLeft);
    }

    @Test
    public void sequencePlaysToItsEnd() throws Exception {
        start(0);
        game.paint(screen);
        SpriteFrame frame = new SpriteFrame(new SpriteMap("/11.bsprite"), 12);
        // Two frames of 3 ticks each are expected to take 6 draws before isFinished.
        frame.play(0, 1); // two frames of 3 ticks each, played once
        int draws = 0;
        for (; !frame.isFinished(); draws++) {
            frame.draw(screen, 0, 0, 240, 320);
        }
        assertEquals(6, draws);
    }

    @Test
    public void storyPagesThenLevelWinsOrLoses() throws Exception {
        start(140);
        choose(0);
        TextPager pager = game.pager;
        // section 0: four lines on three pages (two P tags); C, T and two F tags
        assertEquals(4, pager.getLineCount());
        assertEquals(3, pager.getPageCount());
        StringBuffer ops = new StringBuffer();
        for (int[] op : (int[][]) field(pager, "layoutOps")) {
            // The first value of each layout op is its tag letter.
            ops.append((char) op[0]);
        }
        assertEquals("FFTC", ops.toString());
        // a V tag with no string to append leaves its line as it is
        TextPager tagged = new TextPager();
        tagged.load("/vtag.txt", 0);
        tagged.layout(0, -1, 10, 40, 220, 240, 1, 1, false);
        assertEquals(1, tagged.getPageCount());
        assertEquals("abcd", tagged.getLine(0));
        // Limited to 8 presses, so a pager that never closes fails the assertion instead of
        // looping.
        for (int i = 0; i < 8 && game.pager != null; i++) {
            press(-5); // reveals the page, turns it, and after the last one starts the level
        }
        assertNull(game.pager);
        assertEquals(2, pager.getPageIndex());
        for (int i = 0; i < 4; i++) {
            press(-4); // four tiles right: the goal
        }
        // Scene 150 is the result scene.
        awaitResult();
        assertEquals(46, Game.resultState);
        assertEquals("恭喜过关！", Game.resultText[0]);
        press(-5);
        run(4);
        assertEquals(140, LevelCanvas.currentScene);
        choose(0);
        // Skips the story, so the level starts without pages.
        game.pager = null;
        // One unit of time left, so the next pass runs out.
        Game.timeLeft = 1;
        run(1);
        awaitResult();
        assertEquals(47, Game.resultState);
        assertEquals("时间到，挑战失败。", Game.resultText[0]);
    }

    @Test
    public void slidingPuzzleMovesBlankAndIsSolved() throws Exception {
        start(140);
        choose(2); // 拼图 一: 3x3
        SlidingPuzzle puzzle = game.sliding;
        int[][] grid = (int[][]) field(puzzle, "grid");
        // -1 is the blank; it sits between 6 and 7 in the bottom row.
        int[][] nearlySolved = {{0, 1, 2}, {3, 4, 5}, {6, -1, 7}};
        for (int i = 0; i < 3; i++) {
            System.arraycopy(nearlySolved[i], 0, grid[i], 0, 3);
        }
        Field col = puzzle.getClass().getDeclaredField("blankCol");
        Field row = puzzle.getClass().getDeclaredField("blankRow");
        col.setAccessible(true);
        row.setAccessible(true);
        // blankCol and blankRow must agree with the -1 in the grid.
        col.setInt(puzzle, 1);
        row.setInt(puzzle, 2);
        press(-3); // left: the tile right of the blank slides in
        // The 7 moved left into the blank, leaving the grid solved.
        assertArrayEquals(new int[]{6, 7, 8}, grid[2]);
        awaitResult();
        assertEquals(46, Game.resultState);
    }

    @Test
    public void lightsPuzzleTogglesCrossAndTimesOut() throws Exception {
        start(140);
        choose(5); // 点灯 一: 3x3
        boolean[][] lights = (boolean[][]) field(game.lights, "lights");
        for (int i = 0; i < 3; i++) {
            lights[i] = new boolean[]{i != 1, false, i != 1}; // on but for the cross around the centre
        }
        press(-2);
        press(-4); // the cursor to the centre
        // handleInput is called directly, without the game loop.
        assertEquals(0, game.lights.handleInput(0));
        assertEquals(1, game.lights.handleInput(KeyCodes.FIRE));
        // Turns off the last light left on before the timeout is forced.
        lights[0][0] = false;
        Game.timeLeft = 1;
        assertEquals(2, game.lights.handleInput(0));
    }

    @Test
    public void flushedRecordIsReadAfterClose() throws Exception {
        MidpTest.device();
        // On a fresh store, id 1 is the next id, so flush adds it as record 1.
        RecordManager.writeRecord(1, new String[]{"0", "1"});
        RecordManager.flush();
        // Closing first makes fetchRecord reopen the store, so the read comes from the store and
        // not from the queue.
        RecordManager.close();
        assertArrayEquals(new String[]{"0", "1"}, RecordManager.fetchRecord(1));
    }
}
