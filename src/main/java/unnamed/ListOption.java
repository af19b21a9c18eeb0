package unnamed;

public final class ListOption {

   public String name;
   public int widthPercent;
   public int alignment;


   /**
    * The alignment field is set from alignment; widthPercent is always 50.
    */
   public ListOption(String name, int widthPercent, int alignment) {
      this.name = name;
      this.widthPercent = 50;
      this.alignment = alignment;
   }
}
