package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Painter;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.TextRenderer;

/**
 * Shows the usage message centred on screen. Elapsed ticks are summed and can trigger
 * Navigator.onTimeout.
 */
public final class UsageScreen
    extends Screen {
    /**
     * -1 means the screen has not been painted yet. The first paint sets it to 0.
     */
    private long elapsedTime = -1;
    private static UsageScreen instance;
    private Vector lines = null;

    private TextRenderer font = AppConfig.getFont();

    public static UsageScreen getInstance() {
        if (instance == null) {
            instance = new UsageScreen();
        }
        return instance;
    }

    public UsageScreen() {
        setTitle("Yupii");
    }

    public void tick(int elapsed) {
        // counting only starts once the screen has been painted
        if (elapsedTime != -1) {
            // Each tick adds its elapsed value. The count is never reset, so once it passes 3000
            // every later tick calls onTimeout again.
            elapsedTime += elapsed;
            if (elapsedTime > 3000) {
                Navigator.onTimeout();
            }
        }
    }

    public void showUsage(int usage) {
        // The input is divided by 3 before formatting. For example, 6144 becomes 2048 and shows "2
        // Kbs", and 3300000 becomes 1100000 and shows "1 Mbs".
        usage /= 3;
        String usageStr;

        if (usage < 1024) {
            usageStr = usage + " bytes";
        } else if (usage < 1024000) {
            usageStr = usage / 1024 + " Kbs";
        } else {
            usageStr = usage / 1024000 + " Mbs";
        }

        String message = "Cảm ơn bạn đã sử dụng YuPii. " + "Dung lượng sử dụng là " +
            usageStr;
        // Wraps to the screen width minus 30 px.
        lines = font.wrapText(message, AppConfig.screenWidth - 30);
    }

    public void paintContent(Painter g) {
        if (elapsedTime == -1) {
            elapsedTime = 0;
        }

        if (lines != null) {
            // The text block starts halfway into the height left after listHeight.
            int beginY = (AppConfig.screenHeight - Resources.listHeight) / 2;
            for (int i = 0; i < lines.size(); i++) {
                font.drawTextAligned(g, (String) lines.elementAt(i),
                                      AppConfig.screenWidth / 2, beginY,
                                      Graphics.TOP | Graphics.HCENTER);
                beginY += font.getLineHeight();
            }
        }
    }
}
