/*
 * A singleton list of advice categories. onEvent turns a parsed document into one row per
 * category, and each row carries its category id. Selecting a row starts a GET request built from
 * that id. When the download completes, the document goes to ExtensionListScreen, which takes the
 * row's text as its title and this screen as its parent, and is then shown. The back command
 * returns to MainMenuScreen.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.StringPair;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.LoadingDialog;
import unnamed.TaggedText;

public final class AdviceMenu extends HomeScreen {

	private boolean loaded = false;
	private static Screen instance;

	public final void onShow() {
	}

	/**
	 * Sets a fixed title and binds the left action to command id 0 and the right action to id 2,
	 * the two ids that handleCommand tests.
	 */
	private AdviceMenu() {
		super.setTitle("T\u01b0 v\u1ea5n");
		super.setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}

	/**
	 * The first call creates the instance and later calls return the same object, so the list
	 * survives navigating away and back.
	 */
	public static Screen getInstance() {
		if (AdviceMenu.instance == null) {
			AdviceMenu.instance = new AdviceMenu();
		}
		return AdviceMenu.instance;
	}

	public final void handleCommand(final Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 0) {
				this.list.handleKey(-16);
			} else if (((MenuCommand) event.getValue()).getId() == 2) {
				Navigator.getInstance().show(MainMenuScreen.getInstance());
			}
		}
	}

	/**
	 * The current row is read before the message is tested. On download_completed the title
	 * therefore comes from whichever row is current when the message arrives.
	 */
	public final void onCall(final String message, final Object[] args) {
		final ScrollingTextItem scrollingTextItem = (ScrollingTextItem) this.list.currentItem;
		if (message.equals("Item_Select")) {
			// The key of the StringPair stored by onEvent is the category id, and it is appended
			// straight to the query string.
			final String categoryId = ((StringPair) scrollingTextItem
					.getData()).key;
			this.showLoading(
					"http://wap.portal.example/webapp/service/AdviseHeader.xml?CategoryID="
							+ categoryId, "GET", false);
		} else if (message.equals("download_completed")) {
			final PropertyMap root = ((LoadingDialog) this.dialog).getDocument();
			(ExtensionListScreen.getInstance()).setTitle(scrollingTextItem.getText());
			ExtensionListScreen.getInstance().loadItems(root);
			ExtensionListScreen.getInstance().setParent(this);
			// The dialog is cleared only after its document has been taken, because getDocument
			// reads from the dialog itself.
			this.clearDialog();
			Navigator.getInstance().show(
					ExtensionListScreen.getInstance());
		} else if (message.equals("download_canceled")) {
			this.showDialog();
		} else if (message.equals("cancel_completed")) {
			this.clearDialog();
		}
	}

	/**
	 * Rows are read in order until size() is reached or tagAt returns null. Child 0 is the id and
	 * child 1 the display name, so index 0 with children 12 and a name gives an item of kind 0
	 * whose data is StringPair(12, ""). setItems runs only after the loop, so any exception leaves
	 * the previous items shown.
	 */
	public final void onEvent(final PropertyMap propertyMap) {
		try {
			final Vector<ScrollingTextItem> items = new Vector<ScrollingTextItem>();
			for (int i = 0; i < propertyMap.size(); ++i) {
				final TaggedText row;
				if ((row = propertyMap.tagAt(i)) == null) {
					break;
				}
				final String categoryId = row.tagAt(0).getPlainText();
				final String categoryName = row.tagAt(1).getPlainText();
				final ScrollingTextItem item;
				(item = new ScrollingTextItem(categoryName,
						Resources.iconOk, i)).setData(new StringPair(categoryId,
						""));
				items.addElement(item);
			}
			this.setItems(items);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
