/*
 * Draws the soft-key bar and a tree of popup menus, and turns key codes into menu moves and
 * listener notifications. While closed, only the two labels are drawn, and the two soft-key codes
 * either open currentMenu or send leftItem or rightItem. While open, each MenuGroup's index picks
 * its selected entry, and an entry's selected flag means its submenu is expanded. getFocusedEntry
 * follows that chain to the deepest expanded level. Listeners get a Payload2 that wraps the chosen
 * MenuCommand or MenuEntry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;

public final class MenuOverlay {
	// ~ Instance Fields.

	private MenuCommand leftItem;

	private MenuCommand rightItem;

	private String leftLabel = "";

	private String rightLabel = "";

	private MenuGroup currentMenu;

	/**
	 * open and inSubmenu together choose how paint draws and how keys are read. Only handleKey
	 * sets inSubmenu, and always to true.
	 */
	private boolean open = false;

	private boolean inSubmenu;

	private Vector listeners = new Vector();

	private TextRenderer font = AppConfig.getFont();

	private TextRenderer labelFont = AppConfig.getLabelFont();

	// ~ Methods.

	public final void paint(Painter painter) {
		if (!open) {
			drawSoftKeys(painter, this.leftLabel, this.rightLabel);
			return;
		}

		if (this.inSubmenu) {
			drawSoftKeys(painter, "Chọn", "Hủy");

			int left = 4;
			int top = AppConfig.screenHeight - 22;
			int height = this.font.getLineHeight() + 4;

			// Draws one popup per level down the chain of selected entries. It stops after a level
			// whose selected entry has no submenu or is not expanded.
			for (MenuGroup group = this.currentMenu; group != null;
					group = group.getSelected().getSubMenu()) {
				painter.setColor(0xFFFFFF);
				// Each popup grows upward from top. With 4 entries and a row height of 16, the box
				// starts 4*16+10 = 74 pixels above top and is 74 pixels tall.
				painter.fillRoundRect(left, (top -
						(group.getEntries().size() * height)) - 2 - 8,
						group.getWidth(), (2 + (group.getEntries().size() *
						height)) + 8, 3, 3);
				painter.setColor(0x58C7F5);
				painter.drawRoundRect(left, (top -
						(group.getEntries().size() * height)) - 2 - 8,
						group.getWidth(), (2 + (group.getEntries().size() *
						height)) + 8, 3, 3);
				painter.setColor(0x6AD4FF);
				painter.fillRect(left, (top - ((group.getEntries().size() -
						group.getIndex()) * height)) - 4 - 2, group.getWidth(),
						height + 2);

				for (int i = 0; i < group.getEntries().size(); i++) {
					painter.setColor((group.getIndex() == i)
							? 0xFFFFFF
							: 0xFFFFFF);
					this.font.drawText(painter,
							group.getEntries().elementAt(i).toString(),
							left + 3 + 4,
							(top - ((group.getEntries().size() - i) * height)) -
							4);
				}

				if ((group.getSelected().getSubMenu() == null) ||
						!group.getSelected().isSelected()) {
					break;
				}

				// The next popup starts 2 pixels left of this one's right edge. It is pulled left
				// to fit on screen, but never past x=5.
				left = Math.max(5,
						Math.min((left + group.getWidth()) - 2,
								AppConfig.screenWidth -
								group.getSelected().getSubMenu().getWidth()));
				// This places the submenu's first row 2 pixels above the parent's selected row,
				// but never lower than the bar offset.
				top = Math.min((top -
						((group.getEntries().size() - group.getIndex() -
						group.getSelected().getSubMenu().getEntries().size()) *
						height)) - 2,
						AppConfig.screenHeight - 22);
			}
		} else {
			drawSoftKeys(painter, "Hủy", "Chọn");
		}
	}

	private void drawSoftKeys(Painter painter, String leftText,
		String rightText) {
		// Don't draw soft keys if there are no labels to show.
		if ((leftText == "") && (rightText == "")) {
			return;
		}

		int top = (AppConfig.screenHeight - 22) + 4;

		painter.drawImage(Resources.tileBar, 0, top, 0);

		if (!leftText.equals("")) {
			this.labelFont.drawTextAligned(painter, leftText, 5,
					AppConfig.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
		}

		if (!rightText.equals("")) {
			this.labelFont.drawTextAligned(painter, rightText,
					AppConfig.screenWidth - 5, AppConfig.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public final boolean handleKey(int key) {
		if (!this.open) {
			// While closed, one soft-key code opens the menu on its first entry, or sends leftItem
			// when the menu is empty or absent; the other code sends rightItem. Both codes consume
			// the key even when nothing happens. Other keys return false so the caller can handle
			// them.
			if (key == -32) {
				// Hiện menu
				if ((this.currentMenu != null) &&
						(this.currentMenu.getEntries().size() > 0)) {
					this.inSubmenu = true;
					this.currentMenu.setIndex(0);
					this.open = true;
				} else if (this.leftItem != null) {
					this.notifyListeners(this.leftItem);
				}

				return true;
			} else if (key == -64) {
				if (this.rightItem != null) {
					this.notifyListeners(this.rightItem);
				}

				return true;
			} else {
				return false;
			}
		}

		// Interpret the movement keys.
		switch (key) {
		// While open, -16 activates the focused entry. -1 and -2 move within the focused entry's
		// own group and stop at its ends without wrapping. -8 expands the focused entry's submenu
		// at its first row.
		case -16:
			activateFocusedEntry();

			return true;

		case -32:
			if (this.inSubmenu) {
				activateFocusedEntry();
			} else {
				this.open = false;
			}

			return true;

		case -64:
			if (!this.inSubmenu) {
				activateFocusedEntry();
			} else {
				this.open = false;
			}

			return true;

		case -1: {
			MenuGroup menu = getFocusedEntry().getParentMenu();

			if (menu.getIndex() > 0) {
				menu.setIndex(menu.getIndex() - 1);
			}

			return true;
		}

		case -2: {
			MenuGroup menu = getFocusedEntry().getParentMenu();

			if (menu.getIndex() < (menu.getEntries().size() - 1)) {
				menu.setIndex(menu.getIndex() + 1);
			}

			return true;
		}

		case -4: {
			getFocusedEntry().getParentMenu();

			return true;
		}

		case -8: {
			MenuEntry selection = getFocusedEntry();

			if (selection.getSubMenu() != null) {
				selection.getSubMenu().setIndex(0);
				selection.setSelected(true);
			}

			return true;
		}

		default:
			return false;
		}
	}

	/**
	 * An entry with a submenu is expanded rather than sent. For a leaf, every expanded flag from
	 * the root down is cleared first, so the menu reopens collapsed; then listeners are told and
	 * the menu closes.
	 */
	private void activateFocusedEntry() {
		MenuEntry current = getFocusedEntry();

		if (current.getSubMenu() != null) {
			current.getSubMenu().setIndex(0);
			current.setSelected(true);

			return;
		}

		// Unselect the selected path all the way down to the leaf
		if (this.inSubmenu) {
			MenuEntry entry = this.currentMenu.getSelected();

			while ((entry.getSubMenu() != null) && entry.isSelected()) {
				entry.setSelected(false);
				entry = entry.getSubMenu().getSelected();
			}
		} else {
			// Outside submenu mode there is no menu to walk.
			MenuGroup noMenu = null;
			MenuEntry entry = noMenu.getSelected();

			while ((entry.getSubMenu() != null) && entry.isSelected()) {
				entry.setSelected(false);
				entry = entry.getSubMenu().getSelected();
			}
		}

		notifyListeners(current);

		this.open = false;
	}

	private void notifyListeners(Object item) {
		Payload2 p = new Payload2(item);

		for (int i = 0; i < this.listeners.size(); i++) {
			MenuListener listener = (MenuListener) this.listeners.elementAt(i);
			listener.handleCommand(p);
		}
	}

	/**
	 * The root's selection exists because handleKey calls setIndex(0) when it opens the menu.
	 */
	private MenuEntry getFocusedEntry() {
		if (this.inSubmenu) {
			MenuEntry entry = this.currentMenu.getSelected();

			while ((entry.getSubMenu() != null) && entry.isSelected()) {
				entry = entry.getSubMenu().getSelected();
			}

			return entry;
		} else {
			// Outside submenu mode there is no menu to walk.
			MenuGroup noMenu = null;
			MenuEntry entry = noMenu.getSelected();

			while ((entry.getSubMenu() != null) && entry.isSelected()) {
				entry = entry.getSubMenu().getSelected();
			}

			return entry;
		}
	}

	public final void addListener(MenuListener listener) {
		this.listeners.addElement(listener);
	}

	/**
	 * setLeftItem, called later, replaces this label with the fixed text Menu whenever the menu
	 * has entries.
	 */
	public final void setMenu(MenuGroup menu, String label) {
		this.currentMenu = menu;

		if ((this.currentMenu != null) &&
				(this.currentMenu.getEntries().size() > 0)) {
			this.leftLabel = label;
		} else if (this.leftItem != null) {
			this.leftLabel = this.leftItem.getLabel();
		} else {
			this.leftLabel = "";
		}
	}

	public final void setLeftItem(MenuCommand item) {
		this.leftItem = item;
		this.leftLabel = "";

		if ((this.leftItem != null) &&
				((this.currentMenu == null) ||
				((this.currentMenu != null) &&
				(this.currentMenu.getEntries().size() == 0)))) {
			this.leftLabel = this.leftItem.getLabel();
		} else if ((this.currentMenu != null) &&
				(this.currentMenu.getEntries().size() > 0)) {
			this.leftLabel = "Menu";
		}
	}

	public final void setRightItem(MenuCommand item) {
		this.rightItem = item;
		this.rightLabel = "";

		if (this.rightItem != null) {
			this.rightLabel = this.rightItem.getLabel();
		}
	}
}
