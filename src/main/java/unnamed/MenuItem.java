/*
 * Renders one menu row: an icon on the left, a title wrapped into lines beside it and a separator
 * line beneath. The icon arrives later as raw bytes through receive, and isLoaded reports whether
 * decoding succeeded. setY must run before paint, since it places the icon and text relative to
 * the row's top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

public final class MenuItem extends ListItem implements ByteReceiver {
    private static TextRenderer font = AppConfig.getFont();
    
    private String title;
    private String subtitle;
    private String description;
    private Vector lines;
    private Image image = null;
    private int textX;
    private int textY;
    private int imageX;
    private int imageY;
    private boolean loaded;
    private int lineHeight = font.getLineHeight() + 2;
    public String code;
    private static final int SPACING = 4;
    private static final int ICON_SIZE = 45;
    private static final int ITEM_HEIGHT = 49;

    public MenuItem(String subtitle, String title, String description, String code) {
        lines = new Vector();
        // Wrap width leaves room for the 45 px icon plus margins; on a 240 px screen it is 240 -
        // 45 - 8 - 15 = 172.
        int maxLineWidth = AppConfig.screenWidth - ICON_SIZE - 8 - 15;
        lines = font.wrapTextKeepNewlines(title, maxLineWidth);
        this.title = title;
        image = null;
        this.subtitle = subtitle;
        loaded = false;
        this.description = description;
        this.code = code;
    }

    public final void setY(int top) {
        y = top;
        imageX = 3;
        imageY = y + 2;
        int totalHeight = lines.size() * lineHeight - 2;
        // Centres the text block on a point 22 px below the icon's top; with line height 16 and
        // two lines, totalHeight is 30 and the offset 7, so text starts 9 px below top, while
        // textX is always 3 + 45 + 4 = 52.
        int textBlockOffset = 22 - totalHeight / 2;
        textX = imageX + ICON_SIZE + SPACING;
        textY = imageY + textBlockOffset;
    }

    public final void updateHeight() {
        // Row height is fixed at 49 however many lines the title wraps into.
        height = ITEM_HEIGHT;
    }

    public final void paint(Painter g, boolean highlight) {
        if (highlight) {
            paintHighlight(g);
        } else {
            paintBackground(g);
        }
        int lineY = textY;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            font.drawText(g, line, textX, lineY);
            lineY += lineHeight;
        }
        // Until receive decodes an image, only the text and separator are drawn.
        if (image != null) {
            g.drawImage(image, imageX, imageY, 0);
        }
        g.setColor(10591902);
        g.drawLine(2, y + height, AppConfig.screenWidth - 2, y + height);
    }

    public final String getDescription() {
        return description;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the subtitle, the same value as getSubtitle.
     */
    public final String getName() {
        return subtitle;
    }

    public final void receive(byte[] data) {
        if (data == null) {
            return;
        }
        // Empty data is ignored; loaded turns true only after a successful decode, so a failed one
        // leaves isLoaded false.
        if (data == null || data.length == 0) {
            return;
        }
        try {
            image = Image.createImage(data, 0, data.length);
            loaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
