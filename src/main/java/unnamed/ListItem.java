package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

/**
 * List row with a 45 px image slot on the left and wrapped text beside it. The image arrives later
 * through onData.
 */
public final class ListItem extends ListNode implements DataListener
{
    private Image image;
    private static TextFont font;
    private String key;
    private Vector wrappedLines;
    private boolean imageLoaded;
    private String value;
    public String subtitle;

    private int textX;
    private int textY;
    private int imageX;
    private int imageY;
    private int lineHeight;

    public ListItem(String s, String name, String value, String subtitle)
    {
        image = null;
        lineHeight = font.getHeight() + 2;
        wrappedLines = new Vector();
        // Wrap width is the screen minus the 45 px image and 8 + 15 px margins. A 240 px screen
        // gives 172.
        wrappedLines = font.wrapLinesKeepNewlines(name, AppConfig.screenWidth - 45 - 8 - 15);
        image = null;
        key = s;
        imageLoaded = false;
        this.value = value;
        this.subtitle = subtitle;
    }

    public final void setPosition(int top)
    {
        this.top = top;
        int imageSize = 45;
        imageX = 3;
        imageY = this.top + 2;
        // Leaves out the 2 px spacing after the last line. Three lines of a 12 px font: lineHeight
        // 14, textHeight 40, textY = imageY + 22 - 20.
        int textHeight = wrappedLines.size() * lineHeight - 2;
        textX = imageX + imageSize + 4;
        // center the text block vertically beside the image
        textY = imageY + (imageSize / 2) - (textHeight / 2);
    }

    public final void setDefaultHeight()
    {
        height = 49;
    }

    public final void paint(CanvasGraphics canvasgraphics, boolean selected)
    {
        if (selected)
        {
            paintSelection(canvasgraphics);
        }

        int lineY = textY;
        for (int i = 0; i < wrappedLines.size(); i++)
        {
            String name = (String)wrappedLines.elementAt(i);
            font.drawString(canvasgraphics, name, textX, lineY);
            lineY += lineHeight;
        }

        if (image != null)
        {
            canvasgraphics.drawImage(image, imageX, imageY, 0);
        }

        canvasgraphics.setColor(0xa19e9e);
        canvasgraphics.drawLine(2, top + height, AppConfig.screenWidth - 2, top + height);
    }

    public final String getValue()
    {
        return value;
    }

    public final String getKey()
    {
        return key;
    }

    public final boolean isImageLoaded()
    {
        return imageLoaded;
    }

    public final String getName()
    {
        return key;
    }

    /**
     * null or empty buffers are ignored. If decoding fails, imageLoaded stays false.
     */
    public final void onData(byte buffer[])
    {
        if (buffer == null)
        {
            return;
        }
        if (buffer == null)
        {
            return;
        }
        if (buffer.length == 0)
        {
            return;
        }
        try
        {
            image = Image.createImage(buffer, 0, buffer.length);
            imageLoaded = true;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    static
    {
        // Set at class load, before any constructor reads it for wrapping.
        font = AppConfig.getItemFont();
    }
}
