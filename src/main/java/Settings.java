/**
 * Mutable holder of a label, text, hint, an int value and a visibility flag.
 */
public final class Settings {
    public String label = "";
    public String text = "";
    public int value;
    public boolean visible;
    public String hint = "";

    public Settings() {
    }
}
