/*
 * Lists provinces from a downloaded document, with a fixed first entry for today's results, and
 * loads data for the chosen entry. Selecting the fixed entry, marked by kind -9999, loads the
 * today document. Any other item loads a province document using the id stored as its data. On
 * download_completed, the current item decides the target: TodayMenu gets the document, or
 * ItemListScreen titled with the province name. A canceled download shows the dialog again, and
 * cancel_completed clears it.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class ProvinceMenu extends HomeScreen {
	private static Screen instance;

	private boolean searchPending = false;
	private boolean cacheLoaded = false;

	private ProvinceMenu() {
		setTitle("Tỉnh");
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
				Navigator.getInstance().show(LotteryMenu.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new ProvinceMenu();
		}

		return instance;
	}

	public final void onCall(String eventName, Object arg[]) {
		// Read once for every event. The download_completed branch relies on it still being the
		// item that started the load.
		ScrollingTextItem item = (ScrollingTextItem)list.currentItem;

		if (eventName.equals("Item_Select")) {
			// kind -9999 marks the "today" entry
			if (item.getKind() == -9999) {
				String link = "http://wap.portal.example/webportal/vipcom/TodayResult.xml";
				showLoading(link, "GET", false);
				return;
			}
			String link = "http://wap.portal.example/webportal/vipcom/Province.xml?ProvinceID=";
			// The data is the id from column 0 of the province's row, sent as ProvinceID. For
			// example, data 12 ends the query with ProvinceID=12.
			link +=	(String)item.getData();
			showLoading(link, "GET", false);
		} else if (eventName.equals("download_completed")) {	
			PropertyMap event = ((LoadingDialog)dialog).getDocument();
			clearDialog();	
			if (item.getKind() == -9999) {
				TodayMenu.getInstance().onEvent(event);
				Navigator.getInstance().show(TodayMenu.getInstance());
				return;
			}
			ItemListScreen.getInstance().setTitle(item.getText());
			ItemListScreen.getInstance().onEvent(event);

			Navigator.getInstance().show(ItemListScreen.getInstance());
		} else if (eventName.equals("download_canceled")) {
			showDialog();
		} else if (eventName.equals("cancel_completed")) {
			clearDialog();
		}
	}

	public final void onEvent(PropertyMap event) {
		try {
			
			Vector items = new Vector();

			// Added before the rows so it is always first. Its kind -9999 cannot clash with row
			// indices, which start at 0.
			items.addElement(new ScrollingTextItem("Hôm nay", Resources.iconRight, -9999));

			for (int i = 0; i < event.size(); i++) {
				TaggedText spot = event.tagAt(i);

				if (spot == null) break;

				// Column 0 is the id sent in the request, and column 1 is the name shown.
				String id = spot.tagAt(0).getPlainText();
				String title = spot.tagAt(1).getPlainText();

				ScrollingTextItem item = new ScrollingTextItem(title, Resources.iconOk, i);
				item.setData(id);

				items.addElement(item);
			}

			setItems(items);

		} catch (Exception e) {
				e.printStackTrace();
		}
	}
}
