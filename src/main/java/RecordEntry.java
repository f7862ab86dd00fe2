/**
 * Mutable record of a name, a value, three strings that default to empty, and a count.
 */
public final class RecordEntry {
    public String name;
    public String value;
    public String tag = "";
    public String extra = "";
    public String note = "";
    public int count;

    public RecordEntry() {
    }
}
