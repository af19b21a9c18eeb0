package unnamed;

import java.util.Vector;

/**
 * Fetches each StringPair's value with GET and passes the bytes to the listener under its name.
 */
public final class DownloadThread extends Thread
{
    private volatile boolean cancelled;
    private volatile boolean finished;
    private NamedByteReceiver listener;
    private Vector urls;

    public DownloadThread(NamedByteReceiver loadListener)
    {
        cancelled = false;
        finished = false;
        listener = loadListener;
    }

    public final void setUrls(Vector urls)
    {
        this.urls = urls;
    }

    public final void run()
    {
        if (urls == null)
        {
            return;
        }
        try
        {
            for (int i = 0; i < urls.size(); i++)
            {
                StringPair pair = (StringPair)urls.elementAt(i);
                String name = pair.key;
                String url = pair.value;
                try
                {
                    // A failing item is logged and the loop moves on to the next one.
                    byte data[] = ServerConnection.getInstance().sendRequest(null, url, "GET", null, false);
                    if (!cancelled && listener != null)
                    {
                        listener.receive(name, data);
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                // Cancel is checked only between items, so an in-flight request completes first.
                // finish is called only on this path, and finished is set on every exit from the
                // try.
                if (cancelled)
                {
                    finished = true;
                    if (listener != null)
                    {
                        listener.finish();
                    }
                    return;
                }
            }

        }
        catch (Exception exception1)
        {
            exception1.printStackTrace();
        }
        finally
        {
            finished = true;
        }
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final void cancel()
    {
        cancelled = true;
    }
}
