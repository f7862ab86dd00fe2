/**
 * Moves a scroll position by a step, kept between the top and the end of the content.
 */
public final class Scroller {
    public static int scroll(int key, int pos, int step, int viewHeight, int contentHeight) {
        // The upper bound is applied first, so content shorter than the view gives 0. With pos 90,
        // step 20, view 100 and content 180, this gives 80.
        return Math.max(0, Math.min(pos + step, contentHeight - viewHeight));
    }
}
