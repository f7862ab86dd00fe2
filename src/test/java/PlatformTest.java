import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The platform against the stand-in server on a free local port. */
public class PlatformTest {
    private PlatformServer server;

    @BeforeClass
    public static void device() throws Exception {
        MidpTest.device();
        new GameState(null);
        AppController.instance = new AppController();
        AppController.state = AppController.instance;
    }

    @Before
    public void start() throws Exception {
        server = new PlatformServer(0);
        AppController.server = "http://127.0.0.1:" + server.port() + "/";
        AppController.init();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static MenuScreen show(int state) {
        AppController.state.pending = state;
        AppController.instance.update();
        return AppController.screens[0];
    }

    @Test
    public void gameListShowsThePageAskedFor() throws Exception {
        assertTrue(AppController.connected);
        RoomListScreen list = (RoomListScreen) show(20);
        assertEquals("逛逛", list.title);
        assertEquals(10, list.rooms.size());
        assertEquals(2, AppController.totalRooms);
        assertEquals(2, AppController.fetchRooms(2, 10).size());
        assertEquals(2, AppController.pages);
        String image = ((DialogTexts) list.rooms.elementAt(0)).message;
        assertEquals(40, AppController.loadImage(image).getWidth());
    }

    @Test
    public void searchOpensResultsOrSaysNobody() {
        AddFriendScreen screen = (AddFriendScreen) show(24);
        screen.nicknameField.text = "明";
        new AddFriendThread(screen).run();
        ListRenderScreen results = (ListRenderScreen) show(AppController.state.pending);
        assertEquals("好友搜索结果", results.title);
        assertEquals(2, AppController.searchResults.size());

        screen.nicknameField.text = "没有人";
        new AddFriendThread(screen).run();
        assertEquals(-1, AppController.state.pending);
        assertEquals(0, AppController.searchResults.size());
    }

    @Test
    public void sentRequestAndMessageReachTheServer() {
        AppController.sendFriendRequest("103");
        AppController.sendMessage("101", GameUtil.encodeText("你好 a&b"));
        assertEquals("[103]", server.requests.toString());
        assertEquals("[101\t你好 a&b]", server.messages.toString());
        assertEquals("大明", ((PlayerInfo) AppController.fetchFriendList().elementAt(0)).nickname);
    }

    @Test
    public void levelQueryAnswersDataOrError() {
        assertEquals("1", ((TextBundle) AppController.fetchLevels("0").elementAt(1)).footer);
        ResourceInfo level = AppController.queryLevel("0", "第一关", "", "0");
        assertEquals("0", level.suffix);
        assertEquals("拼图闯关", level.name);
        ResourceInfo refused = AppController.queryLevel("0", "第二关", "", "1");
        assertEquals("3001", refused.suffix);
        assertEquals("关卡未开放", refused.extra);
    }

    @Test
    public void serverDownMeansOffline() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            AppController.server = "http://127.0.0.1:" + free.getLocalPort() + "/";
        }
        AppController.init();
        assertFalse(AppController.connected);
        RoomListScreen list = (RoomListScreen) show(20);
        assertEquals("精品推荐", list.title);
        assertEquals("返回游戏", list.softKeyLabels[1]);
        assertEquals(0, list.rooms.size());
    }
}
