/**
 * A platform player as the server describes one: id, names, and a place and score in a ranking.
 */
public final class PlayerInfo {
    /**
     * Strings start empty rather than null, so they can be joined into row text before the server
     * fills them.
     */
    public String id = "";
    public String nickname = "";
    public String displayName = "";
    public int rank;
    public int score;

    public PlayerInfo() {
    }
}
