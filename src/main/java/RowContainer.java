/**
 * A row of items, such as a tab bar, chosen with left and right.
 */
public class RowContainer extends Container {

    public RowContainer(EventListener owner) {
        parent = owner;
        // Layout 1 is the same value GameUtil.layoutList gives its row of paging buttons.
        layout = 1;
    }
}
