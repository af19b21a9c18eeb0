package net.norvovo;

import org.junit.After;
import org.junit.Before;

/** Base of the job tests: each test starts the program at its main menu, against the gateway stand-in, and ends it after. */
public abstract class AtTheMainMenu {
    protected Phone phone;

    @Before
    public void startAtTheMainMenu() throws Exception {
        Phone.startGateway();
        phone = StartTest.toMainMenu();
    }

    @After
    public void stopThePhone() throws Exception {
        phone.stop();
    }
}
