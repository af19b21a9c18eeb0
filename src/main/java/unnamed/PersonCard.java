/*
 * List row for one person's profile. The constructor stores the text fields, paint() shows name,
 * gender and intro on three rows, and toString() builds a longer multi-line summary. Contact and
 * note are kept only for their getters. The row's height is fixed at three font rows, whatever the
 * content.
 */
package unnamed;

import net.norvovo.controller.AppConfig;

public final class PersonCard extends ListItem {

   private static TextRenderer painter;
   private String personName;
   private String gender;
   private String province;
   private String intro;
   private String hobby;
   private String criteria;
   private String contact;
   private String note;
   private String birthYear;
   /**
    * Initialising rowHeight also fills the shared painter from the app font, so both are ready
    * once the class is loaded; a row is the font's line height plus 2 px.
    */
   private static int rowHeight = (PersonCard.painter = AppConfig.getFont()).getLineHeight() + 2;


   public PersonCard(String photoUrl, String name, String gender, String year, String province, String intro, String hobby, String preferredCriteria, String contact, String note) {
      this.personName = name;
      this.birthYear = year;
      this.gender = gender;
      this.province = province;
      this.intro = intro;
      this.hobby = hobby;
      this.criteria = preferredCriteria;
      this.contact = contact;
      this.note = note;
   }

   /**
    * Seven labelled lines, each ending in a newline; contact and note are left out, and null
    * fields appear as "null".
    */
   public final String toString() {
      String text = "";
      text = text + "* Họ tên:" + this.personName + "\n";
      text = text + "* Giới tính:" + this.gender + "\n";
      text = text + "* Năm sinh:" + this.birthYear + "\n";
      text = text + "* Tỉnh/TP:" + this.province + "\n";
      text = text + "* Giới thiệu:" + this.intro + "\n";
      text = text + "* Sở thích:" + this.hobby + "\n";
      text = text + "* Tiêu chuẩn chọn bạn:" + this.criteria + "\n";
      return text;
   }

   public static int getRowHeight() {
      // Three rows plus 4 px, e.g. line height 14 gives rows of 16 and 52 px. Must stay equal to
      // updateHeight, since paint draws three rows from 2 px below y.
      return rowHeight * 3 + 4;
   }

   public final void updateHeight() {
      this.height = rowHeight * 3 + 4;
   }

   public final void paint(Painter g, boolean selected) {
      if(selected) {
         this.paintHighlight(g);
      } else {
         this.paintBackground(g);
      }

      // Text starts 2 px below the row's top and 5 px from the left, with the third line two rows
      // down.
      int yOffset = this.y + 2;
      painter.drawText(g, "Họ tên: " + this.personName, 5, yOffset);
      yOffset += rowHeight;
      painter.drawText(g, "Giới tính: " + this.gender, 5, yOffset);
      yOffset += rowHeight;
      painter.drawText(g, "Giới thiệu: " + this.intro, 5, yOffset);
      g.setColor(10591902);
      // The divider lies on y + height, inside the 1 px gap that layout() in ItemListView leaves
      // after each row.
      g.drawLine(2, this.y + this.height, AppConfig.screenWidth - 2, this.y + this.height);
   }

   public final String getPersonName() {
      return this.personName;
   }

   public final String getContact() {
      return this.contact;
   }

   public final String getNote() {
      return this.note;
   }

}
