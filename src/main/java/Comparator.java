/**
 * Orders two objects: negative, zero or positive.
 */
public interface Comparator {
    /**
     * The sign is the order: negative puts object1 first.
     */
    int compare(Object object1, Object object2);
}
