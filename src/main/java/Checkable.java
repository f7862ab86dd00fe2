/**
 * A screen item that shows whether it is the one being pointed at.
 */
public abstract class Checkable extends ItemStyle {
    /**
     * Nothing in this class reads or sets it.
     */
    public boolean checked;
}
