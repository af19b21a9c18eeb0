/*
 * Walks the images section of the emulated phone. A category list leads to albums, an album to a
 * grid of thumbnails split into pages, and FIRE on a cell to a full-size pager. The helpers poll
 * the app's fields through Phone's reflection until the thumbnails or the pager's image arrive,
 * and read the pending SMS from the live SmsSender thread before it sends. Purchases are confirmed
 * with SOFT1, and gifts go through the app's number TextBox fired directly with an OK command.
 * Each SMS is checked by short code and text, and the screen then returns with nothing paid.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 9: images ("Ảnh"): categories, albums, the thumbnail grid, the pager; buying and gifting by SMS. */
public class ImagesTest extends AtTheMainMenu {
    /** From the main menu (3 icons a row; "Ảnh" opens row 3) to the first category's albums, by "Chọn". */
    private Object toAlbums() throws Exception {
        // Two DOWNs from the first icon reach the third row, where Images is the first cell.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object categories = phone.waitFor("ImageCategoryList");
        assertEquals("Phong cảnh", text(categories, 0));
        phone.press(Phone.SOFT1);
        Object albums = phone.waitFor("AlbumListScreen");
        assertEquals("Phong cảnh", Phone.call(albums, "getTitle"));
        return albums;
    }

    private static String text(Object homeScreen, int row) throws Exception {
        // Row texts come from the screen's items Vector by index.
        return (String) Phone.call(((Vector<?>) Phone.get(homeScreen, "items")).get(row), "getText");
    }

    /** Waits for every cell of the grid's page to hold its thumbnail; returns the cells. */
    private Vector<?> thumbnails(Object screen, int cells) throws Exception {
        // The grid's pages field holds the cells of the page on show. The wait ends once the
        // expected number of cells is present and the last cell has an icon, or after 200 rounds
        // of 50 ms (about 10 s).
        Vector<?> page = (Vector<?>) Phone.get(Phone.get(screen, "grid"), "pages");
        for (int i = 0; i < 200 && !(page.size() == cells && Phone.get(page.lastElement(), "icon") != null); i++) {
            Thread.sleep(50);
        }
        assertEquals(cells, page.size());
        for (Object cell : page) {
            Object icon = Phone.get(cell, "icon");
            assertNotNull("thumbnail of " + Phone.get(cell, "title"), icon);
            assertEquals(60, Phone.call(icon, "getWidth"));
        }
        return page;
    }

    private Object pagerImage(Object pager) throws Exception {
        // Polls the pager's image field until it is set or 200 rounds pass; returns null on
        // timeout.
        for (int i = 0; i < 200 && Phone.get(pager, "image") == null; i++) {
            Thread.sleep(50);
        }
        return Phone.get(pager, "image");
    }

    /** The SMS on its way (sent after 4 s): its short code and text. */
    private static String smsOnItsWay() throws Exception {
        // Formats the SMS as short code, colon, then text, for example "8242: YHINH H401110".
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("unnamed.SmsSender") && t.isAlive()) {
                return Phone.get(t, "number") + ": " + Phone.get(t, "text");
            }
        }
        return null;
    }

    /** Answers the confirmation with "Có" and checks the SMS, which MicroEmulator never delivers. */
    private void confirmAndEndUnpaid(Object screen, String sms) throws Exception {
        // SOFT1 answers the confirmation. The SendButton dialog and the sender thread must be
        // caught within the 4 s before sending. The final waitFor then waits, by class name, for
        // the screen to come back.
        phone.press(Phone.SOFT1);
        assertEquals("SendButton", Phone.get(screen, "dialog").getClass().getSimpleName());
        assertEquals(sms, smsOnItsWay());
        phone.waitFor(screen.getClass().getSimpleName());
    }

    /** Sets the gift box's number and fires its "Ok" as the phone's TextBox does. */
    private void giveNumber(Object screen, String number) throws Exception {
        Object box = Phone.get(screen, "textBox");
        // Looks up the Display of the app's own MIDlet through Navigator, with the classes loaded
        // by phone.cls.
        Object display = Phone.call(phone.cls("javax.microedition.lcdui.Display"), "getDisplay",
                Phone.call(phone.cls("net.norvovo.controller.navigation.Navigator"), "getMidlet"));
        // Waits up to 100 rounds of 50 ms for the box to be on display.
        for (int i = 0; i < 100 && Phone.call(display, "getCurrent") != box; i++) {
            Thread.sleep(50);
        }
        assertSame(box, Phone.call(display, "getCurrent"));
        assertEquals("Nhập số đt người nhận", Phone.call(box, "getTitle"));
        Phone.call(box, "setString", number);
        // Built reflectively with type 4, which is Command.OK in MIDP, and priority 2. It is then
        // passed to the screen's commandAction as the TextBox's listener would pass it.
        Object ok = phone.cls("javax.microedition.lcdui.Command").getConstructor(String.class, int.class, int.class)
                .newInstance("Ok", 4, 2);
        Phone.call(screen, "commandAction", ok, box);
        // Whether the number is refused or accepted, the display must leave the box for the app's
        // AppCanvas.
        for (int i = 0; i < 100 && Phone.call(display, "getCurrent") == box; i++) {
            Thread.sleep(50);
        }
        assertEquals("AppCanvas", Phone.call(display, "getCurrent").getClass().getSimpleName());
    }

    @Test
    public void anAlbumsGridShowsItsThumbnailsAndTheChosenImageArrivesAtThePager() throws Exception {
        toAlbums();
        // DOWN picks the second album, "Núi rừng" (album 4012).
        phone.press(Phone.DOWN, Phone.FIRE);
        Object images = phone.waitFor("ImageListScreen");
        assertTrue(((String) Phone.call(images, "getTitle")).startsWith("Phong cảnh - Núi rừng (album 4012)"));
        Vector<?> page = thumbnails(images, 9);
        assertEquals("401201", Phone.get(page.get(0), "title"));
        assertEquals("401209", Phone.get(page.get(8), "title"));
        // Nine thumbnails fill the first page, titled by album and position from 401201 to 401209.
        assertEquals(2, Phone.get(images, "pageCount"));

        // RIGHT moves to the second cell and FIRE opens it. viewMode 1 is the pager, and index 1
        // is the zero-based second image.
        phone.press(Phone.RIGHT, Phone.FIRE);
        Object pager = Phone.get(images, "imagePager");
        assertEquals(1, Phone.get(images, "viewMode"));
        assertEquals(1, Phone.get(pager, "index"));
        Object record = ((Vector<?>) Phone.get(images, "items")).get(1);
        assertEquals("http://wap.mediabox.example/media/i401202_m_176x176.png", Phone.get(record, "fullUrl"));
        Object image = pagerImage(pager);
        assertNotNull(image);
        assertEquals(176, Phone.call(image, "getWidth"));
        // The full image is 176 wide and no taller than the pager.
        assertTrue((Integer) Phone.call(image, "getHeight") <= (Integer) Phone.call(pager, "getHeight"));
        phone.press(Phone.RIGHT);
        assertEquals(2, Phone.get(pager, "index"));
        assertNotNull(pagerImage(pager));

        // SOFT2 goes from the pager back to the grid, viewMode 0.
        phone.press(Phone.SOFT2);
        assertEquals(0, Phone.get(images, "viewMode"));
        phone.back("AlbumListScreen", "ImageCategoryList", "MainMenuScreen");
    }

    @Test
    public void anAlbumWithNoImagesShowsAnEmptyGridWhereSelectDoesNothing() throws Exception {
        toAlbums();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object images = phone.waitFor("ImageListScreen");
        assertTrue(((String) Phone.call(images, "getTitle")).startsWith("Phong cảnh - Mùa thu (album 4014)"));
        // Album 4014 has no images, so the grid has no cells and FIRE leaves viewMode at 0.
        assertEquals(0, ((Vector<?>) Phone.get(Phone.get(images, "grid"), "pages")).size());
        phone.press(Phone.FIRE);
        assertEquals(0, Phone.get(images, "viewMode"));
        phone.back("AlbumListScreen");
    }

    @Test
    public void anImageIsBoughtOnTheGridsNextPageAndGiftedFromThePagerUnpaid() throws Exception {
        toAlbums();
        phone.press(Phone.FIRE);
        Object images = phone.waitFor("ImageListScreen");
        thumbnails(images, 9);
        // Three RIGHTs bring the grid to its second page. Its first cell, 401110, is the tenth
        // image, so the pager later opens at index 9.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, Phone.get(images, "pageNumber"));
        assertEquals("401110", Phone.get(thumbnails(images, 3).get(0), "title"));

        // The prompt names the fee, and the SMS goes to 8242 with the image code H401110.
        phone.press(Phone.SOFT1, Phone.FIRE);
        phone.waitForDialog("Phí tin nhắn là 2 nghìn");
        confirmAndEndUnpaid(images, "8242: YHINH H401110");

        phone.press(Phone.FIRE);
        assertEquals(9, Phone.get(Phone.get(images, "imagePager"), "index"));
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);
        // A one-space number is refused: the box closes and no dialog follows.
        giveNumber(images, " ");
        assertNull(Phone.get(images, "dialog"));
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);
        giveNumber(images, "0912345678");
        phone.waitForDialog("Phí tin nhắn là 2 nghìn");
        confirmAndEndUnpaid(images, "8242: YHINH H401110 0912345678");
        // After the gift the pager is still open.
        assertEquals(1, Phone.get(images, "viewMode"));
    }

    @Test
    public void anAlbumIsBoughtOrGiftedByItsCodeUnpaidAndAnEmptyNumberIsRefused() throws Exception {
        // On the album list the purchase targets the focused first album, 4011, with code HA4011
        // and short code 8542. An empty gift number closes the box with no dialog.
        Object albums = toAlbums();
        phone.press(Phone.SOFT1, Phone.FIRE);
        phone.waitForDialog("Phí tin nhắn là 5 nghìn");
        confirmAndEndUnpaid(albums, "8542: YHINH HA4011");

        phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);
        giveNumber(albums, "");
        assertNull(Phone.get(albums, "dialog"));
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);
        giveNumber(albums, "0987654321");
        phone.waitForDialog("Phí tin nhắn là 5 nghìn");
        confirmAndEndUnpaid(albums, "8542: YHINH HA4011 0987654321");
    }
}
