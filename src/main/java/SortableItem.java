/**
 * Something ordered by a main key, with a second key to break ties.
 */
public interface SortableItem {
    /**
     * The secondary key only matters when primary keys are equal.
     */
    String primaryKey();

    String secondaryKey();
}
