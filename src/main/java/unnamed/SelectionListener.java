package unnamed;

/**
 * Receives the text picked in a selection screen.
 */
public interface SelectionListener {
    void onSelected(String text);
}
