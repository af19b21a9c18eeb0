/*
 * Wraps an LCDUI Graphics so that drawing code works with a Painter, and each method passes
 * straight through to the held Graphics. setGraphics must supply the context before any other
 * call, because the field starts null and every method uses it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

  private Graphics graphics;

  /**
   * Intersects the current clip with this rectangle, unlike setClip, which replaces the clip
   * outright.
   */
  public final void clipTo(int x, int y, int width, int height) {
    graphics.clipRect(x, y, width, height);
  }

  public final void drawImage(Image image, int x, int y, int anchor) {
    graphics.drawImage(image, x, y, anchor);
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    graphics.drawLine(x1, y1, x2, y2);
  }

  public final void drawRect(int x, int y, int width, int height) {
    graphics.drawRect(x, y, width, height);
  }

  public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public final void fillRect(int x, int y, int width, int height) {
    graphics.fillRect(x, y, width, height);
  }

  public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public final int getClipHeight() {
    return graphics.getClipHeight();
  }

  public final int getClipWidth() {
    return graphics.getClipWidth();
  }

  public final int getClipX() {
    return graphics.getClipX();
  }

  public final int getClipY() {
    return graphics.getClipY();
  }

  public final void setClip(int x, int y, int width, int height) {
    graphics.setClip(x, y, width, height);
  }

  public final void setColor(int color) {
    graphics.setColor(color);
  }

  /**
   * Moves the origin for every later call and adds to any earlier translation, so callers undo it
   * by translating by the negated amounts.
   */
  public final void translate(int x, int y) {
    graphics.translate(x, y);
  }

  /**
   * Gives access to the underlying Graphics for operations this class does not wrap, such as
   * drawing text.
   */
  public final Graphics getGraphics() {
    return graphics;
  }

  public final void setGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

}
