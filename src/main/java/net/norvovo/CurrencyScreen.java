/*
 * Shows currency rates as a list and opens the selected rate in ChoiceScreen. onEvent fills both
 * the visible rows and a parallel rates array from a parsed document, and it sets each row's kind
 * to that row's index in the array. onCall uses that kind to find the entry. MarketScreen loads
 * the document and shows this screen. The back command returns there and drops the array.
 */
package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.TextEntry;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class CurrencyScreen extends Screen implements MenuListener {
    private ItemListView list;
    private static CurrencyScreen instance;
    /**
     * Indexed by row kind. It is null before the first onEvent and after back.
     */
    private TextEntry[] rates;

    private CurrencyScreen() {
        setTitle("Ngoại tệ");
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.selectFirst();
        this.list.layout();
        // Command id 0 becomes a list key press in handleCommand, and command id 2 returns to
        // MarketScreen.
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
                // Back drops the rates array; onEvent rebuilds it on the next load.
                this.rates = null;
                Navigator.getInstance().show(MarketScreen.getInstance());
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

    public static CurrencyScreen getInstance() {
        if (instance == null) {
            instance = new CurrencyScreen();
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
        if (event.equals("Item_Select")) {
            ScrollingTextItem textRowItem = (ScrollingTextItem) this.list.currentItem;
            // The kind is the record index set in onEvent, so it addresses rates directly.
            int rowId = textRowItem.getKind();
            // A kind past the end of the array is ignored. For example, with 4 rates, kinds 0 to 3
            // open a rate and nothing else does.
            if (rowId <= this.rates.length - 1) {
                TextEntry currencyRate = this.rates[rowId];
                ChoiceScreen choice = ChoiceScreen.getInstance();
                choice.setTitleAndText(currencyRate.title, currencyRate.text);
                // ChoiceScreen receives the whole array together with the chosen index, not only
                // this entry.
                choice.setOptions(rowId, this.rates);
                choice.setParent(this);
                Navigator.getInstance().show(choice);
            }
        }
    }

    /**
     * Each record gives a title from its first tag and the rate text from its second.
     */
    public final void onEvent(PropertyMap xmlNode) {
        try {
            this.list.items.clear();
            // The array is sized to size(). If a null record stops the loop, the trailing slots
            // stay null, but no row points at them.
            this.rates = new TextEntry[xmlNode.size()];
            for (int i = 0; i < xmlNode.size(); i++) {
                TaggedText record = xmlNode.tagAt(i);
                if (record != null) {
                    String title = record.tagAt(0).getPlainText();
                    String text = record.tagAt(1).getPlainText();
                    this.rates[i] = new TextEntry(title, text);
                    ScrollingTextItem textRowItem = new ScrollingTextItem(title, Resources.iconOk, i);
                    // The row keeps the same text as rates[i].text as its data.
                    textRowItem.setData(text);
                    this.list.addItem(textRowItem);
                } else {
                    break;
                }
            }
            this.list.resetScroll();
            this.list.layout();
        } catch (Exception e) {
            // If parsing fails, rates and the list keep what was filled in before the failure.
            e.printStackTrace();
        }
    }
}
