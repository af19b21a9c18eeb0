/*
 * Shows the details of one clip and lets the user download it by SMS or gift it to another number.
 * onEvent fills the view from a single-row PropertyMap and keeps the clip code in clipCode, which
 * both SMS paths read later. The download path sends the SMS right after the popup is confirmed.
 * The gift path first reads a number through commandAction, then shows a popup, then prompts for
 * the SMS. Pressing back while a download is still running is stored in payload and replayed by
 * handleCommand() once it finishes. Each back path resets the screen, restarts GamesScreen
 * downloads and shows the parent.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.DownloadScreen;
import unnamed.MenuEntry;
import unnamed.MenuCommand;
import unnamed.MenuGroup;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Screen;
import unnamed.TaggedText;

public final class ClipDownloadScreen extends DownloadScreen {

	private static Screen instance = null;

	/**
	 * Both prompts are built at class load, so clipFee is read once.
	 */
	private static final String clipPrompt = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1EBD t\u1EF1 \u0111\u1ED9ng g\u1EEDi tin nh\u1EAFn t\u1EA3i v\u1EC1 n\u1ED9i dung n\u00E0y. " + Option.feeMessage(Config.getInstance().clipFee);
	private static final String giftPrompt = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1EBD t\u1EF1 \u0111\u1ED9ng g\u1EEDi tin nh\u1EAFn t\u1EB7ng n\u1ED9i dung n\u00E0y. " + Option.feeMessage(Config.getInstance().clipFee);

	/**
	 * Null until onEvent has accepted a row, and both SMS bodies include it.
	 */
	private String clipCode = null;

	/**
	* Constructor.
	*/
	private ClipDownloadScreen() {
		// Ids 1, 2 and 3 must match the checks in handleCommand(Payload2).
		setRightAction(new MenuCommand(1, "Tr\u1EDF l\u1EA1i"));

		// Build the download / gift menu.
		MenuGroup group = new MenuGroup();
		group.addEntry(new MenuEntry(2, "T\u1EA3i clip"));
		group.addEntry(new MenuEntry(3, "T\u1EB7ng clip"));
		addBinding(group, "T\u1EA3i clip");
	}

	/**
	* Return instance.
	*/
	static public Screen getInstance() {
		if(instance == null) {
			instance = new ClipDownloadScreen();
		}
		return instance;
	}

	/**
	 * Expects exactly one row; any other count, or a null row, leaves the screen untouched. Tags
	 * 1, 2, 4 and 5 hold the title, image URL, text and clip code.
	 */
	public void onEvent(PropertyMap pm) {
		int count = pm.size();
		if(count != 1) {
			return;
		}
		TaggedText row = pm.tagAt(0);
		if(row == null) {
			return;
		}
		String title = row.tagAt(1).getPlainText();
		String imageUrl = row.tagAt(2).getPlainText();
		row.tagAt(3).getPlainText();
		String text = row.tagAt(4).getPlainText();
		String clip = row.tagAt(5).getPlainText();
		// The view is opened before clipCode is replaced, so a tag that throws earlier leaves the
		// previous code in place.
		open(title, imageUrl, text);
		clipCode = clip;
	}

	/**
	* Handle actions
	*/
	public void onCall(String message, Object[] param) {
		// super.onCall sees every message first, and handleMessage may then consume it before the
		// branches here.
		super.onCall(message, param);

		if(handleMessage(message)) {
			return;
		} else if(message.equals("pop_no")) {
			clearDialog();
		} else if(message.equals("yes_get_clip")) {
			try{
				// Unlike the gift path, downloading sends through showSms directly after the
				// single confirmation popup.
				showSms(
					Config.getInstance().clipShortCode,
					Config.getInstance().clipKeyword,
					Config.join(Config.getInstance().clipKeyword, clipCode),
					1);
			}catch(Exception e){
				e.printStackTrace();
			}

			return;
		} else if(message.equals("yes_gift_clip")) {
			try{
			// param[0] is the recipient number packed by commandAction; the SMS body joins the
			// keyword, clipCode and the number.
			String number = (String)param[0];
			showSmsPrompt(
				Config.getInstance().clipShortCode,
				Config.getInstance().clipKeyword,
				Config.joinThree(Config.getInstance().clipKeyword, clipCode, number));
			}catch(Exception e){
				e.printStackTrace();
			}

			return;
		}
	}

	/**
	* Runs the command that was held back while downloading.
	*/
	protected void handleCommand() {
		// Code 1 is the stored back request; setting the code to -1 afterwards keeps it from
		// running a second time.
		switch(payload.code) {
		case 1:
		reset();
			payload.code = -1;
			
			((GamesScreen) GamesScreen.getInstance()).startDownloads();
			
			Navigator.getInstance().show(parent);
				break;
		default:
			break;
		}
	}

	public boolean keyPressed(int keyCode) {
		// Only handle events that this screen wants to handle.
		// others are passed to super class.
		if(super.keyPressed(keyCode)) {
			return true;
		}
		return false;
	}

	public void commandAction(Command command, Displayable displayable) {

		// Only the "Ok" label counts as confirming, and it must match the label given to
		// showInputBox.
		if(command.getLabel().equals("Ok")){
			String number = textBox.getString();
			Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
			
			// Blank or whitespace-only input restores the canvas and opens no popup.
			if(number.trim().equals(""))
				return;
			
			openServiceWithParams(giftPrompt, "C\u00F3", "yes_gift_clip", new Object[]{number}, "Kh\u00F4ng", "pop_no", null);
		}
		else{
			Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
		}
	}
	
	public void handleCommand(Payload2 event){
		if(event.getValue() instanceof MenuCommand) {
			if(((MenuCommand) event.getValue()).getId() == 1) {
				// Back during a download is stored and replayed by handleCommand().
				if(!downloaded) {
					// Still downloading: remember the back request.
					this.payload.set(1, null);
					return;
				}
				
				reset();
				
				((GamesScreen) GamesScreen.getInstance()).startDownloads();
				
				Navigator.getInstance().show(parent);
			}
		}			
		else if(event.getValue() instanceof MenuEntry){
			switch(((MenuEntry)event.getValue()).getId()){
				case 2:
				{
					openService(clipPrompt, "C\u00F3", "yes_get_clip", "Kh\u00F4ng", "pop_no");
				}
				break;
				case 3:
				{
					showInputBox("Nh\u1EADp s\u1ED1 \u0111t ng\u01B0\u1EDDi nh\u1EADn", "", "Ok", "H\u1ee7y");
				}
				break;
			}
		}
	}
}
