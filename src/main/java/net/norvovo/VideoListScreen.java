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

/**
 * Singleton list of clips; each row keeps its id in a StringPair so Item_Select can build the
 * request.
 */
public final class VideoListScreen extends HomeScreen {

	private static Screen instance = null;
	
	private boolean loading = false;

	private VideoListScreen() {
		
		setTitle("Clip");
		setLeftAction(new MenuCommand(0, "Ch\u1ECDn"));		
		
		setRightAction(new MenuCommand(2, "Tr\u1EDF l\u1EA1i"));		
	}

	public void onShow() {
	}
	
	//Handle menu commands
	public void handleCommand(Payload2 payload) {
		// command selected
		if (payload.getValue() instanceof MenuCommand) {
			if (((MenuCommand) payload.getValue()).getId() == 0) {
				// Command 0 goes through the list's own key handling, so choosing by menu and by
				// key share one path.
				list.handleKey(-16);
			}
			else if(((MenuCommand) payload.getValue()).getId() == 2){
				Navigator.getInstance().show(MainMenuScreen.getInstance());
			}			
		}
	}

	public boolean keyPressed(int keyCode) {
		// Only handle events that this screen wants to handle.
		// others are passed to super class.
		if(super.keyPressed(keyCode)) {
			return true;
		}

		// The list only sees keys the superclass did not consume.
		if(list.handleKey(keyCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Get singleton instance of this screen.
	 *
	 * @return instance of this screen.
	 */
	static public Screen getInstance() {
		if(instance == null) {
			instance = new VideoListScreen();
		}
		return instance;
	}

	/* 
	 * Handle custom events.
	 */
	public void onCall(String message, Object args[]) {
		
        ScrollingTextItem currentItem = (ScrollingTextItem) (list.currentItem);	
        if(message.equals("Item_Select")) {
        	String albumID = ((StringPair) currentItem.getData()).key;
        	
            showLoading("http://wap.content.example/webapp/vipcom/Video.xml?AlbumID=" + albumID
            , "GET", false);
        } else if(message.equals("download_completed")) {
			// The finished download feeds VideoListScreen2, titled after the selected row; the
			// dialog is cleared before navigating away.
			PropertyMap pm = ((LoadingDialog)dialog).getDocument();
			((VideoListScreen2)VideoListScreen2.getInstance()).setTitle(currentItem.getText());
			((VideoListScreen2)VideoListScreen2.getInstance()).onEvent(pm);
			
			clearDialog();
			
			Navigator.getInstance().show(VideoListScreen2.getInstance());
		} else if(message.equals("download_canceled")) {
			showDialog();
		} else if(message.equals("cancel_completed")) {
			clearDialog();
		}
	}

	/**
	 * Row layout: tag 0 is the id, tag 1 the label. Parsing stops at the first null row.
	 */
	public void onEvent(PropertyMap event){
        try{
			Vector items = new Vector();

			// Build list items.
			int count = event.size();
			for(int index = 0 ; index < count ; index++) {
				TaggedText row = event.tagAt(index);
				if(row == null) {
					break;
				}

				String id = row.tagAt(0).getPlainText();
				String albumName = row.tagAt(1).getPlainText();
				
				ScrollingTextItem item = new ScrollingTextItem(albumName, Resources.iconOk, index);
				//Store album id
				StringPair albumId = new StringPair(id, "");

				item.setData(albumId);
				items.addElement(item);
			}
			// If any, set items to list and show them.
				setItems(items);
		}catch(Exception e){
			// An exception skips setItems, so the list keeps its previous rows.
			e.printStackTrace();
		}
	}
	
	
}
