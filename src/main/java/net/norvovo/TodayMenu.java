/*
 * Lists today's results from a downloaded document and shows the text of the chosen one. onEvent
 * builds one item per row, with column 1 as the label and column 2 as the data, and selecting an
 * item passes both to SelectionScreen. While Config's cancelled flag is set, selecting offers an
 * SMS prompt with the nap short code and keyword instead. A completed SMS clears the flag.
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

public final class TodayMenu extends HomeScreen {
	private static Screen instance;

	private TodayMenu() {
		setTitle("Hôm nay");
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
				Navigator.getInstance().show(ProvinceMenu.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new TodayMenu();
		}

		return instance;
	}

	protected final void onSmsCompleted() {
		Config.getInstance().cancelled = false;
	}

	public final void onCall(String eventName, Object arg[]) {
		if (handleMessage(eventName))
			return;

		if (eventName.equals("Item_Select")) {
			// The flag lives in the shared Config instance; CurrencyMenu checks and clears it the
			// same way.
			if (Config.getInstance().cancelled) {
				openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
				return;
			}

			ScrollingTextItem item = (ScrollingTextItem)list.currentItem;
			SelectionScreen sel = (SelectionScreen)SelectionScreen.getInstance();
			// The data is the column 2 text set in onEvent, so the cast to String holds for items
			// built there.
			sel.setHeaderAndText(item.getText(), (String)item.getData());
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

			for (int i = 0; i < event.size(); i++) {
				TaggedText row = event.tagAt(i);

				if (row == null) break;

				// Column 0 of each row is not read.
				String teams = row.tagAt(1).getPlainText();
				String matchInfo = row.tagAt(2).getPlainText();

				ScrollingTextItem item = new ScrollingTextItem(teams, Resources.iconOk, i);
				item.setData(matchInfo);

				items.addElement(item);
			}

			setItems(items);

		} catch (Exception e) {
				e.printStackTrace();
		}
	}
}
