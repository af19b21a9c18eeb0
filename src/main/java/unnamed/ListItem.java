/*
 * Subclasses supply updateHeight and paint; the base adds fill helpers for a selection highlight
 * and a striped background, a focus flag, a horizontal view offset, an arbitrary data payload, and
 * tick and onKey defaults that do nothing and return false.
 */
package unnamed;

/**
 * Base of every list row. Rows are linked into an ItemList through their own next and previous
 * links, placed by the list (setY, setWidth, then updateHeight) and painted at their content y.
 */
public abstract class ListItem {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    /**
     * Stored by setViewOffset; only subclasses can read it.
     */
    protected int scrollOffset;
    protected boolean focused;
    protected boolean striped;
    private ListItem next;
    private ListItem previous;
    private Object data;

    public void setY(int y) {
        this.y = y;
    }

    public final int getY() {
        return y;
    }

    public final int getHeight() {
        return height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public abstract void updateHeight();

    public abstract void paint(Painter g, boolean selected);

    /**
     * Fills the row's whole bounds in gray, so it must be drawn before the row's content.
     */
    protected final void paintHighlight(Painter g) {
        g.setColor(0xB2B1B1);
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws only for striped rows and otherwise leaves the area untouched; setStriped has no
     * counterpart, so a row stays striped once set.
     */
    protected final void paintBackground(Painter g) {
        if (striped) {
            g.setColor(0xEEEEEE);
            g.fillRect(x, y, width, height);
        }
    }

    public void focus() {
        focused = true;
    }

    public void unfocus() {
        focused = false;
    }

    public void tick(int elapsed) {
    }

    public boolean onKey(int keyCode) {
        return false;
    }

    public final void setViewOffset(int offset) {
        scrollOffset = offset;
    }

    public final void setStriped() {
        striped = true;
    }

    public final ListItem next() {
        return next;
    }

    public final ListItem previous() {
        return previous;
    }

    /**
     * Sets only this side of the link; the caller must also set the neighbour's previous link to
     * keep the chain consistent both ways.
     */
    public final void setNext(ListItem item) {
        next = item;
    }

    public final void setPrevious(ListItem item) {
        previous = item;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }
}
