/**
 * Mutable holder for one text string that starts out empty.
 */
public final class Note {
    public String text = "";

    public Note() {
    }
}
