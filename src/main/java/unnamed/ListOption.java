package unnamed;

public final class ListOption {

   public String name;
   public int padding;
   public int index;


   /**
    * The index field is set from score; padding is always 50.
    */
   public ListOption(String name, int index, int score) {
      this.name = name;
      this.padding = 50;
      this.index = score;
   }
}
