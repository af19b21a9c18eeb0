/*
 * Shared ring of 15 UrlEncoder slots that are reused in turn: next() hands out the following slot,
 * and findByKey() looks up stored data by its text.
 */
package unnamed;

public final class SlotRing {

   private UrlEncoder[] slots = new UrlEncoder[15];
   private int cursor = 0;
   public static SlotRing instance = new SlotRing();


   private SlotRing() {
      for(int index = 0; index < 15; ++index) {
         this.slots[index] = new UrlEncoder(null, "");
      }
   }

   public final byte[] findByKey(String key) {
      for(int index = 0; index < 15; ++index) {
         // Scans in slot order; the first slot whose text equals the key wins, and null comes back
         // if none does.
         if(key.equals(this.slots[index].getText())) {
            return this.slots[index].getData();
         }
      }

      return null;
   }

   public final UrlEncoder next() {
      ++this.cursor;
      // The cursor advances before reading, so the first call returns slot 1, and slot 0 comes
      // after slot 14.
      if(this.cursor >= 15) {
         this.cursor = 0;
      }

      return this.slots[this.cursor];
   }
}
