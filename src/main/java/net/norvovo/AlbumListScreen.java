/*
 * Shows a list of albums and lets the user fetch an album's images, download it by SMS, or send it
 * as a gift by SMS. onEvent turns a PropertyMap into list rows that each carry a StringPair (album
 * id as key, album code as value). Selecting a row starts a GET load, and its download_completed
 * result is handed to ImageListScreen. The menu entries open confirmation popups whose message
 * keys come back through onCall, which sends the SMS. The gift path goes through an input box that
 * commandAction reads first. Every handler reads the row from list.currentItem, and a single
 * instance is shared through getInstance.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.StringPair;
import unnamed.MenuCommand;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class AlbumListScreen extends HomeScreen {
	/**
	 * Both prompts read hinhFee once, at class load.
	 */
	private static final String albumPrompt = "Ch\u01B0\u01A1ng tr\u00ECnh s\u1EBD t\u1EF1 \u0111\u1ED9ng g\u1EEDi tin nh\u1EAFn t\u1EA3i v\u1EC1 album. " + Option.feeMessage(Config.getInstance().hinhFee);
	private static final String giftPromptAlbum = "Ch\u01B0\u01A1ng tr\u00ECnh s\u1EBD t\u1EF1 \u0111\u1ED9ng g\u1EEDi tin nh\u1EAFn t\u1EB7ng album. " + Option.feeMessage(Config.getInstance().hinhFee);
	
	/**
	 * Created lazily by getInstance, so every caller gets the same screen and the same list rows.
	 */
	private static Screen instance = null;

	private boolean albumLoaded = false;
	
	private AlbumListScreen() {
	}
	
	/**
	 * The ids set here (1 for the right action, 3 and 4 for the entries) must match the cases in
	 * handleCommand, or the commands do nothing.
	 */
	protected void addBackButton() {
		setRightAction(new MenuCommand(1, "Tr\u1EDF l\u1EA1i"));		
		
		MenuGroup group = new MenuGroup();
		group.addEntry(new MenuEntry(3, "T\u1EA3i v\u1EC1 m\u00E1y"));
		group.addEntry(new MenuEntry(4, "G\u1EEDi t\u1EB7ng"));
		addBinding(group, "T\u1EA3i album");
	}

	/**
	 * MenuCommand and MenuEntry arrive through the same method and are told apart by their runtime
	 * type.
	 */
	public void handleCommand(Payload2 event) {
		if(event.getValue() instanceof MenuCommand) {
			switch(((MenuCommand)event.getValue()).getId()) {
			case 1:
				// Back always goes to ImageCategoryList, not to a stored parent.
				Navigator.getInstance().show(ImageCategoryList.getInstance());
				break;
			}
		}else if(event.getValue() instanceof MenuEntry){
			// Menu entries act only while Config's waiting flag is true; otherwise the choice is
			// dropped.
			if(!Config.getInstance().waiting)
				return;
			
			// With an empty list there is no current item, and neither the download nor the gift
			// path starts.
			ScrollingTextItem currentItem = (ScrollingTextItem) (list.currentItem);
			if(currentItem==null) return;
			StringPair album = (StringPair)currentItem.getData();
			String albumCode = album.value;

			switch(((MenuEntry)event.getValue()).getId()) {
					case 3:
					{
						// albumCode returns as args[0] in the pop_get_yes branch of onCall.
						openServiceWithParams(albumPrompt, "C\u00F3", "pop_get_yes", new Object[]{albumCode}, "Kh\u00F4ng", "pop_no", null);
					}
					break;
					case 4:
					{
						// The typed number comes back later through commandAction, which
						// recognises the button only by the label "Ok", so this label and that
						// check must stay equal.
						showInputBox("Nh\u1EADp s\u1ED1 \u0111t ng\u01B0\u1EDDi nh\u1EADn", "", "Ok", "H\u1ee7y");
					}
					break;
			}
		}
	}

	static public Screen getInstance() {
		if(instance == null) {
			instance = new AlbumListScreen();
		}
		return instance;
	}

	public void commandAction(Command command, Displayable displayable) {

		// Any other command, such as the cancel button, only restores the canvas.
		if(command.getLabel().equals("Ok")){
			String number = textBox.getString();
			// The canvas is restored before the emptiness check, so blank input still returns the
			// user to the list.
			Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
			
			// A number of only spaces, such as "  ", trims to empty and sends nothing.
			if(number.trim().equals(""))
				return;
			
			ScrollingTextItem currentItem = (ScrollingTextItem) (list.currentItem);
			if(currentItem==null) return;
			StringPair album = (StringPair)currentItem.getData();
			//Get albumCode
			String albumCode = album.value;
			// pop_gift_yes reads args[0] as the album code and args[1] as the number.
			openServiceWithParams(giftPromptAlbum, "C\u00F3", "pop_gift_yes", new Object[]{albumCode, number}, "Kh\u00F4ng", "pop_no", null);
		}
		else{
			Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
		}
	}
	
	/**
	 * handleMessage gets the first chance at every message; when it returns true, none of the
	 * branches below run.
	 */
	public void onCall(String message, Object []args){
		if(handleMessage(message)) {
			return;
		}
			//Get selected item
			ScrollingTextItem currentItem = (ScrollingTextItem) (list.currentItem);
					
					// The StringPair key is the album id stored by onEvent, and it becomes the
					// AlbumID query parameter.
					if(message.equals("Item_Select")) {
					
					//Get AlbumID
					String albumID = ((StringPair) currentItem.getData()).key;
					// The loaded document returns asynchronously as the download_completed
					// message.
					showLoading("http://wap.content.example/webapp/vipcom/Image.xml?AlbumID=" + albumID
						, "GET", false);
				} else if(message.equals("download_completed")) {
					// The document is read from the dialog that showLoading opened, so this branch
					// depends on that dialog still being current.
					PropertyMap pm = ((LoadingDialog)dialog).getDocument();
					
					// ImageListScreen is filled, reset, given this screen as parent, and ticked
					// before it is shown, so it opens with the album's title and data and can come
					// back here.
					ImageListScreen.getInstance().setTitle(currentItem.getText());
					ImageListScreen.getInstance().onEvent(pm);
					ImageListScreen.getInstance().resetView();
					
					ImageListScreen.getInstance().setParent(this);
        			ImageListScreen.getInstance().onTick();
					
					// The loading dialog is cleared before the next screen is shown.
					clearDialog();
					
					Navigator.getInstance().show(ImageListScreen.getInstance());
					
				} else if(message.equals("download_canceled")) {
					// A cancelled download shows the dialog again; only cancel_completed removes
					// it.
					showDialog();
				} else if(message.equals("cancel_completed")) {
					clearDialog();
				} else if(message.equals("pop_get_yes")) {
					try{
						// args[0] is the album code passed by handleCommand; a wrong type or a
						// missing element is caught below and only printed.
						String albumCode = (String)args[0];
						// The SMS body joins the image keyword with the album code.
						showSmsPrompt(Config.getInstance().hinhShortCode, Config.getInstance().hinhKeyword,
						Config.join(Config.getInstance().hinhKeyword, albumCode));
					}
					catch(Exception e){
						e.printStackTrace();
					}
				} else if(message.equals("pop_gift_yes")) {
					try{
						// args[0] and args[1] are the album code and the number packed by
						// commandAction, in that order.
						String albumCode = (String)args[0];
						String number = (String)args[1];
						
						showSmsPrompt(Config.getInstance().hinhShortCode, Config.getInstance().hinhKeyword,
						Config.joinThree(Config.getInstance().hinhKeyword, albumCode, number));
					}
					catch(Exception e){
						e.printStackTrace();
					}
				} else if(message.equals("pop_no")) {
					clearDialog();
				}
	}

	/**
	 * Row layout: tag 0 id, tag 1 the shown label, tag 2 the second StringPair field. An exception
	 * skips setItems, keeping the previous rows.
	 */
	public void onEvent(PropertyMap p){
		// Each new call rebuilds the whole list rather than appending to it.
		try{
			Vector items = new Vector();

			// Build album items.
			int count = p.size();
			// Reading stops at the first null row, so rows after a gap are not shown.
			for(int index = 0 ; index < count ; index++) {
				TaggedText row = p.tagAt(index);
				if(row == null) {
					break;
				}
				//Get albumID
				String id = row.tagAt(0).getPlainText();
				//Get albumDesignation
				String name = row.tagAt(1).getPlainText();
				//Get albumCode
				String albumCode = row.tagAt(2).getPlainText();
				ScrollingTextItem item = new ScrollingTextItem(name, Resources.iconOk, index);
				// The key (the id) feeds the image request in onCall, and the value (the code)
				// feeds both SMS bodies.
				StringPair data = new StringPair(id, albumCode);
				item.setData(data);
				items.addElement(item);
			}

			// If any, set items to list and show them.
				setItems(items);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
