/**
 * Dialog text holder with empty-string defaults.
 */
public final class DialogTexts {
    public String title = "";
    public String message = "";
    public String positive = "";
    public String negative = "";
    public String playerCount = "";

    public DialogTexts() {
    }
}
