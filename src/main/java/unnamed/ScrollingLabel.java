/*
 * Draws a centred line of text with a bar image beneath it, which a growing clip width reveals
 * from left to right. Each scroll call widens the clip by 5 pixels, and paint draws using the
 * current width.
 */
package unnamed;

import net.norvovo.controller.AppConfig;

public final class ScrollingLabel {
    private int scrollOffset;
    private String text;
    private TextRenderer font;
    private int textX;
    private int textY;
    private int barX;
    private int barY;
    private final int lineHeight;

    public ScrollingLabel(int canvasWidth, int yPosition, String labelText) {
        this.lineHeight = AppConfig.getFont().getLineHeight();
        this.font = AppConfig.getFont();
        this.text = labelText;
        this.textX = (canvasWidth - this.font.measureWidth(labelText)) / 2;
        this.textY = yPosition;
        int barWidth = 160;
        this.barX = (canvasWidth - barWidth) / 2;
        // The bar is centred as if it were 160 pixels wide and sits 5 pixels below the text line.
        this.barY = this.textY + this.lineHeight + 5;
    }

    public final void paint(Painter painter) {
        if (text != null) {
            painter.setColor(0);
            font.drawText(painter, text, textX, textY);
        }

        painter.setClip(0, 0, scrollOffset, AppConfig.screenHeight);
        painter.drawImage(Resources.iconMenu, barX, barY, 0);
        // Restores the full-screen clip so that later drawing is not cut off.
        painter.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }

    public final void scroll() {
        scrollOffset += 5;
        // The clip starts at the screen's left edge. Past the bar's right end it resets to barX,
        // where none of the bar shows yet, and the sweep restarts.
        if (scrollOffset > barX + 160) {
            scrollOffset = barX;
        }
    }
}
