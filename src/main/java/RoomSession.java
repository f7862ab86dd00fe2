/**
 * The room of the game last chosen in the game list; a reply message goes to its id.
 */
public final class RoomSession {
    /**
     * Replaced with a new session each time a reply is chosen in SubMenuScreen.
     */
    public static RoomSession room;
    public String id = "";

    public RoomSession() {
    }
}
