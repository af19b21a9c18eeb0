/*
 * Market menu with three fixed rows whose kinds 0, 1 and 2 choose gold prices, currency rates or
 * stock headers. Selecting a row starts a GET through showLoading for the document of that kind.
 * On download_completed the parsed document goes to the matching screen's onEvent before that
 * screen is shown. Both steps read the current row, so the row selected when the download ends
 * decides where the data goes. The rows are built in the constructor, which is why onEvent is
 * empty.
 */
package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.LoadingDialog;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class MarketScreen extends Screen implements MenuListener {
    private boolean busy;
    private ItemListView list;
    private static MarketScreen instance;
    private boolean pending;
    private boolean ready;

    private MarketScreen() {
        this.pending = false;
        this.busy = false;
        this.ready = false;
        setTitle("Thị trường");
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        // The third argument is the row kind that onCall branches on.
        ScrollingTextItem goldItem = new ScrollingTextItem("Giá vàng", Resources.iconOk, 0);
        ScrollingTextItem currencyItem = new ScrollingTextItem("Ngoại tệ", Resources.iconOk, 1);
        ScrollingTextItem stockItem = new ScrollingTextItem("Chứng khoán", Resources.iconOk, 2);
        this.list.addItem(goldItem);
        this.list.addItem(currencyItem);
        this.list.addItem(stockItem);
        this.list.selectFirst();
        this.list.layout();
        // Command id 0 becomes a list key press in handleCommand, and command id 2 returns to
        // MainMenuScreen.
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void onTick() {
        this.list.resetScroll();
    }

    public final void handleCommand(Payload2 valueHolder) {
        if (valueHolder.getValue() instanceof MenuCommand) {
            if (((MenuCommand) valueHolder.getValue()).getId() == 0) {
                // pass the select command on to the list as a key press
                this.list.handleKey(-16);
            } else if (((MenuCommand) valueHolder.getValue()).getId() == 2) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        }
    }

    public final void paintContent(Painter canvasGraphics) {
        this.list.paint(canvasGraphics);
    }

    public final boolean keyPressed(int keyCode) {
        if (super.keyPressed(keyCode) || this.list.handleKey(keyCode)) {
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

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if (this.list != null) {
            this.list.update(elapsed);
        }
    }

    public final void onCall(String event, Object[] args) {
        // Read before the event check because both Item_Select and download_completed branch on
        // its kind.
        ScrollingTextItem textRowItem = (ScrollingTextItem) this.list.currentItem;
        if (event.equals("Item_Select")) {
            if (textRowItem.getKind() == 0) {
                showLoading("http://203.0.113.10/service/GoldPrice.xml", "GET", false);
            } else if (textRowItem.getKind() == 1) {
                showLoading("http://203.0.113.10/service/Currency.xml", "GET", false);
            } else if (textRowItem.getKind() == 2) {
                showLoading("http://203.0.113.10/service/StockHeader.xml", "GET", false);
            }
        } else if (event.equals("download_completed")) {
            // The document is taken from the loading dialog before clearDialog removes that
            // dialog.
            PropertyMap document = ((LoadingDialog) this.dialog).getDocument();
            clearDialog();
            // The target screen is filled through onEvent before it is shown, so it opens with the
            // new rows already laid out.
            if (textRowItem.getKind() == 0) {
                GoldPriceScreen.getInstance().onEvent(document);
                Navigator.getInstance().show(GoldPriceScreen.getInstance());
            } else if (textRowItem.getKind() == 1) {
                CurrencyScreen.getInstance().onEvent(document);
                Navigator.getInstance().show(CurrencyScreen.getInstance());
            } else if (textRowItem.getKind() == 2) {
                StockScreen.getInstance().onEvent(document);
                Navigator.getInstance().show(StockScreen.getInstance());
            }
        } else if (event.equals("download_canceled")) {
            // A canceled download reopens the dialog, and cancel_completed then clears it.
            showDialog();
        } else if (event.equals("cancel_completed")) {
            clearDialog();
        }
    }

    public final void onEvent(PropertyMap xmlNode) {
    }
}
