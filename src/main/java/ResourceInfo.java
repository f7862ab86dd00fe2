/**
 * Mutable holder for a resource's name, file, size, label, prefix, result code and error text.
 */
public final class ResourceInfo {
    public String name;
    public String prefix = "";
    public int size;
    public String file;
    public String resultCode = "";
    public String errorText = "";
    public String label;

    public ResourceInfo() {
    }
}
