/**
 * Orders SortableItem objects by primaryKey and falls back to secondaryKey on a tie; each key uses
 * its own compareTo.
 */
final class PairComparator implements Comparator {

    public final int compare(Object object1, Object object2) {
        SortableItem pair1 = (SortableItem) object1;
        SortableItem pair2 = (SortableItem) object2;
        int result;
        if ((result = pair1.primaryKey().compareTo(pair2.primaryKey())) == 0) {
            result = pair1.secondaryKey().compareTo(pair2.secondaryKey());
        }

        return result;
    }
}
