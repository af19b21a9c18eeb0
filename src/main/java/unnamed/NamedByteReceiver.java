/*
 * Receives keyed byte blocks one at a time, then a finish call.
 */
package unnamed;

public abstract interface NamedByteReceiver {
	public abstract void receive(String key, byte[] data);

	public abstract void finish();
}
