/*
 * Checks how the app's loading path turns a server reply into an event on a probe screen. fetch
 * builds a ProbeScreen through the phone's class loader, asks it to load a URL, and polls its
 * event field every 50 ms for up to 10 s. An XML reply yields download_completed with the parsed
 * root in document; an image reply or a stopped gateway yields download_error.
 */
package net.norvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

/** The loading dialog: replies reach the screen as a tree, or as the error event. */
public class LoadingDialogTest extends AtTheMainMenu {
    private Object fetch(String url) throws Exception {
        Object probe = phone.cls("net.norvovo.ProbeScreen").getConstructor().newInstance();
        Phone.call(probe, "fetch", url);
        for (int i = 0; i < 200 && Phone.get(probe, "event") == null; i++) {
            Thread.sleep(50);
        }
        return probe;
    }

    @Test
    public void aReplyArrivesAsItsDocumentElement() throws Exception {
        Object probe = fetch("http://wap.mediabox.example/web/service/NewsCategory.xml");
        assertEquals("download_completed", Phone.get(probe, "event"));
        Object root = Phone.get(probe, "document");
        int size = (Integer) Phone.call(root, "size");
        // The category reply has four entries, each with an id tag followed by a name tag.
        assertEquals(4, size);
        Object first = Phone.call(root, "tagAt", 0);
        assertEquals("1", Phone.call(Phone.call(first, "tagAt", 0), "getPlainText"));
        assertEquals("Thời sự", Phone.call(Phone.call(first, "tagAt", 1), "getPlainText"));
    }

    @Test
    public void aReplyThatIsNoXmlIsAnError() throws Exception {
        Object probe = fetch("http://wap.mediabox.example/media/n1_45x45.png");
        assertEquals("download_error", Phone.get(probe, "event"));
        assertNull(Phone.get(probe, "document"));
    }

    @Test
    public void aClosedConnectionIsAnError() throws Exception {
        // The test is skipped when the gateway cannot be stopped. The finally block restarts it so
        // later tests reach the server.
        assumeTrue(Phone.stopGateway());
        try {
            assertEquals("download_error", Phone.get(fetch("http://wap.mediabox.example/web/service/NewsCategory.xml"), "event"));
        } finally {
            Phone.startGateway();
        }
    }
}
