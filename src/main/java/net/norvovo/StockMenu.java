/*
 * A singleton list of links for one stock group. showItems puts a fixed newest row of kind -1
 * first, then one row per ServiceUrls entry, with its URL as data. Selecting a row loads either
 * the newest feed for the group or a URL built from the group and the row's data. The finished
 * document goes to DetailScreen, titled with this menu's title and the row's data, and is shown.
 * Back returns to StockScreen.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.ItemGroup;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.ServiceUrls;

public final class StockMenu extends HomeScreen {

	private boolean loaded = false;
	/**
	 * Used as the cache argument for link rows only; the newest row always passes false.
	 */
	private boolean useCache = true;
	private String stockId;
	private static Screen instance;

	private StockMenu() {
		super.setTitle("");
	}

	protected final void addBackButton() {
		super.setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}

	public final void handleCommand(final Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 0) {
				this.list.handleKey(-16);
			} else if (((MenuCommand) event.getValue()).getId() == 2) {
				Navigator.getInstance().show(StockScreen.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (StockMenu.instance == null) {
			StockMenu.instance = new StockMenu();
		}
		return StockMenu.instance;
	}

	public final void onCall(final String name, final Object[] args) {
		final ScrollingTextItem item = (ScrollingTextItem) this.list.currentItem;
		// With no current row, every message is ignored, download results included.
		if (item == null) {
			return;
		}
		final String itemId = (String) item.getData();
		if (name.equals("Item_Select")) {
			// Kind -1 is the "newest" entry, which has its own feed
			if (item.getKind() == -1) {
				this.showLoading("http://wap.portal.example/webapp/service/NewStock.xml?StockID=" + this.stockId, "GET",
						false);
			} else {
				this.showLoading(ServiceUrls.buildStockUrl(this.stockId, itemId), "GET",
						this.useCache);
			}
		} else if (name.equals("download_completed")) {
			final PropertyMap root = ((LoadingDialog) this.dialog).getDocument();
			this.clearDialog();
			// itemId comes from the row current at completion; for the newest row it is the label
			// text set in showItems.
			DetailScreen.getInstance().setTitle(
					this.getTitle() + "-" + itemId);
			DetailScreen.getInstance().onEvent(root);
			Navigator.getInstance().show(DetailScreen.getInstance());
		} else if (name.equals("download_canceled")) {
			this.showDialog();
		} else if (name.equals("cancel_completed")) {
			this.clearDialog();
		}
	}

	public final void showItems(final ItemGroup itemGroup) {
		final Vector items = itemGroup.items;
		// The group name becomes stockId, which every request needs, so showItems must run before
		// any selection.
		this.stockId = itemGroup.name;
		final Vector<ScrollingTextItem> rows = new Vector<ScrollingTextItem>();
		final ScrollingTextItem latestItem;
		(latestItem = new ScrollingTextItem("M\u1edbi nh\u1ea5t", Resources.iconRight, -1))
				.setData("M\u1edbi nh\u1ea5t");
		rows.addElement(latestItem);
		// Link rows take kinds from 0 upward, so only the first row has kind -1.
		for (int i = 0; i < items.size(); ++i) {
			final ServiceUrls stockLink = (ServiceUrls) items.elementAt(i);
			final ScrollingTextItem row;
			(row = new ScrollingTextItem(
					stockLink.name, Resources.iconOk, i)).setData(stockLink.url);
			rows.addElement(row);
		}
		this.setItems(rows);
	}

	public final void onEvent(final PropertyMap propertyMap) {
	}
}
