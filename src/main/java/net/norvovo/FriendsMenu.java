package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.HomeScreen;
import unnamed.ItemListView;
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

	public final void setLoginState(final String text) {
		if (text == null || text.equals("")) {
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
				this.loggedIn ? new StringBuffer("K\u1ebft b\u1ea1n (").append(text).append(")")
						.toString() : "K\u1ebft b\u1ea1n");
	}

	@Override
	public final void handleCommand(final Payload2 payload2) {
		if (payload2.getValue() instanceof MenuCommand) {
			if (((MenuCommand) payload2.getValue()).getId() == 2) {
				Navigator.getInstance().show(MainMenuScreen.getInstance());
			}
		} else if (payload2.getValue() instanceof MenuEntry) {
			switch (((MenuEntry) payload2.getValue()).getId()) {
			case 0: {
				System.out
						.println(new StringBuffer("-- has reg:").append(this.loggedIn).toString());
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
			for (int rowCount = propertyMap.size(), i = 0; i < rowCount && i <= 8; ++i) {
				final TaggedText row;
				if ((row = propertyMap.tagAt(i)) == null) {
					break;
				}
				final String value = row.tagAt(0).getPlainText();
				final String value2 = row.tagAt(1).getPlainText();
				final String value3 = row.tagAt(2).getPlainText();
				final String value4 = row.tagAt(3).getPlainText();
				final String value5 = row.tagAt(4).getPlainText();
				final String value6 = row.tagAt(5).getPlainText();
				final String value7 = row.tagAt(6).getPlainText();
				final String value8 = row.tagAt(7).getPlainText();
				final String value9 = row.tagAt(8).getPlainText();
				items.addElement(
						new PersonCard("", value, value2, value3, value4, value5, value6, value7, value8, value9));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.setItems(items);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command.getLabel().equals("Ok")) {
			final String s = super.textBox.getString();
			Display.getDisplay(Navigator.getMidlet())
					.setCurrent(Navigator.getCanvas());
			if (s != null && !s.trim().equals("")) {
				this.userName = s;
				final String userName = this.userName;
				this.showLoading("http://wap.portal.example/webapp/service/CheckUser.xml?UserName="
						+ userName, "GET", false);
			}
		} else {
			Display.getDisplay(Navigator.getMidlet())
					.setCurrent(Navigator.getCanvas());
		}
	}

	public final void onCall(final String s, final Object[] array) {
		if (s.equals("pop_ok")) {
			this.clearDialog();
		} else if (s.equals("Item_Select")) {
			final ItemListView list;
			final PersonCard personCard = (PersonCard) (list = this.list).currentItem;
			final ContactInfoScreen contactInfoScreen;
			(contactInfoScreen = (ContactInfoScreen) ContactInfoScreen.getInstance())
					.setHeaderAndText(personCard.getPersonName(), personCard.toString());
			contactInfoScreen.setContactInfo(personCard.getNote(),
					personCard.getContact());
			contactInfoScreen.setParent(this);
			Navigator.getInstance().show(contactInfoScreen);
		} else if (s.equals("download_completed")) {
			final TaggedText root = ((LoadingDialog) this.dialog).getDocument();
			this.clearDialog();
			final String value;
			// The server answers "1" when the user name exists
			if ((value = root.tagAt(0).getPlainText()).equals("1")) {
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
