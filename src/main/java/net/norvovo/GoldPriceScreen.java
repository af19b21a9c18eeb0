/*
 * Lists gold prices parsed from a downloaded XML tree and opens the chosen one in a
 * SelectionScreen. onEvent fills both the visible rows and the parallel prices array, and each
 * row's kind holds its index, so Item_Select can map the current row back to its name and price.
 * While the account is marked cancelled, selection shows an extension prompt instead, and a yes
 * answer leads to an SMS, after which onSmsCompleted clears the flag.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.TextEntry;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;

public final class GoldPriceScreen extends HomeScreen {
	private static Screen	instance;
	/**
	 * Filled by onEvent with one entry per child of the root, in row order; set to null on back.
	 */
	private TextEntry[]									prices;

	private GoldPriceScreen() {
		super.setTitle("Giá vàng");
		super.addListener(this);
	}

	protected final void addBackButton() {
		super.setLeftAction(new MenuCommand(0, "Chọn"));
		super.setRightAction(new MenuCommand(2, "Trở lại"));
	}

	public final void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			MenuCommand cmd = (MenuCommand) event.getValue();
			if (cmd.getId() == 0) {
				list.handleKey(-16);
			} else if (cmd.getId() == 2) {
				// The array is dropped on leaving, so a later visit relies on onEvent to refill
				// it.
				this.prices = null;
				Navigator.getInstance().show(MarketCategoryList.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new GoldPriceScreen();
		}
		return instance;
	}

	protected final void onSmsCompleted() {
		// after send sms completed, set cancelled = false
		Config.getInstance().cancelled = false;
	}

	public final void onCall(String widgetId, Object o[]) {
		if (handleMessage(widgetId)) {
			return;
		} else if (widgetId.equals("Item_Select")) {

			if (Config.getInstance().cancelled) {// Cho gia hạn
				this.openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
				return;
			}

			ScrollingTextItem item = (ScrollingTextItem) list.currentItem;
			int idx = item.getKind();
			// The index is the kind given to the row when it was built; an index past the end of
			// the array is ignored.
			if (idx > (prices.length - 1)) {
				return;
			}
			TextEntry entry = prices[idx];
			SelectionScreen selection = (SelectionScreen) SelectionScreen.getInstance();
			selection.setHeaderAndText(entry.title, entry.text);

			// The selection screen receives the whole array together with the current index.
			selection.setSelection(idx, this.prices);
			selection.setParent(this);
			Navigator.getInstance().show(selection);
		} else if (widgetId.equals("pop_yes_ext")) {
			this.clearDialog();
			showSmsPrompt(Config.getInstance().napShortCode, Config.getInstance().napKeyword, Config.getInstance().napKeyword);
		} else if (widgetId.equals("pop_no_ext")) {
			this.clearDialog();
		}
	}

	public final void onEvent(PropertyMap root) {
		try {
			String price_name, price_value;
			Vector items = new Vector();
			// Sized from the child count; if a child is null the loop stops and the remaining
			// slots stay null.
			prices = new TextEntry[root.size()];
			for (int i = 0; i < prices.length; i++) {
				TaggedText item = root.tagAt(i);
				if (item == null) {
					break;
				}
				price_name = item.tagAt(0).getPlainText();// Name
				price_value = item.tagAt(1).getPlainText();// Price
				ScrollingTextItem gi = new ScrollingTextItem(price_name, Resources.iconOk, i);
				gi.setData(price_value);
				prices[i] = new TextEntry(price_name, price_value);
				items.addElement(gi);
			}
			super.setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
