/*
 * A single market menu with three fixed entries whose kinds 0, 1 and 2 decide which feed is
 * downloaded and which screen receives it. The entries are built once in the constructor, so this
 * list does not depend on any server document. Selecting an entry starts a GET for the feed that
 * matches its kind. On "download_completed", the same kind routes the document to GoldPriceScreen,
 * CurrencyMenu or StockScreen and shows that screen.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.LoadingDialog;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;

public final class MarketCategoryList extends HomeScreen
{

    private MarketCategoryList() {
        loaded = false;
        ready = false;
        loading = false;
        setTitle("Th\u1ecb tr\u01b0\u1eddng");
        // The third argument is the kind that onCall compares against. The order of addElement
        // below also sets the order of the list.
        ScrollingTextItem goldItem = new ScrollingTextItem("Gi\u00e1 v\u00e0ng", Resources.iconOk, 0);
        ScrollingTextItem currencyItem = new ScrollingTextItem("Ngo\u1ea1i t\u1ec7", Resources.iconOk, 1);
        ScrollingTextItem stockItem = new ScrollingTextItem("Ch\u1ee9ng kho\u00e1n", Resources.iconOk, 2);
        Vector items = new Vector();
        items.addElement(goldItem);
        items.addElement(currencyItem);
        items.addElement(stockItem);
        setItems(items);
    }

    
    protected final void addBackButton()
    {
        setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
        setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    
    public final void handleCommand(Payload2 payload)
    {
        if(payload.getValue() instanceof MenuCommand) {
            if(((MenuCommand)payload.getValue()).getId() == 0) {
                list.handleKey(-16);
                return;
            }
            if(((MenuCommand)payload.getValue()).getId() == 2) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
                return;
            }
        }
    }

    public static Screen getInstance()
    {
        if(instance == null)
            instance = new MarketCategoryList();
        return instance;
    }

    public final void onCall(String channel, Object args[])
    {
        // This is read before any channel test, so a ScrollingTextItem must be current for every
        // channel. The kind of the item that is current at completion decides where the document
        // goes.
        ScrollingTextItem textItem = (ScrollingTextItem)list.currentItem;
        if(channel.equals("Item_Select")) {
            // A kind outside 0 to 2 matches none of these tests, so nothing is loaded.
            if(textItem.getKind() == 0) {
                showLoading("http://wap.portal.example/webportal/service/GoldPrice.xml", "GET", false);
                return;
            }
            if(textItem.getKind() == 1) {
                showLoading("http://wap.portal.example/webportal/service/Currency.xml", "GET", false);
                return;
            }
            if(textItem.getKind() == 2) {
                showLoading("http://wap.portal.example/webportal/service/StockHeader.xml", "GET", false);
                return;
            }
        } else
        if(channel.equals("download_completed"))
        {
            // The document is taken from the dialog before clearDialog runs. For example, a load
            // that completes while the first entry is current feeds GoldPriceScreen.
            PropertyMap propertyListMap = ((LoadingDialog)dialog).getDocument();
            clearDialog();
            if(textItem.getKind() == 0) {
                GoldPriceScreen.getInstance().onEvent(propertyListMap);
                Navigator.getInstance().show(GoldPriceScreen.getInstance());
                return;
            }
            if(textItem.getKind() == 1) {
                CurrencyMenu.getInstance().onEvent(propertyListMap);
                Navigator.getInstance().show(CurrencyMenu.getInstance());
                return;
            }
            if(textItem.getKind() == 2) {
                StockScreen.getInstance().onEvent(propertyListMap);
                Navigator.getInstance().show(StockScreen.getInstance());
                return;
            }
        } else
        if(channel.equals("download_canceled")) {
            // Cancelling calls showDialog; only "cancel_completed" clears the dialog.
            showDialog();
            return;
        } else
        if(channel.equals("cancel_completed"))
        {
            clearDialog();
            return;
        }
    }

    private static Screen instance;
    private boolean loaded;
    private boolean ready;
    private boolean loading;
}
