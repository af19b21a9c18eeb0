/*
 * Drives the lottery and market sections of the emulated phone by key presses, checking row texts,
 * page titles and the SMS built from user input. lottery and toMarket navigate from the main menu,
 * row reads the focused item, and enterNumber works the app's number TextBox through
 * MicroEmulator's display access, firing the command whose label matches. Expected dates are
 * computed from the local date of the day the test runs. The SMS is read from the live SmsSender
 * thread. The last test sets the Config singleton's cancelled flag to reach the renewal prompt.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Jobs 4 and 12: lottery and market, from the main menu (a 3-column grid: "Xổ số" right of the first icon, "Thị trường" three rows down). */
public class LotteryMarketTest extends AtTheMainMenu {
    /**
     * Opens the lottery menu (RIGHT from the first icon), moves down row times and opens that
     * entry. Row 0 leads to ProvinceMenu and any other row to a LotteryScreen.
     */
    private Object lottery(int row) throws Exception {
        phone.press(Phone.RIGHT, Phone.FIRE);
        phone.waitFor("LotteryMenu");
        for (int i = 0; i < row; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        return phone.waitFor(row == 0 ? "ProvinceMenu" : "LotteryScreen");
    }

    private void toMarket() throws Exception {
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor("MarketCategoryList");
    }

    private Object row(Object screen) throws Exception {
        return Phone.get(Phone.get(screen, "list"), "currentItem");
    }

    private String text(Object selection) throws Exception {
        // A SelectionScreen's body text is held in its header item.
        return (String) Phone.call(Phone.get(selection, "header"), "getText");
    }

    /**
     * Day and month are not zero-padded, matching the app's titles; daysAgo 1 is yesterday.
     */
    private static String day(int daysAgo) {
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        return d.getDayOfMonth() + "/" + d.getMonthValue() + "/" + d.getYear();
    }

    /** Types into the number box that select opens and chooses its command ("Ok" or "Hủy"), as a user does. */
    private void enterNumber(String number, String command) throws Exception {
        // FIRE on the focused row opens the number box. The poll waits up to 5 s for a TextBox to
        // be current.
        phone.press(Phone.FIRE);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(50);
        }
        TextBox box = (TextBox) display.getCurrent();
        assertEquals("Nhập số", box.getTitle());
        box.setString(number);
        // Fires each command whose label equals the requested one through the display's
        // commandAction, as the soft key would.
        for (Object c : (Vector<?>) Phone.call(box, "getCommands")) {
            if (((Command) c).getLabel().equals(command)) {
                display.commandAction((Command) c, box);
            }
        }
        // Both Ok and Hủy must return to the app's canvas within about 5 s.
        for (int i = 0; i < 100 && display.getCurrent() == box; i++) {
            Thread.sleep(50);
        }
        assertSame(Phone.call(phone.cls("net.norvovo.controller.navigation.Navigator"), "getCanvas"), display.getCurrent());
    }

    private Thread smsSender() {
        // Returns the first SmsSender among the live threads, or null when none is running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("SmsSender")) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void aProvincesResultsAndTodaysResultsReachTheScreen() throws Exception {
        Object provinces = lottery(0);
        assertEquals("Hôm nay", Phone.call(row(provinces), "getText"));
        // Two DOWNs from "Hôm nay" reach TP HCM. Its first result row is today's, and RIGHT on the
        // page moves one day back.
        phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("TP HCM", Phone.call(row(provinces), "getText"));
        phone.press(Phone.FIRE);
        Object results = phone.waitFor("ItemListScreen");
        assertEquals("TP HCM", Phone.call(results, "getTitle"));
        assertEquals("Ngày " + day(0), Phone.call(row(results), "getText"));
        phone.press(Phone.FIRE);
        Object page = phone.waitFor("SelectionScreen");
        assertEquals("Ngày " + day(0), Phone.call(page, "getTitle"));
        assertTrue(text(page).startsWith("TP HCM ngày " + day(0) + "\nĐB: "));
        phone.press(Phone.RIGHT);
        assertEquals("Ngày " + day(1), Phone.call(page, "getTitle"));
        phone.back("ItemListScreen", "ProvinceMenu");

        // Two UPs return to "Hôm nay", which opens TodayMenu.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Object todays = phone.waitFor("TodayMenu");
        assertEquals("Miền Bắc - Hà Nội", Phone.call(row(todays), "getText"));
        phone.press(Phone.FIRE);
        page = phone.waitFor("SelectionScreen");
        assertEquals("Miền Bắc - Hà Nội", Phone.call(page, "getTitle"));
        assertTrue(text(page).startsWith("Ngày " + day(0) + "\nĐB: "));
        phone.back("TodayMenu", "ProvinceMenu", "LotteryMenu", "MainMenuScreen");
    }

    @Test
    public void chonSoRefusesAWrongNumberAndEndsAtTheUnpaidSms() throws Exception {
        // Row 2 of the lottery menu is "Chọn số". DOWN picks the row whose data is 2, which
        // becomes the first field of the SMS text.
        Object screen = lottery(2);
        assertEquals("Chọn số", Phone.call(screen, "getTitle"));
        phone.press(Phone.DOWN);
        assertEquals("2", Phone.call(row(screen), "getData"));

        // Hủy and an empty Ok both just return, and a one-digit number gets the two-digit warning.
        // None of these starts a sender.
        enterNumber("07", "Hủy");
        phone.waitFor("LotteryScreen");
        enterNumber("", "Ok");
        phone.waitFor("LotteryScreen");
        enterNumber("7", "Ok");
        phone.waitForDialog("Hãy nhập một số 2 kí tự.");
        phone.press(Phone.SOFT1);
        phone.waitFor("LotteryScreen");
        assertNull(smsSender());

        // A valid number sends "YCSO 2 07" to 8542. join waits up to 10 s for the sender, after
        // which the same screen object is back.
        enterNumber("07", "Ok");
        phone.waitForDialog("gửi tin nhắn chọn số");
        phone.press(Phone.SOFT1);
        Object sms = Phone.get(phone.screen(), "dialog");
        assertEquals("SendButton", sms.getClass().getSimpleName());
        Thread sender = smsSender();
        assertEquals("8542", Phone.get(sender, "number"));
        assertEquals("YCSO 2 07", Phone.get(sender, "text"));
        sender.join(10000);
        assertSame(screen, phone.waitFor("LotteryScreen"));
        phone.back("LotteryMenu");
    }

    @Test
    public void goldCurrencyAndAStocksDetailReachTheirScreens() throws Exception {
        toMarket();
        // The first market entry opens gold prices; DOWN, FIRE opens the second price row.
        phone.press(Phone.FIRE);
        phone.waitFor("GoldPriceScreen");
        phone.press(Phone.DOWN, Phone.FIRE);
        Object page = phone.waitFor("SelectionScreen");
        assertEquals("SJC TP HCM", Phone.call(page, "getTitle"));
        // Prices are digits with dot separators.
        assertTrue(text(page).matches("Mua [0-9.]+ - Bán [0-9.]+ \\(đồng/chỉ\\)"));
        phone.back("GoldPriceScreen", "MarketCategoryList");

        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("CurrencyMenu");
        phone.press(Phone.FIRE);
        page = phone.waitFor("SelectionScreen");
        assertEquals("USD", Phone.call(page, "getTitle"));
        assertTrue(text(page).matches("Mua [0-9.]+ - Bán [0-9.]+"));
        phone.back("CurrencyMenu", "MarketCategoryList");

        // The third entry opens stocks. DOWN picks the second board, "Sàn HNX", and two DOWNs on
        // its menu move past "Mới nhất" to a dated row whose data appears in the titles.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("StockScreen");
        phone.press(Phone.DOWN, Phone.FIRE);
        Object board = phone.waitFor("StockMenu");
        assertEquals("Sàn HNX", Phone.call(board, "getTitle"));
        assertEquals("Mới nhất", Phone.call(row(board), "getText"));
        phone.press(Phone.DOWN, Phone.DOWN);
        String date = (String) Phone.call(row(board), "getData");
        phone.press(Phone.FIRE);
        Object detail = phone.waitFor("DetailScreen");
        assertEquals("Sàn HNX-" + date, Phone.call(detail, "getTitle"));
        String summary = (String) Phone.call(Phone.get(detail, "content"), "getText");
        assertTrue(summary.startsWith("Sàn HNX HNX-Index ngày " + date + ": "));
        // Select opens the board's text under its summary (it used to throw and stop the key events).
        phone.press(Phone.FIRE);
        page = phone.waitFor("SelectionScreen");
        assertEquals(summary, ((String) Phone.call(page, "getTitle")).trim());
        assertTrue(text(page).contains("\nSHB: "));
        phone.back("DetailScreen");
        // SOFT1 on the detail opens the detail page, whose title adds "- Chi tiết".
        phone.press(Phone.SOFT1);
        page = phone.waitFor("SelectionScreen");
        assertEquals("Sàn HNX-" + date + "- Chi tiết", Phone.call(page, "getTitle"));
        assertTrue(text(page).startsWith("KL: "));
        phone.back("DetailScreen", "StockMenu", "StockScreen", "MarketCategoryList", "MainMenuScreen");
    }

    @Test
    public void anExpiredTrialOffersRenewalInsteadOfPricesAndStaysExpiredWhenUnpaid() throws Exception {
        // Setting cancelled on the Config singleton makes a gold price request show the expiry
        // prompt. SOFT1 accepts renewal by the SMS YNAP to 8742, and since nothing is delivered
        // the flag stays true.
        Object config = Phone.call(phone.cls("unnamed.Config"), "getInstance");
        Phone.set(config, "cancelled", true);
        toMarket();
        phone.press(Phone.FIRE);
        phone.waitFor("GoldPriceScreen");
        phone.press(Phone.FIRE);
        phone.waitForDialog("Đã hết thời hạn sử dụng");
        phone.press(Phone.SOFT1);
        Object sms = Phone.get(phone.screen(), "dialog");
        assertEquals("SendButton", sms.getClass().getSimpleName());
        assertEquals("8742", Phone.get(sms, "title"));
        assertEquals("YNAP", Phone.get(smsSender(), "text"));
        phone.waitFor("GoldPriceScreen");
        assertEquals(true, Phone.get(config, "cancelled"));
        phone.back("MarketCategoryList");

        // The stock board shows the same expiry prompt.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor("StockScreen");
        phone.press(Phone.FIRE);
        phone.waitForDialog("Đã hết thời hạn sử dụng");
        phone.back("StockScreen");
    }
}
