package unnamed;

/**
 * List screen whose rows are laid out by the subclass in layoutRows.
 */
public abstract class CardListScreen extends HomeScreen {
    protected int rowCount;

    public CardListScreen() {
        layoutRows();
    }

    protected void layoutRows() {
    }
}
