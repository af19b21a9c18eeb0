package unnamed;

/**
 * A table row: its cells and the key handed back when it is chosen.
 */
public final class ItemRow {
    public Object key;
    public String[] value;

    public ItemRow(String[] value, Object key) {
        this.value = value;
        this.key = key;
    }
}
