package unnamed;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

/**
 * Message box anchored above the bottom soft-key area, with an optional timeout and left and right
 * soft-key commands.
 */
public class Dialog
{

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean painted;
    protected Screen handler;
    private int timeout;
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
        // timeout -1 means no timeout.
        if (timeout != -1)
        {
            flag = true;
        }
        return flag;
    }

    public final void layout()
    {
        height = Resources.paddingMedium.top + font.measureLines(lines, font.getLineHeight()) + Resources.paddingMedium.bottom;
        // Puts the box's bottom edge barHeight plus paddingTight.bottom above the screen bottom.
        y = AppConfig.screenHeight - (Resources.barHeight + Resources.paddingTight.bottom + height);
    }

    public Dialog(String s, Screen baseScreen, String s1, String s2, Object aobj[],
            String s3, String s4, Object aobj1[])
    {
        timeout = -1;
        elapsed = 0;
        rightLabel = "";
        leftLabel = "";
        font = AppConfig.getFont();
        cancelling = false;
        width = AppConfig.screenWidth - (Resources.paddingTight.left + Resources.paddingTight.right + 1);
        // font must be assigned before this call, because wrapping and layout use it.
        setMessage(s);
        // Overrides the paddingMedium height from layout with paddingWide, but only for the first
        // message. Later setMessage calls use paddingMedium.
        height = Resources.paddingWide.top + font.measureLines(lines, font.getLineHeight()) + Resources.paddingWide.bottom;
        y = AppConfig.screenHeight - (Resources.barHeight + Resources.paddingTight.bottom + height);
        x = Resources.paddingTight.left;
        timeout = -1;
        painted = false;
        handler = baseScreen;
        Object aobj2[] = aobj;
        String s5 = s2;
        String s6 = s1;
        Dialog dialog = this;
        dialog.leftLabel = s6;
        dialog.leftArgs = aobj2;
        dialog.leftCommand = s5;
        Object aobj3[] = aobj1;
        String s7 = s4;
        String s8 = s3;
        Dialog dialog1 = this;
        dialog1.rightLabel = s8;
        dialog1.rightArgs = aobj3;
        dialog1.rightCommand = s7;
    }

    public final boolean isPainted()
    {
        return painted;
    }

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
        int i = 0;
        int j = 0;
        if (hasTimeout())
        {
            i = 0 + Resources.paddingMedium.left;
            j = 0 + Resources.paddingMedium.top;
        } else
        {
            i = 0 + Resources.paddingWide.left;
            j = 0 + Resources.paddingWide.top;
        }
        font.drawLines(canvasGraphics, lines, i, j, font.getLineHeight());
        canvasGraphics.translate(-x, -y);
        paintSoftKeys(canvasGraphics);
    }

    public void setMessage(String s)
    {
        int i = Resources.paddingWide.left + Resources.paddingWide.right + (Resources.paddingTight.left + Resources.paddingTight.right);
        int j = AppConfig.screenWidth - i;
        lines = font.wrapText(s, j);
        layout();
    }

    public void tick(int i)
    {
        if (timeout != -1)
        {
            elapsed += i;
            if (elapsed > timeout)
            {
                // Dismisses only once elapsed strictly exceeds timeout.
                Navigator.getInstance().closeDialog();
                return;
            }
        }
    }

    public final void paintSoftKeys(Painter canvasGraphics)
    {
        // Labels are compared by reference, so only the "" literal counts as an absent label.
        if (leftLabel == "" && rightLabel == "")
        {
            return;
        }
        int i = (AppConfig.screenHeight - 22) + 4;
        canvasGraphics.drawImage(Resources.tileBar, 9, i, 0);
        if (leftLabel != "")
        {
            AppConfig.getFont().drawTextAligned(canvasGraphics, leftLabel, 9, AppConfig.screenHeight - 1, 36);
        }
        if (rightLabel != "")
        {
            AppConfig.getFont().drawTextAligned(canvasGraphics, rightLabel, AppConfig.screenWidth - 9, AppConfig.screenHeight - 1, 40);
        }
    }

    public void onKey(int i)
    {
        if (handler == null)
        {
            return;
        }
        // -32 triggers the left command and -64 the right. Without a handler, every key is
        // ignored.
        if (i == -32 && leftCommand != null)
        {
            handler.onCall(leftCommand, leftArgs);
            return;
        }
        if (i == -64 && rightCommand != null)
        {
            handler.onCall(rightCommand, rightArgs);
            return;
        } else
        {
            return;
        }
    }

    public Dialog() {}

    public static String messageFeeText(int i)
    {
        return (new StringBuffer("Phí tin nhắn là ")).append(i).append(" nghìn").toString();
    }

    /**
     * s1 must be non-empty, or the search index never advances. replaceAll("a-b-c", "-", "+")
     * gives "a+b+c".
     */
    public static String replaceAll(String s, String s1, String s2)
    {
        StringBuffer stringbuffer = new StringBuffer();
        int i = s.indexOf(s1);
        int j = 0;
        int k = s1.length();
        for (; i != -1; i = s.indexOf(s1, j))
        {
            stringbuffer.append(s.substring(j, i)).append(s2);
            j = i + k;
        }

        stringbuffer.append(s.substring(j, s.length()));
        return stringbuffer.toString();
    }

    /**
     * Splits only at the first occurrence, so the result has one or two elements and is never
     * empty. split("a,b,c", ",", 0) gives {"a", "b,c"}.
     */
    public static String[] split(String s, String s1, int i)
    {
        Vector vector = new Vector();
        int j = 0;
        if ((j = s.indexOf(s1)) >= 0)
        {
            vector.addElement(s.substring(0, j));
            s = s.substring(j + s1.length());
            j = s.indexOf(s1);
        }
        vector.addElement(s);
        String astring[] = new String[vector.size()];
        if (vector.size() > 0)
        {
            for (int k = 0; k < vector.size(); k++)
            {
                astring[k] = (String)vector.elementAt(k);
            }

            return astring;
        } else
        {
            return astring;
        }
    }
}
