/**
 * Four public strings, a title, subtitle, id and parent id, each starting empty.
 */
public final class TextBundle {
    public String title = "";
    public String subtitle = "";
    public String parentId = "";
    public String id = "";

    public TextBundle() {
    }
}
