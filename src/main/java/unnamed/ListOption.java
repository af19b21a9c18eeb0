package unnamed;

public final class ListOption {

   public String name;
   public int padding;
   public int index;


   /**
    * The index field is set from alignment; padding is always 50.
    */
   public ListOption(String name, int widthPercent, int alignment) {
      this.name = name;
      this.padding = 50;
      this.index = alignment;
   }
}
