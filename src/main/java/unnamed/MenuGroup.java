/*
 * Holds one level of menu entries, the index of the focused entry, and the popup width needed to
 * fit the labels. addEntry links each entry back to this group and widens the menu for its label.
 * setIndex clamps the index and caches the matching entry as the selection that getSelected
 * returns.
 */
package unnamed;

import java.util.Vector;

import net.norvovo.controller.AppConfig;

/**
 * A single-level menu.
 */
public final class MenuGroup {
	// ~ Instance Fields.
	private int index = 0;

	private MenuEntry selected = null;

	private Vector entries;

	private int width = 100;

	private MenuEntry lastEntry = null;

	private TextRenderer font = AppConfig.getLabelFont();

	// ~ Constructors.
	public MenuGroup() {
		this(null);
	}

	private MenuGroup(Vector entries) {
		this.entries = new Vector();

		// Calculate the required width to show all the entries

		for (int i = 0; i < this.entries.size(); i++) {
			if (this.width < (this.font.measureWidth(
					((MenuEntry) this.entries.elementAt(i)).getLabel()) + 6)) {
				this.width = this.font.measureWidth(
						((MenuEntry) this.entries.elementAt(i)).getLabel()) +
						6;
			}
		}
	}

	// ~ Methods.

	public final int getIndex() {
		return this.index;
	}

	/**
	 * Clamps to 0..size-1; for example, 7 with five entries becomes 4. The group must hold at
	 * least one entry, or elementAt gets -1.
	 */
	public final void setIndex(int index) {
		if (index < 0) {
			index = 0;
		} else if (index >= this.entries.size()) {
			index = this.entries.size() - 1;
		}

		this.index = index;
		this.selected = (MenuEntry) this.entries.elementAt(this.index);
	}

	public final MenuEntry getSelected() {
		return this.selected;
	}

	public final Vector getEntries() {
		return this.entries;
	}

	public final void addEntry(MenuEntry entry) {
		entry.setParentMenu(this);

		// Width becomes the widest label plus 16 pixels, and never drops below the initial 100.
		if (this.width < (this.font.measureWidth(entry.getLabel()) + 16)) {
			this.width = this.font.measureWidth(entry.getLabel()) + 16;
		}

		this.entries.addElement(entry);
	}

	public final int getWidth() {
		return this.width;
	}
}
