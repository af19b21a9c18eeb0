/*
 * Hands a byte array to each list item whose name equals the given name, treating every item as a
 * ByteReceiver; items with a null name are skipped.
 */
package unnamed;

public final class BinaryItemList extends ItemListView {

   public BinaryItemList(int top, int height, Screen listener) {
      super(top, height, listener);
   }

   public final void setBytesByName(String name, byte[] data) {
      for(ListItem item = this.items.getHead(); item != null;
         item = item.next()) {
         ByteReceiver receiver;
         if((receiver = (ByteReceiver)item).getName() != null && receiver
            .getName().equals(name)) {
            receiver.receive(data);
         }
      }

   }
}
