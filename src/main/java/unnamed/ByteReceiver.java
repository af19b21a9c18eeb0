/*
 * Callback that takes a block of bytes and reports its own name.
 */
package unnamed;

public abstract interface ByteReceiver {
	public abstract void receive(byte[] b);

	public abstract String getName();
}
