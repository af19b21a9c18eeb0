/*
 * Runs one network request on its own thread through the ServerConnection singleton and reports
 * progress to an optional ProgressListener with state codes: 1 at start, 3 on success, 4 on
 * failure and 7 when cancelled. setRequest must be called before start. getData returns the
 * response after the thread ends, and stays null if the request failed.
 */
package unnamed;

import java.util.Hashtable;

public final class Downloader extends Thread {
	public static int activeCount = 0;
	public boolean allowCache;
	private byte[] data;
	private String url;
	private String method;
	private Hashtable headers;
	private ProgressListener listener;
	private boolean cancelled;
	private boolean finished;

	public Downloader(ProgressListener listener) {
		this.allowCache = true;
		this.listener = listener;
		this.cancelled = false;
		this.finished = false;
	}

	public final void cancel() {
		// Once run has finished, cancel reports state 7 at once. Before that it only sets a flag,
		// which run checks after sendRequest returns, so the request itself still runs to its end.
		if (this.finished && this.listener != null) {
			this.listener.onStateChanged(7, -1, -1);
		} else {
			this.cancelled = true;
		}
		
	}

	/**
	 * Synchronized on the class so that updates from several downloader threads are not lost.
	 */
	public static synchronized void adjustActiveCount(int delta) {
		activeCount += delta;
	}

	public final void run() {
		if (this.listener != null) {
			this.listener.onStateChanged(1, -1, -1);
		}

		try {
			this.data = ServerConnection.getInstance().sendRequest(this.listener, this.url, this.method, this.headers,
					this.allowCache);
			if (this.listener == null) {
				// nobody to tell
			} else if (this.cancelled) {
				this.listener.onStateChanged(7, -1, -1);
			} else {
				this.listener.onStateChanged(3, -1, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.listener == null) {
				// nobody to tell
			} else if (this.cancelled) {
				this.listener.onStateChanged(7, -1, -1);
			} else {
				this.listener.onStateChanged(4, -1, -1);
			}
		}

		// Set last, so a cancel that arrives during the request goes through the flag and not the
		// immediate report.
		this.finished = true;
	}

	public final void setRequest(String url, String method, Hashtable headers) {
		this.url = url;
		this.method = method;
		this.headers = headers;
	}

	public final byte[] getData() {
		return this.data;
	}
}
