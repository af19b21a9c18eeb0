package unnamed;

/**
 * Generic payload for various types of objects.
 * Type is determined by the caller.
 */
public final class Payload2 {
	// ~ Instance Fields.

	private Object value;

	// ~ Constructors.

	public Payload2(Object value) {
		this.value = value;
	}

	// ~ Methods.

	public final Object getValue() {
		return this.value;
	}
}
