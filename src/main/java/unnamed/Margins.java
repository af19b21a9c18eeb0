/*
 * The constructor takes the insets as top, left, bottom, right, which is not clockwise order.
 */
package unnamed;

/**
 * Four insets in pixels.
 */
public final class Margins {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Margins(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
