/*
 * Drives the program through the Phone harness to check three things: the config filled at start,
 * the guide and exit commands of the main menu, and the renewal offer after an expired trial. The
 * @Before method starts the gateway for each test, and the @After method stops any phone a test
 * leaves running. Tests that stop the gateway or change the stored account date put them back in
 * finally blocks, so later tests see a reachable server and a current account. Program state is
 * read by reflection through Phone.call and Phone.get, on classes the phone loads.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 2 and 15: the start, the main menu's own commands and the renewal. */
public class StartTest {
    /**
     * The phone under test; null means there is nothing for stop() to end.
     */
    private Phone phone;

    @Before
    public void gateway() throws Exception {
        Phone.startGateway();
    }

    @After
    public void stop() throws Exception {
        // A test may fail before starting a phone, or clear the field after the program has ended
        // itself.
        if (phone != null) {
            phone.stop();
        }
    }

    /** Starts to the main menu. */
    static Phone toMainMenu() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("MainMenuScreen");
        return phone;
    }

    @Test
    public void startFillsConfigFromTheServerAndKeepsTheFirstDate() throws Exception {
        phone = toMainMenu();
        Object config = Phone.call(phone.cls("unnamed.Config"), "getInstance");
        assertEquals("8542", Phone.get(config, "nhacShortCode"));
        assertEquals("YTIMBAN", Phone.get(config, "timBanKeyword"));
        assertEquals("8442", Phone.get(config, "timBanShortCode"));
        assertEquals("8742", Phone.get(config, "napShortCode"));
        assertEquals(15, Phone.get(config, "napFee"));
        assertEquals(30, Phone.get(config, "timeoutSeconds"));
        assertEquals(false, Phone.get(config, "cancelled"));
        LocalDate today = LocalDate.now();
        Object stored = Phone.call(phone.cls("unnamed.RecordStorage"), "loadAccount");
        // The stored date has no zero padding: month 3, day 9 is expected to end in "-3-9".
        assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), stored.toString());
    }

    @Test
    public void aConfigThatCannotBeReadGoesOnWithTheDefaults() throws Exception {
        // Skips the test, rather than failing it, when the gateway cannot be stopped.
        assumeTrue(Phone.stopGateway());
        try {
            phone = Phone.start();
            phone.waitForDialog("Hệ thống đang nâng cấp");
            phone.press(Phone.SOFT1);
            phone.waitFor("MainMenuScreen");
            Object config = Phone.call(phone.cls("unnamed.Config"), "getInstance");
            // Without the server the defaults stay, so the music short code differs from the 8542
            // the server gives.
            assertEquals("6542", Phone.get(config, "nhacShortCode"));
        } finally {
            Phone.startGateway();
        }
    }

    @Test
    public void guideShowsTheIntroductionAndExitEndsAfterTheUsageScreen() throws Exception {
        phone = toMainMenu();
        phone.press(Phone.SOFT1);
        phone.waitFor("GuideMenu");
        phone.press(Phone.SOFT1);
        Object text = phone.waitFor("SelectionScreen");
        assertEquals("Hướng dẫn", Phone.call(text, "getTitle"));
        assertTrue(((String) Phone.call(Phone.get(text, "header"), "getText")).startsWith("Chọn một biểu tượng"));
        phone.back("GuideMenu", "MainMenuScreen");

        phone.press(Phone.SOFT2);
        phone.waitForDialog("Thoát khỏi ứng dụng?");
        phone.press(Phone.SOFT1);
        phone.waitFor("UsageScreen");
        Object navigator = Phone.call(phone.cls("net.norvovo.controller.navigation.Navigator"), "getInstance");
        // Polls up to 100 times at 100 ms, about ten seconds, for the navigator to report the
        // exit.
        for (int i = 0; i < 100 && !(Boolean) Phone.get(navigator, "exited"); i++) {
            Thread.sleep(100);
        }
        assertTrue((Boolean) Phone.get(navigator, "exited"));
        // The program has ended itself, so stop() must not stop it again.
        phone = null;
    }

    @Test
    public void anExpiredTrialOffersRenewalAndStaysExpiredWhenUnpaid() throws Exception {
        phone = toMainMenu();
        Class<?> storage = phone.cls("unnamed.RecordStorage");
        // A long-past first date makes the next start see an expired trial.
        Object longAgo = phone.cls("unnamed.SimpleDate").getConstructor(String.class).newInstance("2020-1-1");
        Phone.call(storage, "saveAccount", longAgo);
        // Restarts so that a fresh start sees the saved date.
        phone.stop();
        try {
            phone = Phone.start();
            phone.waitForDialog("Đã hết thời hạn sử dụng");
            Object config = Phone.call(phone.cls("unnamed.Config"), "getInstance");
            assertEquals(true, Phone.get(config, "cancelled"));
            phone.press(Phone.SOFT1);
            // Confirming the expiry dialog opens an SMS send to the renewal code 8742, the same
            // value as napShortCode.
            Object sms = Phone.get(phone.screen(), "dialog");
            assertEquals("SendButton", sms.getClass().getSimpleName());
            assertEquals("8742", Phone.get(sms, "title"));
            phone.waitFor("MainMenuScreen");
            // No payment is made, so the trial stays cancelled at the main menu.
            assertEquals(true, Phone.get(config, "cancelled"));
        } finally {
            // Restores today's date so that later starts are not expired.
            Phone.call(phone.cls("unnamed.RecordStorage"), "saveAccount",
                    phone.cls("unnamed.SimpleDate").getConstructor(String.class).newInstance(
                            LocalDate.now().getYear() + "-" + LocalDate.now().getMonthValue() + "-"
                                    + LocalDate.now().getDayOfMonth()));
        }
    }
}
