/**
 * Receives the id of a chosen option.
 */
public interface OptionHandler {
    /**
     * Called with the id of the option the player picked.
     */
    void onOption(String id);
}
