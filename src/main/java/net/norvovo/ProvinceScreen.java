package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DownloadScreen;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Province list headed by a fixed "today" row. Selecting loads either today's results into
 * TodayScreen or one province's data into ItemSelectScreen.
 */
public final class ProvinceScreen extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    private static ProvinceScreen instance;
    private boolean pending;
    private boolean busy;

    private ProvinceScreen() {
        this.pending = false;
        this.busy = false;
        setText("Tỉnh");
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
                // Back leads to AppDownloadScreen, not the main menu.
                AppNavigator.getInstance().navigateTo(AppDownloadScreen.getInstance());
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

    public static ProvinceScreen getInstance() {
        if (instance == null) {
            instance = new ProvinceScreen();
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
        TextRowItem textRowItem = (TextRowItem) scrollableList.current;
        if (event.equals("Item_Select")) {
            // row id -9999 marks the "today" entry at the top of the list
            if (textRowItem.getRowId() == -9999) {
                // The today feed needs no province id.
                showLoading("http://203.0.113.10/service/TodayResult.xml", "GET", false);
                return;
            }
            // Every other row carries its province id as a String, set in onNode.
            String provinceId = (String) textRowItem.getValue();
            showLoading(new StringBuffer("http://203.0.113.10/service/Province.xml?ProvinceID=").append(provinceId).toString(), "GET", false);
        } else if (event.equals("download_xml_completed")) {
            XmlNode document = ((DownloadScreen) this.currentView).getDocument();
            clearView();
            // Completion uses the same -9999 test, so it routes by the row selected when the event
            // arrives.
            if (textRowItem.getRowId() == -9999) {
                TodayScreen.getInstance().onNode(document);
                AppNavigator.getInstance().navigateTo(TodayScreen.getInstance());
                return;
            }
            // The title is set before the data is loaded and the screen is shown.
            ItemSelectScreen.getInstance().setText(textRowItem.getLabel());
            ItemSelectScreen.getInstance().onNode(document);
            AppNavigator.getInstance().navigateTo(ItemSelectScreen.getInstance());
        } else if (event.equals("download_canceled")) {
            refreshView();
        } else if (event.equals("cancel_completed")) {
            clearView();
        }
    }

    public final void onNode(XmlNode xmlNode) {
        try {
            this.list.items.clear();
            // The today row is always added first, even for an empty document. Its id -9999 cannot
            // clash with record indexes, which start at 0.
            this.list.addItem(new TextRowItem("Hôm nay", Resources.clockIcon, -9999));
            for (int i = 0; i < xmlNode.getCount(); i++) {
                RichText record = xmlNode.getRecord(i);
                if (record != null) {
                    String provinceId = record.getNode(0).toPlainText();
                    String name = record.getNode(1).toPlainText();
                    // The row id is the record index; the row value is the province id used in the
                    // query.
                    TextRowItem textRowItem = new TextRowItem(name, Resources.bellIcon, i);
                    textRowItem.setValue(provinceId);
                    this.list.addItem(textRowItem);
                } else {
                    // The first null record ends the list, and later records are dropped.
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
