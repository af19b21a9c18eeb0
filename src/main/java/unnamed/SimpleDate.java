/*
 * Year-month-day value that is parsed from and written back to dash-separated text.
 */
package unnamed;

public final class SimpleDate {

   public int year;
   public int month;
   public int day;


   /**
    * Needs exactly three dash-separated integers; otherwise an Exception naming the text is thrown
    * out of the constructor through rethrow(), without being declared.
    */
   public SimpleDate(String date) {
      try {
         String[] parts;
         if((parts = Option.split(date, "-")).length == 3) {
            try {
               this.year = Integer.parseInt(parts[0]);
               this.month = Integer.parseInt(parts[1]);
               this.day = Integer.parseInt(parts[2]);
            } catch (Exception e) {
               throw new Exception("Invalid date:" + date);
            }
         } else {
            throw new Exception("Invalid date:" + date);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public final String toString() {
      // Numbers are written without zero padding, so a month parsed from "07" comes back as "7".
      return this.year + "-" + this.month + "-" + this.day;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
