/*
 * Lists provinces and, depending on state, either confirms an SMS built from cauKeyword for the
 * chosen province or asks for a two-digit number and confirms an SMS built from csoKeyword.
 * onEvent fills the list with one item per row, each carrying its province id as data, and
 * Item_Select and the text box's Ok read that id back from the current item. resetState and
 * enterNumberState pick the mode before a selection, and the same state chooses the request
 * onDownloadCompleted sends. Confirmation dialogs answer with named calls such as chon_yes and
 * soi_yes, which onCall turns into an SMS prompt.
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
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;

public final class LotteryScreen extends HomeScreen {

	/**
	 * Both messages are built once, when the class is initialised, from the fees in Config, so
	 * later changes to those fees do not reach them.
	 */
	private final static String soiCauMessage = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn soi c\u1ea7u. "
			+ Option.feeMessage(Config.getInstance().cauFee);

	private final static String chonSoMessage = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn ch\u1ecdn s\u1ed1. "
			+ Option.feeMessage(Config.getInstance().csoFee);

	private static Screen instance;

	private String provinceId = "";
	private String selectedNumber = "";

	/* Screen states */
	private final static int VIEWING_LOTTERY_RESULT = 0;
	private final static int ENTERING_NUMBER = 1;

	/**
	 * Decides what Item_Select does and which request onDownloadCompleted sends; only resetState
	 * and enterNumberState change it.
	 */
	private int state = VIEWING_LOTTERY_RESULT;

	private LotteryScreen() {
		super();
	}

	protected void addBackButton() {
		setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}

	public void resetState() {
		this.state = VIEWING_LOTTERY_RESULT;
	}

	public void enterNumberState() {
		this.state = ENTERING_NUMBER;
	}

	public void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 0) {
				// Passes key code -16 to the list, the same code VideoListScreen2 sends for its
				// left action.
				this.list.handleKey(-16);
			} else if (((MenuCommand) event.getValue()).getId() == 2) {
				Navigator.getInstance().show(LotteryMenu.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new LotteryScreen();
		}
		return instance;
	}

	public void commandAction(Command command, Displayable d) {

		if (command.getLabel().equals("Ok")) {
			String number = this.textBox.getString();

			// The canvas is restored before any validation, so the text box leaves the display
			// even when the input is empty or rejected.
			Display.getDisplay(Navigator.getMidlet())
					.setCurrent(
							Navigator.getCanvas());

			if (number.trim().equals("")) {
				return;
			}

			// Input is accepted only if Integer.parseInt succeeds and it has exactly two
			// characters: "07" passes (it parses to 7 and has length 2), "7" fails on length and
			// "ab" fails parsing.
			boolean numeric = false;
			try {
				Integer.parseInt(number);
				numeric = true;
			} catch (Exception e) {
			}
			boolean isLength = number.length() == 2;

			if (numeric && isLength) {
				ScrollingTextItem item = (ScrollingTextItem) this.list
						.currentItem;
				if (item == null) {
					return;
				}
				this.provinceId = (String) item
						.getData();

				openServiceWithParams(chonSoMessage,
						"C\u00f3", "chon_yes",
						new Object[] { provinceId, number }, "Kh\u00f4ng",
						"pop_close", null);

				// Stored after the dialog opens; in ENTERING_NUMBER state onDownloadCompleted
				// reads it for the number request.
				this.selectedNumber = number;
			} else {
				openService("H\u00e3y nh\u1eadp m\u1ed9t s\u1ed1 2 k\u00ed t\u1ef1.",
						"\u0110\u00f3ng",
						"pop_close", "", "");
			}
		} else {
			Display.getDisplay(Navigator.getMidlet())
					.setCurrent(
							Navigator.getCanvas());
		}
	}

	protected void onDownloadCompleted() {
		// A request is made only when Config.introEnabled is set.
		if (Config.getInstance().introEnabled) {
			String url = "";

			// The last argument, 1 or 2, matches the dialog values that onCall accepts on
			// download_completed.
			switch (state) {
			case VIEWING_LOTTERY_RESULT:
				url = "http://wap.portal.example/webapp/svc/ViewLoto.xml?ProvinceID=";
				url += this.provinceId;
				showLoadingTimed(url, "GET", false, 1);
				break;
			case ENTERING_NUMBER:
				url = "http://wap.portal.example/webapp/svc/GetNumber.xml?ProvinceID={0}&Number={1}";
				url = Option.replaceAll(url, "{0}", this.provinceId);
				url = Option.replaceAll(url, "{1}", this.selectedNumber);
				showLoadingTimed(url, "GET", false, 2);
				break;
			}
		}
	}

	public void onCall(String name, Object[] args) {
		if (handleMessage(name)) {
			return;
		}
		
		if (name.equals("Item_Select")) {
			if (this.state == ENTERING_NUMBER) {
				showInputBox("Nh\u1eadp s\u1ed1", "", "Ok", "H\u1ee7y");
			} else if (this.state == VIEWING_LOTTERY_RESULT) {
				ScrollingTextItem item = (ScrollingTextItem) this.list
						.currentItem;
				if (item == null) {
					return;
				}
				this.provinceId = (String) item
						.getData();
				openServiceWithParams(soiCauMessage,
						"C\u00f3", "soi_yes",
						new Object[] { provinceId }, "Kh\u00f4ng",
						"pop_close", null);
			}
		} else if (name.equals("download_completed")) {
			// Only dialogs whose value is 1 or 2, the values onDownloadCompleted passes to
			// showLoadingTimed, are handled; other completions are ignored.
			if (this.dialog.getValue() != 1
					&& this.dialog.getValue() != 2) {
				return;
			}

			TaggedText table = ((LoadingDialog) this.dialog)
					.getDocument();
			this.clearDialog();

			// Only the first row of the downloaded table is used: its first column becomes the
			// header and its second the text of the shared SelectionScreen, whose parent is set to
			// this screen.
			TaggedText row = table.tagAt(0);

			if (row == null) {
				return;
			}

			String code = row.tagAt(0).getPlainText();
			String text = row.tagAt(1).getPlainText();

			SelectionScreen screen = (SelectionScreen) SelectionScreen
					.getInstance();
			screen.setHeaderAndText(code, text);
			screen.setParent(this);

			Navigator.getInstance().show(screen);
		} else if (name.equals("download_canceled")) {
			showDialog();
		} else if (name.equals("cancel_completed")) {
			clearDialog();
		} else if (name.equals("chon_yes")) {
			clearDialog();

			String provinceId = (String) args[0];
			String number = (String) args[1];

			String shortCode = Config.getInstance().csoShortCode;
			String keyword = Config.getInstance().csoKeyword;
			// For province "3" and number "07" the message is csoKeyword followed by " 3 07".
			String message = Config.getInstance().csoKeyword + " " + provinceId + " " + number;

			this.showSmsPrompt(shortCode, keyword, message);
		} else if (name.equals("soi_yes")) {
			clearDialog();

			String provinceId = (String) args[0];

			String shortCode = Config.getInstance().csoShortCode;
			String keyword = Config.getInstance().cauKeyword;
			String message = Config.getInstance().cauKeyword + " " + provinceId;

			this.showSmsPrompt(shortCode, keyword, message);
		} else if (name.equals("pop_close")) {
			clearDialog();
		}
	}

	public void onEvent(PropertyMap data) {
		try {
			Vector items = new Vector();
			TaggedText row;
			// Rows are read until size or the first null row; each item keeps its province id as
			// data and its row index as the third constructor argument.
			for (int i = 0; i < data.size(); i++) {
				row = data.tagAt(i);
				if (row == null) {
					break;
				}
				String code = row.tagAt(0).getPlainText(); /* provinceID */
				String text = row.tagAt(1).getPlainText(); /* provinceName */

				ScrollingTextItem item = new ScrollingTextItem(text,
						Resources.iconOk, i);
				item.setData(code);
				items.addElement(item);
			}
			setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
