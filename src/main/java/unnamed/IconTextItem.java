/*
 * A list row whose text can be preceded by a small status icon chosen from a state code. The text
 * is wrapped once in the constructor to the screen width minus the margins, and the row height
 * follows the number of wrapped lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

public final class IconTextItem extends ListItem {

  private Image icon;

  private TextRenderer font;

  private Vector lines;

  private int prefixWidth;


  public IconTextItem(String prefix, String stateCode, String time, String title) {
    this.font = AppConfig.getFont();

    // A code not listed here leaves icon null, and then only one space separates the prefix from
    // the rest of the text.
    if ("(E)".equals(stateCode))
      this.icon = Resources.iconPlay;
    else if ("(G)".equals(stateCode))
      this.icon = Resources.iconBack;
    else if ("(Y)".equals(stateCode))
      this.icon = Resources.iconStop;
    else if ("(R)".equals(stateCode) || "(Yx2)".equals(stateCode))
      this.icon = Resources.iconPause;
    else if ("(S)".equals(stateCode))
      this.icon = Resources.iconRefresh;
    if (!"".equals(time))
      time = " " + time + " ";
    // With an icon, six spaces leave room for it to be drawn over. For example, prefix "1", time
    // "10:00" and title "Go" give "1", six spaces, " 10:00 ", then "Go".
    String text = prefix + (this.icon == null ? " " : "      ") + time + title;
    // The icon is drawn right after the leading text
    this.prefixWidth = 4 + this.font.measureWidth(prefix + " ");
    this.lines = this.font.wrapText(text,
        AppConfig.screenWidth - (Resources.marginDefault.right + Resources.marginDefault.left));
  }

  public final void updateHeight() {
    // Eight pixels of padding are added to the wrapped lines; for example, 3 lines of 16 pixels
    // give a height of 56.
    this.height = this.lines.size() * this.font.getLineHeight() + 8;
  }

  public final void paint(Painter g, boolean focused) {
    if (focused)
      paintHighlight(g);
    else
      paintBackground(g);
    this.font.drawLines(g, this.lines, Resources.marginDefault.left, this.y + Resources.marginDefault.top,
        this.font.getLineHeight());
    // The icon's x is prefixWidth, which places it in the run of spaces after the prefix.
    if (this.icon != null)
      g.drawImage(this.icon, this.prefixWidth, this.y + 4, 0);
    g.setColor(10591902);
    g.drawLine(0, this.y + this.height, AppConfig.screenWidth, this.y + this.height);
  }
}
