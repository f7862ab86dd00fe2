import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's server that AppController talks to over HTTP (GET, UTF-8 text).
 * Every answer is one record a line, fields split by a tab; list answers start with a line
 * "page, pages, total". It holds players, their games and notes, a ranking tree with scores, arenas
 * and levels, and keeps the messages and friend requests it is sent.
 * Run on its own: java stubs/server/PlatformServer.java 8765
 */
public final class PlatformServer {
    /** A player: id, phone, nickname, display name. */
    static final String[][] PLAYERS = {
        {"101", "13800000001", "小明", "明明的小屋"}, {"102", "13800000002", "小红", "红红火火"},
        {"103", "13800000003", "大明", "大明在此"}, {"104", "13800000004", "阿强", "强者之路"}};
    /** Ranking tree: title, subtitle, parent id ("-1" top), own id ("0" = the level list). */
    static final String[][] TREE = {
        {"拼图", "拼图排行", "-1", "1"}, {"闯关", "选择关卡", "1", "0"}, {"积分榜", "总分", "1", "2"},
        {"点灯", "点灯排行", "-1", "3"}};
    /** Arenas: name, title. */
    static final String[][] ARENAS = {{"arena1", "周末擂台"}, {"arena2", "新手擂台"}};
    /** Scores of the players (in PLAYERS order) for each scores leaf and arena. */
    static final Map<String, int[]> SCORES = Map.of("2", new int[] {120, 340, 90, 200},
        "3", new int[] {15, 8, 42, 23}, "arena1", new int[] {7, 3, 9, 1}, "arena2", new int[] {2, 5, 1, 4});
    /** Levels of the ranking leaf "0": title, id, level data ("" while the level is locked). */
    static final String[][] LEVELS = {{"第一关", "0", "拼图闯关"}, {"第二关", "1", ""}};
    static final int GAMES = 12;

    /** What the server was sent: "to\ttext" for each message, the player id of each friend request. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    public PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("platform server on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.equals("image")) {
            body = png(Integer.parseInt(q.getOrDefault("id", "0")));
        } else {
            String text = answer(path, q, base);
            if (text == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> q, String base) {
        List<String> rows = new ArrayList<>();
        switch (path) {
            case "ping":
                return "ok\n";
            case "rooms":
                for (int g = 1; g <= GAMES; g++) {
                    rows.add(game(g, base));
                }
                return page(rows, q);
            case "games":
            case "notes":
                int p = player(q.get("user"));
                for (int g = p + 1; p >= 0 && g <= GAMES; g += PLAYERS.length) {
                    rows.add(path.equals("games") ? game(g, base) : PLAYERS[p][2] + "在玩游戏" + g);
                }
                return page(rows, q);
            case "ranks":
                int[] scores = SCORES.get(q.get("name"));
                List<Integer> order = new ArrayList<>();
                for (int i = 0; scores != null && i < scores.length; i++) {
                    order.add(i);
                }
                order.sort((a, b) -> scores[b] - scores[a]);
                for (int i = 0; i < order.size(); i++) {
                    rows.add(playerRow(order.get(i), i + 1, scores[order.get(i)]));
                }
                return page(rows, q);
            case "tree":
                return lines(List.of(TREE), r -> String.join("\t", r));
            case "arenas":
                return lines(List.of(ARENAS), r -> String.join("\t", r));
            case "friends":
                for (String id : new ArrayList<>(requests)) {
                    if (player(id) >= 0 && !rows.contains(playerRow(player(id), 0, 0))) {
                        rows.add(playerRow(player(id), 0, 0));
                    }
                }
                return lines(rows, r -> r);
            case "search":
                String phone = q.getOrDefault("phone", ""), nick = q.getOrDefault("nickname", "");
                for (int i = 0; i < PLAYERS.length && !(phone + nick).isEmpty(); i++) {
                    if (PLAYERS[i][1].startsWith(phone) && PLAYERS[i][2].contains(nick)) {
                        rows.add(playerRow(i, 0, 0));
                    }
                }
                return lines(rows, r -> r);
            case "levels":
                for (int i = 0; "0".equals(q.get("parent")) && i < LEVELS.length; i++) {
                    rows.add(LEVELS[i][0] + "\t\t0\t" + LEVELS[i][1]);
                }
                return lines(rows, r -> r);
            case "level":
                for (String[] level : LEVELS) {
                    if (level[1].equals(q.get("level")) && !level[2].isEmpty()) {
                        return "0\t" + level[2] + "\n";
                    }
                }
                return "3001\t关卡未开放\n";
            case "message":
                messages.add(clean(q.get("to")) + "\t" + clean(q.get("text")));
                return "ok\n";
            case "friend":
                requests.add(clean(q.get("id")));
                return "ok\n";
            default:
                return null;
        }
    }

    /** The page asked for (1-based, kept within the list) after a "page, pages, total" line. */
    private static String page(List<String> rows, Map<String, String> q) {
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "10")));
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        int page = Math.min(pages, Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))));
        List<String> part = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
        return page + "\t" + pages + "\t" + rows.size() + "\n" + lines(part, r -> r);
    }

    private static <T> String lines(List<T> rows, Function<T, String> f) {
        StringBuilder b = new StringBuilder();
        rows.forEach(r -> b.append(f.apply(r)).append('\n'));
        return b.toString();
    }

    /** A game of the list: title, image url, download url, id, player count. */
    private static String game(int g, String base) {
        return "精品游戏" + g + "\t" + base + "image?id=" + g + "\t" + base + "download?id=" + g + "\tg" + g + "\t" + g * 7;
    }

    /** A player: id, nickname, display name, rank, score. */
    private static String playerRow(int i, int rank, int score) {
        return PLAYERS[i][0] + "\t" + PLAYERS[i][2] + "\t" + PLAYERS[i][3] + "\t" + rank + "\t" + score;
    }

    private static int player(String id) {
        for (int i = 0; i < PLAYERS.length; i++) {
            if (PLAYERS[i][0].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Tabs and line breaks would split the record: they become spaces. */
    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A 40x40 PNG in a colour picked by the image id. */
    private static byte[] png(int id) throws IOException {
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(id / 12f, 0.5f, 0.9f));
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
