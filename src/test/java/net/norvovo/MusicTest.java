/*
 * Drives the music section through the emulated phone, starting each test from the main menu,
 * where the @Before step moves down one grid row, checks that the selected item's id is 1 and
 * opens it. The helpers read list rows by reflection, walk category, album and song lists by key
 * presses, pick entries from the left soft key menu and answer the price popup while catching the
 * SMS it sends. The tests check streaming, playback and the volume keys, the SMS each purchase or
 * gift would send, and that a download ends when the chunk server ends its output early.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** Job 6: music ("Âm nhạc") from the main menu, the player included, against the stand-in. */
public class MusicTest extends AtTheMainMenu {
    @Before
    public void toMusic() throws Exception {
        // The grid is fetched once; its currentItem is read only after DOWN, when it holds the row
        // the cursor moved to.
        Object grid = Phone.get(phone.screen(), "categoryList");
        phone.press(Phone.DOWN);   // 3 columns: "Âm nhạc" opens the second row, under "Tin tức"
        // Fails early if the grid changes, since any item other than id 1 would send every test to
        // the wrong screen.
        assertEquals(1, Phone.call(Phone.call(Phone.get(grid, "currentItem"), "getSelectedItem"), "getId"));
        phone.press(Phone.FIRE);
    }

    private static List<String> rows(Object screen) throws Exception {
        List<String> rows = new ArrayList<>();
        // Walks the list's linked items from getHead through next until null; trim drops
        // surrounding spaces so the asserted names compare exactly.
        for (Object row = Phone.call(Phone.get(Phone.get(screen, "list"), "items"), "getHead"); row != null;
                row = Phone.call(row, "next")) {
            rows.add(((String) Phone.call(row, "getText")).trim());
        }
        return rows;
    }

    /** Opens the first category's album and song at the given rows; returns the player. */
    private Object play(int album, int song) throws Exception {
        // FIRE is pressed without moving, so the first category opens; album and song count DOWN
        // presses from the top, so play(2, 3) opens the third album's fourth song.
        phone.waitFor("SongCategoryScreen");
        phone.press(Phone.FIRE);
        phone.waitFor("AlbumMenu");
        for (int i = 0; i < album; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitFor("SongListScreen");
        for (int i = 0; i < song; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        return phone.waitFor("SongPlayerScreen");
    }

    /** Picks the entry of the screen's "Tải ..." menu (left soft key). */
    private void menu(int entry) throws Exception {
        // Entries count from the top of the soft key menu, 0 being the first.
        phone.press(Phone.SOFT1);
        for (int i = 0; i < entry; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    /** Says yes to the price popup; returns "short code: text" of the SMS then sent, once it has failed. */
    private String buy(Object screen) throws Exception {
        // Waits until the popup is painted, since waitForDialog only returns a dialog that takes
        // the keys.
        phone.waitForDialog("Phí tin nhắn");
        phone.press(Phone.SOFT1);
        String sms = null;
        // Polls up to 40 times at 50 ms (about 2 s) for a live thread whose class is named
        // SmsSender and reads its number and text fields; if none is seen, sms stays null and the
        // caller's assertEquals fails.
        for (int i = 0; i < 40 && sms == null; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getSimpleName().equals("SmsSender") && t.isAlive()) {
                    sms = Phone.get(t, "number") + ": " + Phone.get(t, "text");
                }
            }
            Thread.sleep(50);
        }
        phone.waitFor(screen.getClass().getSimpleName());   // sms_error clears the dialog: unpaid
        // No dialog left behind means the next menu call reaches the screen itself.
        assertNull(Phone.get(screen, "dialog"));
        return sms;
    }

    @Test
    public void aSongFromAnAlbumStreamsAndPlaysAndTheVolumeKeysSetTheLevel() throws Exception {
        Object categories = phone.waitFor("SongCategoryScreen");
        assertEquals(Arrays.asList("Nhạc trẻ", "Nhạc trữ tình", "Nhạc quê hương"), rows(categories));
        phone.press(Phone.FIRE);
        Object albums = phone.waitFor("AlbumMenu");
        assertEquals("Nhạc trẻ", Phone.call(albums, "getTitle"));
        assertEquals("Tình ca nhạc trẻ (album 112)", rows(albums).get(1));
        // Opens the second album, whose row was checked just above.
        phone.press(Phone.DOWN, Phone.FIRE);
        Object songs = phone.waitFor("SongListScreen");
        assertEquals(Arrays.asList("Hoa nở không màu (bài 1121)", "Để Mị nói cho mà nghe (bài 1122)",
                "Người lạ ơi (bài 1123)", "Chiều nay không có mưa bay (bài 1124)", "Về quê (bài 1125)"), rows(songs));
        // The second song, so currentIndex is 1 of a songCount of 5.
        phone.press(Phone.DOWN, Phone.FIRE);
        Object player = phone.waitFor("SongPlayerScreen");
        assertEquals("Để Mị nói cho mà nghe (bài 1122)", Phone.get(player, "title"));
        assertEquals(1, Phone.get(player, "currentIndex"));
        assertEquals(5, Phone.get(player, "songCount"));

        // the song comes over the chunk socket (100 percent, finished) and the MIDI player starts
        Object media = null;
        // Polls up to 100 times at 50 ms (about 5 s) until the screen holds a media player in
        // state 400, MMAPI's STARTED; the field is re-read each round because it is null until the
        // screen sets it.
        for (int i = 0; i < 100 && (media == null || (Integer) Phone.call(media, "getState") != 400); i++) {
            Thread.sleep(50);
            media = Phone.get(player, "player");
        }
        assertEquals(400, Phone.call(media, "getState"));
        assertEquals(100, Phone.get(player, "bufferPercent"));
        assertEquals(true, Phone.get(player, "downloadDone"));
        long time = (Long) Phone.call(media, "getMediaTime");
        // Media time is in microseconds, so this waits up to 60 x 50 ms = 3 s for playback to move
        // 0.2 s past the sample, proving the clock advances and not only the state.
        for (int i = 0; i < 60 && (Long) Phone.call(media, "getMediaTime") < time + 200000; i++) {
            Thread.sleep(50);
        }
        assertTrue("media time stands at " + time, (Long) Phone.call(media, "getMediaTime") >= time + 200000);

        // the title is painted in a colour the black screen shows
        Object image = Phone.call(phone.cls("javax.microedition.lcdui.Image"), "createImage", 240, 320);
        Object painter = phone.cls("unnamed.Painter").getConstructor().newInstance();
        Phone.call(painter, "setGraphics", Phone.call(image, "getGraphics"));
        Phone.call(player, "paintContent", painter);
        int y = (Integer) Phone.get(player, "textY");
        int[] row = new int[240 * 12];
        Phone.call(image, "getRGB", row, 0, 240, 0, y, 240, 12);
        // Masks off alpha and looks for at least one pure white pixel in that band.
        assertTrue("the title is not drawn", Arrays.stream(row).anyMatch(p -> (p & 0xFFFFFF) == 0xFFFFFF));

        // up and down are the volume keys, in steps of 10 up to 100, kept in Settings
        phone.press(Phone.DOWN, Phone.DOWN, Phone.UP);
        // The expected 90 holds for a starting level of 100: two steps down give 90 then 80, one
        // step up gives 90.
        assertEquals(90, Phone.call(phone.cls("net.norvovo.Settings"), "getValue"));
        assertEquals(1, Phone.get(player, "seekMode"));

        // back stops the song and walks up to the main menu
        phone.press(Phone.SOFT2);
        // assertSame shows back returns to the very list instance left earlier, not a rebuilt one.
        assertSame(songs, phone.waitFor("SongListScreen"));
        assertNull(Phone.get(player, "player"));
        // State 0 is MMAPI's CLOSED, so leaving the player closes the song rather than pausing it.
        assertEquals(0, Phone.call(media, "getState"));
        phone.back("AlbumMenu", "SongCategoryScreen", "MainMenuScreen");
    }

    @Test
    public void purchasesEndAtTheUnpaidSmsAndAGiftNeedsANumber() throws Exception {
        phone.waitFor("SongCategoryScreen");
        phone.press(Phone.FIRE);
        Object albums = phone.waitFor("AlbumMenu");
        menu(0);   // "Tải về máy": the album
        assertEquals("8542: YNHAC AL111", buy(albums));
        // SOFT2 leaves the album list so play can start again from the category screen.
        phone.press(Phone.SOFT2);

        Object player = play(2, 3);
        menu(2);   // "Cài nhạc chờ"
        assertEquals("8242: YCHO S1134", buy(player));

        menu(1);   // "Tặng bài hát" with no number: refused, back on the player with no popup
        // A single space counts as no number, so the gift is refused.
        phone.type(player, " ");
        Class<?> navigator = phone.cls("net.norvovo.controller.navigation.Navigator");
        Object display = Phone.call(phone.cls("javax.microedition.lcdui.Display"), "getDisplay",
                Phone.call(navigator, "getMidlet"));
        for (int i = 0; i < 40 && Phone.call(display, "getCurrent") != Phone.call(navigator, "getCanvas"); i++) {
            Thread.sleep(50);   // setCurrent takes effect on MicroEmulator's event thread
        }
        // The canvas being current again shows the text box was dismissed although the gift was
        // refused.
        assertSame(Phone.call(navigator, "getCanvas"), Phone.call(display, "getCurrent"));
        assertNull(Phone.get(player, "dialog"));

        menu(1);
        // With a number the gift goes through the same price popup, and the number ends the SMS
        // text.
        phone.type(player, "0912345678");
        assertEquals("8242: YNHAC S1134 0912345678", buy(player));

        // skipped on to the next song, the gift names the song on play
        phone.press(Phone.RIGHT);
        // RIGHT skips from the fourth song, index 3, to index 4; polled up to 5 s since the index
        // may change after the key press returns.
        for (int i = 0; i < 100 && !Integer.valueOf(4).equals(Phone.get(player, "currentIndex")); i++) {
            Thread.sleep(50);
        }
        menu(1);
        phone.type(player, "0912345678");
        // This SMS differs from the first gift only in the song, showing the gift follows the song
        // now playing.
        assertEquals("8242: YNHAC S1135 0912345678", buy(player));
    }

    @Test
    public void aSongTheServerCutsShortEndsItsDownload() throws Exception {
        phone.waitFor("SongCategoryScreen");
        phone.press(Phone.FIRE);
        phone.waitFor("AlbumMenu");
        phone.press(Phone.FIRE);
        phone.waitFor("SongListScreen");
        // Skipped when this run did not start the gateway process, since port 5555 would stay
        // taken.
        assumeTrue(Phone.stopGateway());
        // the chunk host announces 1000 bytes, sends 10 and closes
        CountDownLatch sent = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket()) {
            // SO_REUSEADDR lets the bind succeed right after the gateway released the port, while
            // its old connections may linger in TIME_WAIT.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(Phone.address(), 5555));
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Reads the request once, without parsing it, so the reply goes out only after
                    // the client has asked.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(new byte[] { 16, 1, 0, 0, 3, (byte) 232, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
                    // shutdownOutput signals end of stream while the sleep keeps the socket open
                    // for 5 s, so the download can only stop by noticing end of stream, not a
                    // closed connection.
                    s.shutdownOutput();
                    sent.countDown();
                    Thread.sleep(5000);
                } catch (Exception e) {
                }
            }).start();
            // Opens the first song, whose download connects to the server above.
            phone.press(Phone.FIRE);
            phone.waitFor("SongPlayerScreen");
            assertTrue(sent.await(10, TimeUnit.SECONDS));
            boolean downloading = true;
            // Waits up to 100 x 50 ms for every live thread named RequestThread to end.
            for (int i = 0; i < 100 && downloading; i++) {
                Thread.sleep(50);
                downloading = Thread.getAllStackTraces().keySet().stream()
                        .anyMatch(t -> t.getClass().getSimpleName().equals("RequestThread") && t.isAlive());
            }
            assertFalse("the download still reads a closed connection", downloading);
        } finally {
            // Restarts the gateway for the other tests even when an assertion fails.
            Phone.startGateway();
        }
    }
}
