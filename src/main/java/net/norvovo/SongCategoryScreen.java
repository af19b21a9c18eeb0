/*
 * Lists music categories from a downloaded XML tree and, when one is chosen, downloads its albums
 * and hands them to AlbumMenu. onEvent builds one row per root child and stores the category id in
 * the row's data. Item_Select reads that id for the request. download_completed fills AlbumMenu,
 * titled with the selected row's text, before clearing the dialog and showing it.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.StringPair;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class SongCategoryScreen extends HomeScreen {
	private static Screen	instance;
	private boolean												loaded	= false;

	private SongCategoryScreen() {
		super.setTitle("Thể loại nhạc");
	}

	/**
	 * The select command replaces back. Command id 1 returns to the main menu in handleCommand.
	 */
	protected final void addBackButton() {
		super.setRightAction(new MenuCommand(1, "Trở lại"));
		super.setLeftAction(new MenuCommand(0, "Chọn"));
	}

	public final void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			MenuCommand cmd = (MenuCommand) event.getValue();
			switch (cmd.getId()) {
			case 0:
				list.handleKey(-16);
				break;
			case 1:
				Navigator.getInstance().show(MainMenuScreen.getInstance());
				break;
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new SongCategoryScreen();
		}
		return instance;
	}

	public final void onCall(String name, Object args[]) {
		if (handleMessage(name)) {
			return;
		}
		// The current row is read before the name is checked, so every event below uses the same
		// row; download_completed takes its title from it.
		ScrollingTextItem item = (ScrollingTextItem) list.currentItem;

		// handle item select event
		if (name.equals("Item_Select")) {
			StringPair category = (StringPair) item.getData();
			String id = category.key;
			String url = "http://wap.mediabox.example/web/service/SongAlbum.xml?CategoryID=" + id;
			super.showLoading(url, "GET", false);
		}

		else if (name.equals("download_completed")) {
			// The document is read from the dialog before clearDialog, and AlbumMenu gets its
			// title, data, parent and one tick before it is shown.
			LoadingDialog loadingDialog = (LoadingDialog) this.dialog;
			PropertyMap root = loadingDialog.getDocument();
			AlbumMenu.getInstance().setTitle(item.getText());
			AlbumMenu.getInstance().onEvent(root);
			AlbumMenu.getInstance().setParent(this);
			AlbumMenu.getInstance().onTick();
			super.clearDialog();
			Navigator.getInstance().show(AlbumMenu.getInstance());
		} else if (name.equals("download_canceled")) {
			this.showDialog();
		} else if (name.equals("cancel_completed")) {
			this.clearDialog();
		}
	}

	public final void onEvent(PropertyMap root) {
		try {
			String data = "";
			Vector list = new Vector();
			String categoryID, categoryName;
			for (int i = 0; i < root.size(); i++) {
				TaggedText item = root.tagAt(i);
				if (item == null) {
					break;
				}
				categoryID = item.tagAt(0).getPlainText();//id
				categoryName = item.tagAt(1).getPlainText();// name
				// Each row's kind is its index, the id goes into the data as the key of a pair,
				// and the loop stops at the first null child.
				ScrollingTextItem row = new ScrollingTextItem(categoryName, Resources.iconOk, i);
				row.setData(new StringPair(categoryID, data));
				list.addElement(row);
			}
			super.setItems(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
