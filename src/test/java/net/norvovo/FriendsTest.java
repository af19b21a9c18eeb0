/*
 * Covers the friends section opened from the main menu. This class's @Before runs after the one in
 * AtTheMainMenu: it deletes the record store so each test starts logged out, then walks the
 * category grid to the cell with id 13 and opens it. Helpers open a soft-key menu entry by
 * counting DOWN presses, log in by typing a name and polling the title, and poll for the
 * SendButton dialog that an SMS opens. Tests check the listed person names, the text of detail,
 * search and registration screens, and what RecordStorage keeps.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Job 14: friends ("Kết bạn") from the main menu, against the stand-in's profiles. */
public class FriendsTest extends AtTheMainMenu {
    private Object friends;

    @Before
    public void toFriends() throws Exception {
        // The login is kept in RMS across starts: each test begins logged out.
        try {
            // Deleting a store that does not exist throws; that failure is ignored, because the
            // aim is only that no store remains.
            Phone.call(phone.cls("javax.microedition.rms.RecordStore"), "deleteRecordStore", "FRIEND_STORE");
        } catch (Exception e) {
        }
        Object grid = Phone.get(phone.screen(), "categoryList");
        // At most 12 presses, so a grid without id 13 ends the walk and the waitFor below fails
        // instead of looping forever.
        for (int i = 0; i < 12 && !id(grid).equals(13); i++) {
            // 3 columns: "Kết bạn" ends the last row, after 7 and 14
            phone.press(id(grid).equals(7) || id(grid).equals(14) ? Phone.RIGHT : Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        friends = phone.waitFor("FriendsMenu");
    }

    /**
     * getId's result is compared with int values through equals, so the match holds only when it
     * is a boxed Integer.
     */
    private static Object id(Object grid) throws Exception {
        return Phone.call(Phone.call(Phone.get(grid, "currentItem"), "getSelectedItem"), "getId");
    }

    private static List<String> names(Object screen) throws Exception {
        List<String> names = new ArrayList<>();
        // Walks the card list from getHead through next and collects each card's person name.
        for (Object card = Phone.call(Phone.get(Phone.get(screen, "list"), "items"), "getHead"); card != null;
                card = Phone.call(card, "next")) {
            names.add((String) Phone.call(card, "getPersonName"));
        }
        return names;
    }

    /** FriendsMenu's menu: 0 "Tìm", 1 "Đăng ký", 2 "Đăng nhập" (logged out only). */
    private void menu(int entry) throws Exception {
        // SOFT1 opens the menu on its first entry; each DOWN moves one entry further.
        phone.press(Phone.SOFT1);
        for (int i = 0; i < entry; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    /** "Đăng nhập" with a name the stand-in knows (CheckUser answers "1"). */
    private void logIn(String name) throws Exception {
        menu(2);
        phone.type(friends, name);
        // The login is answered asynchronously: the title is polled up to 100 times 50 ms, about 5
        // s, and the assert after it reports the last title seen.
        for (int i = 0; i < 100 && !("Kết bạn (" + name + ")").equals(Phone.call(friends, "getTitle")); i++) {
            Thread.sleep(50);
        }
        assertEquals("Kết bạn (" + name + ")", Phone.call(friends, "getTitle"));
    }

    private Object lastSms(Object screen) throws Exception {
        // Polls up to 40 times 50 ms, about 2 s, and skips any dialog that is not a SendButton.
        for (int i = 0; i < 40; i++) {
            Object dialog = Phone.get(screen, "dialog");
            if (dialog != null && dialog.getClass().getSimpleName().equals("SendButton")) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no SMS dialog");
    }

    @Test
    public void theListShowsTheProfilesAndAContactStaysHiddenWhenUnpaid() throws Exception {
        assertEquals("Kết bạn", Phone.call(friends, "getTitle"));
        // the stand-in holds 10 profiles; the menu shows the first 9
        assertEquals(Arrays.asList("Lan", "Minh", "Hoa", "Tuấn", "Mai", "Hùng", "Thu", "Nam", "Linh"), names(friends));

        phone.press(Phone.DOWN, Phone.FIRE);
        Object contact = phone.waitFor("ContactInfoScreen");
        assertEquals("Minh", Phone.call(contact, "getTitle"));
        String details = (String) Phone.call(Phone.get(contact, "header"), "getText");
        // Before payment, the details show birth year and province but not the phone number.
        assertTrue(details, details.contains("* Năm sinh:1988\n* Tỉnh/TP:Tp HCM\n"));
        assertTrue(details, !details.contains("0987654321"));

        phone.press(Phone.SOFT1);
        phone.waitForDialog("Lấy thông tin?");
        // SOFT1 confirms, which leads to the SMS dialog.
        phone.press(Phone.SOFT1);
        Object sms = lastSms(contact);
        assertEquals("8442", Phone.get(sms, "title"));
        assertEquals("YTIMBAN", Phone.get(sms, "message"));
        phone.waitFor("ContactInfoScreen");   // sms_error: no "Số dt" popup
        assertNull(Phone.get(contact, "dialog"));

        phone.back("FriendsMenu", "MainMenuScreen");
    }

    @Test
    public void aKnownUserLogsInAndASearchByGenderReturnsOnlyTheMatches() throws Exception {
        logIn("minh88");
        // A successful login is persisted, so loadFriend returns the name that was typed.
        assertEquals("minh88", Phone.call(phone.cls("unnamed.RecordStorage"), "loadFriend"));

        menu(0);
        Object search = phone.waitFor("FriendSearch");
        phone.press(Phone.FIRE);
        phone.waitFor("SelectionScreen");
        phone.press(Phone.FIRE);   // "Nam"
        phone.waitFor("FriendSearch");
        assertEquals("Nam", Phone.call(Phone.get(search, "genderChoice"), "getValue"));
        // SOFT1 submits the search with the chosen gender.
        phone.press(Phone.SOFT1);
        Object results = phone.waitFor("ResultScreen");
        assertEquals(Arrays.asList("Minh", "Tuấn", "Hùng", "Nam", "Đức"), names(results));

        // SOFT1 on the results opens the contact screen of the selected card.
        phone.press(Phone.SOFT1);
        assertEquals("Minh", Phone.call(phone.waitFor("ContactInfoScreen"), "getTitle"));
        phone.back("ResultScreen", "FriendSearch");
    }

    @Test
    public void searchIsRefusedWithoutAKnownLoginOrWithABadYear() throws Exception {
        // While logged out, "Tìm" is refused with a dialog instead of opening the search form.
        menu(0);
        phone.waitForDialog("Bạn phải đăng ký hoặc đăng nhập");
        phone.press(Phone.SOFT1);
        menu(2);
        // An unknown name gives an error, leaves the title unchanged and stores nothing.
        phone.type(friends, "nobody");
        phone.waitForDialog("Tên đăng nhập không tồn tại");
        phone.press(Phone.SOFT1);
        assertEquals("Kết bạn", Phone.call(friends, "getTitle"));
        assertNull(Phone.call(phone.cls("unnamed.RecordStorage"), "loadFriend"));

        logIn("hoa92");
        menu(0);
        Object search = phone.waitFor("FriendSearch");
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);   // "Năm sinh từ"
        // A year containing a non-digit is refused on submit; FIRE reopens the same field for a
        // four-digit year, and that search runs and returns no cards.
        phone.type(search, "19x0");
        phone.press(Phone.SOFT1);
        phone.waitForDialog("Năm sinh phải là số và có 4 kí tự");
        phone.press(Phone.SOFT1);
        phone.press(Phone.FIRE);
        phone.type(search, "2001");
        phone.press(Phone.SOFT1);
        Object results = phone.waitFor("ResultScreen");
        assertEquals(Arrays.asList(), names(results));
    }

    @Test
    public void registrationRefusesAnEmptyRequiredFieldAndEndsUnpaid() throws Exception {
        menu(1);
        Object form = phone.waitFor("RegisterForm");
        // Submitting checks required fields in order: first the login name, then, once that is
        // typed, the full name.
        phone.press(Phone.SOFT1);
        phone.waitForDialog("Tên đăng nhập không được trống");
        phone.press(Phone.SOFT1);
        phone.press(Phone.FIRE);
        phone.type(form, "quang99");
        phone.press(Phone.SOFT1);
        phone.waitForDialog("Họ tên không được trống");
        phone.press(Phone.SOFT1);

        // Each DOWN moves to the next field and FIRE opens its editor for typing.
        for (String text : new String[] { "Quang", "1999" }) {
            phone.press(Phone.DOWN, Phone.FIRE);
            phone.type(form, text);
        }
        phone.press(Phone.DOWN, Phone.FIRE);
        // Gender and province are picked from a SelectionScreen rather than typed.
        phone.waitFor("SelectionScreen");
        phone.press(Phone.FIRE);   // "Nam"
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("SelectionScreen");
        phone.press(Phone.DOWN, Phone.FIRE);   // "Bien Hoa"
        assertEquals("Bien Hoa", Phone.call(Phone.get(form, "provinceField"), "getValue"));
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.type(form, "0911222333");
        phone.press(Phone.SOFT1);
        // The fee confirmation comes first; SOFT1 then leads to the SMS dialog.
        phone.waitForDialog("Đăng ký thông tin? Phí tin nhắn là 500 đồng");
        phone.press(Phone.SOFT1);
        Object sms = lastSms(form);
        assertEquals("8042", Phone.get(sms, "title"));
        assertEquals("YKETBAN", Phone.get(sms, "message"));
        phone.waitFor("RegisterForm");
        // unpaid: the form is never posted, nothing is kept, no login
        assertNull(Phone.call(phone.cls("unnamed.RecordStorage"), "loadFriend"));
        // After backing out, the title shows no login name, so registration alone did not log in.
        phone.back("FriendsMenu");
        assertEquals("Kết bạn", Phone.call(friends, "getTitle"));
    }
}
