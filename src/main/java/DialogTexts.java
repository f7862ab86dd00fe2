/**
 * A game of the platform's lists, with empty-string defaults.
 */
public final class DialogTexts {
    public String title = "";
    public String imageUrl = "";
    public String downloadUrl = "";
    public String gameId = "";
    public String playerCount = "";

    public DialogTexts() {
    }
}
