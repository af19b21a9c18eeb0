/*
 * Walks the news, story and advice sections from the main menu by key presses, checking list rows,
 * titles and the text each viewer loads. Helpers move over the icon grid and open an icon, read
 * rows and trimmed titles by reflection, poll a text field until it holds expected words, and
 * check empty categories and the renewal dialog. Further tests check that replies which fail to
 * parse leave the screens usable, and that an expired trial offers renewal by SMS instead of the
 * text and stays expired when the SMS is not paid.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 3, 5 and 13: news, stories and advice from the main menu. */
public class NewsStoriesAdviceTest extends AtTheMainMenu {
    /** Moves over the main menu's grid (three icons a row), checks the icon reached and opens it. */
    private Object open(String icon, String screen, int... keys) throws Exception {
        // Keys first, then the label under the cursor is checked, so a changed grid fails here
        // instead of opening another section.
        phone.press(keys);
        Object row = Phone.get(Phone.get(phone.screen(), "categoryList"), "currentItem");
        assertEquals(icon, Phone.get(Phone.call(row, "getSelectedItem"), "label"));
        phone.press(Phone.FIRE);
        return phone.waitFor(screen);
    }

    private static List<String> rows(Object screen) throws Exception {
        List<String> rows = new ArrayList<>();
        Object list = Phone.get(Phone.get(screen, "list"), "items");
        for (Object item = Phone.call(list, "getHead"); item != null; item = Phone.call(item, "next")) {
            // Rows are not trimmed here, so the asserted names must match the raw text.
            rows.add((String) Phone.call(item, "getText"));
        }
        return rows;
    }

    private static String title(Object screen) throws Exception {
        // Trimmed so the checks compare the bare title.
        return ((String) Phone.call(screen, "getTitle")).trim();
    }

    /** Waits for the named screen, with no dialog, showing a text box (field) that has the words. */
    private String waitForText(String screen, String field, String words) throws Exception {
        String text = null;
        for (int i = 0; i < 100; i++) {
            // Re-fetches the screen each round through waitFor, which also requires no dialog, so
            // a box still filling behind a loading dialog is never read.
            text = (String) Phone.call(Phone.get(phone.waitFor(screen), field), "getText");
            if (text.contains(words)) {
                return text;
            }
            Thread.sleep(50);
        }
        // The message carries the last text seen, telling a wrong article from one that never
        // loaded.
        throw new AssertionError(screen + " shows " + text);
    }

    @Test
    public void newsOpensACategorysAndAnEventsHeadlinesAndTheArticleWithItsImage() throws Exception {
        Object categories = open("Tin tức", "NewsScreen2");
        assertEquals(Arrays.asList("Theo dòng sự kiện", "Thời sự", "Thể thao", "Kinh tế", "Giải trí"), rows(categories));
        // Opens the second category, Thời sự.
        phone.press(Phone.DOWN, Phone.FIRE);
        Object headlines = phone.waitFor("ItemListScreen2");
        assertEquals("Thời sự", title(headlines));
        assertEquals(5, rows(headlines).size());
        assertEquals("Toàn cảnh Thời sự (tin 102)", rows(headlines).get(1));
        phone.press(Phone.DOWN, Phone.FIRE);
        // The body is matched by its words, while the check below expects the headline and a blank
        // line first.
        String text = waitForText("NewsListScreen", "form", "Bài 102.");
        assertTrue(text.startsWith("Toàn cảnh Thời sự (tin 102)\n\n"));
        Object image = Phone.get(Phone.get(phone.screen(), "imageItem"), "image");
        assertNotNull(image);
        assertEquals(160, Phone.call(image, "getWidth"));
        // RIGHT moves to the next article of the same list, 103, and the screen title follows it.
        phone.press(Phone.RIGHT);
        waitForText("NewsListScreen", "form", "Bài 103.");
        assertEquals("Ý kiến chuyên gia về Thời sự (tin 103)", title(phone.screen()));
        phone.back("ItemListScreen2", "NewsScreen2");

        // Back on the categories the cursor is still on the second row, so UP reaches the first,
        // the event list, which opens a NewsScreen instead of headlines.
        phone.press(Phone.UP, Phone.FIRE);
        Object events = phone.waitFor("NewsScreen");
        assertEquals(Arrays.asList("Bão số 3", "SEA Games", "Kỳ thi THPT quốc gia"), rows(events));
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("SEA Games", title(phone.waitFor("ItemListScreen2")));
        phone.press(Phone.FIRE);
        assertTrue(waitForText("NewsListScreen", "form", "Bài 1101.").startsWith("Cập nhật mới nhất về SEA Games"));
        // Four screens back, since the event list sits between the headlines and the categories.
        phone.back("ItemListScreen2", "NewsScreen", "NewsScreen2", "MainMenuScreen");
    }

    @Test
    public void storiesOpenACategorysTitlesAndPageThroughTheStory() throws Exception {
        // Two RIGHT presses from the first icon reach the third icon of the top row.
        Object categories = open("Truyện", "StoryCategoryScreen", Phone.RIGHT, Phone.RIGHT);
        assertEquals(Arrays.asList("Truyện cười", "Truyện ngắn", "Truyện cổ tích", "Truyện dài kỳ"), rows(categories));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object titles = phone.waitFor("SubscriptionMenu");
        assertEquals("Truyện cổ tích", title(titles));
        assertEquals(Arrays.asList("Tấm Cám (truyện 301)", "Sọ Dừa (truyện 302)", "Thạch Sanh (truyện 303)",
                "Cây khế (truyện 304)"), rows(titles));
        phone.press(Phone.DOWN, Phone.FIRE);
        String story = waitForText("StoryViewer", "form", "Sọ Dừa (truyện 302)");
        assertTrue(story.contains("Đoạn 5.") && story.endsWith("Hết."));
        Object list = Phone.get(phone.screen(), "list");
        Object form = Phone.get(phone.screen(), "form");
        // end is the scroll offset at which the form's bottom meets the bottom of the view.
        int end = (Integer) Phone.call(form, "getY") + (Integer) Phone.call(form, "getHeight")
                - (Integer) Phone.call(list, "getViewHeight");
        int pages = 0;
        // Each DOWN counts as one page; more than 2 and fewer than 20 presses shows the story
        // scrolls in pages and reaches its end.
        for (; pages < 20 && (Integer) Phone.get(list, "scrollOffset") < end; pages++) {
            phone.press(Phone.DOWN);
        }
        assertTrue("the end shows after " + pages + " presses", pages > 2 && pages < 20);
        phone.back("SubscriptionMenu", "StoryCategoryScreen", "MainMenuScreen");
    }

    @Test
    public void adviceOpensACategorysHeadlinesAndTheAdviceText() throws Exception {
        // Three DOWN presses then RIGHT from the first icon; the label check confirms the advice
        // icon.
        Object categories = open("Mách nhỏ", "AdviceMenu", Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        assertEquals(Arrays.asList("Sức khỏe", "Tình yêu", "Làm đẹp", "Gia đình", "Mẹo vặt"), rows(categories));
        phone.press(Phone.DOWN, Phone.FIRE);
        Object headlines = phone.waitFor("ExtensionListScreen");
        assertEquals("Tình yêu", title(headlines));
        assertEquals(Arrays.asList("Lắng nghe nửa kia", "Hẹn hò cuối tuần", "Giữ lửa tình yêu"), rows(headlines));
        phone.press(Phone.DOWN, Phone.FIRE);
        // Advice text sits in the header field, starting with the headline and a blank line.
        assertTrue(waitForText("AdviseScreen", "header", "(mục 202)").startsWith("Hẹn hò cuối tuần (mục 202)\n\nHãy"));
        assertEquals("Hẹn hò cuối tuần", title(phone.screen()));
        // RIGHT steps to the next headline, 203, without going back to the list.
        phone.press(Phone.RIGHT);
        waitForText("AdviseScreen", "header", "Giữ lửa tình yêu (mục 203)");
        phone.back("ExtensionListScreen", "AdviceMenu", "MainMenuScreen");
    }

    /** Opens the category reached by the keys and checks that its list shows no rows and takes the keys. */
    private void emptyCategory(String lists, String name, int... keys) throws Exception {
        phone.press(keys);
        phone.press(Phone.FIRE);
        Object list = phone.waitFor(lists);
        assertEquals(name, title(list));
        assertEquals(0, rows(list).size());
        // FIRE on no row, then the left soft key menu and a DOWN; waitFor confirms the same list
        // stays shown with no dialog.
        phone.press(Phone.FIRE, Phone.SOFT1, Phone.DOWN);
        phone.waitFor(lists);
        // SOFT2 leaves the list; the caller waits for the category screen.
        phone.press(Phone.SOFT2);
    }

    @Test
    public void aCategoryWithNoItemsShowsAnEmptyList() throws Exception {
        open("Tin tức", "NewsScreen2");
        // UP from the top row wraps to the last category, which has no items.
        emptyCategory("ItemListScreen2", "Giải trí", Phone.UP);
        phone.waitFor("NewsScreen2");
        phone.press(Phone.SOFT2);
        open("Truyện", "StoryCategoryScreen", Phone.RIGHT, Phone.RIGHT);
        emptyCategory("SubscriptionMenu", "Truyện dài kỳ", Phone.UP);
        phone.waitFor("StoryCategoryScreen");
        phone.press(Phone.SOFT2);
        open("Mách nhỏ", "AdviceMenu", Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT);
        emptyCategory("ExtensionListScreen", "Mẹo vặt", Phone.UP);
        phone.waitFor("AdviceMenu");
    }

    @Test
    public void aReplyThatDoesNotParseLeavesTheScreenUsable() throws Exception {
        // The stand-in's texts 305, 304 and 403 carry a bare '&' (the last row of the third category):
        // the viewers drop their loading dialog and go back; the advice keeps it until "Hủy".
        open("Tin tức", "NewsScreen2");
        // UP twice from the top row wraps to the fourth category, Kinh tế.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitFor("ItemListScreen2");
        // UP wraps to the last headline, 305, whose reply fails to parse.
        phone.press(Phone.UP, Phone.FIRE);
        assertEquals("Hậu trường Kinh tế (tin 305)", title(phone.waitFor("NewsListScreen")));
        phone.back("ItemListScreen2");
        // The row above, 304, still loads its text, so the failed reply left the list usable.
        phone.press(Phone.UP, Phone.FIRE);
        waitForText("NewsListScreen", "form", "Bài 304.");
        // Three SOFT2 presses leave the article, headlines and categories for the main menu.
        phone.press(Phone.SOFT2, Phone.SOFT2, Phone.SOFT2);

        open("Truyện", "StoryCategoryScreen", Phone.RIGHT, Phone.RIGHT);
        // The third story category; UP then wraps to its last title, 304.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor("SubscriptionMenu");
        phone.press(Phone.UP, Phone.FIRE);
        assertEquals("Cây khế (truyện 304)", title(phone.waitFor("StoryViewer")));
        phone.back("SubscriptionMenu");
        phone.press(Phone.UP, Phone.FIRE);
        // Story 303 still loads after the failed one.
        waitForText("StoryViewer", "form", "Thạch Sanh (truyện 303)");
        phone.press(Phone.SOFT2, Phone.SOFT2, Phone.SOFT2);

        open("Mách nhỏ", "AdviceMenu", Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT);
        // Three DOWN presses reach the fourth advice category; UP wraps to its last headline.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor("ExtensionListScreen");
        phone.press(Phone.UP, Phone.FIRE);
        Object loading = phone.waitForDialog("Loading");
        // Polls up to 5 s for the dialog's downloader to finish, then checks it produced no
        // document while the dialog still covers the screen.
        for (int i = 0; i < 100 && !(Boolean) Phone.get(Phone.get(loading, "downloader"), "finished"); i++) {
            Thread.sleep(50);
        }
        assertNull(Phone.call(loading, "getDocument"));
        assertSame(loading, Phone.get(phone.screen(), "dialog"));
        // SOFT2 is the dialog's cancel; the advice screen stays, titled from the chosen row.
        phone.press(Phone.SOFT2);
        assertEquals("Chăm sóc ông bà", title(phone.waitFor("AdviseScreen")));
        // LEFT steps to the previous item, 402, which loads normally.
        phone.press(Phone.LEFT);
        waitForText("AdviseScreen", "header", "Dạy con tiết kiệm (mục 402)");
    }

    /** Selects the list's current row while the trial has run out and checks the renewal offer. */
    private void renewalOffered(String lists) throws Exception {
        phone.waitFor(lists);
        phone.press(Phone.FIRE);
        phone.waitForDialog("Đã hết thời hạn sử dụng");
    }

    @Test
    public void anExpiredTrialOffersRenewalInsteadOfTheTextAndStaysExpiredWhenUnpaid() throws Exception {
        // Setting cancelled on the Config instance makes the trial count as expired for every
        // section opened in this test.
        Object config = Phone.call(phone.cls("unnamed.Config"), "getInstance");
        Phone.set(config, "cancelled", true);
        open("Truyện", "StoryCategoryScreen", Phone.RIGHT, Phone.RIGHT);
        phone.press(Phone.FIRE);
        renewalOffered("SubscriptionMenu");
        // SOFT1 accepts the offer; the dialog then holds a SendButton whose title and message
        // carry the short code and the SMS text.
        phone.press(Phone.SOFT1);
        Object sms = Phone.get(phone.screen(), "dialog");
        assertEquals("SendButton", sms.getClass().getSimpleName());
        assertEquals("8742", Phone.get(sms, "title"));
        assertEquals("YNAP", Phone.get(sms, "message"));
        // Once the dialog clears, cancelled is still true, since an unpaid SMS must not renew the
        // trial.
        phone.waitFor("SubscriptionMenu");
        assertEquals(true, Phone.get(config, "cancelled"));
        // SOFT2 twice leaves the titles and the categories for the main menu.
        phone.press(Phone.SOFT2, Phone.SOFT2);

        // The cursor is still on the story icon, so LEFT twice returns to the first icon, news.
        open("Tin tức", "NewsScreen2", Phone.LEFT, Phone.LEFT);
        phone.press(Phone.DOWN, Phone.FIRE);
        renewalOffered("ItemListScreen2");
        // SOFT2 closes the renewal dialog and the headline list comes back.
        phone.back("ItemListScreen2");
        phone.press(Phone.SOFT2, Phone.SOFT2);

        open("Mách nhỏ", "AdviceMenu", Phone.UP, Phone.RIGHT);
        phone.press(Phone.FIRE);
        renewalOffered("ExtensionListScreen");
        phone.back("ExtensionListScreen");
    }
}
