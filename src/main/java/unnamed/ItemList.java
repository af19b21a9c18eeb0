/*
 * Keeps a doubly linked chain of ListItem nodes with head, tail and a running count; append links
 * a node after the current tail, and clear unlinks each node's back pointer before emptying the
 * list.
 */
package unnamed;

public final class ItemList {
    private ListItem head;
    private ListItem tail;
    private int count;

    public ItemList() {
    }

    public final ListItem getHead() {
        return head;
    }

    public final ListItem getTail() {
        return tail;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Null items are ignored; both branches finish by clearing the new item's next link, so the
     * tail stays the last node.
     */
    public final void append(ListItem item) {
        if (item != null) {
            if (head == null) {
                tail = item;
                head = item;
                item.setPrevious(null);
                count = 1;
            } else {
                item.setPrevious(tail);
                tail.setNext(item);
                tail = item;
                ++count;
            }
            item.setNext(null);
        }
    }

    public final void clear() {
        for (ListItem item = head; item != null; item = item.next()) {
            item.setPrevious(null);
        }
        head = null;
        tail = null;
        count = 0;
    }
}
