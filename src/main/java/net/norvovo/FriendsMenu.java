/*
 * A singleton home screen for the friends feature that tracks whether a login name is known. The
 * constructor restores a stored name from RecordStorage, and setLoginState rebuilds the menu and
 * title from it. A name typed into the input box is sent for a user check; a reply of 1 marks it
 * logged in and stores it. Search opens only when logged in. onEvent turns result rows into at
 * most nine PersonCard items, and selecting one opens ContactInfoScreen.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.PersonCard;
import unnamed.LoadingDialog;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.RecordStorage;
import unnamed.Screen;
import unnamed.TaggedText;

public final class FriendsMenu extends HomeScreen {

	private boolean loggedIn;
	private String userName;
	private static Screen instance;

	private FriendsMenu() {
		this.loggedIn = false;
		this.userName = "";
		// If loading fails, friend stays null and the screen starts logged out.
		String friend = null;
		// Restore the stored login name, if any
		try {
			new RecordStorage();
			friend = RecordStorage.loadFriend();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
		this.setLoginState(friend);
	}

	/**
	 * Login state comes only from the argument: null or empty means logged out. Entries 0 and 1
	 * are always added, and entry 3 only when logged out. For example, setLoginState("abc") gives
	 * a two-entry menu and a title with abc in parentheses.
	 */
	public final void setLoginState(final String loginName) {
		if (loginName == null || loginName.equals("")) {
			this.loggedIn = false;
		} else {
			this.loggedIn = true;
		}
		final MenuGroup menuGroup;
		(menuGroup = new MenuGroup()).addEntry(new MenuEntry(0, "T\u00ecm"));
		menuGroup.addEntry(new MenuEntry(1, "\u0110\u0103ng k\u00fd"));
		if (!this.loggedIn) {
			menuGroup.addEntry(new MenuEntry(3, "\u0110\u0103ng nh\u1eadp"));
		}
		super.addBinding(menuGroup, "Menu");
		super.setTitle(
				this.loggedIn ? "K\u1ebft b\u1ea1n (" + loginName + ")" : "K\u1ebft b\u1ea1n");
	}

	@Override
	public final void handleCommand(final Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 2) {
				Navigator.getInstance().show(MainMenuScreen.getInstance());
			}
		} else if (event.getValue() instanceof MenuEntry) {
			switch (((MenuEntry) event.getValue()).getId()) {
			case 0: {
				System.out
						.println("-- has reg:" + this.loggedIn);
				// Logged-out users get a notice, and both of its buttons send pop_ok, which onCall
				// answers by clearing the dialog.
				if (!this.loggedIn) {
					this.openServiceWithParams("B\u1ea1n ph\u1ea3i \u0111\u0103ng k\u00fd ho\u1eb7c \u0111" + 
							"\u0103ng nh\u1eadp th\u00ec m\u1edbi s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c" +
							" ch\u1ee9c n\u0103ng n\u00e0y.", "OK", "pop_ok", null, "", "pop_ok", null);
					return;
				}
				Navigator.getInstance().show(FriendSearch.getInstance());
				break;
			}
			case 1: {
				RegisterForm.getInstance().setParent(this);
				Navigator.getInstance().show(RegisterForm.getInstance());
				return;
			}
			case 3: {
				// The typed name is handled in commandAction, not here.
				this.showInputBox("T\u00ean \u0111\u0103ng nh\u1eadp:", "", "Ok", "H\u1ee7y");
				break;
			}
			}
		}
	}

	public static Screen getInstance() {
		if (FriendsMenu.instance == null) {
			FriendsMenu.instance = new FriendsMenu();
		}
		return FriendsMenu.instance;
	}

	public final void onEvent(final PropertyMap propertyMap) {
		final Vector<PersonCard> items = new Vector<PersonCard>();
		try {
			// Stops after nine rows (indexes 0 to 8) or at the first null row, and each row is
			// read for children 0 to 8. setItems runs after the catch, so rows read before an
			// exception are still shown.
			for (int rowCount = propertyMap.size(), i = 0; i < rowCount && i <= 8; ++i) {
				final TaggedText row;
				if ((row = propertyMap.tagAt(i)) == null) {
					break;
				}
				final String name = row.tagAt(0).getPlainText();
				final String gender = row.tagAt(1).getPlainText();
				final String year = row.tagAt(2).getPlainText();
				final String province = row.tagAt(3).getPlainText();
				final String intro = row.tagAt(4).getPlainText();
				final String hobby = row.tagAt(5).getPlainText();
				final String preferredCriteria = row.tagAt(6).getPlainText();
				final String contact = row.tagAt(7).getPlainText();
				final String note = row.tagAt(8).getPlainText();
				items.addElement(
						new PersonCard("", name, gender, year, province, intro, hobby, preferredCriteria, contact, note));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.setItems(items);
	}

	/**
	 * Both buttons put the navigator's canvas back on the display. Only Ok with a non-blank name
	 * stores that name, untrimmed, in userName and sends the check.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		if (command.getLabel().equals("Ok")) {
			final String name = super.textBox.getString();
			Display.getDisplay(Navigator.getMidlet())
					.setCurrent(Navigator.getCanvas());
			if (name != null && !name.trim().equals("")) {
				this.userName = name;
				this.showLoading("http://wap.portal.example/webapp/service/CheckUser.xml?UserName="
						+ this.userName, "GET", false);
			}
		} else {
			Display.getDisplay(Navigator.getMidlet())
					.setCurrent(Navigator.getCanvas());
		}
	}

	public final void onCall(final String name, final Object[] args) {
		if (name.equals("pop_ok")) {
			this.clearDialog();
		} else if (name.equals("Item_Select")) {
			final PersonCard personCard = (PersonCard) this.list.currentItem;
			final ContactInfoScreen contactInfoScreen;
			(contactInfoScreen = (ContactInfoScreen) ContactInfoScreen.getInstance())
					.setHeaderAndText(personCard.getPersonName(), personCard.toString());
			contactInfoScreen.setContactInfo(personCard.getNote(),
					personCard.getContact());
			contactInfoScreen.setParent(this);
			Navigator.getInstance().show(contactInfoScreen);
		} else if (name.equals("download_completed")) {
			final TaggedText root = ((LoadingDialog) this.dialog).getDocument();
			this.clearDialog();
			// The server answers "1" when the user name exists
			if (root.tagAt(0).getPlainText().equals("1")) {
				this.setLoginState(this.userName);
				try {
					new RecordStorage();
					RecordStorage.saveFriend(this.userName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				this.openServiceWithParams(
						"T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng t\u1ed3n t\u1ea1i",
						"OK", "pop_ok", null, "", "pop_ok", null);
			}
		}
	}
}
