package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DownloadScreen;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Three fixed rows. The row id picks both the feed to load and the screen that receives the parsed
 * document.
 */
public final class MarketScreen extends BaseScreen implements ResponseListener {
    private boolean busy;
    private ScrollableList list;
    private static MarketScreen instance;
    private boolean pending;
    private boolean ready;

    private MarketScreen() {
        this.pending = false;
        this.busy = false;
        this.ready = false;
        setText("Thị trường");
        super.setResponseListener(this);
        this.list = new ScrollableList(Resources.rowHeight, (AppConfig.screenHeight - Resources.rowStride) - 0, this);
        // Row ids 0, 1 and 2 must match the branches in onEvent, for both the load and the
        // completion step.
        TextRowItem goldItem = new TextRowItem("Giá vàng", Resources.bellIcon, 0);
        TextRowItem currencyItem = new TextRowItem("Ngoại tệ", Resources.bellIcon, 1);
        TextRowItem stockItem = new TextRowItem("Chứng khoán", Resources.bellIcon, 2);
        this.list.addItem(goldItem);
        this.list.addItem(currencyItem);
        this.list.addItem(stockItem);
        this.list.selectFirst();
        this.list.layout();
        // Command 0 is forwarded to the list as key -16; command 2 returns to the main menu.
        addSlot(new CommandItem(0, "Chọn"));
        removeSlot(new CommandItem(2, "Trở lại"));
    }

    public final void onHide() {
        this.list.reset();
    }

    public final void onResult(ValueHolder valueHolder) {
        if (valueHolder.getValue() instanceof CommandItem) {
            if (((CommandItem) valueHolder.getValue()).getId() == 0) {
                // pass the select command on to the list as a key press
                this.list.handleKey(-16);
            } else if (((CommandItem) valueHolder.getValue()).getId() == 2) {
                AppNavigator.getInstance().navigateTo(MainMenuScreen.getInstance());
            }
        }
    }

    public final void paintContent(CanvasGraphics canvasGraphics) {
        this.list.paint(canvasGraphics);
    }

    public final boolean handleKey(int keyCode) {
        if (super.handleKey(keyCode) || this.list.handleKey(keyCode)) {
            return true;
        }
        return false;
    }

    public static MarketScreen getInstance() {
        if (instance == null) {
            instance = new MarketScreen();
        }
        return instance;
    }

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        ScrollableList scrollableList = this.list;
        if (scrollableList != null) {
            scrollableList.animateScroll();
        }
    }

    /**
     * The current row is read once, up front, so completion routes by whichever row is selected
     * when that event arrives.
     */
    public final void onEvent(String event, Object[] args) {
        ScrollableList scrollableList = this.list;
        TextRowItem textRowItem = (TextRowItem) scrollableList.current;
        if (event.equals("Item_Select")) {
            if (textRowItem.getRowId() == 0) {
                showLoading("http://203.0.113.10/service/GoldPrice.xml", "GET", false);
            } else if (textRowItem.getRowId() == 1) {
                showLoading("http://203.0.113.10/service/Currency.xml", "GET", false);
            } else if (textRowItem.getRowId() == 2) {
                showLoading("http://203.0.113.10/service/StockHeader.xml", "GET", false);
            }
        } else if (event.equals("download_xml_completed")) {
            // The document is taken while currentView still holds the download screen; clearView
            // follows.
            XmlNode document = ((DownloadScreen) this.currentView).getDocument();
            clearView();
            if (textRowItem.getRowId() == 0) {
                GoldPriceScreen.getInstance().onNode(document);
                AppNavigator.getInstance().navigateTo(GoldPriceScreen.getInstance());
            } else if (textRowItem.getRowId() == 1) {
                CurrencyScreen.getInstance().onNode(document);
                AppNavigator.getInstance().navigateTo(CurrencyScreen.getInstance());
            } else if (textRowItem.getRowId() == 2) {
                StockScreen.getInstance().onNode(document);
                AppNavigator.getInstance().navigateTo(StockScreen.getInstance());
            }
        } else if (event.equals("download_canceled")) {
            refreshView();
        } else if (event.equals("cancel_completed")) {
            clearView();
        }
    }

    /**
     * The rows are fixed in the constructor, so there is nothing to load from XML here.
     */
    public final void onNode(XmlNode xmlNode) {
    }
}
