/*
 * Shows a contact's header and text, and lets the user pay by SMS to reveal the phone number and
 * Yahoo handle. setContactInfo stores both values, and onDownloadCompleted shows them in a popup.
 * The left command opens a fee popup whose get_phone_yes message, handled in onCall, prompts for
 * the SMS. A single shared instance comes from getInstance.
 */
package net.norvovo;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.Screen;
import unnamed.SelectionScreen;

public final class ContactInfoScreen extends SelectionScreen {

	/**
	 * The fee is read once, when the class loads.
	 */
	private static final String infoPrompt = "L\u1EA5y th\u00F4ng tin? " + Option.feeMessage(Config.getInstance().timBanFee);

	private static Screen instance = null;

	/**
	 * Both stay null until setContactInfo is called, and string concatenation would then show the
	 * text "null".
	 */
	private String yahoo = null;
	private String phone = null;

	private ContactInfoScreen() {
		setTitle("");		
		setLeftAction(new MenuCommand(1, "L\u1EA5y s\u1ED1 dt"));		
		
		setRightAction(new MenuCommand(2, "Tr\u1EDf l\u1EA1i"));	
	}

	public void setHeaderAndText(String header, String text){
		super.setHeaderAndText(header, text);
		
		// An empty header falls back to a fixed title set after the parent's update.
		if(header.equals("")){
			setTitle("Th\u00F4ng tin");
		}		
	}
	
	public void setContactInfo(String yahoo, String phone){
		this.yahoo = yahoo;
		this.phone = phone;
	}
	
	static public Screen getInstance() {
		if (instance == null) {
			instance = new ContactInfoScreen();
		}
		return instance;
	}

	public void handleCommand(Payload2 event) {

		if(event.getValue() instanceof MenuCommand) {
			if(((MenuCommand) event.getValue()).getId() == 2) {
				Navigator.getInstance().show(parent);
			} else if(((MenuCommand)event.getValue()).getId() == 1){
				// No arguments are needed, since the SMS body is fixed.
				openServiceWithParams(infoPrompt, "C\u00f3", "get_phone_yes", null, "Kh\u00f4ng", "popup_no", null);
			}
		}
	}
	
	protected void onDownloadCompleted(){
		System.out.println("Show sdt");
		// Both buttons send popup_no, so either one only closes the popup.
		openServiceWithParams("S\u1ED1 dt:" + phone + "\n" + "Yahoo:" + yahoo, "Ok", "popup_no", null, "", "popup_no", null);
	}

	public void onCall(String message, Object args[]) {
		// The parent handles the message first, then handleMessage, then the branches here.
		super.onCall(message, args);

		if(handleMessage(message)) {
			return;
		} 
		else if(message.equals("download_completed")) {
			clearDialog();
		} else if(message.equals("download_canceled")) {
			showDialog();
		} else if(message.equals("cancel_completed")) {
			clearDialog();
		}
		else if(message.equals("get_phone_yes")) {
			// The fee popup is cleared before the SMS prompt opens.
			clearDialog();
			try{
				// The SMS body is the keyword alone, with no contact data.
				showSmsPrompt(
					Config.getInstance().timBanShortCode,
					Config.getInstance().timBanKeyword,
					Config.getInstance().timBanKeyword);
				}
			catch(Exception e){
				e.printStackTrace();
			}
		} 
		else if(message.equals("popup_no")) {
			clearDialog();
		}
		
	}
}
