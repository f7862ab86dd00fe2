/**
 * Plain holder of a title, a description and a path, all unset.
 */
public final class ItemData {
    public String title;
    public String description;
    public String path;

    public ItemData() {
    }
}
