/*
 * Lists story categories and opens the chosen one. onEvent builds one item per row, storing the
 * category code in a StringPair, and Item_Select requests the category's header listing with that
 * code. On download_completed the document goes to the shared SubscriptionMenu, which gets the
 * item text as its title and this screen as its parent before it is shown.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.StringPair;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class StoryCategoryScreen extends HomeScreen {
	
	private static Screen instance;
	private boolean initialized = false;
	
	private StoryCategoryScreen() {
		super();
		
		setTitle("Truy\u1ec7n");
		// Action ids 0 and 2 are the ones handleCommand dispatches on: 0 passes key code -16 to
		// the list and 2 returns to MainMenuScreen.
		setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}
	
	public void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand)event.getValue()).getId() == 0) {
				this.list.handleKey(-16);
			} else if (((MenuCommand)event.getValue()).getId() == 2) {
				Navigator.getInstance().show(MainMenuScreen.getInstance());
			}
		}
	}
	
	public static Screen getInstance() {
		if (instance == null) {
			instance = new StoryCategoryScreen();
		}
		return instance;
	}

	public void onCall(String name, Object[] args) {
		// The current item is read before branching because both Item_Select, for its code, and
		// download_completed, for the title, need it.
		ScrollingTextItem item = (ScrollingTextItem)this.list.currentItem;
		
		if (name.equals("Item_Select")) {
			String code = ((StringPair)item.getData()).key;
			String url = "http://wap.portal.example/webapp/svc/StoryHeader.xml?CategoryID=" + code;

			showLoading(url, "GET", false);
		} else if (name.equals("download_completed")) {
			PropertyMap data = ((LoadingDialog)this.dialog).getDocument();
			SubscriptionMenu.getInstance().setTitle(item.getText());
			SubscriptionMenu.getInstance().onEvent(data);
			SubscriptionMenu.getInstance().setParent(this);
			
			this.clearDialog();
			Navigator.getInstance().show(SubscriptionMenu.getInstance());
		} else if (name.equals("download_canceled")) {
			showDialog();
		} else if (name.equals("cancel_completed")) {
			this.clearDialog();
		}
	}
	
	public void onEvent(PropertyMap data) {
		try {
			Vector items = new Vector();
			
			TaggedText row;
			// Rows are read until size or the first null row; an exception prints its trace and
			// leaves the list unchanged, since setItems is reached only after the loop.
			for (int i = 0; i < data.size(); i++) {
				row = data.tagAt(i);
				if (row == null) {
					break;
				}
				String code = row.tagAt(0).getPlainText();
				String text = row.tagAt(1).getPlainText();
				
				ScrollingTextItem item = new ScrollingTextItem(text, Resources.iconOk, i);
				// The category code is kept in a StringPair with an empty second field and is read
				// back on Item_Select.
				item.setData(new StringPair(code, ""));
				
				items.addElement(item);
			}
			
			setItems(items);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
