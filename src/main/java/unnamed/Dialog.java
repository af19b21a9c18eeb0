/*
 * Draws a white, green-outlined message box just above the bottom bar, with its text wrapped to
 * fit, and optional left and right soft-key labels along the screen bottom. setMessage wraps the
 * text into lines and layout sizes and places the box from them; paint reads those lines and that
 * position, so a new message must go through setMessage before the next paint. Soft-key presses
 * forward the stored command name and arguments to the owning Screen's onCall, and tick closes the
 * dialog through the Navigator once a set timeout has run out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public class Dialog
{

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean painted;
    protected Screen handler;
    /**
     * -1 means no timeout; hasTimeout and tick both test for it, and paint picks the text padding
     * from it.
     */
    private int timeout;
    /**
     * Sum of the amounts passed to tick; it is never reset, so it keeps growing across ticks.
     */
    private int elapsed;
    protected Vector lines;
    private String leftCommand;
    private String rightCommand;
    private Object[] leftArgs;
    private Object[] rightArgs;
    private String rightLabel;
    private String leftLabel;
    protected TextRenderer font;
    protected boolean cancelling;

    public final void startCancelling()
    {
        cancelling = true;
    }

    public final boolean hasTimeout()
    {
        boolean flag = false;
        if (timeout != -1)
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Height is the measured height of the wrapped lines plus paddingMedium top and bottom;
     * setMessage calls this after each rewrap.
     */
    public final void layout()
    {
        height = Resources.paddingMedium.top + font.measureLines(lines, font.getLineHeight()) + Resources.paddingMedium.bottom;
        // Puts the box's bottom edge barHeight plus paddingTight.bottom above the screen bottom.
        y = AppConfig.screenHeight - (Resources.barHeight + Resources.paddingTight.bottom + height);
    }

    public Dialog(String message, Screen baseScreen, String leftText, String leftCommand, Object leftArgs[],
            String rightText, String rightCommand, Object rightArgs[])
    {
        timeout = -1;
        elapsed = 0;
        rightLabel = "";
        leftLabel = "";
        font = AppConfig.getFont();
        cancelling = false;
        // Leaves paddingTight on each side and one pixel more; x is set to paddingTight.left
        // below.
        width = AppConfig.screenWidth - (Resources.paddingTight.left + Resources.paddingTight.right + 1);
        // Must come after the font assignment above, since setMessage wraps and measures the text
        // with font.
        setMessage(message);
        // Overrides the paddingMedium height from layout with paddingWide, but only for the first
        // message. Later setMessage calls use paddingMedium.
        height = Resources.paddingWide.top + font.measureLines(lines, font.getLineHeight()) + Resources.paddingWide.bottom;
        y = AppConfig.screenHeight - (Resources.barHeight + Resources.paddingTight.bottom + height);
        x = Resources.paddingTight.left;
        timeout = -1;
        painted = false;
        handler = baseScreen;
        this.leftLabel = leftText;
        this.leftArgs = leftArgs;
        this.leftCommand = leftCommand;
        this.rightLabel = rightText;
        this.rightArgs = rightArgs;
        this.rightCommand = rightCommand;
    }

    public final boolean isPainted()
    {
        return painted;
    }

    /**
     * Fills and outlines the box, then shifts the origin to its corner so the text is drawn
     * relative to it; the shift is undone before the soft keys, which use screen coordinates.
     */
    public void paint(Painter canvasGraphics)
    {
        if (!painted)
        {
            painted = true;
        }
        canvasGraphics.setColor(0xffffff);
        canvasGraphics.fillRect(x, y, width, height);
        canvasGraphics.setColor(0x6bc200);
        canvasGraphics.drawRect(x, y, width, height);
        canvasGraphics.translate(x, y);
        canvasGraphics.setColor(0);
        int textX = 0;
        int textY = 0;
        // Text is inset by paddingMedium when a timeout is set and by paddingWide otherwise.
        if (hasTimeout())
        {
            textX = 0 + Resources.paddingMedium.left;
            textY = 0 + Resources.paddingMedium.top;
        } else
        {
            textX = 0 + Resources.paddingWide.left;
            textY = 0 + Resources.paddingWide.top;
        }
        font.drawLines(canvasGraphics, lines, textX, textY, font.getLineHeight());
        canvasGraphics.translate(-x, -y);
        paintSoftKeys(canvasGraphics);
    }

    /**
     * The wrap width removes both wide and tight padding: with a 176-pixel screen, wide padding of
     * 5 per side and tight padding of 3, lines wrap at 176 - 10 - 6 = 160 pixels.
     */
    public void setMessage(String message)
    {
        int padding = Resources.paddingWide.left + Resources.paddingWide.right + (Resources.paddingTight.left + Resources.paddingTight.right);
        int wrapWidth = AppConfig.screenWidth - padding;
        lines = font.wrapText(message, wrapWidth);
        layout();
    }

    /**
     * Adds i to elapsed and closes only once elapsed strictly exceeds timeout: with a timeout of
     * 1000 and ticks of 300, elapsed reaches 1200 on the fourth tick and the dialog closes.
     */
    public void tick(int i)
    {
        if (timeout != -1)
        {
            elapsed += i;
            if (elapsed > timeout)
            {
                Navigator.getInstance().closeDialog();
                return;
            }
        }
    }

    public final void paintSoftKeys(Painter canvasGraphics)
    {
        if (leftLabel == "" && rightLabel == "")
        {
            return;
        }
        // The bar image goes 18 pixels above the screen bottom and 9 pixels in; labels are
        // anchored by their bottom edge one pixel above the screen bottom, 9 pixels from their
        // side.
        int barY = (AppConfig.screenHeight - 22) + 4;
        canvasGraphics.drawImage(Resources.tileBar, 9, barY, 0);
        if (leftLabel != "")
        {
            AppConfig.getFont().drawTextAligned(canvasGraphics, leftLabel, 9, AppConfig.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightLabel != "")
        {
            AppConfig.getFont().drawTextAligned(canvasGraphics, rightLabel, AppConfig.screenWidth - 9, AppConfig.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Key code -32 runs the left command and -64 the right one, each only when a handler and that
     * command are set; every other key is ignored.
     */
    public void onKey(int keyCode)
    {
        if (handler == null)
        {
            return;
        }
        if (keyCode == -32 && leftCommand != null)
        {
            handler.onCall(leftCommand, leftArgs);
            return;
        }
        if (keyCode == -64 && rightCommand != null)
        {
            handler.onCall(rightCommand, rightArgs);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Leaves every field at its Java default, so font, lines and handler are null and timeout is 0
     * rather than -1.
     */
    public Dialog() {}

    /**
     * Builds the Vietnamese text for "the message fee is N thousand", e.g. 5 gives "Phí tin nhắn
     * là 5 nghìn".
     */
    public static String messageFeeText(int fee)
    {
        return "Phí tin nhắn là " + fee + " nghìn";
    }

    /**
     * target must be non-empty, or the search index never advances. replaceAll("a-b-c", "-", "+")
     * gives "a+b+c".
     */
    public static String replaceAll(String text, String target, String replacement)
    {
        StringBuffer result = new StringBuffer();
        int i = text.indexOf(target);
        int j = 0;
        int k = target.length();
        for (; i != -1; i = text.indexOf(target, j))
        {
            // Copies the text before the match, then the replacement; j skips past the whole
            // match, so overlaps are not rescanned and replaceAll("aaa", "aa", "b") gives "ba".
            result.append(text.substring(j, i)).append(replacement);
            j = i + k;
        }

        result.append(text.substring(j, text.length()));
        return result.toString();
    }

    /**
     * Cuts only at the first separator, so the result has one or two elements: split("a,b,c", ",",
     * 3) gives {"a", "b,c"}, and text without the separator comes back as a single element.
     */
    public static String[] split(String text, String separator, int limit)
    {
        Vector parts = new Vector();
        int j = 0;
        if ((j = text.indexOf(separator)) >= 0)
        {
            parts.addElement(text.substring(0, j));
            text = text.substring(j + separator.length());
            j = text.indexOf(separator);
        }
        parts.addElement(text);
        String result[] = new String[parts.size()];
        if (parts.size() > 0)
        {
            for (int k = 0; k < parts.size(); k++)
            {
                result[k] = (String)parts.elementAt(k);
            }

            return result;
        } else
        {
            return result;
        }
    }
}
