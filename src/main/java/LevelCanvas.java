/*
 * A Nokia full-screen canvas that runs the game loop and loads levels for subclasses. start()
 * launches a thread that calls update, clears the one-frame key mask, then repaints and waits,
 * aiming at one frame per 100 ms. paint sends drawing through drawScene, either straight to the
 * screen or through an offscreen image. Key callbacks build two bitmasks that update reads. Static
 * transition state set by the start methods is stepped one frame per drawTransition call.
 * loadLevelData parses a binary level resource into frames, tiles and groups and then loads the
 * sprite sheets those frames use.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelCanvas extends FullCanvas implements Renderable, LevelTables, Runnable {

    /**
     * Refreshed on every paint, so it is only valid for the Graphics of the current frame.
     */
    public static DirectGraphics graphics;
    private static Thread loopThread;
    private static long frameStart, frameTime;
    static long frameCount;
    private static boolean stopped = false;
    private boolean useOffscreen = false;
    public static Graphics screenGraphics;
    private static Image offscreenBuffer;
    public static Random random;
    private static long lastKeyTime;
    /**
     * Bits are set on press and cleared after every update, so a bit stays up for exactly one
     * frame.
     */
    public static long keysDown;
    /**
     * Bits are set on press and cleared only on release, so they show which keys are being held.
     */
    private static long keysHeld;
    public int levelWidth;
    public int levelHeight;
    public int tileWidth, tileHeight;
    /** Half of tileWidth and tileHeight */
    public int halfTileWidth, halfTileHeight;
    public int startX, startY, goalX, goalY, timeLimit;
    public int entityCount;
    public static Particle[] particles;
    public int focusIndex = -1;
    public SpriteMap[] sprites;
    public int frameTotal;
    public static SpriteFrame[] frames;
    public TextSpan[] tiles;
    protected int lastTile;
    public FrameData[] groups;
    cMidlet midlet;
    /**
     * The last raw key code after sign folding; it keeps -101 until the first key press.
     */
    int lastKeyCode = -101;
    static int prevScene, currentScene, sceneChanged, sceneSpeed, sceneStep;
    /**
     * Default step count for startFadeIn and startFadeOut.
     */
    public static int transitionStep = 1;
    // Transition types
    private static int transitionType = 0;
    private static int transitionMode = 0;
    private static int transitionColor;

    /**
     * Number of steps before a transition counts as done; the modes derive their per-step sizes
     * from it.
     */
    private static int transitionSteps;
    private static int transitionProgress;
    private static int transitionAlphaStep;
    private static boolean transitionDone = false;
    /**
     * A 120x160 ARGB buffer used only by the fade mode; it is drawn four times to cover the
     * screen.
     */
    private static int[] transitionPixels;
    public final int MODE_NONE = 0,
            MODE_FADE = 1,
            MODE_WIPE = 2,
            SCENE_A = 0,
            SCENE_B = 1,
            SCENE_C = 2,
            SCENE_D = 3;
    static byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * The offscreen image is made only when useOffscreen is set, and paint relies on that same
     * flag to use it.
     */
    public LevelCanvas(cMidlet midlet) {
        this.midlet = midlet;

        if (useOffscreen) {
            offscreenBuffer = Image.createImage(240, 320);
        }
    }

    protected void hideNotify() {
    }

    protected final void showNotify() {
    }

    public final void start() {
        random = new Random();
        loopThread = new Thread(this);
        loopThread.start();
    }

    public final void quit() {
        midlet.destroyApp(true);
    }

    protected final void paint(Graphics g) {
        if (useOffscreen) {
            // With the offscreen buffer, drawScene paints into the image, which is then copied to
            // the screen at top-left (anchor 20).
            screenGraphics = offscreenBuffer.getGraphics();
        } else {
            screenGraphics = g;
        }
        graphics = DirectUtils.getDirectGraphics(screenGraphics);

        drawScene(screenGraphics);
        if (useOffscreen) {
            g.drawImage(offscreenBuffer, 0, 0, 20);
        }
    }

    /**
     * Each pass calls update, clears keysDown, then repaints and waits for the paint to finish, so
     * update always sees the keys pressed since the last frame. When the loop ends or anything
     * throws, the MIDlet is destroyed.
     */
    public final void run() {
        try {
            while (!stopped) {
                frameStart = System.currentTimeMillis();
                if (frameCount < 2432902008176640000L) {
                    ++frameCount;
                } else {
                    frameCount = 0L;
                }
                update();
                clearKeys();
                repaint();
                serviceRepaints();
                frameTime = System.currentTimeMillis() - frameStart;
                // The wait fills out the frame to 100 ms, e.g. a 30 ms frame waits 70 ms; a frame
                // that overruns still waits 5 ms so other threads can run.
                synchronized (this) {
                    if (frameTime < 100L) {
                        wait(100L - frameTime);
                    } else {
                        wait(5L);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        quit();
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyPressed(int keyCode) {
        // Negative codes are folded to positive, so the press and the release of the same key map
        // to the same bits.
        keyCode = Math.abs(keyCode);
        lastKeyCode = keyCode;
        lastKeyTime = System.currentTimeMillis();
        keyCode = mapKey(keyCode);
        // The mapped value is ORed in as a bitmask, so any override of mapKey must return bit
        // flags.
        keysDown |= keyCode;
        keysHeld |= keyCode;
    }
    static int pointerX, pointerY, lastPointerX, lastPointerY;

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        lastPointerX = pointerX;
        lastPointerY = pointerY;
    }

    protected void pointerReleased(int x, int y) {
        // Only the current position is cleared; lastPointerX and lastPointerY keep the last press.
        pointerX = -1;
        pointerY = -1;
    }

    protected void keyReleased(int keyCode) {
        keyCode = Math.abs(keyCode);
        // XOR with -1 inverts the mapped bits, so the AND clears only this key from keysHeld.
        keysHeld &= (keyCode = mapKey(keyCode)) ^ -1;
    }

    protected boolean isKeyJustPressed(int keyCode) {
        return (keysDown & keyCode) != 0L;
    }

    public static boolean allKeysUp(int[] keys) {
        return false;
    }

    protected boolean isKeyDown(int keyCode) {
        return (keysHeld & keyCode) != 0L;
    }

    private void clearKeys() {
        keysDown = 0L;
    }

    /**
     * The base mapping is the identity; subclasses override it to turn raw codes into key bits.
     */
    protected int mapKey(int keyCode) {
        return keyCode;
    }

    protected void drawScene(Graphics g) {
    }

    protected void update() {
    }

    protected void setScene(int scene) {
        // The hook runs before currentScene changes, so it still sees the outgoing scene.
        onSceneChange();
        prevScene = currentScene;
        currentScene = scene;
        // sceneChanged is only raised here; clearing it is left to whoever reacts to it.
        sceneChanged = 1;
    }

    protected void onSceneChange() {
    }

    static void startTransition(int mode, int color, int steps) {
        beginTransition(1, mode, color, steps);
    }

    static void startFadeIn() {
        startTransition(0, 0, transitionStep);
    }

    static void startTransitionOut(int mode, int color, int steps) {
        beginTransition(2, mode, color, steps);
    }

    static void startFadeOut() {
        startTransitionOut(0, 0, transitionStep);
    }

    /**
     * Type 1 draws the incoming effect and type 2 the outgoing one; mode selects 0
     * (alpha fade), 1 (bars) or 2 (alternating rows).
     */
    private static void beginTransition(int type, int mode, int color, int steps) {
        // Starting a transition always resets progress to 0 and clears the done flag.
        transitionDone = false;
        transitionType = type;
        transitionMode = mode;
        transitionColor = color;
        transitionSteps = steps;
        transitionProgress = 0;
        switch (mode) {
            case 0:
                // 19200 is 120x160, one quarter of the 240x320 screen.
                transitionPixels = new int[19200];
                // An outgoing fade starts fully opaque; an incoming one keeps whatever alpha bits
                // color already has.
                transitionColor = type == 2 ? color | 0xFF000000 : color | 0;
                for (int i = 0; i < transitionPixels.length; i++) {
                    transitionPixels[i] = transitionColor;
                }
                // steps must be at least 1 here, since 255 is divided by it; with 5 steps each
                // step adds 51 to the alpha.
                transitionAlphaStep = 255 / transitionSteps;
                break;
            case 1:
            case 2:
                break;
            default:
                // Any unknown mode falls back to the alpha fade.
                beginTransition(type, 0, color, steps);
        }
    }

    static void drawTransition(Graphics g) {
        // Type 0 means no transition is running, so nothing is drawn.
        if (transitionType == 0) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        switch (transitionMode) {
            case 0:
                // Only the top alpha byte is rewritten on each pixel; the RGB part set by
                // beginTransition is kept.
                int n = transitionPixels[0] & 0xFF000000;
                if (transitionType == 1) {
                    n = transitionAlphaStep * transitionProgress << 24;
                } else if (transitionType == 2) {
                    // Shift binds after the subtraction, so this is (255 - step * progress) << 24
                    // and the overlay fades out as progress grows.
                    n = 255 - transitionAlphaStep * transitionProgress << 24;
                }
                for (int i = 0; i < transitionPixels.length; i++) {
                    transitionPixels[i] = (transitionPixels[i] & 0xFFFFFF) | n;
                }
                // the 120x160 buffer is drawn into each quarter of the screen
                g.drawRGB(transitionPixels, 0, 120, 0, 0, 120, 160, true);
                g.drawRGB(transitionPixels, 0, 120, 120, 0, 120, 160, true);
                g.drawRGB(transitionPixels, 0, 120, 0, 160, 120, 160, true);
                g.drawRGB(transitionPixels, 0, 120, 120, 160, 120, 160, true);
                break;
            case 1:
                g.setColor(transitionColor);
                int S = 20;
                int bn;
                // Widens the bars until there are fewer than transitionSteps - 1 of them (down to
                // one, for a single step), so that K below never divides by zero or goes negative.
                for (bn = 240 / S; bn >= transitionSteps - 1 && bn > 0;) {
                    S++;
                    bn = 240 / S;
                }
                // With 10 steps, S grows from 20 to 27 while 240 / S drops to 8, so bn is 8 and K
                // = 27 / (10 - 8) = 13 pixels per step.
                int K = S / (transitionSteps - bn);
                if (1 == transitionType) {
                    for (int i = 0; i <= bn; i++) {
                        // Bar i starts growing once progress passes i; earlier bars get a zero or
                        // negative width and draw nothing.
                        g.fillRect(0 + i * S, 0, (transitionProgress - i) * K, 320);
                    }
                } else if (2 == transitionType) {
                    for (int i = 0; i <= bn; i++) {
                        g.fillRect(i * S + transitionProgress * K, 0, S - (transitionProgress - i) * K, 320);
                    }
                }
                break;
            case 2:
                g.setColor(transitionColor);
                // Ten 32-pixel rows cover the 320-pixel height.
                int pH = 32;
                int pW = 240 / transitionSteps;
                int xOffset = 0;
                if (1 == transitionType) {
                    int dW = pW * transitionProgress;
                    for (int y = 0; y < 320; y += pH) {
                        // Even rows grow from the left edge and odd rows from the right; with 8
                        // steps pW is 30, so at progress 3 each row is 90 pixels wide.
                        xOffset = (y / pH & 1) == 0 ? 0 : 240 - dW;
                        g.fillRect(xOffset, y, dW, pH);
                    }
                } else if (2 == transitionType) {
                    int dW = 240 - pW * transitionProgress;
                    for (int y = 0; y < 320; y += pH) {
                        // Outgoing rows shrink from the opposite sides to the ones the incoming
                        // rows grew from.
                        xOffset = (y / pH & 1) != 0 ? 0 : 240 - dW;
                        g.fillRect(xOffset, y, dW, pH);
                    }
                }
                break;
        }
        // Progress advances once per call until it passes transitionSteps. After that an outgoing
        // transition switches itself off, while an incoming one stays on its last frame and keeps
        // being drawn.
        if (transitionProgress <= transitionSteps) {
            transitionDone = false;
            ++transitionProgress;
        } else {
            if (transitionType == 2) {
                transitionType = 0;
            }
            transitionDone = true;
        }

    }

    static boolean isTransitionDone() {
        return transitionDone;
    }

    public void loadLevel(int level) {
        // Level n is read from the resource "/n.blevel".
        loadLevelData(new StringBuffer().append("/").append(level).append(".blevel").toString());
    }

    public void loadLevelData(String path) {
        int levelCount;
        short frameId;
        int slotId;
        int animCount;
        // Every slot starts empty, so each slot named by a frame is marked as needed and loaded
        // after parsing.
        sprites = new SpriteMap[36];

        boolean[] spriteSlotNeeded = new boolean[36];

        DataInputStream dataInput;
        try {
            dataInput = new DataInputStream(this.getClass().getResourceAsStream(path));
            // The leading short is read and discarded.
            readShort(dataInput);

            // read the level blocks
            levelCount = readByte(dataInput);
            // Each block overwrites the same fields, so only the last block's values remain. The
            // file stores startX, goalX, startY, goalY in that order.
            for (int i = 0; i < levelCount; i++) {
                levelWidth = readShort(dataInput);
                levelHeight = readShort(dataInput);
                tileWidth = readShort(dataInput);
                tileHeight = readShort(dataInput);
                halfTileWidth = tileWidth >> 1;
                halfTileHeight = tileHeight >> 1;
                startX = readShort(dataInput);
                goalX = readShort(dataInput);
                startY = readShort(dataInput);
                goalY = readShort(dataInput);
                timeLimit = readInt(dataInput);
            }

            particles = new Particle[0];
            entityCount = readByte(dataInput);

            // The array holds up to 200 frames, whatever frameTotal says.
            frames = new SpriteFrame[200];
            frameTotal = readShort(dataInput);
            for (int i = 0; i < frameTotal; ++i) {
                frameId = readShort(dataInput);

                // INDEX_MAP turns a frame type into a sprite slot; a negative slot means the frame
                // has no sheet.
                slotId = LevelTables.INDEX_MAP[frameId];
                if (slotId >= 0) {

                    if (sprites[slotId] == null) {
                        spriteSlotNeeded[slotId] = true;
                    }

                    // The sheet is still null at this point; setOwner after loading attaches the
                    // real one.
                    frames[i] = new SpriteFrame(sprites[slotId], frameId);
                } else {
                    frames[i] = new SpriteFrame(null, frameId);
                }
                frames[i].duration = readShort(dataInput);
                // maxDuration is static and is never reset here, so it keeps the largest duration
                // from every level loaded so far.
                SpriteFrame.maxDuration = Math.max(SpriteFrame.maxDuration, frames[i].duration);

                // set the x/y correctly
                frames[i].x = readShort(dataInput);
                frames[i].y = readShort(dataInput);
                frames[i].offsetX = frames[i].x;
                frames[i].offsetY = frames[i].y;

                // set the parameters properly
                int paramCount = LevelTables.GROUP_SIZES[frameId];
                frames[i].data = new int[paramCount];
                for (int j = 0; j < paramCount; j++) {
                    frames[i].data[j] = readShort(dataInput);
                }
            }

            // read the tiles
            short tileCount = readShort(dataInput);
            tiles = new TextSpan[tileCount];
            for (int i = 0; i < tileCount; ++i) {
                tiles[i] = new TextSpan();
                tiles[i].index = readShort(dataInput);
                tiles[i].count = readByte(dataInput);
                byte startCount = readByte(dataInput);
                byte endCount = readByte(dataInput);
                // Each start and end entry is stored as its type byte at index 0 followed by its
                // values; UNIT_COUNTS sizes the starts and ITEM_COUNTS the ends.
                tiles[i].starts = new short[startCount][];
                tiles[i].ends = new short[endCount][];
                for (int j = 0; j < startCount; ++j) {
                    short spanType = readByte(dataInput);
                    int spanLength = LevelTables.UNIT_COUNTS[spanType];
                    tiles[i].starts[j] = new short[spanLength + 1];
                    tiles[i].starts[j][0] = spanType;
                    for (int k = 1; k < tiles[i].starts[j].length; ++k) {
                        tiles[i].starts[j][k] = readShort(dataInput);
                    }
                }

                for (int j = 0; j < endCount; ++j) {
                    short spanType = readByte(dataInput);
                    int spanLength = LevelTables.ITEM_COUNTS[spanType];
                    tiles[i].ends[j] = new short[spanLength + 1];
                    tiles[i].ends[j][0] = spanType;
                    for (int k = 1; k < tiles[i].ends[j].length; ++k) {
                        tiles[i].ends[j][k] = readShort(dataInput);
                    }
                }

            }

            lastTile = -1;
            short tileLayerCount = readShort(dataInput);
            groups = new FrameData[tileLayerCount];
            for (int i = 0; i < tileLayerCount; ++i) {
                groups[i] = new FrameData();
                groups[i].width = readShort(dataInput);
                groups[i].height = readShort(dataInput);

                // read in tile data
                short dataCount = readShort(dataInput);
                // Each data entry is [tileIndex, type, values...], with ITEM_COUNTS[type] values;
                // flags below use PAIR_COUNTS the same way.
                groups[i].tileData = new short[dataCount][];

                for (int j = 0; j < dataCount; ++j) {
                    short tileIndex = readShort(dataInput);
                    short entryType = readByte(dataInput);
                    int valueCount = LevelTables.ITEM_COUNTS[entryType];
                    groups[i].tileData[j] = new short[valueCount + 2];
                    groups[i].tileData[j][0] = tileIndex;
                    groups[i].tileData[j][1] = entryType;
                    for (int k = 2; k < groups[i].tileData[j].length; ++k) {
                        groups[i].tileData[j][k] = readShort(dataInput);
                    }
                }

                // ..... flags
                short flagCount = readShort(dataInput);
                groups[i].tileFlags = new short[flagCount][];
                for (int j = 0; j < flagCount; ++j) {
                    short tileIndex = readShort(dataInput);
                    short entryType = readByte(dataInput);
                    int valueCount = LevelTables.PAIR_COUNTS[entryType];
                    groups[i].tileFlags[j] = new short[valueCount + 2];
                    groups[i].tileFlags[j][0] = tileIndex;
                    groups[i].tileFlags[j][1] = entryType;
                    for (int k = 2; k < groups[i].tileFlags[j].length; ++k) {
                        groups[i].tileFlags[j][k] = readShort(dataInput);
                    }
                }

                // ..... animations
                animCount = readByte(dataInput);
                // animationFrames[j] is the frame list for the tile in tileIndices[j], so both
                // arrays share one index.
                groups[i].animationFrames = new short[animCount][][];
                groups[i].tileIndices = new short[animCount];
                for (int j = 0; j < animCount; ++j) {
                    short tileIndex = readShort(dataInput);
                    short frameCount = readShort(dataInput);
                    groups[i].tileIndices[j] = tileIndex;
                    groups[i].animationFrames[j] = new short[frameCount][];
                    for (int k = 0; k < frameCount; ++k) {
                        short firstValue = readShort(dataInput);
                        short entryType = readByte(dataInput);
                        // Each animation frame is [firstValue, type, values...], with
                        // TRIPLE_COUNTS[type] values.
                        int valueCount = LevelTables.TRIPLE_COUNTS[entryType];

                        groups[i].animationFrames[j][k] = new short[valueCount + 2];
                        groups[i].animationFrames[j][k][0] = firstValue;
                        groups[i].animationFrames[j][k][1] = entryType;
                        for (int n = 2; n < groups[i].animationFrames[j][k].length; ++n) {
                            groups[i].animationFrames[j][k][n] = readShort(dataInput);
                        }
                    }
                }
            }

            dataInput.close();
            dataInput = null;
        } catch (Exception ex) {
            // A read failure stops parsing; whatever was read so far stays in the fields, and
            // sprite loading below still runs.
            ex.printStackTrace();
        }
        // load the sprite sheets referenced by the frames
        for (levelCount = 0; levelCount < 36; ++levelCount) {
            if (spriteSlotNeeded[levelCount]) {
                // Slot n's sheet comes from the resource "/n.bsprite".
                sprites[levelCount] = new SpriteMap(new StringBuffer().append("/").append(levelCount).append(".bsprite").toString());
            }
        }

        // set the sprite mappings correctly for the frames
        for (frameId = 0; frameId < frameTotal; ++frameId) {
            // The slot lookup is repeated with the frame's stored type so that each frame gets the
            // sheet just loaded.
            slotId = LevelTables.INDEX_MAP[frames[frameId].type];
            if (slotId >= 0) {
                frames[frameId].setOwner(sprites[slotId]);
            }
            // Each frame starts by its type once it is on its sheet.
            frames[frameId].update();
        }

    }

    public static boolean testBit(int n, int bitMask) {
        return (n & bitMask) != 0;
    }

    protected static byte readByte(DataInputStream dataInput) {
        try {
            return dataInput.readByte();
        } catch (Throwable throwable) {
            // rethrow lets the checked IOException escape without a throws clause; the throw
            // keyword here only satisfies the compiler.
            throw LevelCanvas.<RuntimeException>rethrow(throwable);
        }
    }

    protected static short readShort(DataInputStream dataInput) {
        try {
            // Big-endian: bytes 0x12 and 0x34 give 0x1234, and 0xFF, 0xFE give -2 once cast to
            // short.
            return (short) ((dataInput.readByte() << 8 & '\uff00' | dataInput.readByte() & 255) & '\uffff');
        } catch (Throwable throwable) {
            throw LevelCanvas.<RuntimeException>rethrow(throwable);
        }
    }

    protected static int readInt(DataInputStream dataInput) {
        try {
            // Four bytes are combined big-endian, most significant first; each byte is masked to
            // undo sign extension.
            return dataInput.readByte() << 24 & 0xFF000000 | dataInput.readByte() << 16 & 0xFF0000 | dataInput.readByte() << 8 & '\uff00' | dataInput.readByte() & 255;
        } catch (Throwable throwable) {
            throw LevelCanvas.<RuntimeException>rethrow(throwable);
        }
    }

    public static Image loadImage(String fileName) {
        try {
            // On failure the error is printed and null is returned, so callers must check for
            // null.
            return Image.createImage(fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * encoded holds run-length-encoded indices into palette; a single byte is passed through
     * as one pixel value.
     */
    public static Image decodeImage(int[] palette, byte[] encoded, int width, int height) {
        if (encoded.length == 1) {
            // The single byte is sign-extended and used as the pixel value directly, with no
            // palette lookup.
            return Image.createRGBImage(new int[]{encoded[0]}, width, height, true);
        } else {
            int n = 0, len = width * height;
            int idx = 0;
            int color = 0;
            int[] buf = new int[len];
            // run-length encoded palette indices; a count above 127 starts a run of literal indices
            while (n < len) {
                // For example, bytes 0x82, 5, 7, 3, 2 give palette[5], palette[7], then three
                // pixels of palette[2].
                int count = encoded[idx++] & 0xFF;
                if (count > 127) {
                    count -= 128;
                    while (count-- > 0) {
                        buf[n++] = palette[encoded[idx++] & 0xFF];
                    }
                    continue;
                }
                // Otherwise the one index that follows is repeated count times.
                color = palette[encoded[idx++] & 0xFF];
                while (count-- > 0) {
                    buf[n++] = color;
                }
            }

            return Image.createRGBImage(buf, width, height, true);
        }
    }

    /**
     * T is inferred as RuntimeException at the call sites and the cast is erased, so any
     * Throwable, checked or not, is thrown unchanged. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
