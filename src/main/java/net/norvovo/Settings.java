/*
 * Holds one static int shared by all callers; it starts at 100 and changes only through setValue.
 */
package net.norvovo;

public final class Settings {
	private static int value;

	public static int getValue() {
		return Settings.value;
	}

	public static void setValue(final int value) {
		Settings.value = value;
	}

	static {
		Settings.value = 100;
	}
}
