/*
 * Drives the football section with Phone key presses. Each test reaches the league list from the
 * main menu, then compares what the list and table screens show with values read from the same
 * URLs the program requests, parsed by the program's own parser through a probe screen. Helpers
 * walk a node by child indexes and flatten a screen's item list into strings. Some cases are
 * reached by test code alone: setting Config's cancelled flag, calling onCall with "sms_completed"
 * and handing an empty parsed document to onEvent.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** Job 11: football leagues, their tables, bets and match events; the tips list and a tip by SMS. */
public class FootballTest extends AtTheMainMenu {
    /** From the main menu to the league list: "Bóng đá" is the grid's third row, last column. */
    private Object toLeagues() throws Exception {
        // The label check right after the key presses makes a changed grid fail here rather than
        // at a later screen.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT);
        Object row = Phone.get(Phone.get(phone.screen(), "categoryList"), "currentItem");
        assertEquals("Bóng đá", Phone.get(Phone.call(row, "getSelectedItem"), "label"));
        phone.press(Phone.FIRE);
        // waitFor returns the screen once a screen with that class name is on show.
        return phone.waitFor("TipsScreen");
    }

    /** The stand-in's reply to a URL, as the program's parser reads it. */
    private Object fetch(String url) throws Exception {
        // ProbeScreen is loaded through phone.cls so it shares the program's classes. The loop
        // gives up after 200 waits of 50 ms, about 10 s, and returns whatever document holds by
        // then.
        Object probe = phone.cls("net.norvovo.ProbeScreen").getConstructor().newInstance();
        Phone.call(probe, "fetch", url);
        for (int i = 0; i < 200 && Phone.get(probe, "event") == null; i++) {
            Thread.sleep(50);
        }
        return Phone.get(probe, "document");
    }

    /**
     * Each index picks a child in turn: text(node, 0, 1) reads the second child of the first
     * child.
     */
    private static String text(Object node, int... path) throws Exception {
        for (int i : path) {
            node = Phone.call(node, "tagAt", i);
        }
        return (String) Phone.call(node, "getPlainText");
    }

    private static int size(Object node) throws Exception {
        return (Integer) Phone.call(node, "size");
    }

    private static String join(Object lines) {
        // Runs of whitespace collapse to one space, so wrapped lines compare as one string.
        return String.join(" ", (Vector<String>) lines).replaceAll("\\s+", " ").trim();
    }

    /** The rows a list or table screen shows: a table row's cells joined by " | ". */
    private static List<String> rows(Object screen) throws Exception {
        Object list = Phone.get(screen, "list");
        // A ColumnChart keeps its rows in its panel field, so that panel is read instead.
        if (list.getClass().getSimpleName().equals("ColumnChart")) {
            list = Phone.get(list, "panel");
        }
        List<String> rows = new ArrayList<>();
        // Walks the item list from getHead through next; table rows, icon rows and plain items
        // each give their text differently.
        for (Object item = Phone.call(Phone.get(list, "items"), "getHead"); item != null; item = Phone.call(item, "next")) {
            String name = item.getClass().getSimpleName();
            if (name.equals("ColumnItem")) {
                List<String> cells = new ArrayList<>();
                for (Object cell : (Vector<?>) Phone.get(item, "columns")) {
                    cells.add(join(cell));
                }
                rows.add(String.join(" | ", cells));
            } else if (name.equals("IconTextItem")) {
                rows.add(join(Phone.get(item, "lines")));
            } else {
                rows.add((String) Phone.call(item, "getText"));
            }
        }
        return rows;
    }

    private static String body(Object selectionScreen) throws Exception {
        return (String) Phone.call(Phone.get(selectionScreen, "header"), "getText");
    }

    @Test
    public void aLeaguesStandingsAndARecentMatchsEventsShowTheStandInsValues() throws Exception {
        Object leagues = toLeagues();
        // The first row is the tips entry and the leagues follow, so DOWN then FIRE opens the
        // second row.
        assertEquals(List.of("Tips hôm nay", "Ngoại hạng Anh", "La Liga", "V-League", "Cúp C1 châu Âu"), rows(leagues));
        phone.press(Phone.DOWN, Phone.FIRE);
        Object menu = phone.waitFor("FootballMenu");
        assertEquals("Ngoại hạng Anh", Phone.call(menu, "getTitle"));
        assertEquals(List.of("Lịch thi đấu", "Kết quả thi đấu", "Bảng xếp hạng"), rows(menu));

        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object table = phone.waitFor("FootballScreen");
        assertEquals("Ngoại hạng Anh_Bảng xếp hạng", Phone.call(table, "getTitle"));
        // tagAt(1) of the reply holds one child per table row; children 0 and 1 are joined with "
        // . " and child 2 follows after " | ".
        Object standing = Phone.call(fetch("http://wap.portal.example/webapp/service/FootballStanding.xml?key=EPL"), "tagAt", 1);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < size(standing); i++) {
            expected.add(text(standing, i, 0) + " . " + text(standing, i, 1) + " | " + text(standing, i, 2));
        }
        // Pins the first row's leading cell to a known value, so the full comparison below is not
        // made against an empty or changed reply.
        assertEquals("1 . MU", expected.get(0).split(" \\| ")[0]);
        assertEquals(expected, rows(table));
        // A standings row has no detail: select leaves the table as it is and the keys still work.
        phone.press(Phone.FIRE);
        phone.waitFor("FootballScreen");
        phone.back("FootballMenu");

        // From the third menu entry, UP selects the second, "Kết quả thi đấu".
        phone.press(Phone.UP, Phone.FIRE);
        table = phone.waitFor("FootballScreen");
        assertEquals("Ngoại hạng Anh_Kết quả thi đấu", Phone.call(table, "getTitle"));
        Object recent = Phone.call(fetch("http://wap.portal.example/webapp/service/FootballRecent.xml?key=EPL"), "tagAt", 1);
        // A match title joins children 1 and 2 with " - "; child 4 is the key for the events URL.
        String match = text(recent, 0, 1) + " - " + text(recent, 0, 2);
        assertEquals(match + " | " + text(recent, 0, 3), rows(table).get(0));
        phone.press(Phone.FIRE);
        Object events = phone.waitFor("HomeScreen");
        assertEquals(match, Phone.call(events, "getTitle"));
        Object reply = fetch("http://wap.mediabox.example/web/service/FootballEvents.xml?key=" + text(recent, 0, 4));
        Object list = Phone.call(reply, "tagAt", 1);
        expected.clear();
        for (int i = 0; i < size(list); i++) {
            expected.add(text(list, i, 0) + " " + text(list, i, 2) + " " + text(list, i, 3));
        }
        // The last row is the statistics line built from the first child of the reply's first
        // child, with whitespace collapsed.
        expected.add(("* Thống kê: " + text(reply, 0, 0)).replaceAll("\\s+", " "));
        assertEquals(expected, rows(events));
        phone.back("FootballScreen");
    }

    @Test
    public void aLeagueShowsTheTablesItsFlagsGiveAndAComingMatchOpensItsBets() throws Exception {
        toLeagues();
        Object config = Phone.call(phone.cls("unnamed.Config"), "getInstance");
        // With cancelled set, opening a league shows the expiry dialog instead of its menu; the
        // flag is cleared again so the rest of this test opens leagues normally.
        Phone.set(config, "cancelled", true);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForDialog("Đã hết thời hạn sử dụng");
        phone.back("TipsScreen");
        Phone.set(config, "cancelled", false);

        // Three DOWNs reach the fifth row; this league's menu has only two entries.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object menu = phone.waitFor("FootballMenu");
        assertEquals("Cúp C1 châu Âu", Phone.call(menu, "getTitle"));
        assertEquals(List.of("Lịch thi đấu", "Kết quả thi đấu"), rows(menu));
        phone.press(Phone.FIRE);
        Object table = phone.waitFor("FootballScreen");
        Object coming = Phone.call(fetch("http://wap.portal.example/webapp/service/FootballComing.xml?key=C1"), "tagAt", 1);
        String match = text(coming, 0, 1) + " - " + text(coming, 0, 2);
        assertEquals(match + " | " + text(coming, 0, 0), rows(table).get(0));
        // SOFT1 on a coming-match row opens its bets in a SelectionScreen titled with the match.
        phone.press(Phone.SOFT1);
        Object bets = phone.waitFor("SelectionScreen");
        assertEquals(match, Phone.call(bets, "getTitle"));
        // The bets text is split on "|" into nine values, which the body lays out as three groups
        // of three.
        String[] p = text(fetch("http://wap.mediabox.example/web/service/FootballBets.xml?key=" + text(coming, 0, 3)), 1, 0, 1).split("\\|");
        assertEquals(9, p.length);
        assertEquals("* Tỷ lệ Châu Á:\nChủ:" + p[0] + " - Tỷ lệ: " + p[1] + " - Khách:" + p[2]
                + "\n\n* Số bàn thắng:\nSố bàn:" + p[3] + " - Trên: " + p[4] + " - Dưới:" + p[5]
                + "\n\n* Tỷ lệ Châu Âu:\nThắng:" + p[6] + " - Hòa: " + p[7] + " - Thua:" + p[8], body(bets));

        // back checks each screen named, in order, on the way to the main menu.
        phone.back("FootballScreen", "FootballMenu", "TipsScreen", "MainMenuScreen");
    }

    @Test
    public void aTipIsSoldBySmsAndAnEmptyListShowsTheNoTipsRow() throws Exception {
        toLeagues();
        phone.press(Phone.FIRE);
        Object tips = phone.waitFor("TipsMenu");
        Object list = fetch("http://wap.portal.example/webportal/vipcom/TipList.xml");
        // A tip row shows child 1 with child 2 in brackets, and there is one row per tip in the
        // reply.
        assertEquals(text(list, 0, 1) + " (" + text(list, 0, 2) + ")", rows(tips).get(0));
        assertEquals(size(list), rows(tips).size());

        // Unpaid (the SMS never goes out): the list stays, with no tip content.
        phone.press(Phone.FIRE);
        phone.waitForDialog("tin nhắn lấy tips");
        phone.press(Phone.SOFT1);
        // The SMS dialog is a SendButton whose title holds the number and whose message holds the
        // keyword.
        Object sms = Phone.get(tips, "dialog");
        assertEquals("SendButton", sms.getClass().getSimpleName());
        assertEquals("8542", Phone.get(sms, "title"));
        assertEquals("YTIP", Phone.get(sms, "message"));
        phone.waitFor("TipsMenu");
        // Waiting half a second checks that the screen does not move on after the unsent message.
        Thread.sleep(500);
        assertEquals("TipsMenu", phone.screenName());

        // Paid, by test code alone: the tip's content follows the server ping.
        phone.press(Phone.FIRE);
        phone.waitForDialog("tin nhắn lấy tips");
        phone.press(Phone.SOFT1);
        // Calling onCall with "sms_completed" directly runs the paid path without any message
        // being sent.
        Phone.call(tips, "onCall", "sms_completed", null);
        Object content = phone.waitFor("SelectionScreen");
        assertEquals(rows(tips).get(0), Phone.call(content, "getTitle"));
        // The content screen is titled with the tip's row text, and its body is the text of the
        // reply fetched with the tip's child 0 as TipID.
        assertEquals(text(fetch("http://wap.portal.example/webportal/vipcom/TipContent.xml?TipID=" + text(list, 0, 0)), 0), body(content));
        phone.back("TipsMenu");

        // The program's own parse turns "<r></r>" into an element with no children; onEvent then
        // shows only the no-tips row, and FIRE on that row opens no dialog.
        Object empty = Phone.call(phone.cls("unnamed.LoadingDialog"), "parse", (Object) "<r></r>".getBytes("UTF-8"));
        Phone.call(tips, "onEvent", empty);
        assertEquals(List.of("Không có tips cho hôm nay"), rows(tips));
        phone.press(Phone.FIRE);
        assertNull(Phone.get(tips, "dialog"));
    }
}
