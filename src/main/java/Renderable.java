/**
 * The colours and karaoke speeds that tagged text refers to by index: a C tag picks a colour, a
 * T tag the ticks each character takes to appear.
 */
public interface Renderable {
    /**
     * A C tag's index must be below 5 and a T tag's below 3. Ticks per character are 1, 2 or 4.
     */
    int[] colors = {0xFFFFFF, 0xFF4040, 0xFFE040, 0x40FF40, 0x40C0FF};
    int[] steps = {1, 2, 4};
}
