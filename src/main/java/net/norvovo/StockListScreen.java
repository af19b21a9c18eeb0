/*
 * Lists the entries of one stock group as a singleton screen, with a fixed "Mới nhất" row first,
 * and turns a selection into a loading request. loadStocks must run first, because it sets the
 * stockId that both request URLs use. When download_completed arrives, the fetched document is
 * passed to ItemDetailScreen, which is then shown, and the cancel events either reopen or clear
 * the dialog.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.LoadingDialog;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.ItemListView;
import unnamed.ServiceUrls;
import unnamed.ItemGroup;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class StockListScreen extends Screen implements MenuListener{
    private static StockListScreen instance;
    private boolean pending= false;
    private ItemListView listView;
    /**
     * Never changed in this class, so requests for ordinary rows always ask for caching, while the
     * latest row always asks for none.
     */
    private boolean cacheEnabled= true;
    private String stockId;

    private StockListScreen()
    {
        super.setTitle("");
        super.addListener(this);
        this.listView= new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.listView.selectFirst();
        this.listView.layout();
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void onTick()
    {
        this.listView.resetScroll();
    }

    public final void handleCommand(Payload2 event)
    {
        if ((event.getValue() instanceof MenuCommand)) {
            MenuCommand command = (MenuCommand)event.getValue();
            if (command.getId() == 0) {
                // The "Chọn" command is passed to the list as key code -16 instead of being
                // handled here.
                this.listView.handleKey(-16);
            }
            else if (command.getId() == 2)
                Navigator.getInstance().show(StockScreen.getInstance());
        }
    }

    public final void paintContent(Painter g)
    {
        this.listView.paint(g);
    }

    public final boolean keyPressed(int keyCode)
    {
        if ((super.keyPressed(keyCode)))
            return true;
        if ((this.listView.handleKey(keyCode)))
            return true;
        return false;
    }

    public static StockListScreen getInstance()
    {
        if ((instance == null)) {
            instance = new StockListScreen();
        }
        return instance;
    }

    public final void tick(int elapsed)
    {
        super.tick(elapsed);
        if (this.listView != null)
            this.listView.update(elapsed);
    }

    public final void onCall(String eventName, Object[] params)
    {
        // Every event, not only selection, needs a current row, and that row's data string also
        // becomes part of the detail title.
        ScrollingTextItem selectedItem = (ScrollingTextItem)this.listView.currentItem;
        if (selectedItem == null) {
            return;
        }
        String itemId = (String)selectedItem.getData();
        if (eventName.equals("Item_Select")) {
            // The kind is -1 for the latest row and the item's index for the others, which is set
            // in loadStocks.
            int rowId= selectedItem.getKind();
            // row -1 is the "latest" entry
            if ((rowId == -1))
            {
                // The latest row is fetched from a fixed URL with caching off, so each selection
                // fetches it again.
                String url= "http://203.0.113.10/portal/content/NewStock.xml?StockID=" + this.stockId;
                showLoading(url, "GET",false);
            }
            else {
                // For ordinary rows, itemId is the url stored by loadStocks, combined with stockId
                // by buildStockUrl.
                String url= ServiceUrls.buildStockUrl(this.stockId, itemId);
                showLoading(url, "GET", this.cacheEnabled);
            }
        }
        else if (eventName.equals("download_completed")) {
            LoadingDialog downloadView= (LoadingDialog)this.dialog;
            PropertyMap result= downloadView.getDocument();
            clearDialog();

            // A screen titled "X" and a selected row whose data is "Y" give the detail title
            // "X-Y", and the latest row gives "X-Mới nhất".
            ItemDetailScreen.getInstance().setTitle(getTitle() + "-" + itemId);
            ItemDetailScreen.getInstance().onEvent(result);
            Navigator.getInstance().show(ItemDetailScreen.getInstance());
        }
        else if (eventName.equals("download_canceled")) {
            // A cancel request reopens the dialog, and the request only ends when cancel_completed
            // clears it.
            showDialog();
        } else if (eventName.equals("cancel_completed")) {
            clearDialog();
        }
    }

    /**
     * Intentionally empty, because this screen gets its data through loadStocks instead.
     */
    public final void onEvent(PropertyMap result)
    {
    }

    public final void loadStocks(ItemGroup result) {
        // Each element is expected to be a ServiceUrls holding a name and a url.
        Vector items= result.items;
        this.stockId = result.name;
        // The list is cleared first, so a repeated call replaces the rows instead of adding to
        // them.
        this.listView.items.clear();
        ScrollingTextItem latestItem = new ScrollingTextItem("Mới nhất", Resources.iconRight, -1);
        latestItem.setData("Mới nhất");
        this.listView.addItem(latestItem);
        for (int i = 0; (i < items.size()); i++) {
            ServiceUrls item = (ServiceUrls)items.elementAt(i);
            // The item at index 2, for example, gets kind 2, and its url is stored as the row's
            // data for onCall.
            ScrollingTextItem listRow= new ScrollingTextItem(item.name, Resources.iconOk, i);
            listRow.setData(item.url);
            this.listView.addItem(listRow);
        }
        // The scroll is reset so that the rebuilt list starts at its top.
        this.listView.resetScroll();
        this.listView.layout();
    }
}
