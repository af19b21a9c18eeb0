package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.CurrencyRate;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * rates runs parallel to the list rows by index. Selecting a row opens ChoiceScreen with that rate
 * plus the whole array.
 */
public final class CurrencyScreen extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    private static CurrencyScreen instance;
    private CurrencyRate[] rates;

    private CurrencyScreen() {
        setText("Ngoại tệ");
        super.setResponseListener(this);
        this.list = new ScrollableList(Resources.rowHeight, (AppConfig.screenHeight - Resources.rowStride) - 0, this);
        this.list.selectFirst();
        this.list.layout();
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
                // Back drops the rates array; onNode rebuilds it on the next load.
                this.rates = null;
                AppNavigator.getInstance().navigateTo(MarketScreen.getInstance());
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

    public static CurrencyScreen getInstance() {
        if (instance == null) {
            instance = new CurrencyScreen();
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

    public final void onEvent(String event, Object[] args) {
        if (event.equals("Item_Select")) {
            ScrollableList scrollableList = this.list;
            TextRowItem textRowItem = (TextRowItem) scrollableList.current;
            int rowId = textRowItem.getRowId();
            // The row id is the record index into rates; ids beyond the array are ignored.
            if (rowId <= this.rates.length - 1) {
                CurrencyRate currencyRate = this.rates[rowId];
                ChoiceScreen choice = ChoiceScreen.getInstance();
                choice.setTitleAndText(currencyRate.title, currencyRate.text);
                // ChoiceScreen receives the index and the full array, not just the chosen rate.
                choice.setOptions(rowId, this.rates);
                choice.setParent(this);
                AppNavigator.getInstance().navigateTo(choice);
            }
        }
    }

    public final void onNode(XmlNode xmlNode) {
        try {
            this.list.items.clear();
            // The array is sized to getCount. If a null record stops the loop, the trailing slots
            // stay null, but no row points at them.
            this.rates = new CurrencyRate[xmlNode.getCount()];
            for (int i = 0; i < xmlNode.getCount(); i++) {
                RichText record = xmlNode.getRecord(i);
                if (record != null) {
                    String title = record.getNode(0).toPlainText();
                    String text = record.getNode(1).toPlainText();
                    this.rates[i] = new CurrencyRate(title, text);
                    // Row id i is the same index used in rates.
                    TextRowItem textRowItem = new TextRowItem(title, Resources.bellIcon, i);
                    textRowItem.setValue(text);
                    this.list.addItem(textRowItem);
                } else {
                    break;
                }
            }
            this.list.reset();
            this.list.layout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
