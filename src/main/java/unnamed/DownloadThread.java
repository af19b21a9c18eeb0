package unnamed;

import java.util.Vector;

/**
 * Fetches each NamePair's value with GET and passes the bytes to the listener under its name.
 */
public final class DownloadThread extends Thread
{
    private volatile boolean cancelled;
    private volatile boolean finished;
    private LoadListener listener;
    private Vector urls;

    public DownloadThread(LoadListener loadListener)
    {
        cancelled = false;
        finished = false;
        listener = loadListener;
    }

    public final void setUrls(Vector vector)
    {
        urls = vector;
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
                NamePair uri = (NamePair)urls.elementAt(i);
                String s = uri.name;
                String s1 = uri.value;
                String s2 = s;
                DownloadThread downloadThread = this;
                try
                {
                    // A failing item is logged and the loop moves on to the next one.
                    byte abyte0[] = SocketClient.getInstance().request(null, s1, "GET", null, false);
                    if (!downloadThread.cancelled && downloadThread.listener != null)
                    {
                        downloadThread.listener.onLoaded(s2, abyte0);
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                // Cancel is checked only between items, so an in-flight request completes first.
                // onFailed is called only on this path, and finished is set on every exit from the
                // try.
                if (cancelled)
                {
                    finished = true;
                    if (listener != null)
                    {
                        listener.onFailed();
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
