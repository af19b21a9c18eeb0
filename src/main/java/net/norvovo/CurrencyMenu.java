/*
 * Shows a list of currency rates built from a downloaded document and opens a detail screen for
 * the chosen rate. onEvent turns each row into a TextEntry stored at the row's index in
 * currencyRates, and into a list item whose kind is that same index. Selecting an item uses the
 * kind to find the entry again, then passes the entry and the whole array to SelectionScreen.
 * While Config's cancelled flag is set, selecting an item offers an SMS prompt with the nap short
 * code and keyword instead, and a completed SMS clears that flag.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;
import unnamed.TextEntry;

public final class CurrencyMenu extends HomeScreen {
	private static CurrencyMenu instance;
	private TextEntry[] currencyRates;

	private CurrencyMenu() {
		setTitle("Ngoại tệ");
		addBackButton();
	}

	protected final void addBackButton() {
		setLeftAction(new MenuCommand(0, "Chọn"));
		setRightAction(new MenuCommand(2, "Trở lại"));
	}

	public final void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand)event.getValue()).getId() == 0) {
				list.handleKey(-16);
			} else if (((MenuCommand)event.getValue()).getId() == 2) {
				// Dropping the array here means the next onEvent rebuilds it from a fresh document
				// rather than keeping it across visits.
				currencyRates = null;
				Navigator.getInstance().show(MarketCategoryList.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new CurrencyMenu();
		}

		return instance;
	}

	/**
	 * Runs after an SMS finishes. Clearing cancelled lets the next selection open the detail
	 * screen instead of the prompt.
	 */
	protected final void onSmsCompleted() {
		Config.getInstance().cancelled = false;
	}

	public final void onCall(String eventName, Object arg[]) {
		if (handleMessage(eventName))
			return;

		if (eventName.equals("Item_Select")) {
			if (Config.getInstance().cancelled) {
				openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
				return;
			}

			ScrollingTextItem item = (ScrollingTextItem)list.currentItem;
			int index;

			// The kind is the row index assigned in onEvent, and an index past the end of the
			// array is ignored. For example, kind 5 with 5 rates (indices 0 to 4) does nothing.
			if ((index = item.getKind()) > currencyRates.length - 1)
				return;

			TextEntry rate = currencyRates[index];
			SelectionScreen sel = (SelectionScreen)SelectionScreen.getInstance();
			sel.setHeaderAndText(rate.title, rate.text);
			sel.setSelection(index, currencyRates);
			sel.setParent(this);
			Navigator.getInstance().show(sel);
		} else if (eventName.equals("pop_yes_ext")) {
			clearDialog();
			showSmsPrompt(Config.getInstance().napShortCode,
					Config.getInstance().napKeyword, Config.getInstance().napKeyword);
		} else if (eventName.equals("pop_no_ext")) {
			clearDialog();
		}

	}

	public final void onEvent(PropertyMap event) {
		try {
			
			Vector items = new Vector();

			// The array is sized from event.size(). If a null row ends the loop early, the slots
			// after it stay null and the list holds fewer items.
			currencyRates = new TextEntry[event.size()];

			for (int i = 0; i < event.size(); i++) {
				TaggedText row = event.tagAt(i);

				if (row == null) break;

				String title = row.tagAt(0).getPlainText();
				String body = row.tagAt(1).getPlainText();
				currencyRates[i] = new TextEntry(title, body);

				ScrollingTextItem item = new ScrollingTextItem(title, Resources.iconOk, i);
				item.setData(body);

				items.addElement(item);
			}

			setItems(items);

		} catch (Exception e) {
				e.printStackTrace();
		}
	}
}
