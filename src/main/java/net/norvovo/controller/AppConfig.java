package net.norvovo.controller;

import javax.microedition.lcdui.Font;

import unnamed.TextRenderer;

/**
 * Screen metrics and the application's three fonts. The fonts are made on first use.
 */
public final class AppConfig {
    public static int screenWidth;
    public static int screenHeight;
    private static TextRenderer font;
    private static TextRenderer labelFont;
    private static TextRenderer titleFont;

    private AppConfig() {
    }

    /**
     * Body text: black, small and plain.
     */
    public static TextRenderer getFont() {
        if (font == null) {
            font = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000);
        }
        return font;
    }

    /**
     * Soft keys and menu captions: white, small and bold.
     */
    public static TextRenderer getLabelFont() {
        if (labelFont == null) {
            labelFont = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFFFF);
        }
        return labelFont;
    }

    /**
     * The title bar: white, medium and bold.
     */
    public static TextRenderer getTitleFont() {
        if (titleFont == null) {
            titleFont = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
        }
        return titleFont;
    }
}
