/*
 * Lists items parsed from a PropertyMap and opens NewsListScreen for the one selected. The select
 * command forwards key code -16 to the list, and a selection reaches onCall as Item_Select. If
 * Config's cancelled flag is set, an expiry popup is shown first and can lead to an SMS prompt for
 * renewal. onSmsCompleted clears the flag after that SMS, so later selections pass the gate.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.StringPair;
import unnamed.ListItem;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class ItemListScreen2 extends HomeScreen {

	private static ItemListScreen2 instance = null;

	private ItemListScreen2() {
		// Ids 0 and 2 must match the checks in handleCommand.
		setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));		

		setRightAction(new MenuCommand(2, "Tr\u1EDF l\u1EA1i"));		
	}
	
	public void handleCommand(Payload2 payload) {
		if(payload.getValue() instanceof MenuCommand) {
			if(((MenuCommand) payload.getValue()).getId() == 0) {
				// The select command does not act itself; it passes key code -16 to the list.
				list.handleKey(-16);
			}else  if(((MenuCommand) payload.getValue()).getId() == 2){
				Navigator.getInstance().show(parent);
			}
		}
	}
	
	static public ItemListScreen2 getInstance() {
		if(instance == null) {
			instance = new ItemListScreen2();
		}
		return instance;
	}

	public void onEvent(PropertyMap p) {
		Vector items = new Vector();

		// setItems sits after the try, so rows parsed before a failure are still shown: if row
		// 3 throws, rows 0 to 2 appear.
		try {
			// Get items.
			int count = p.size();
			for(int index = 0 ; index < count ; index++) {
				TaggedText row = p.tagAt(index);
				if(row == null) {
					break;
				}

				String id = row.tagAt(0).getPlainText();				
				String title = row.tagAt(1).getPlainText();		
				String realid = row.tagAt(2).getPlainText();
				

				ListItem item = new ScrollingTextItem(title, Resources.iconOk, index);

				// The StringPair key holds the row's first tag, and the value holds the third.
				StringPair data = new StringPair(id, null);
				data.value = realid;
				item.setData(data);
				items.addElement(item);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		// If any, set items to list and show them.
		setItems(items);
	}

	/**
	 * Clears the cancelled flag once the renewal SMS has been sent.
	 */
	protected void onSmsCompleted() {
		Config.getInstance().cancelled = false;
	}
	
	public void onCall(String message, Object p[]) {
		// handleMessage is tried first, so it can take over any message, including Item_Select.
		if(handleMessage(message)) {
			return;
		} else {
			if(message.equals("Item_Select")) {
				// While the cancelled flag is set, every selection stops at the expiry popup.
				if(Config.getInstance().cancelled){
					openServiceWithParams(MainMenuScreen.expiryMessage, "C\u00F3", "pop_yes_ext", null, "Kh\u00F4ng", "pop_no_ext", null);
					return;
				}
				
		        ScrollingTextItem currentItem = (ScrollingTextItem) (list.currentItem);
		        
				NewsListScreen newsListScreen = ((NewsListScreen)NewsListScreen.getInstance());
				newsListScreen.setParent(this);
				// The new screen gets the whole items list plus the selected item's kind, not just
				// the one row.
				newsListScreen.setItems(items, currentItem.getKind());
				// Then push it to the stack and show it.
				Navigator.getInstance().show(newsListScreen);
		        
			}else if(message.equals("pop_yes_ext")){
				clearDialog();
				
				// The renewal SMS body is the keyword alone.
				showSmsPrompt(Config.getInstance().napShortCode, Config.getInstance().napKeyword,
				Config.getInstance().napKeyword);
			}
			else if(message.equals("pop_no_ext")){
				clearDialog();
			}
		}
	}
	
}
