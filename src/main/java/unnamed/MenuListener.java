package unnamed;

/**
 * Callback that receives a menu command wrapped in a Payload2.
 */
public abstract interface MenuListener
{

    public abstract void handleCommand(Payload2 event);
}
