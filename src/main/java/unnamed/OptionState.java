package unnamed;

// Texts and flags of a single option.
public final class OptionState {
	/**
	 * The fields start as null and false until the owner sets them.
	 */
	public String text;

	public String hint;

	public boolean visible;

	public boolean enabled;

	public boolean checked;
}
