/*
 * Draws a bordered message box above the bottom bar with wrapped text and optional soft-key
 * labels, and turns two key codes into named calls on a Screen listener. The constructor wraps the
 * text and sizes the box, after which the caller drives paint, onKey and tick. tick closes the
 * dialog through the Navigator once elapsed time passes limit, which applies only when limit is
 * not -1. Two static validators return the literal "valid" or a message for form input.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public class Panel {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private int limit;
    private int elapsed;
    
    private int value;
    private String rightText;
    private String leftText;
    
    protected TextRenderer font;
    
    protected Vector lines;
    
    protected boolean painted;
    
    private String okAction;
    private String cancelAction;
    
    private Object[] okArgs;
    private Object[] cancelArgs;
    
    protected boolean visible;
    protected Screen listener;

    public final void show() {
        visible = true;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final boolean hasLimit() {
        return limit == -1 ? false : true;
    }

    public final void layout() {
        // Sizes the box from the wrapped lines with medium padding and rests it above the bar plus
        // the tight bottom margin.
        height = Resources.paddingMedium.top + Resources.paddingMedium.bottom + font.measureLines(lines, font.getLineHeight());
        y = AppConfig.screenHeight - (Resources.barHeight + Resources.paddingTight.bottom + height);
    }

    public Panel() {
    }

    public Panel(String text, Screen listener, String leftLabel, String okAction, Object[] okArgs, String rightLabel, String cancelAction, Object[] cancelArgs) {
        limit = -1;
        elapsed = 0;
        // getValue returns -9999 until setValue is called.
        value = -9999;
        rightText = "";
        leftText = "";
        font = AppConfig.getFont();
        visible = false;
        width = AppConfig.screenWidth - (Resources.paddingTight.left + Resources.paddingTight.right + 1);
        // Must follow the assignment of font, because setText wraps and measures through it.
        setText(text);
        // Overwrites the height and y that setText just computed, using wide padding and no tight
        // bottom margin, so a freshly built panel is sized and placed differently from one whose
        // text is set again later.
        height = Resources.paddingWide.top + Resources.paddingWide.bottom + font.measureLines(lines, font.getLineHeight());
        y = AppConfig.screenHeight - (Resources.barHeight + height);
        x = Resources.paddingTight.left;
        limit = -1;
        painted = false;
        this.listener = listener;
        leftText = leftLabel;
        this.okArgs = okArgs;
        this.okAction = okAction;
        rightText = rightLabel;
        this.cancelArgs = cancelArgs;
        this.cancelAction = cancelAction;
    }

    public void setText(String text) {
        // Wraps to the screen width minus both wide and both tight side paddings, then re-runs
        // layout, so each call also resizes and moves the box.
        int padding = Resources.paddingWide.left + Resources.paddingWide.right + Resources.paddingTight.left + Resources.paddingTight.right;
        int wrapWidth = AppConfig.screenWidth - padding;
        lines = font.wrapText(text, wrapWidth);
        layout();
    }

    public void tick(int delta) {
        // Adds each delta and closes the dialog once the total exceeds limit; with limit at -1
        // nothing accumulates.
        if (limit != -1) {
            elapsed += delta;
            if (elapsed > limit) {
                Navigator.getInstance().closeDialog();
            }
        }
    }

    public final boolean isPainted() {
        return painted;
    }

    public void paint(Painter g) {
        // isPainted turns true on the first paint and stays true.
        if (!painted) {
            painted = true;
        }
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(6146805);
        g.drawRect(x, y, width, height);
        // Text starts inside the wide padding, the same padding setText subtracts from the wrap
        // width.
        int drawX = x + Resources.paddingWide.left;
        int drawY = y + Resources.paddingWide.top;
        font.drawLines(g, lines, drawX, drawY, font.getLineHeight());
        paintSoftKeys(g);
    }

    public final void paintSoftKeys(Painter g) {
        if (leftText == "" && rightText == "") {
            return;
        }
        // The 22 px tile bar is drawn 18 px above the bottom, so its last 4 px fall below the
        // screen; labels anchor at the bottom with 1 px to spare.
        int tileY = AppConfig.screenHeight - 22 + 4;
        g.drawImage(Resources.tileBar, 0, tileY, 0);
        if (leftText != "") {
            // 5 px in from each edge.
            AppConfig.getLabelFont().drawTextAligned(g, leftText, 5, AppConfig.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightText != "") {
            AppConfig.getLabelFont().drawTextAligned(g, rightText, AppConfig.screenWidth - 5, AppConfig.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public void onKey(int keyCode) {
        if (listener == null) {
            return;
        }
        // Code -32 fires okAction with okArgs and -64 fires cancelAction with cancelArgs; a null
        // action leaves that key doing nothing.
        if (keyCode == -32 && okAction != null) {
            listener.onCall(okAction, okArgs);
        } else if (keyCode == -64 && cancelAction != null) {
            listener.onCall(cancelAction, cancelArgs);
        }
    }

    /**
     * Returns the string "valid" or an error message. The length is checked on the trimmed year
     * but parsed untrimmed, so " 1234" is rejected. A null year also fails the parse and is
     * reported invalid.
     */
    public static String validateBirthYear(String year) {
        boolean valid = true;
        String error = "N\u0103m sinh ph\u1ea3i l\u00e0 s\u1ed1 v\u00e0 c\u00f3 4 k\u00ed t\u1ef1";
        // Both checks run and either can clear valid; "1990" passes, "12345" fails on length, and
        // "-123" passes because it is four characters and parses.
        if (year == null || year.trim().length() != 4) {
            valid = false;
        }
        try {
            Integer.parseInt(year);
        } catch (Exception ex) {
            valid = false;
        }
        return valid ? "valid" : error;
    }

    public static String requireText(String fieldName, String value) {
        boolean valid = true;
        String error = fieldName + " kh\u00f4ng \u0111\u01b0\u1ee3c tr\u1ed1ng";
        // Whitespace-only input counts as empty; the error message is the field name followed by
        // fixed text.
        if (value == null || value.trim().equals("")) {
            valid = false;
        }
        return valid ? "valid" : error;
    }
}
