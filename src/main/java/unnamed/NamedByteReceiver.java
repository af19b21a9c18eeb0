package unnamed;

public abstract interface NamedByteReceiver {
	public abstract void receive(String cmd, byte[] b);

	public abstract void finish();
}
