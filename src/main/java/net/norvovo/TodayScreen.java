package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Rows come from XML. Selecting one shows its title and text in ChoiceScreen; back returns to
 * ProvinceScreen.
 */
public final class TodayScreen extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    private static TodayScreen instance;

    private TodayScreen() {
        setText("Hôm nay");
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
                AppNavigator.getInstance().navigateTo(ProvinceScreen.getInstance());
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

    public static TodayScreen getInstance() {
        if (instance == null) {
            instance = new TodayScreen();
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
        ScrollableList scrollableList = this.list;
        // Read before the event check, so every event here expects a row to be selected.
        TextRowItem textRowItem = (TextRowItem) scrollableList.current;
        if (event.equals("Item_Select")) {
            ChoiceScreen choice = ChoiceScreen.getInstance();
            // The value is the String stored by onNode.
            choice.setTitleAndText(textRowItem.getLabel(), (String) textRowItem.getValue());
            choice.setParent(this);
            AppNavigator.getInstance().navigateTo(choice);
        }
    }

    public final void onNode(XmlNode xmlNode) {
        try {
            this.list.items.clear();
            for (int i = 0; i < xmlNode.getCount(); i++) {
                RichText record = xmlNode.getRecord(i);
                if (record != null) {
                    // Record node 1 is the title and node 2 the text; node 0 is not read.
                    String title = record.getNode(1).toPlainText();
                    String text = record.getNode(2).toPlainText();
                    TextRowItem textRowItem = new TextRowItem(title, Resources.bellIcon, i);
                    textRowItem.setValue(text);
                    this.list.addItem(textRowItem);
                } else {
                    // The first null record ends the list, and later records are dropped.
                    break;
                }
            }
            // Reset and layout run only after the refill finishes without an exception.
            this.list.reset();
            this.list.layout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
