package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message by SMS after a short delay.
 */
public final class SmsSender extends Thread {
	// ~ Instance Fields.
	private String text;

	private String number;

	private Screen screen;

	private int port = -1;

	// ~ Constructors.

	public SmsSender(String text, String number, Screen screen) {
		this(-1, text, number, screen);
	}

	private SmsSender(int port, String text, String number, Screen screen) {
		this.text = text;
		this.number = number;
		this.screen = screen;
	}

	// ~ Methods.

	public final void run() {
		try {
			// An interrupt during the wait is swallowed and the send goes ahead at once.
			Thread.sleep(4000);
		} catch (Exception e) {
		}

		StringBuffer address = new StringBuffer(40);
		address.append("sms://");
		address.append(this.number);

		if (this.port != -1) {
			address.append(":" + this.port);
		}

		String addr = address.toString();

		MessageConnection mc = null;

		try {
			mc = (MessageConnection) Connector.open(addr);

			TextMessage som = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
			// The message is addressed with the same URL the connection was opened with.
			som.setAddress(addr);
			som.setPayloadText(this.text);

			mc.send(som);
			this.screen.onCall("sms_completed", null);
		} catch (Exception e) {
			this.screen.onCall("sms_error", null);

			e.printStackTrace();
		} finally {
			if (mc != null) {
				try {
					mc.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
