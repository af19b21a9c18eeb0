/*
 * Lets the user pick a gender and a province and type a birth-year range, then sends a search and
 * shows the downloaded result list. The two choice fields open SelectionScreen with RegisterForm's
 * option arrays. The year fields open an input box, and its Ok is handled in commandAction, which
 * writes the text into the field recorded in selectedField. The search command validates the years
 * and adds gender and years as query parameters before starting a timed load. When the download
 * completes, onCall hands the document to ResultScreen and shows that screen.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.LabeledField;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.Panel;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Screen;
import unnamed.TextFieldItem;

public final class FriendSearch extends HomeScreen {
	private static Screen instance;

	private LabeledField genderChoice;
	private LabeledField provinceChoice;
	private TextFieldItem fromYear;
	private TextFieldItem toYear;
	/**
	 * Row index (2 or 3) of the year field whose input box is open. onCall sets it before
	 * showInputBox, and commandAction reads it when Ok is pressed.
	 */
	private int selectedField = 0;
	private FriendSearch() {
		setTitle("Tìm bạn");

		// The last constructor argument is the code or row index the select handlers switch on: 0
		// gender, 1 province, 2 from-year, 3 to-year.
		genderChoice = new LabeledField("Giới tính", "", 0);
		provinceChoice = new LabeledField("Tỉnh/Tp", "", 1);
		fromYear = new TextFieldItem("Năm sinh từ (VD:1990)", 2);
		toYear = new TextFieldItem("Năm sinh đến", 3);

		Vector items = new Vector();
		items.addElement(genderChoice);
		items.addElement(provinceChoice);

		items.addElement(fromYear);
		items.addElement(toYear);

		setItems(items);

		setRightAction(new MenuCommand(2, "Trở lại"));
		setLeftAction(new MenuCommand(0, "Tìm"));
	}

	/**
	 * Has no body; unlike the other menus, this screen sets its soft keys in the constructor.
	 */
	protected final void addBackButton() {
	}

	public final void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand)event.getValue()).getId() == 2) {
				Navigator.getInstance().show(FriendsMenu.getInstance());
			} else if (((MenuCommand)event.getValue()).getId() == 0) {
				String toYearStr = toYear.getText();
				String fromYearStr = fromYear.getText();
				String genderStr = genderChoice.getValue();

				// Each year that is not blank must pass validateBirthYear. If both fail, the from-year
				// message overwrites the to-year one, so only one error is shown.
				String error = "";

				if (!toYearStr.trim().equals("")) {
					String result = Panel.validateBirthYear(toYearStr);
					if (!result.equals("valid"))
						error = result;
				}

				if (!fromYearStr.trim().equals("")) {
					String result = Panel.validateBirthYear(fromYearStr);
					if (!result.equals("valid"))
						error = result;
				}

				if (!error.equals("")) {
					// One-button popup; its pop_ok event only clears the dialog in onCall.
					openServiceWithParams(error, "OK", "pop_ok", null, "", "pop_ok", null);
					return;
				}

				String url = "http://wap.portal.example/webportal/vipcom/FriendList.xml";
                                // Searching=1 is always sent, so the query starts even with no
                                // filter set. For example, gender equal to the first option and
                                // from-year 1990 give ?Searching=1&Gender=1&FromYear=1990.
                                url += "?Searching=" + "1";

				if (!genderStr.equals("")) {
					// A match with the first RegisterForm gender option sends 1, any other
					// non-empty choice sends 0, and an empty choice sends no Gender parameter.
					if (genderStr.equals(RegisterForm.genderOptions[0]))
						url += "&Gender=" + "1";
					else
						url += "&Gender=" + "0";
				}

				if (!fromYearStr.trim().equals("")) {
					url += "&FromYear=" + fromYearStr;
				}	

				if (!toYearStr.trim().equals("")) {
					url += "&ToYear=" + toYearStr;
				}						

				// The result comes back through the download_completed branch of onCall, which
				// reads it from the LoadingDialog.
				showLoadingTimed(url, "GET", false, 1);
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new FriendSearch();
		}

		return instance;
	}

	public final void onCall(String eventName, Object arg[]) {
		// The current item is read before the event is checked; only the Item_Select branch uses
		// it.
		ListItem item = list.currentItem;

		if (eventName.equals("pop_ok")) {
			clearDialog();

		} else if (eventName.equals("download_completed")) {

			PropertyMap event = ((LoadingDialog)dialog).getDocument();

			clearDialog();

			// ResultScreen is filled before it is shown, so it displays this search's document.
			ResultScreen.getInstance().onEvent(event);
			Navigator.getInstance().show(ResultScreen.getInstance());

		} else if (eventName.equals("Item_Select")) {
			if (item instanceof LabeledField) {
				LabeledField field = (LabeledField)item;

				SelectionScreen sel = (SelectionScreen)SelectionScreen.getInstance();
				// The field is registered as listener on the shared selection screen. Only codes 0
				// and 1 go on to show it; any other code returns without navigating.
				sel.setListener(field);
				sel.setParent(this);

				switch(field.getCode()) {
					case 0:
						sel.setTitle("Chọn giới tính");
						sel.showItems(RegisterForm.genderOptions);
					break;
					case 1:
						sel.setTitle("Chọn tỉnh");
						sel.showItems(RegisterForm.provinceOptions);
					break;
					default:
					return;
				}

				Navigator.getInstance().show(sel);

			/* open an input box for a year field */
			} else if (item instanceof TextFieldItem) {
				String title = "";
				String currentValue = "";
				TextFieldItem fieldItem = (TextFieldItem)item;

				// Recorded so commandAction writes the entry into the matching year field. A row
				// other than 2 or 3 opens the box with an empty title and value.
				selectedField = fieldItem.getRowIndex();
				switch(selectedField) {
					case 2:
						title = "Năm sinh";
						currentValue = fromYear.getText();
						break;
					case 3:
						title = "Năm sinh";
						currentValue = toYear.getText();
						break;
					default:
				}
				showInputBox(title, currentValue, "Ok", "Hủy");
			}
		} 
	}

	 /**
	  * Any command first returns the display to the navigator's canvas. Only a command labelled Ok
	  * stores the entered text, and list.layout() then lays the list out again with the new value.
	  */
	 public final void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Ok")) {
			
			String entry = textBox.getString();
			Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());

			switch(selectedField) {
				case 2:
					fromYear.setText(entry);
				break;
				case 3:
					toYear.setText(entry);
				break;
			}

			list.layout();
			return;
		}

		Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
	}

}
