package unnamed;

/**
 * Callback that receives a request result wrapped in a ValueHolder.
 */
public abstract interface ResponseListener
{

    public abstract void onResult(ValueHolder valueHolder);
}
