/*
 * Wraps a MIDP Font and one fixed RGB colour as the application's TextRenderer. Width and line
 * height come straight from the Font, and both drawing methods end in drawTextAligned, which turns
 * the anchor into a top-left position, puts this font and colour on the Painter's Graphics for a
 * single drawString and then restores the previous ones.
 */
package net.norvovo.controller;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Painter;
import unnamed.TextRenderer;

/**
 * The device's own font drawn in one colour; the colour in use before is restored after drawing.
 */
final class SystemFont extends TextRenderer {
    private final Font font;
    private final int color;

    SystemFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public int measureWidth(String s) {
        return font.stringWidth(s);
    }

    public int getLineHeight() {
        return font.getHeight();
    }

    public void drawText(Painter g, String txt, int x, int y) {
        drawTextAligned(g, txt, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Resolves every anchor here, VCENTER and one-sided anchors included, and draws from the top
     * left corner.
     */
    public void drawTextAligned(Painter g, String txt, int x, int y, int anchor) {
        // HCENTER is checked before RIGHT; with a 40 px wide string at x 100, HCENTER draws from
        // 80 and RIGHT from 60. Odd widths round down, so 41 px shifts by 20.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= font.stringWidth(txt) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= font.stringWidth(txt);
        }
        // VCENTER is checked before BOTTOM and BOTTOM before BASELINE; with a 14 px font and
        // BOTTOM at y 50, drawing starts at 36.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.getBaselinePosition();
        }
        Graphics graphics = g.getGraphics();
        Font previousFont = graphics.getFont();
        int previousColor = graphics.getColor();
        graphics.setFont(font);
        graphics.setColor(color);
        // Drawn with TOP | LEFT because the anchor offsets have already been applied to x and y.
        graphics.drawString(txt, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(previousColor);
        graphics.setFont(previousFont);
    }
}
