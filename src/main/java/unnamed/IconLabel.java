/*
 * Draws an icon with its text label centred beneath it and adds a marker image when focused; the
 * font and sizes are static and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

public final class IconLabel {

  private Image icon;

  private String label;

  private int id;

  private static TextRenderer font = AppConfig.getLabelFont();

  public static int iconSize = 53;

  public static int labelGap = 4;

  public static int labelHeight = font.getLineHeight();

  public IconLabel(Image icon, String label, int id) {
    this.label = label;
    this.icon = icon;
    this.id = id;
  }

  public final void paint(Painter g, int x, int y, boolean focused) {
    g.drawImage(this.icon, x, y, 0);
    // Centres the label under the icon, at x plus 26 (half of 53), 4 px below it.
    font.drawTextAligned(g, this.label, x + iconSize / 2, y + iconSize + labelGap, Graphics.TOP | Graphics.HCENTER);
    // The marker is painted after the icon, so it lies over it, starting 3 pixels up and left of
    // the icon's corner.
    if (focused)
      g.drawImage(Resources.iconSend, x - 3, y - 3, 0);
  }

  public final int getId() {
    return this.id;
  }

}
