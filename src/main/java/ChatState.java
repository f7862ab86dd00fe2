/**
 * The message text handed to the text entry while it is being edited.
 */
public final class ChatState {
    /**
     * Starts empty, so the first message edit opens an empty box.
     */
    public static String lastMessage = "";
}
