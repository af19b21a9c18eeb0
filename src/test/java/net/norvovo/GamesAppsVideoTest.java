/*
 * Drives the emulated phone from the main menu into the games, apps and video screens with key
 * presses, and reads the app's private fields through Phone's reflection helpers to check rows,
 * titles, image widths and the purchase SMS. The helpers share the inherited phone: open moves the
 * grid cursor and fires, waitScreen and waitForIcons poll every 50 ms for up to 100 rounds, and
 * confirmPurchase finds the SMS by scanning live threads. hold wraps the app's server connection
 * streams so that one request can be stalled or lost until its latch is released. The held field
 * keeps that latch so the teardown releases it after each test.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 7, 8 and 10: games, apps and video from the main menu (a grid of three columns: Music,
 * Games, Apps on the second row, Images, Video, Football on the third), to the detail screens and
 * their purchase SMS, which MicroEmulator never delivers (unpaid).
 */
public class GamesAppsVideoTest extends AtTheMainMenu {
    /**
     * Latch of the latest hold call, kept for the teardown; null when the test held nothing.
     */
    private CountDownLatch held;

    /**
     * Runs after each test. Counting down a latch already at zero does nothing, so releasing a
     * latch the test itself released is harmless.
     */
    @After
    public void releaseTheHeldRequest() throws Exception {
        if (held != null) {
            held.countDown();
        }
    }

    /**
     * Presses the moves from the menu's current cell, then FIRE opens the cell reached. For
     * example, DOWN, RIGHT goes from the first icon to Music and then to Games.
     */
    private void open(int... moves) throws Exception {
        phone.press(moves);
        phone.press(Phone.FIRE);
    }

    /** Waits for the named screen, with or without a dialog (a background load has one). */
    private Object waitScreen(String name) throws Exception {
        // Checks only the screen's name, so the screen matches even while a load dialog is still
        // up. It polls every 50 ms for at most 100 rounds (about 5 s).
        for (int i = 0; i < 100 && !name.equals(phone.screenName()); i++) {
            Thread.sleep(50);
        }
        // After a timeout the assertion reports the name actually shown.
        assertEquals(name, phone.screenName());
        return phone.screen();
    }

    /** The texts of a list's rows. */
    private static List<String> rows(Object listView) throws Exception {
        List<String> out = new ArrayList<>();
        // Walks the list's linked rows from getHead through next until null. MenuItem rows give
        // their text through getTitle, and any other row type through getText.
        for (Object row = Phone.call(Phone.get(listView, "items"), "getHead"); row != null; row = Phone.call(row, "next")) {
            out.add((String) Phone.call(row, row.getClass().getSimpleName().equals("MenuItem") ? "getTitle" : "getText"));
        }
        return out;
    }

    /** Waits until every row of a page of MenuItems has its image. */
    private static void waitForIcons(Object listView) throws Exception {
        // Each round ANDs isLoaded over every row of the current page. The page counts as loaded
        // only when all rows report true, checked for up to 100 rounds of 50 ms.
        for (int i = 0; i < 100; i++) {
            boolean all = true;
            for (Object row = Phone.call(Phone.get(listView, "items"), "getHead"); row != null; row = Phone.call(row, "next")) {
                all &= (Boolean) Phone.call(row, "isLoaded");
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
        }
        fail("icons not loaded");
    }

    private static int imageWidth(Object imageView) throws Exception {
        return (Integer) Phone.call(Phone.get(imageView, "image"), "getWidth");
    }

    private static String text(Object item) throws Exception {
        return (String) Phone.call(item, "getText");
    }

    /** Confirms the purchase prompt and returns the SMS the app sends ("number text"), then waits for its end. */
    private String confirmPurchase(String screen, String prompt) throws Exception {
        // SOFT1 accepts the prompt once a dialog containing the given text is up.
        phone.waitForDialog(prompt);
        phone.press(Phone.SOFT1);
        String sms = null;
        // The SMS is read from the number and text fields of an SmsSender thread while it is among
        // the JVM's live threads. The scan repeats for up to 100 rounds of 50 ms and leaves sms
        // null if no sender shows up.
        for (int i = 0; i < 100 && sms == null; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getSimpleName().equals("SmsSender")) {
                    sms = Phone.get(t, "number") + " " + Phone.get(t, "text");
                }
            }
            Thread.sleep(50);
        }
        // While the SMS is being sent, the screen's dialog is a SendButton; this check runs before
        // waitFor so it still sees that state.
        assertEquals("SendButton", Phone.get(phone.screen(), "dialog").getClass().getSimpleName());
        phone.waitFor(screen);   // sms_error clears the sending dialog: unpaid, back on the screen
        return sms;
    }

    /**
     * The Displayable that MicroEmulator's display currently shows for the running MIDlet; it
     * tells a TextBox apart from the app's canvas.
     */
    private static Displayable current() {
        return Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Types the number into the screen's input box and chooses its "Ok", as the phone's soft key does. */
    private void answer(String number) throws Exception {
        // The screen keeps the TextBox it opened in its textBox field. The equality check makes
        // sure that box is really on display before typing.
        TextBox box = (TextBox) Phone.get(phone.screen(), "textBox");
        assertEquals(box, current());
        // Sets the text, then calls the box's own listener with a new OK command labelled "Ok",
        // reaching the same handler a soft-key press reaches without going through key events.
        box.setString(number);
        ((CommandListener) Phone.get(box, "listener")).commandAction(new Command("Ok", Command.OK, 2), box);
    }

    /**
     * Holds the app's next request whose URL has the marker, as a slow network would, until the
     * latch is released; with fail, the request is then lost and its reply read fails.
     */
    private CountDownLatch hold(final String marker, final boolean fail) throws Exception {
        // One latch per hold. The first matching write waits on it; once its count is zero, later
        // matching writes pass straight through.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array so the two anonymous streams can share a mutable flag. The output
        // side sets it when it drops a request, and the input side clears it when it throws.
        final boolean[] lost = { false };
        // The app's server connection singleton. Its output and input fields are swapped for
        // wrapping streams, so later writes through that field go through the marker check.
        Object connection = Phone.call(phone.cls("unnamed.ServerConnection"), "getInstance");
        final OutputStream out = (OutputStream) Phone.get(connection, "output");
        Phone.set(connection, "output", new DataOutputStream(new FilterOutputStream(out) {
            public void write(byte[] b, int off, int len) throws IOException {
                // The written bytes are decoded as UTF-8 and searched for the marker, such as
                // "v5011_prev" in an image URL.
                if (new String(b, off, len, "UTF-8").contains(marker) && latch.getCount() > 0) {
                    try {
                        // Blocks the thread doing the write, not the test thread, until the test
                        // counts down; an interrupt simply ends the wait.
                        latch.await();
                    } catch (InterruptedException e) {
                    }
                    // With fail, the request bytes are dropped and the flag is set, so the next
                    // reply read throws instead of waiting for a reply to a request that was never
                    // sent.
                    if (fail) {
                        lost[0] = true;
                        return;
                    }
                }
                // Non-matching writes, and matching writes released without fail, go to the real
                // stream.
                out.write(b, off, len);
            }
        }));
        // Only read(byte[], int, int) is wrapped. A lost request makes exactly one such read
        // throw; later reads reach the real stream.
        Phone.set(connection, "input", new DataInputStream(new FilterInputStream((InputStream) Phone.get(connection, "input")) {
            public int read(byte[] b, int off, int len) throws IOException {
                if (lost[0]) {
                    lost[0] = false;
                    throw new IOException("no reply");
                }
                return super.read(b, off, len);
            }
        }));
        // Recorded so the teardown frees the blocked writer even if the test fails before counting
        // down.
        held = latch;
        return latch;
    }

    @Test
    public void aGameFromItsCategoryToItsDetailEndsAtAnUnpaidPurchase() throws Exception {
        // DOWN, RIGHT opens Games; its category list is checked before SOFT1 chooses the first
        // category.
        open(Phone.DOWN, Phone.RIGHT);
        Object categories = phone.waitFor("GameCategoryList");
        assertEquals(Arrays.asList("Hành động", "Trí tuệ", "Thể thao", "Đua xe"), rows(Phone.get(categories, "list")));
        phone.press(Phone.SOFT1);   // "Chọn"
        Object games = phone.waitFor("GamesScreen");
        assertEquals("Hành động", Phone.call(games, "getTitle"));
        Object list = Phone.get(games, "listView");
        // The first page holds five games and pageCount is 2, so RIGHT shows the remaining three.
        // Waiting for the icons before each paging lets the key act at once instead of waiting for
        // the loader.
        assertEquals(Arrays.asList("Sudoku 011", "Bóng đá 012", "Đua xe 013", "Kim cương 014", "Rắn săn mồi 015"), rows(list));
        waitForIcons(list);
        assertEquals(2, Phone.get(games, "pageCount"));
        phone.press(Phone.RIGHT);
        assertEquals(Arrays.asList("Chiến binh 016", "Bắn máy bay 017", "Cờ tướng 018"), rows(list));
        waitForIcons(list);
        // LEFT returns to page one and DOWN moves to its second row, so FIRE opens "Bóng đá 012".
        phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE);

        Object game = phone.waitFor("GameScreen");
        assertEquals("Bóng đá 012", Phone.call(game, "getTitle"));
        assertTrue(text(Phone.get(game, "form")).startsWith("Game Bóng đá 012 (mã 012)."));
        assertEquals(176, imageWidth(Phone.get(game, "imageItem")));
        phone.press(Phone.SOFT1, Phone.FIRE);   // "Tải game" > "Tải về máy"
        // The SMS is "number text": short code 8642, then YGAME and G followed by the game's code
        // 012.
        assertEquals("8642 YGAME G012", confirmPurchase("GameScreen", "game này"));

        phone.back("GamesScreen", "GameCategoryList", "MainMenuScreen");
    }

    @Test
    public void anAppFromTheListToItsDetailEndsAtAnUnpaidPurchase() throws Exception {
        // Two RIGHTs from Music reach Apps, the last column of the second row.
        open(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        Object apps = phone.waitFor("AppScreen");
        assertEquals(Arrays.asList("Từ điển Anh-Việt", "Lịch vạn niên", "Opera Mini", "Chat Yahoo", "Bản đồ Việt Nam",
                "Đọc truyện"), rows(Phone.get(apps, "list")));
        // DOWN selects the second app, "Lịch vạn niên". Its SMS code is LICH, not its number 3002.
        phone.press(Phone.DOWN, Phone.FIRE);

        Object app = phone.waitFor("DownloadScreen");
        assertEquals("Lịch vạn niên", Phone.call(app, "getTitle"));
        assertTrue(text(Phone.get(app, "contentItem")).startsWith("Lịch vạn niên (ứng dụng 3002)."));
        assertEquals(176, imageWidth(Phone.get(app, "imageBox")));
        phone.press(Phone.SOFT1);   // "Tải về máy"
        assertEquals("8642 YGAME LICH", confirmPurchase("DownloadScreen", "tải về ứng"));

        phone.back("AppScreen", "MainMenuScreen");
    }

    @Test
    public void aClipFromItsAlbumToItsDetailEndsAtAnUnpaidPurchase() throws Exception {
        // Two DOWNs and one RIGHT reach Video, the middle of the third row.
        open(Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        Object albums = phone.waitFor("VideoListScreen");
        assertEquals(Arrays.asList("Clip hài", "Ca nhạc", "Thể thao"), rows(Phone.get(albums, "list")));
        phone.press(Phone.DOWN, Phone.SOFT1);   // "Chọn"
        Object clips = phone.waitFor("VideoListScreen2");
        assertEquals("Ca nhạc", Phone.call(clips, "getTitle"));
        Object list = Phone.get(clips, "itemList");
        // The album "Ca nhạc" has eight clips over two pages, 5021 to 5028. After RIGHT the focus
        // is on the first row of page two, so "Chi tiết" opens 5026.
        assertEquals(Arrays.asList("Ca nhạc 5021", "Ca nhạc 5022", "Ca nhạc 5023", "Ca nhạc 5024", "Ca nhạc 5025"), rows(list));
        waitForIcons(list);
        phone.press(Phone.RIGHT);
        assertEquals(Arrays.asList("Ca nhạc 5026", "Ca nhạc 5027", "Ca nhạc 5028"), rows(list));
        waitForIcons(list);
        phone.press(Phone.SOFT1);   // "Chi tiết"

        Object clip = phone.waitFor("ClipDownloadScreen");
        assertEquals("Ca nhạc 5026", Phone.call(clip, "getTitle"));
        assertTrue(text(Phone.get(clip, "form")).startsWith("Clip Ca nhạc 5026: thời lượng"));
        assertEquals(176, imageWidth(Phone.get(clip, "imageItem")));
        phone.press(Phone.SOFT1, Phone.FIRE);   // "Tải clip" > "Tải clip"
        // Clip purchases use short code 8442 with YCLIP and C followed by the clip number.
        assertEquals("8442 YCLIP C5026", confirmPurchase("ClipDownloadScreen", "tải về nội"));

        phone.back("VideoListScreen2", "VideoListScreen", "MainMenuScreen");
    }

    /** Back on a detail waits for its image, and leaves at once after the image failed. */
    @Test
    public void backOnADetailWaitsForItsImageAndIsFreeOnceTheImageFailed() throws Exception {
        open(Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        phone.waitFor("VideoListScreen");
        phone.press(Phone.FIRE);
        waitForIcons(Phone.get(phone.waitFor("VideoListScreen2"), "itemList"));
        // Stalls the preview image request for clip 5011, the first clip of the first album, which
        // the next FIRE opens.
        CountDownLatch image = hold("v5011_prev", false);
        phone.press(Phone.FIRE);
        waitScreen("ClipDownloadScreen");
        // SOFT2 is Back. After 300 ms the detail is still shown, because Back waits for the held
        // image.
        phone.press(Phone.SOFT2);
        Thread.sleep(300);
        assertEquals("ClipDownloadScreen", phone.screenName());
        // Releasing the image lets the pending Back complete.
        image.countDown();
        phone.waitFor("VideoListScreen2");

        // Second round: the image request is dropped and its reply read fails. The detail stays
        // up, and Back then leaves without waiting.
        image = hold("v5011_prev", true);
        phone.press(Phone.FIRE);
        waitScreen("ClipDownloadScreen");
        image.countDown();
        phone.waitFor("ClipDownloadScreen");
        phone.back("VideoListScreen2", "VideoListScreen", "MainMenuScreen");

        // From Video, UP and RIGHT reach Apps. The same failed-image case is checked on the app
        // detail with the screenshot marker.
        open(Phone.UP, Phone.RIGHT);   // apps
        phone.waitFor("AppScreen");
        image = hold("a3001_shot", true);
        phone.press(Phone.FIRE);
        waitScreen("DownloadScreen");
        image.countDown();
        phone.waitFor("DownloadScreen");
        phone.back("AppScreen");
    }


    /** Paging, choosing and Back while a page's icons load wait for the loader, then happen. */
    @Test
    public void choicesMadeWhileIconsLoadHappenOnceTheLoaderStops() throws Exception {
        open(Phone.DOWN, Phone.RIGHT);
        phone.waitFor("GameCategoryList");
        // Holds an icon of the first page, so that page's loader is still busy when RIGHT is
        // pressed.
        CountDownLatch icon = hold("g012_45", false);
        phone.press(Phone.FIRE);
        Object games = phone.waitFor("GamesScreen");
        Object list = Phone.get(games, "listView");
        phone.press(Phone.RIGHT);
        // The page does not change while the loader waits. It moves from 1 to 2 only after the
        // icon is released.
        assertEquals(1, Phone.get(games, "currentPage"));
        icon.countDown();
        waitForIcons(list);
        assertEquals(2, Phone.get(games, "currentPage"));
        assertEquals(Arrays.asList("Chiến binh 016", "Bắn máy bay 017", "Cờ tướng 018"), rows(list));
        // A second hold on the same icon: LEFT reloads page one and FIRE is kept waiting, so
        // GamesScreen stays until the release. The waiting FIRE then opens the first game, Sudoku
        // 011.
        icon = hold("g012_45", false);
        phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals("GamesScreen", phone.screenName());
        icon.countDown();
        assertEquals("Sudoku 011", Phone.call(phone.waitFor("GameScreen"), "getTitle"));
        phone.back("GamesScreen", "GameCategoryList", "MainMenuScreen");

        // From Games, DOWN reaches Video.
        open(Phone.DOWN);   // video
        phone.waitFor("VideoListScreen");
        // Back pressed while a clip icon is held leaves only after the release. Reopening the
        // first album then shows its first five clips.
        icon = hold("v5012_45", false);
        phone.press(Phone.FIRE);
        phone.waitFor("VideoListScreen2");
        phone.press(Phone.SOFT2);
        assertEquals("VideoListScreen2", phone.screenName());
        icon.countDown();
        phone.waitFor("VideoListScreen");
        phone.press(Phone.FIRE);
        assertEquals(Arrays.asList("Clip hài 5011", "Clip hài 5012", "Clip hài 5013", "Clip hài 5014", "Clip hài 5015"),
                rows(Phone.get(phone.waitFor("VideoListScreen2"), "itemList")));
    }

    /** A gift asks for the number: a blank one closes the box with nothing sent, a number goes into the SMS. */
    @Test
    public void aGiftRefusesABlankNumberAndSendsTheNumberUnpaid() throws Exception {
        open(Phone.DOWN, Phone.RIGHT);
        phone.waitFor("GameCategoryList");
        phone.press(Phone.FIRE);
        phone.waitFor("GamesScreen");
        phone.press(Phone.FIRE);
        phone.waitFor("GameScreen");
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);   // "Tải game" > "Gửi tặng"
        // A blank number of two spaces closes the box with no dialog, and the app's canvas is
        // shown again.
        answer("  ");
        Thread.sleep(300);
        assertEquals(null, Phone.get(phone.waitFor("GameScreen"), "dialog"));
        assertEquals(Phone.call(phone.cls("net.norvovo.controller.navigation.Navigator"), "getCanvas"), current());
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);
        answer("0912345678");
        // A given number is appended to the purchase text. Game 011 is gifted here because FIRE
        // chose the first row.
        assertEquals("8642 YGAME G011 0912345678", confirmPurchase("GameScreen", "tặng"));
    }
}
