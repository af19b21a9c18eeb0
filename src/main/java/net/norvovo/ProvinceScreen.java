/*
 * Lists provinces below a fixed first row of kind -9999. Selecting that row loads a today document
 * for TodayScreen. Selecting a province loads that province's document by its id, and the result
 * goes to ItemSelectScreen, titled with the row's text. The request and its completion both read
 * the current row, so the kind at completion time picks the target screen. Back returns to
 * AppDownloadScreen.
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
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class ProvinceScreen extends Screen implements MenuListener {
    private ItemListView list;
    private static ProvinceScreen instance;
    private boolean pending;
    private boolean busy;

    private ProvinceScreen() {
        this.pending = false;
        this.busy = false;
        setTitle("Tỉnh");
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, (AppConfig.screenHeight - Resources.listHeight) - 0, this);
        this.list.selectFirst();
        this.list.layout();
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void onTick() {
        this.list.resetScroll();
    }

    public final void handleCommand(Payload2 event) {
        if (event.getValue() instanceof MenuCommand) {
            if (((MenuCommand) event.getValue()).getId() == 0) {
                // pass the select command on to the list as a key press
                this.list.handleKey(-16);
            } else if (((MenuCommand) event.getValue()).getId() == 2) {
                Navigator.getInstance().show(AppDownloadScreen.getInstance());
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

    public static ProvinceScreen getInstance() {
        if (instance == null) {
            instance = new ProvinceScreen();
        }
        return instance;
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        ItemListView scrollableList = this.list;
        if (scrollableList != null) {
            scrollableList.update(elapsed);
        }
    }

    public final void onCall(String event, Object[] args) {
        // Read before the event check because both Item_Select and download_completed need the
        // current row's kind.
        ScrollingTextItem textRowItem = (ScrollingTextItem) this.list.currentItem;
        if (event.equals("Item_Select")) {
            // row id -9999 marks the "today" entry at the top of the list
            if (textRowItem.getKind() == -9999) {
                showLoading("http://203.0.113.10/service/TodayResult.xml", "GET", false);
                return;
            }
            // Province rows keep the id string from onEvent as their data. The fixed row is built
            // without setData, and the early return above keeps it away from this cast.
            String provinceId = (String) textRowItem.getData();
            showLoading("http://203.0.113.10/service/Province.xml?ProvinceID=" + provinceId, "GET", false);
        } else if (event.equals("download_completed")) {
            // The document is taken from the loading dialog before clearDialog removes that
            // dialog.
            PropertyMap document = ((LoadingDialog) this.dialog).getDocument();
            clearDialog();
            if (textRowItem.getKind() == -9999) {
                TodayScreen.getInstance().onEvent(document);
                Navigator.getInstance().show(TodayScreen.getInstance());
                return;
            }
            // The title is set before onEvent fills the screen, and the screen is shown last.
            ItemSelectScreen.getInstance().setTitle(textRowItem.getText());
            ItemSelectScreen.getInstance().onEvent(document);
            Navigator.getInstance().show(ItemSelectScreen.getInstance());
        } else if (event.equals("download_canceled")) {
            // A canceled download reopens the dialog, and cancel_completed then clears it.
            showDialog();
        } else if (event.equals("cancel_completed")) {
            clearDialog();
        }
    }

    public final void onEvent(PropertyMap xmlNode) {
        try {
            this.list.items.clear();
            // Added before the records on every load, so it stays the first row. Its kind of -9999
            // cannot equal a record index, because those start at 0.
            this.list.addItem(new ScrollingTextItem("Hôm nay", Resources.iconRight, -9999));
            for (int i = 0; i < xmlNode.size(); i++) {
                TaggedText record = xmlNode.tagAt(i);
                if (record != null) {
                    String provinceId = record.tagAt(0).getPlainText();
                    String name = record.tagAt(1).getPlainText();
                    // The kind is the record index, so the first province row has kind 0 while
                    // sitting at list position 1.
                    ScrollingTextItem textRowItem = new ScrollingTextItem(name, Resources.iconOk, i);
                    textRowItem.setData(provinceId);
                    this.list.addItem(textRowItem);
                } else {
                    break;
                }
            }
            this.list.resetScroll();
            this.list.layout();
        } catch (Exception e) {
            // If parsing fails, the fixed row and any provinces added before the failure stay in
            // the list.
            e.printStackTrace();
        }
    }
}
