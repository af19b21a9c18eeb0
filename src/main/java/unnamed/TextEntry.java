package unnamed;

/**
 * One page of a title-and-text pager.
 */
public final class TextEntry {
    public String title;
    public String text;

    public TextEntry(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
