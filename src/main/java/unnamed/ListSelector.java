/*
 * Key handling for a list whose rows are MenuList items. Key -2 moves to the next row and -1 to
 * the previous one, wrapping at the ends and carrying the selected index over when the new row
 * accepts it. Key -16 reports the current row to the listener as LIST_SELECT_EVENT, and any other
 * key goes to the row itself. Scrolling works by changing the inherited dragDelta.
 */
package unnamed;

public final class ListSelector extends ItemListView {

  public static String LIST_SELECT_EVENT = "list_select";

  public ListSelector(int x, int y, Screen parent) {
    super(x, y, parent);
  }

  public final boolean handleKey(int keyCode) {
    int index;
    // With no current row, every key is consumed and nothing happens.
    if (this.currentItem == null)
      return true;
    if (keyCode == -2) {
      // The row changes only once the current row's bottom is inside the view; until then a press
      // just scrolls further through a tall row.
      if (this.currentItem.getY() + this.currentItem.getHeight() <= super.scrollOffset + super.viewHeight) {
        if (this.currentItem.next() != null) {
          // Every row is cast to MenuList, so any other item type throws ClassCastException here.
          index = ((MenuList) this.currentItem).getSelectedIndex();
          this.currentItem = this.currentItem.next();
          MenuList list = (MenuList) this.currentItem;
          if (list.isValidIndex(index))
            list.setSelectedIndex(index);
        } else {
          index = ((MenuList) this.currentItem).getSelectedIndex();
          this.currentItem = this.items.getHead();
          MenuList list = (MenuList) this.currentItem;
          if (list.isValidIndex(index))
            list.setSelectedIndex(index);
        }
      }
      // Scrolls down by the overflow, capped at maxStep. For example, bottom 300, offset 0, view
      // height 200 and maxStep 50 scroll 50 on this press and the next 50 on the following press.
      if (this.currentItem.getY() + this.currentItem.getHeight() > super.scrollOffset + super.viewHeight)
        if (this.currentItem.getY() + this.currentItem.getHeight() - (super.viewHeight + super.scrollOffset) > super.maxStep)
          super.dragDelta += super.maxStep;
        else
          super.dragDelta += this.currentItem.getY() + this.currentItem.getHeight() - (super.viewHeight + super.scrollOffset);
      // After wrapping to the head, the row lies above the view, so the whole distance is scrolled
      // back at once, with no cap.
      if (this.currentItem.getY() < super.scrollOffset)
        super.dragDelta -= super.scrollOffset - this.currentItem.getY();
      return true;
    } else if (keyCode == -1) {
      if (this.currentItem.getY() >= super.scrollOffset) {
        if (this.currentItem.previous() != null) {
          index = ((MenuList) this.currentItem).getSelectedIndex();
          this.currentItem = this.currentItem.previous();
          MenuList list = (MenuList) this.currentItem;
          if (list.isValidIndex(index))
            list.setSelectedIndex(index);
        } else {
          index = ((MenuList) this.currentItem).getSelectedIndex();
          this.currentItem = this.items.getTail();
          MenuList list = (MenuList) this.currentItem;
          if (list.isValidIndex(index))
            list.setSelectedIndex(index);
        }
      }
      if (this.currentItem.getY() < super.scrollOffset)
        if (super.scrollOffset - this.currentItem.getY() > super.maxStep)
          super.dragDelta -= super.maxStep;
        else
          super.dragDelta -= super.scrollOffset - this.currentItem.getY();
      if (this.currentItem.getY() + this.currentItem.getHeight() > super.scrollOffset + super.viewHeight)
        super.dragDelta += this.currentItem.getY() + this.currentItem.getHeight() - (super.viewHeight + super.scrollOffset);
      return true;
    } else if (keyCode == -16) {
      this.listener.onCall(ListSelector.LIST_SELECT_EVENT, new Object[] { this.currentItem });
      return true;
    } else {
      return this.currentItem.onKey(keyCode);
    }
  }

}
