/*
 * Downloads a list of named URLs one after another on its own thread and passes each result to a
 * NamedByteReceiver. Callers set the request vector before starting the thread; cancel and
 * isFinished are called from other threads, which is why both flags are volatile.
 */
package unnamed;

import java.util.Vector;

public final class ImageLoader extends Thread {
    private NamedByteReceiver listener;
    private Vector requests;
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;

    public ImageLoader(NamedByteReceiver listener) {
        this.listener = listener;
    }

    public final void setRequests(Vector requests) {
        this.requests = requests;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        // Without requests, run returns at once and finished is never set, so isFinished stays
        // false.
        if (requests == null) {
            return;
        }
        try {
            for (int i = 0; i < requests.size(); i++) {
                StringPair req = (StringPair) requests.elementAt(i);
                String name = req.key;
                String url = req.value;
                // A failed download is printed and the loop moves on to the next pair.
                try {
                    byte[] data = ServerConnection.getInstance().sendRequest(null, url, "GET", null, false);
                    // Data that arrives after cancel is dropped instead of delivered.
                    if (!cancelled && listener != null) {
                        listener.receive(name, data);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Cancellation is checked only between downloads, and only this path calls
                // listener.finish(); a run that completes normally just sets finished in the
                // finally block.
                if (cancelled) {
                    finished = true;
                    if (listener != null) {
                        listener.finish();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
        }
    }
}
