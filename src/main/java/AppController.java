import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The social platform: the scene the GameState canvas runs while the platform is open. Each state
 * puts its screen in screens[0]; screens[1] is the submenu overlay. Its data comes from the server
 * named by the MIDlet property Platform-Server, one record a line with tab-split fields.
 */
public final class AppController extends LoadingScreen implements CommandListener {
	public static AppController instance;
	public static TimedState state;
	public static MenuScreen[] screens = new MenuScreen[2];
	public static boolean connected;
	public static String testNumber;
	// The server's address, e.g. http://127.0.0.1:8765/
	public static String server;
	public static MIDlet midlet;
	public static Display display;
	public static Image icon;
	public static Image headerBackground;
	public static Image defaultAvatar;
	public static Image defaultImage;
	public static OptionHandler levelMenu;
	public static String levelData;
	public static String currentLevelId;
	// Paging of the last list answer; for the game list also roomTotalPages and roomPage
	// (the page answered), which RoomListScreen reads.
	public static int totalPages;
	public static int currentPage;
	public static int roomTotalPages;
	public static int roomPage;
	// Null until init() has checked the server
	public static Vector roomCache;
	public static Vector searchResults;

	private static Displayable game;
	private static GameState canvas;
	// The text showError shows until a key, or null
	private static String error;
	// The field the text box edits: 3 phone, 6 nickname, other the message
	private static byte editing;

	/**
	 * Opens the platform from the game: the canvas and its thread are made once, the server is
	 * checked, and the home list (or, offline, the game list) is shown.
	 */
	public static void open(MIDlet midlet, Displayable game, OptionHandler levelMenu) {
		AppController.midlet = midlet;
		AppController.game = game;
		AppController.levelMenu = levelMenu;
		display = Display.getDisplay(midlet);
		// request appends the query straight after this text, so the property must end with a
		// slash.
		server = midlet.getAppProperty("Platform-Server");
		testNumber = midlet.getAppProperty("Test-Number");
		// Images, canvas, scene and canvas thread are made on the first open only; later opens
		// reuse them.
		if (canvas == null) {
			try {
				icon = Image.createImage("/icon.png");
				headerBackground = Image.createImage("/headerBackground.png");
				defaultAvatar = Image.createImage("/defaultAvatar.png");
				defaultImage = Image.createImage("/defaultImage.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			canvas = new GameState(midlet);
			instance = new AppController();
			state = instance;
			GameState.setScene(instance);
			new Thread(canvas).start();
		}
		// This is a blocking request on the calling thread, done before the canvas is shown.
		init();
		display.setCurrent(canvas);
		// This is set after init so the state follows the check. Offline, home is skipped for the
		// game list (20).
		state.pending = connected ? 0 : 20;
	}

	// Checks whether the server answers.
	public static void init() {
		roomCache = new Vector();
		connected = request("ping") != null;
	}

	// Goes home, or from home back to the game.
	public static void back() {
		if (state.current == 0) {
			returnToGame();
		} else {
			state.pending = 0;
		}
	}

	public static void returnToGame() {
		display.setCurrent(game);
	}

	public static void startLevel() {
		returnToGame();
	}

	// The progress bar until hideLoading.
	public static void showLoading() {
		instance.startProgress(false);
	}

	// The progress bar running to its end by itself.
	public static void startLoading() {
		instance.startProgress(true);
	}

	public static void hideLoading() {
		// This fills the bar, which ends it.
		progress = progressMax;
	}

	public static void showError(String text) {
		error = text;
	}

	public static void refresh() {
		hideLoading();
	}

	public static void onRefreshDone() {
		hideLoading();
	}

	/**
	 * Shows the screen of the state; the overlay is closed. States 0, 3, 5 and 53 are lists.
	 */
	public final void showState(int s) {
		// The overlay never survives a change of state.
		screens[1] = null;
		ListRenderScreen list = null;
		// A state not listed leaves screens[0] as it was.
		switch (s) {
			case 0:
				list = list("首页");
				list.addEntry("逛逛", 20, null);
				list.addEntry("好友", 5, null);
				list.addEntry("排行", 21, null);
				list.addEntry("擂台", 3, null);
				list.addEntry("添加好友", 24, null);
				break;
			case 3:
				list = list("擂台");
				// This asks the server while the screen is built; with no answer the list is
				// empty.
				Vector arenas = fetchArenas();
				for (int i = 0; i < arenas.size(); i++) {
					list.addEntry(((ResourceInfo) arenas.elementAt(i)).label, 22, arenas.elementAt(i));
				}
				break;
			case 5:
				// With no answer this is only the add-friend entry.
				list = addPlayers(list("好友"), fetchFriendList());
				list.addEntry("添加好友", 24, null);
				break;
			case 53:
				list = addPlayers(list("好友搜索结果"), searchResults);
				break;
			case 2:
			case 11:
				screens[0] = new ScoreLoader();
				break;
			case 12:
				screens[0] = new LevelScreen();
				break;
			case 20:
				screens[0] = new RoomListScreen();
				break;
			case 21:
				screens[0] = new RankingScreen();
				break;
			case 22:
				screens[0] = new RankScreen();
				break;
			case 23:
				screens[0] = new FriendHomeScreen();
				break;
			case 24:
				screens[0] = new AddFriendScreen();
				break;
			case 25:
				screens[0] = new MessageScreen();
				break;
		}
		if (list != null) {
			screens[0] = list;
		}
		if (screens[0] != null) {
			screens[0].refreshFocus();
		}
	}

	private ListRenderScreen list(String title) {
		ListRenderScreen list = new ListRenderScreen(this);
		list.title = title;
		return list;
	}

	private static ListRenderScreen addPlayers(ListRenderScreen list, Vector players) {
		for (int i = 0; i < players.size(); i++) {
			list.addEntry(((PlayerInfo) players.elementAt(i)).nickname, 23, players.elementAt(i));
		}
		return list;
	}

	/**
	 * Input goes to the overlay if there is one, else to the screen; while an error shows, a key
	 * only dismisses it.
	 */
	public final void prepare() {
		if (error != null) {
			// The key that dismisses the error goes no further, so no screen sees it.
			if (GameState.actionCode != 0) {
				error = null;
			}
			return;
		}
		// The overlay takes the input whenever it is open.
		MenuScreen screen = screens[1] != null ? screens[1] : screens[0];
		if (screen != null) {
			screen.onShow();
		}
	}

	public final void drawContent(Graphics g) {
		// The screen is painted first, then the overlay, and the error box on top of both.
		for (int i = 0; i < 2; i++) {
			if (screens[i] != null) {
				screens[i].paint(g);
			}
		}
		if (error != null) {
			// A box over the middle third of the screen, the text wrapped inside it.
			g.setClip(0, 0, width, height);
			g.setColor(0xFFFFFF);
			g.fillRect(10, height / 3, width - 20, height / 3);
			g.setColor(0x3296D4);
			// drawRect covers one pixel more than its width, so width - 21 ends on the fill's last
			// column. At width 240 both span 10 to 229.
			g.drawRect(10, height / 3, width - 21, height / 3);
			g.setFont(Fonts.defaultFont);
			// The text starts at 20, and width - 40 leaves the same 20 pixels on the right.
			String[] lines = GameUtil.wrapText(error, Fonts.defaultFont, width - 40);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 20, height / 3 + 10 + i * Fonts.defaultFont.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public static AppController getNavigator() {
		return instance;
	}

	public static AppController getConnection() {
		return instance;
	}

	/**
	 * Edits a field of the current screen in a text box: 3 the phone, 6 the nickname, other
	 * values the message, which starts from ChatState.lastMessage.
	 */
	public final void navigate(byte field) {
		// Kept for commandAction, which runs after the box closes.
		editing = field;
		String text = ChatState.lastMessage;
		if (field == 3) {
			// Fields 3 and 6 need screens[0] to be an AddFriendScreen.
			text = ((AddFriendScreen) screens[0]).phoneField.text;
		} else if (field == 6) {
			text = ((AddFriendScreen) screens[0]).nicknameField.text;
		}
		// A text longer than 200 characters does not fit this box.
		TextBox box = new TextBox("", text == null ? "" : text, 200, TextField.ANY);
		box.addCommand(new Command("确定", Command.OK, 1));
		box.setCommandListener(this);
		display.setCurrent(box);
	}

	public final void send(byte field) {
		navigate(field);
	}

	// OK of the text box: the text goes back into the field and the platform shows again.
	public final void commandAction(Command c, Displayable d) {
		// The box has only the OK command, so any command here is OK.
		String text = ((TextBox) d).getString();
		if (editing == 3) {
			((AddFriendScreen) screens[0]).phoneField.text = text;
		} else if (editing == 6) {
			((AddFriendScreen) screens[0]).nicknameField.text = text;
		} else {
			((MessageScreen) screens[0]).inputField.text = text;
		}
		display.setCurrent(canvas);
	}

	// A page of the game list.
	public static Vector fetchRooms(int page, int size) {
		Vector rooms = games(page("rooms?page=" + page + "&size=" + size));
		// These are copied now because the next page() call resets totalPages and currentPage.
		roomTotalPages = totalPages;
		roomPage = currentPage;
		return rooms;
	}

	// A page of a player's notes.
	public static Vector fetchNotes(String userId, int page, int size) {
		Vector rows = page("notes?user=" + GameUtil.encodeText(userId) + "&page=" + page + "&size=" + size);
		for (int i = 0; i < rows.size(); i++) {
			Note note = new Note();
			// Only a note's first field is kept.
			note.text = ((String[]) rows.elementAt(i))[0];
			rows.setElementAt(note, i);
		}
		return rows;
	}

	// A page of a player's games.
	public static Vector fetchGames(String userId, int page, int size) {
		return games(page("games?user=" + GameUtil.encodeText(userId) + "&page=" + page + "&size=" + size));
	}

	// A page of the ranking of an arena or a scores entry.
	public static Vector fetchRanks(int page, int size, String name) {
		return players(page("ranks?name=" + GameUtil.encodeText(name) + "&page=" + page + "&size=" + size));
	}

	public static Vector fetchFriendList() {
		return players(request("friends"));
	}

	public static Vector searchPlayers(String phone, String nickname) {
		return players(request("search?phone=" + GameUtil.encodeText(phone) + "&nickname=" + GameUtil.encodeText(nickname)));
	}

	public static Vector fetchArenas() {
		Vector rows = orEmpty(request("arenas"));
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			ResourceInfo arena = new ResourceInfo();
			// Each arena record needs at least two fields: name, then label.
			arena.name = row[0];
			arena.label = row[1];
			rows.setElementAt(arena, i);
		}
		return rows;
	}

	// The ranking tree into RankingScreen.items; left as it was, and an IOException thrown, when
	// the server does not answer.
	public static void loadData() throws IOException {
		Vector rows = request("tree");
		if (rows == null) {
			throw new IOException("tree");
		}
		// Each record needs at least four fields: title, subtitle, parentId, id.
		RankingScreen.items = bundles(rows);
	}

	// The levels of a ranking leaf, as TextBundles with each level's id in id.
	public static Vector fetchLevels(String leaf) {
		return bundles(orEmpty(request("levels?parent=" + GameUtil.encodeText(leaf))));
	}

	/**
	 * The server's answer on a level: resultCode "0" with the level data in name, or an error code
	 * with its text in errorText; null when the server does not answer.
	 */
	public static ResourceInfo queryLevel(String accountKey, String text, String user, String levelId) {
		Vector rows = request("level?key=" + GameUtil.encodeText(accountKey) + "&text=" + GameUtil.encodeText(text) + "&user=" + GameUtil.encodeText(user)
				+ "&level=" + GameUtil.encodeText(levelId));
		// An empty answer counts as no answer.
		if (rows == null || rows.size() == 0) {
			return null;
		}
		String[] row = (String[]) rows.elementAt(0);
		ResourceInfo result = new ResourceInfo();
		result.resultCode = row[0];
		// Every answer row needs a second field, whether it holds level data or error text.
		if ("0".equals(row[0])) {
			result.name = row[1];
		} else {
			result.errorText = row[1];
		}
		return result;
	}

	// The text comes encoded for the request (GameUtil.encodeText).
	public static void sendMessage(String id, String text) {
		request("message?to=" + GameUtil.encodeText(id) + "&text=" + text);
	}

	public static void sendFriendRequest(String id) {
		request("friend?id=" + GameUtil.encodeText(id));
	}

	public static Image loadImage(String url) throws IOException {
		// A status other than 200 throws here, as does bad image data in createImage.
		byte[] data = read(url);
		return Image.createImage(data, 0, data.length);
	}

	private static Vector games(Vector rows) {
		for (int i = 0; i < rows.size(); i++) {
			// Each record needs at least five fields. page never returns null, so no orEmpty is
			// needed.
			String[] row = (String[]) rows.elementAt(i);
			DialogTexts game = new DialogTexts();
			game.title = row[0];
			game.imageUrl = row[1];
			game.downloadUrl = row[2];
			game.gameId = row[3];
			game.playerCount = row[4];
			rows.setElementAt(game, i);
		}
		return rows;
	}

	private static Vector bundles(Vector rows) {
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			TextBundle bundle = new TextBundle();
			bundle.title = row[0];
			bundle.subtitle = row[1];
			bundle.parentId = row[2];
			bundle.id = row[3];
			rows.setElementAt(bundle, i);
		}
		return rows;
	}

	private static Vector players(Vector rows) {
		rows = orEmpty(rows);
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			PlayerInfo player = new PlayerInfo();
			player.id = row[0];
			player.nickname = row[1];
			player.displayName = row[2];
			// A rank or score that is not a number throws NumberFormatException out of the fetch.
			player.rank = Integer.parseInt(row[3]);
			player.score = Integer.parseInt(row[4]);
			rows.setElementAt(player, i);
		}
		return rows;
	}

	private static Vector orEmpty(Vector rows) {
		return rows == null ? new Vector() : rows;
	}

	// A list answer's records; its first line gives currentPage and totalPages, 0 without an answer.
	private static Vector page(String query) {
		Vector rows = request(query);
		// Reset on every call, so a failed request never leaves the last answer's paging behind.
		currentPage = totalPages = 0;
		if (rows == null || rows.size() == 0) {
			return new Vector();
		}
		String[] head = (String[]) rows.elementAt(0);
		// The header needs two numbers: current page, then total pages.
		currentPage = Integer.parseInt(head[0]);
		totalPages = Integer.parseInt(head[1]);
		// Removed so that only records remain.
		rows.removeElementAt(0);
		return rows;
	}

	// The answer's lines split at tabs, or null when the server does not answer.
	private static Vector request(String query) {
		String text;
		try {
			// Any failure becomes null, a missing Platform-Server property included. The body is
			// read as UTF-8.
			text = new String(read(server + query), "UTF-8");
		} catch (Exception e) {
			return null;
		}
		Vector rows = new Vector();
		int start = 0;
		int end;
		// Only text ending in '\n' becomes records. For "a\tb\nc\n" the rows are {"a","b"} and
		// {"c"}. Text after the last newline is dropped, and a blank line gives one empty field.
		while ((end = text.indexOf('\n', start)) >= 0) {
			Vector fields = new Vector();
			int from = start;
			int tab;
			// tab < end keeps the tabs of later lines out of this record.
			while ((tab = text.indexOf('\t', from)) >= 0 && tab < end) {
				fields.addElement(text.substring(from, tab));
				from = tab + 1;
			}
			fields.addElement(text.substring(from, end));
			String[] row = new String[fields.size()];
			fields.copyInto(row);
			rows.addElement(row);
			start = end + 1;
		}
		return rows;
	}

	private static byte[] read(String url) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(url);
		InputStream in = null;
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException(url + ": " + c.getResponseCode());
			}
			in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream and the connection are closed on every path, including the status error.
			if (in != null) {
				in.close();
			}
			c.close();
		}
	}
}
