package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DownloadScreen;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.ScrollableList;
import unnamed.StockItem;
import unnamed.StockListData;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * List of stock items under one stock id, headed by a "latest" row. Selecting a row downloads its
 * detail XML and opens ItemDetailScreen.
 */
public final class StockListScreen extends BaseScreen implements ResponseListener{
    private static StockListScreen instance;
    private boolean pending= false;
    private ScrollableList listView;
    private boolean cacheEnabled= true;
    private String stockId;

    private StockListScreen()
    {
        super.setText("");
        super.setListener(this);
        this.listView= new ScrollableList(Resources.rowHeight, AppConfig.screenHeight - Resources.rowStride, this);
        this.listView.selectFirst();
        this.listView.layout();
        addSlot(new CommandItem(0, "Chọn"));
        removeSlot(new CommandItem(2, "Trở lại"));
    }

    public final void onHide()
    {
        this.listView.reset();
    }

    public final void onResult(ValueHolder result)
    {
        if ((result.getValue() instanceof CommandItem)) {
            CommandItem slot = (CommandItem)result.getValue();
            if (slot.getId() == 0) {
                this.listView.handleKey(-16);
            }
            else if (slot.getId() == 2)
                AppNavigator.getInstance().show(StockScreen.getInstance());
        }
    }

    public final void paintContent(CanvasGraphics g)
    {
        this.listView.paint(g);
    }

    public final boolean handleKey(int keyCode)
    {
        if ((super.handleKey(keyCode)))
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

    public final void onKeyPress(int keyCode)
    {
        super.onKeyPress(keyCode);
        if (this.listView != null)
            this.listView.animateScroll();
    }

    public final void onEvent(String eventName, Object[] params)
    {
        ScrollableList srcView = this.listView;
        // The current row is read for every event, so download_xml_completed relies on the
        // selection not having moved since the request.
        TextRowItem selectedItem = (TextRowItem)srcView.current;
        // Data is the item code for stock rows and the label "Mới nhất" for the latest row.
        String itemId = (String)selectedItem.getData();
        if (selectedItem == null) {
            return;
        }
        if (eventName.equals("Item_Select")) {
            int rowId= selectedItem.getRowId();
            // row -1 is the "latest" entry
            if ((rowId == -1))
            {
                String url= "http://203.0.113.10/portal/content/NewStock.xml?StockID=" + this.stockId;
                // The latest row is never cached. The other rows follow cacheEnabled.
                showLoading(url, "GET",false);
            }
            else {
                String url= StockItem.buildUrl(this.stockId, itemId);
                showLoading(url, "GET", this.cacheEnabled);
            }
        }
        else if (eventName.equals("download_xml_completed")) {
            DownloadScreen downloadView= (DownloadScreen)this.currentView;
            // The document is read from the download view before clearView.
            XmlNode result= downloadView.getDocument();
            clearView();

            // Example: screen text "T" and item code "C1" give the detail title "T-C1".
            ItemDetailScreen.getInstance().setText(getText() + "-" + itemId);
            ItemDetailScreen.getInstance().onNode(result);
            AppNavigator.getInstance().show(ItemDetailScreen.getInstance());
        }
        else if (eventName.equals("download_canceled")) {
            refreshView();
        } else if (eventName.equals("cancel_completed")) {
            clearView();
        }
    }

    /**
     * Rows come from loadStocks, so a document passed here changes nothing.
     */
    public final void onNode(XmlNode result)
    {
    }

    /**
     * Replaces all rows. stockId is kept for building URLs. Row ids 0 to n-1 index result.items,
     * and -1 is the latest row. Empty items leave only the latest row.
     */
    public final void loadStocks(StockListData result) {
        Vector items= result.items;
        this.stockId = result.id;
        this.listView.items.clear();
        TextRowItem latestItem = new TextRowItem("Mới nhất", Resources.clockIcon, -1);
        latestItem.setData("Mới nhất");
        this.listView.addItem(latestItem);
        for (int i = 0; (i < items.size()); i++) {
            StockItem item = (StockItem)items.elementAt(i);
            TextRowItem listRow= new TextRowItem(item.name, Resources.bellIcon, i);
            listRow.setData(item.code);
            this.listView.addItem(listRow);
        }
        this.listView.reset();
        this.listView.layout();
    }
}
