/*
 * Holds a numeric id and a display label for a soft-key command; neither changes after
 * construction.
 */
package unnamed;

public final class MenuCommand {
	// ~ Instance Fields.

	private String label;

	private int id;

	// ~ Constructors.

	public MenuCommand(int id, String label) {
		this.id = id;
		this.label = label;
	}

	// ~ Methods.

	public final int getId() {
		return this.id;
	}

	public final String getLabel() {
		return this.label;
	}
}
