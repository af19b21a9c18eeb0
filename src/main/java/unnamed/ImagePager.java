/*
 * Pages through image entries one at a time. Callers hand over a vector with setItems, pick the
 * starting page with selectByKey, then forward keys to handleKey and call paint. Each page change
 * passes the new entry to the Screen listener through onCall, and setImage decodes the bytes
 * supplied for it; until then paint shows a placeholder icon. All positions are computed once in
 * the constructor from the font and screen width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

/**
 * Shows one entry of a Vector of ImageInfo items at a time, with an "n/total" label, prev/next
 * arrows and the current image. Every page change clears the image and asks the listener for the
 * new one through "isc_downimage".
 */
public final class ImagePager {
    private static final TextRenderer renderer = AppConfig.getFont();
    private static final String EMPTY_TEXT = "0 image";
    
    private Vector items;
    private Image image;
    private int index;
    private int top;
    private int counter;
    private int panelHeight;
    private int panelWidth;
    
    private int centerX;
    private int prevArrowX;
    private int prevArrowY;
    private int nextArrowX;
    private int nextArrowY;
    private int labelX;
    private int labelY;
    private int imageX;
    private int imageY;
    private int width;
    private int height;
    private int placeholderX;
    private int placeholderY;
    private Screen listener;

    public ImagePager(Screen listener, int top, int panelHeight) {
        this.top = top;
        this.panelHeight = panelHeight;
        counter = 0;
        panelWidth = AppConfig.screenWidth;
        this.listener = listener;
        // The label slot is sized from the sample "10/20", not the real label, so the arrows keep
        // their places as the page count changes.
        int labelWidth = renderer.measureWidth("10/20");
        labelX = 0 + (panelWidth - labelWidth) / 2;
        centerX = 0 + panelWidth / 2;
        labelY = this.top;
        imageX = centerX;
        // The image area starts one text line plus 8 px below top and takes the rest of
        // panelHeight; with top 20, line height 14 and panelHeight 200, imageY is 42 and height is
        // 158.
        imageY = this.top + renderer.getLineHeight() + 8;
        // Arrows are treated as 16 px square, placed 4 px outside the label slot and centred
        // vertically on the text line.
        prevArrowX = labelX - 4 - 16;
        prevArrowY = labelY + (renderer.getLineHeight() - 16) / 2;
        nextArrowX = labelX + labelWidth + 4;
        nextArrowY = prevArrowY;
        width = panelWidth;
        height = this.panelHeight - imageY;
        // The placeholder is drawn with anchor 0, so its left edge, not its centre, sits at the
        // panel's middle; with height 158 its y is 42 + 71 = 113.
        placeholderX = 0 + panelWidth / 2;
        placeholderY = imageY + (height - 16) / 2;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * A null or empty list draws only the empty text.
     */
    public final void paint(Painter g) {
        if (items == null || items.size() == 0) {
            renderer.drawTextAligned(g, EMPTY_TEXT, centerX, labelY, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        String pageLabel = (index + 1) + "/" + items.size();
        renderer.drawTextAligned(g, pageLabel, centerX, labelY, Graphics.TOP | Graphics.HCENTER);
        // Prev appears only when an earlier entry exists and next only when a later one does, so a
        // single-entry list shows neither.
        if (index > 0) {
            g.drawImage(Resources.iconPrev, prevArrowX, prevArrowY, 0);
        }
        if (index < items.size() - 1) {
            g.drawImage(Resources.iconNext, nextArrowX, nextArrowY, 0);
        }
        if (image == null) {
            g.drawImage(Resources.iconLeft, placeholderX, placeholderY, 0);
        } else {
            g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void selectByKey(String key) {
        // Needs a non-empty vector from setItems, because both the search and the fallback index
        // straight into items.
        image = null;
        for (int i = 0; i < items.size(); i++) {
            ImageInfo item = (ImageInfo) items.elementAt(i);
            // The first entry whose id matches wins; when none does, the pager falls back to the
            // first entry and still requests its image.
            if (item.id.equals(key)) {
                index = i;
                listener.onCall("isc_downimage", new Object[] { items.elementAt(i) });
                return;
            }
        }
        index = 0;
        listener.onCall("isc_downimage", new Object[] { items.elementAt(0) });
    }

    public final void reset() {
        index = 0;
        image = null;
        items = null;
    }

    public final boolean handleKey(int keyCode) {
        if (items == null || items.size() == 0) {
            return false;
        }
        // Codes -4 and -8 step back and forward; at either end the index stays clamped, no image
        // is requested and the key still counts as handled. With 3 items at index 2, -8 leaves
        // index 2 and returns true.
        switch (keyCode) {
            case -4:
                if (index <= 0) {
                    index = 0;
                } else {
                    index--;
                    image = null;
                    listener.onCall("isc_downimage", new Object[] { items.elementAt(index) });
                }
                return true;
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                return false;
            case -8:
                if (index >= items.size() - 1) {
                    index = items.size() - 1;
                } else {
                    index++;
                    image = null;
                    listener.onCall("isc_downimage", new Object[] { items.elementAt(index) });
                }
                return true;
        }
    }

    public final void setItems(Vector items) {
        this.items = items;
    }

    public final String getCurrentTitle() {
        // Returns the caption of the entry on screen, or "" when there is nothing to page.
        if (items == null || items.size() == 0) {
            return "";
        }
        ImageInfo item = (ImageInfo) items.elementAt(index);
        return item.caption;
    }

    public final void setImage(byte[] bytes) {
        // Null bytes are ignored and a decode failure is only printed, so paint keeps showing
        // whatever image or placeholder it had before.
        if (bytes == null) {
            return;
        }
        try {
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
