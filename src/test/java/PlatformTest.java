/*
 * Drives the app's AppController against a local PlatformServer bound to a free port. A test opens
 * a screen by writing a state number to state.pending and running one update() pass, and presses a
 * key by filling GameState's key fields for a single pass. Class setup builds the emulator device
 * and the controller once. Each test gets a fresh server whose URL goes into AppController.server
 * before init(). Tests read the screen contents from the items of its containers, and check the
 * messages and friend requests the server has recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The platform against the stand-in server on a free local port. */
public class PlatformTest {
    /**
     * A new server per test, so its messages and requests lists start empty in every test.
     */
    private PlatformServer server;

    @BeforeClass
    public static void device() throws Exception {
        // The device has to exist before Image.createImage below can load the header image through
        // the current MIDlet.
        MidpTest.device();
        new GameState(null);
        AppController.headerBackground = Image.createImage("/headerBackground.png");
        // instance and state are the same object, so a pending or current value a test writes
        // through state is seen by instance.update().
        AppController.instance = new AppController();
        AppController.state = AppController.instance;
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and port() reads back the one that was bound.
        server = new PlatformServer(0);
        AppController.server = "http://127.0.0.1:" + server.port() + "/";
        // init runs with the new URL already set. hideLoading and one update pass then prepare the
        // controller before the test's first step.
        AppController.init();
        AppController.hideLoading();
        AppController.instance.update();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * One pass switches to the pending state, and the new screen is read from screens[0]; for
     * example, show(20) returns the RoomListScreen.
     */
    private static MenuScreen show(int state) {
        AppController.state.pending = state;
        AppController.instance.update();
        return AppController.screens[0];
    }

    /** One pass of the platform's loop with a newly pressed key (a game action). */
    private static void key(int action) {
        // All three fields hold the action for exactly one pass and then go back to 0; without the
        // reset, every later update would repeat the press.
        GameState.actionCode = GameState.currentAction = GameState.pressedThisFrame = action;
        AppController.instance.update();
        GameState.actionCode = GameState.currentAction = GameState.pressedThisFrame = 0;
    }

    /**
     * Polls at most 100 passes, 50 ms apart (about five seconds), so that loads running in the
     * background can finish; the assert fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppController.instance.update();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
        // The pass that ends the loading bar.
        AppController.instance.update();
    }

    private static String line(Object row, int line) {
        // A row is either a TitleBar, read through its menu, or a TextAreaItem, read through its
        // textBlock; any other row type throws ClassCastException.
        TextPanel panel = row instanceof TitleBar ? ((TitleBar) row).menu : ((TextAreaItem) row).textBlock;
        return ((Item) panel.items.elementAt(line)).text;
    }

    private static PlayerInfo player(String id, String nickname) {
        PlayerInfo p = new PlayerInfo();
        p.id = id;
        p.nickname = nickname;
        return p;
    }

    @Test
    public void gameListShowsItsRowsAndPages() throws Exception {
        assertTrue(AppController.connected);
        RoomListScreen list = (RoomListScreen) show(20);
        assertEquals("逛逛", list.title);
        assertEquals(10, list.rooms.size());
        assertEquals("精品游戏1", line(list.roomList.items.elementAt(0), 0));
        assertEquals("有7人在玩", line(list.roomList.items.elementAt(0), 1));
        assertEquals("精品游戏2", line(list.roomList.items.elementAt(1), 0));
        String image = ((DialogTexts) list.rooms.elementAt(0)).imageUrl;
        assertEquals(40, AppController.loadImage(image).getWidth());

        // Index 10 is the row after the ten games, the next-page entry. Firing it loads page 2,
        // which holds games 11 and 12.
        list.roomList.selectIndex(10);
        assertEquals("下一页", ((TextAreaItem) list.roomList.selectedItem()).textBlock.selectedItem().text);
        key(Canvas.FIRE);
        await(() -> list.items.contains(list.roomList) && list.roomList.items.size() == 3);
        assertEquals(2, AppController.roomPage);
        assertEquals("精品游戏11", line(list.roomList.items.elementAt(0), 0));
    }

    @Test
    public void searchOpensResultsOrSaysNobody() {
        AddFriendScreen screen = (AddFriendScreen) show(24);
        screen.nicknameField.text = "没有人";
        // run() is called on the test thread, so the search has finished before the asserts. No
        // player nickname contains 没有人, so pending becomes -1 and the results stay empty.
        new AddFriendThread(screen).run();
        assertEquals(-1, AppController.state.pending);
        assertEquals(0, AppController.searchResults.size());
        key(Canvas.FIRE); // a key closes the error

        // 明 is in both 小明 and 大明, giving two results in player order, so FIRE on the first one
        // opens 小明's home.
        screen.nicknameField.text = "明";
        new AddFriendThread(screen).run();
        ListRenderScreen results = (ListRenderScreen) show(AppController.state.pending);
        assertEquals("好友搜索结果", results.title);
        assertEquals(2, AppController.searchResults.size());
        key(Canvas.FIRE);
        assertEquals(23, AppController.state.current);
        assertEquals("好友搜索结果", FriendHomeScreen.screenKey);
        assertEquals("小明", FriendHomeScreen.currentUser.nickname);
    }

    @Test
    public void playerHomeShowsNotesAndSendsRequestAndMessage() {
        // 102 is 小红, the second player. Her notes come from games 2, 6 and 10, so the first note
        // reads 小红在玩游戏2.
        FriendHomeScreen.currentUser = player("102", "小红");
        FriendHomeScreen.screenKey = "好友首页";
        FriendHomeScreen home = (FriendHomeScreen) show(23);
        assertEquals("小红在玩游戏2", line(home.gameListView.items.elementAt(0), 0));
        key(Canvas.UP);
        key(Canvas.FIRE);
        // The server logs the requested player id, and the friends answer is built from those
        // requests, which is why 小红 then appears in the friend list.
        assertEquals("[102]", server.requests.toString());
        assertEquals("小红", ((PlayerInfo) AppController.fetchFriendList().elementAt(0)).nickname);

        MessageScreen.messageMode = 9;
        MessageScreen.targetUser = FriendHomeScreen.currentUser;
        // After a message is accepted, the app returns to state 23, as the last assert checks.
        MessageScreen.resultCode = 23;
        MessageScreen message = (MessageScreen) show(25);
        key(Canvas.DOWN);
        // Sending the empty input keeps state 25 and raises an error that the next key closes; the
        // text a<b> is also kept at 25.
        key(Canvas.FIRE);
        assertEquals(25, AppController.state.current);
        key(Canvas.FIRE); // a key closes the error
        message.inputField.text = "a<b>";
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        assertEquals(25, AppController.state.current);
        message.inputField.text = "你好 ab";
        key(Canvas.FIRE);
        assertEquals("[102\t你好 ab]", server.messages.toString());
        assertEquals(23, AppController.state.current);
    }

    @Test
    public void rankingTreeLeadsToScoresAndLevels() throws Exception {
        // The tree's top level has the two nodes whose parent is -1: 拼图 and 点灯.
        RankingScreen ranking = (RankingScreen) show(21);
        Container tree = (Container) ((ItemContainer) ranking).items.elementAt(0);
        assertEquals(2, tree.items.size());
        assertEquals("拼图", line(tree.items.elementAt(0), 0));
        key(Canvas.FIRE);
        Container children = (Container) ((ItemContainer) ranking).items.lastElement();
        assertEquals("闯关", line(children.items.elementAt(0), 0));
        key(Canvas.DOWN);
        // DOWN moves from 闯关 to 积分榜, whose id is "2". Its scores 120, 340, 90 and 200 give four
        // rows with 小红's 340 first.
        key(Canvas.FIRE);
        assertEquals(11, AppController.state.current);
        assertEquals("2", ScoreLoader.source);
        ScoreLoader scores = (ScoreLoader) AppController.screens[0];
        await(() -> scores.scoreList.items.size() == 4);
        assertEquals("1. 小红  分数:340", line(scores.scoreList.items.elementAt(0), 0));

        String[] chosen = new String[1];
        // Records the level id that is handed on, so the test can wait for it.
        AppController.levelMenu = id -> chosen[0] = id;
        AppController.display = Display.getDisplay(new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        });
        // Ranking id "0" is the level list. 第二关 has no level data, so choosing it shows 关卡未开放,
        // while 第一关 yields 拼图闯关.
        LevelScreen.rankingId = "0";
        LevelScreen levels = (LevelScreen) show(12);
        await(() -> levels.levelList.items.size() == 2);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        await(() -> levels.statusItem != null);
        assertEquals("关卡未开放", levels.statusItem.text);
        key(Canvas.UP);
        key(Canvas.FIRE);
        await(() -> "0".equals(chosen[0]));
        assertEquals("拼图闯关", AppController.levelData);
    }

    @Test
    public void arenaListLeadsToItsPlayersBestFirst() throws Exception {
        MenuScreen arenas = show(3);
        Container list = (Container) arenas.items.elementAt(0);
        assertEquals("周末擂台", line(list.items.elementAt(0), 0));
        assertEquals("新手擂台", line(list.items.elementAt(1), 0));
        // a quick tap, pressed and released before the canvas's loop passes, still moves down
        GameState canvas = new GameState(null);
        GameState.setScene(AppController.instance);
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        Thread loop = new Thread(canvas);
        loop.start();
        Thread.sleep(500);
        // Stops the canvas loop and waits for its thread to end, then resets the flag so later
        // loops are not stopped.
        GameState.stopped = true;
        loop.join();
        GameState.stopped = false;
        assertEquals(1, list.selectedIndex);
        key(Canvas.FIRE);
        assertEquals(22, AppController.state.current);
        RankScreen ranks = (RankScreen) AppController.screens[0];
        Container rows = (Container) ranks.items.elementAt(0);
        // arena2 holds 2, 5, 1 and 4 for 小明, 小红, 大明 and 阿强
        String[] expected = {"1. 小红", "分数:5", "2. 阿强", "分数:4", "3. 小明", "分数:2", "4. 大明", "分数:1"};
        for (int i = 0; i < 8; i++) {
            // Each player uses two lines of one row: i/2 picks the row and i%2 the line, so i=2
            // reads the first line of row 1, "2. 阿强".
            assertEquals(expected[i], line(rows.items.elementAt(i / 2), i % 2));
        }
    }

    @Test
    public void serverDownMeansOffline() throws Exception {
        // The socket is closed when the try block ends, so nothing is listening on that port when
        // init tries to connect, and connected stays false.
        try (ServerSocket free = new ServerSocket(0)) {
            AppController.server = "http://127.0.0.1:" + free.getLocalPort() + "/";
        }
        AppController.init();
        assertFalse(AppController.connected);
        RoomListScreen list = (RoomListScreen) show(20);
        // Offline, the list shows 精品推荐 with no rooms, and its second soft key reads 返回游戏.
        assertEquals("精品推荐", list.title);
        assertEquals("返回游戏", list.softKeyLabels[1]);
        assertEquals(0, list.rooms.size());
    }
}
