/*
 * Holds shared layout constants and the application's icons, all as static fields. loadResources
 * reads the packed blob /resource.bin into memory once and slices each icon out of it by the
 * offsets in ValueTable, so it must run before any icon field is read; they are null until then.
 * One slice is tiled into tileBar, the bar image Panel draws under its soft-key labels.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;

public final class Resources {
    private static final int GRID_CELL_SIZE = 22;
    
    /**
     * The grid cell size doubles as the bottom bar height and the tile step in loadResources.
     */
    public static int barHeight = GRID_CELL_SIZE;
    
    public static final Margins paddingWide = new Margins(6, 4, 8, 4);
    public static final Margins paddingTight = new Margins(1, 1, 1, 1);
    public static final Margins paddingMedium = new Margins(3, 4, 5, 4);
    
    public static Margins marginDefault = new Margins(3, 5, 3, 5);
    
    public static int itemHeight = 30;
    public static int listHeight;
    
    public static String separator = " ";
    public static int fontSize = 12;
    
    public static Image iconSmall;
    public static Image iconMenu;
    public static Image iconLeft;
    public static Image iconRight;
    public static Image iconUp;
    public static Image iconPrev;
    public static Image iconNext;
    public static Image iconOk;
    public static Image iconDown;
    public static Image iconEdit;
    public static Image iconBack;
    public static Image iconPlay;
    public static Image iconStop;
    public static Image iconPause;
    public static Image iconRefresh;
    public static Image iconHome;
    public static Image iconSend;
    public static Image iconSendAlt;
    
    public static Image iconWarn;
    public static Image iconAlert;
    public static Image iconBanner;
    public static Image iconCheck;
    public static Image iconClose;
    
    public static Image iconLarge;
    public static Image iconTick;
    public static Image iconCoin;
    public static Image iconBag;
    public static Image iconStar;
    public static Image iconHeart;
    public static Image iconGift;
    public static Image iconBell;
    public static Image iconCard;
    public static Image iconFlag;
    
    public static Image iconPhone;
    public static Image iconInfo;
    public static Image iconBannerWide;
    
    public static Image tileBar;

    static {
        // margins that are constructed but never stored
        new Margins(1, 1, 1, 1);
        new Margins(1, 10, 2, 10);
        // Runs after itemHeight and barHeight are initialised, since static initialisers run in
        // text order; listHeight becomes 30 + 22 = 52.
        listHeight = itemHeight + barHeight;
    }

    public static void loadResources() {
        try {
            // The total blob size comes from the last table entry; the loop below tolerates short
            // reads and stops early at end of stream, leaving any unread tail as zeros.
            int size = ValueTable.lastValue();
            // Looked up through the String class with an absolute path, so the blob comes from the
            // root of the application's resources; a missing resource leaves in null and the read
            // fails into the catch below.
            InputStream in = "".getClass().getResourceAsStream("/resource.bin");
            byte[] data = new byte[size];
            int offset = 0;
            int bytesRead;
            while (offset < size && (bytesRead = in.read(data, offset, size - offset)) != -1) {
                offset += bytesRead;
            }
            in.close();
            iconLarge = extractImage(10, data);
            iconTick = extractImage(6, data);
            iconCoin = extractImage(12, data);
            iconBag = extractImage(8, data);
            iconStar = extractImage(5, data);
            iconHeart = extractImage(14, data);
            iconGift = extractImage(16, data);
            iconBell = extractImage(15, data);
            iconCard = extractImage(11, data);
            iconFlag = extractImage(17, data);
            iconPhone = extractImage(9, data);
            iconInfo = extractImage(7, data);
            iconBannerWide = extractImage(27, data);
            iconHome = extractImage(3, data);
            Image icon = extractImage(35, data);
            // The slice at 35 is tiled every 22 px across a screen-wide image; a 240 px screen
            // gets tiles at x 0 to 220, eleven in all, the last one clipped.
            tileBar = Image.createImage(AppConfig.screenWidth, GRID_CELL_SIZE);
            // Tiling errors are caught on their own so the remaining icons still load.
            try {
                Graphics gTile = tileBar.getGraphics();
                for (int x = 0; x < AppConfig.screenWidth; x += GRID_CELL_SIZE) {
                    gTile.drawImage(icon, x, 0, 0);
                }
            } catch (Exception tileError) {
                tileError.printStackTrace();
            }
            iconMenu = extractImage(25, data);
            iconSmall = extractImage(24, data);
            iconLeft = extractImage(22, data);
            iconRight = extractImage(23, data);
            iconUp = extractImage(20, data);
            iconPrev = extractImage(0, data);
            iconNext = extractImage(1, data);
            iconOk = extractImage(4, data);
            // Index 13 is decoded twice, giving two separate Image objects with the same pixels.
            iconSend = extractImage(13, data);
            iconSendAlt = extractImage(13, data);
            iconWarn = extractImage(30, data);
            iconAlert = extractImage(31, data);
            iconBanner = extractImage(33, data);
            iconCheck = extractImage(29, data);
            iconClose = extractImage(28, data);
            iconDown = extractImage(26, data);
            iconEdit = extractImage(19, data);
            iconBack = extractImage(2, data);
            iconPlay = extractImage(18, data);
            iconStop = extractImage(38, data);
            iconPause = extractImage(34, data);
            iconRefresh = extractImage(21, data);
            // Requests collection once every slice has been copied out of the blob.
            System.gc();
        } catch (Exception error) {
            // Any failure outside the tiling step ends the application through System.exit(0).
            error.printStackTrace();
            System.exit(0);
        }
    }

    // Cuts one image out of the packed resource blob using the offset table.
    private static Image extractImage(int index, byte[] data) {
        // Entry index gives the start and index + 1 the end, so the table needs one entry past the
        // highest index used; if values[4] is 100 and values[5] is 250, 150 bytes are copied from
        // offset 100.
        int size = ValueTable.values[index + 1] - ValueTable.values[index];
        byte[] imageData = new byte[size];
        System.arraycopy(data, ValueTable.values[index], imageData, 0, size);
        return Image.createImage(imageData, 0, size);
    }
}
