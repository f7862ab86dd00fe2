/**
 * Receives the press of a container's selected item.
 */
public interface EventListener {
    /**
     * item is the container, and event is its selected index, -1 when none.
     */
    void onItemEvent(Object item, int event);
}
