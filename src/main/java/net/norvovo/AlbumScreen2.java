package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Dialog;
import unnamed.DownloadScreen;
import unnamed.ItemList;
import unnamed.KeyValue;
import unnamed.ListNode;
import unnamed.Option;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ResponseListener;
import unnamed.ScrollableList;
import unnamed.Settings;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Singleton album list. Selecting a row loads that album's file list into ImageListScreen. The
 * options menu offers download or gift by message, and only does so while Settings option4 is set
 * and a row is selected.
 */
public final class AlbumScreen2 extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    /**
     * Both message texts are built once, when the class loads, from fifthLimit. A later change to
     * that setting does not change the text shown.
     */
    private static final String downloadMessage = new StringBuffer("Chương trình sẽ tự động gửi tin nhắn tải về album. ").append(Dialog.messageFeeText(Settings.getInstance().fifthLimit)).toString();
    private static final String giftMessage = new StringBuffer("Chương trình sẽ tự động gửi tin nhắn tặng album. ").append(Dialog.messageFeeText(Settings.getInstance().fifthLimit)).toString();
    private static BaseScreen instance;
    private boolean ready = false;

    private AlbumScreen2() {
        setText("Album ảnh");
        super.setResponseListener(this);
        this.list = new ScrollableList(Resources.rowHeight, (AppConfig.screenHeight - Resources.rowStride) - 0, this);
        this.list.selectFirst();
        this.list.layout();
        // Command id 2 is the one onResult maps to returning to the main menu.
        removeSlot(new CommandItem(2, "Trở lại"));
        ItemList itemList = new ItemList();
        // Option ids 2 and 3 are the cases in onResult's switch. Option id 2 and command id 2 do
        // not clash because onResult tells them apart by type first.
        itemList.addItem(new Option(2, "Tải về máy"));
        itemList.addItem(new Option(3, "Gửi tặng"));
        addEntry(itemList, "Tải album");
    }

    public final void onHide() {
        this.list.reset();
    }

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        ScrollableList scrollableList = this.list;
        if (scrollableList != null) {
            scrollableList.animateScroll();
        }
    }

    public final void onShow() {
    }

    /**
     * An unknown option id, option4 being unset, or no selected row all end here with no visible
     * effect.
     */
    public final void onResult(ValueHolder valueHolder) {
        if (valueHolder.getValue() instanceof CommandItem) {
            if (((CommandItem) valueHolder.getValue()).getId() == 2) {
                AppNavigator.getInstance().navigateTo(MainMenuScreen.getInstance());
            }
        } else if (!(valueHolder.getValue() instanceof Option)) {
        } else {
            if (Settings.getInstance().option4) {
                ScrollableList scrollableList = this.list;
                // The row's KeyValue.value is what goes into the message. Its key is the album id
                // used in onEvent.
                ListNode listNode = (TextRowItem) scrollableList.current;
                if (listNode != null) {
                    String value = ((KeyValue) listNode.getValue()).value;
                    switch (((Option) valueHolder.getValue()).getId()) {
                        case 2:
                            // The value is passed as args[0] and comes back in onEvent under
                            // "pop_get_yes".
                            showForm(downloadMessage, "Có", "pop_get_yes", new Object[]{value}, "Không", "pop_no", null);
                            return;
                        case 3:
                            // The gift flow continues in commandAction once the text box is
                            // confirmed.
                            showTextBox("Nhập số đt người nhận", "", "Ok", "Hủy");
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public final void paintContent(CanvasGraphics graphics) {
        this.list.paint(graphics);
    }

    public final boolean handleKey(int keyCode) {
        if (super.handleKey(keyCode) || this.list.handleKey(keyCode)) {
            return true;
        }
        return false;
    }

    public static BaseScreen getInstance() {
        if (instance == null) {
            instance = new AlbumScreen2();
        }
        return instance;
    }

    /**
     * Matches the "Ok" label given to showTextBox; any other command only hands the display back.
     * A blank or whitespace-only recipient ends the flow with no message.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Ok")) {
            String recipient = this.textBox.getString();
            // The recipient is read before the display is switched back to the current screen.
            Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getCurrentScreen());
            if (!recipient.trim().equals("")) {
                ScrollableList scrollableList = this.list;
                ListNode listNode = (TextRowItem) scrollableList.current;
                if (listNode != null) {
                    String value = ((KeyValue) listNode.getValue()).value;
                    // The args order (value, recipient) must match the indexes read in the
                    // "pop_gift_yes" branch.
                    showForm(giftMessage, "Có", "pop_gift_yes", new Object[]{value, recipient}, "Không", "pop_no", null);
                    return;
                }
                return;
            }
            return;
        }
        Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getCurrentScreen());
    }

    /**
     * handleMessage gets the first chance at every event; the branches below run only when it
     * returns false.
     */
    public final void onEvent(String event, Object[] args) {
        if (!handleMessage(event)) {
            ScrollableList scrollableList = this.list;
            TextRowItem textRowItem = (TextRowItem) scrollableList.current;
            if (event.equals("Item_Select")) {
                // The album key is appended to the query as-is.
                showLoading(new StringBuffer("http://203.0.113.10/service/ListAllFilesInAlbum.xml?AlbumID=").append(((KeyValue) textRowItem.getValue()).key).toString(), "GET", false);
            } else if (event.equals("download_xml_completed")) {
                // currentView is the download screen started by showLoading, and it is read before
                // clearView.
                XmlNode document = ((DownloadScreen) this.currentView).getDocument();
                // ImageListScreen is fully set up (title, data, selection, parent) before
                // navigating, so its back action can return here.
                ImageListScreen.getInstance().setText(textRowItem.getLabel());
                ImageListScreen.getInstance().onNode(document);
                ImageListScreen.getInstance().resetSelection();
                ImageListScreen.getInstance().setParent(this);
                ImageListScreen.getInstance().onHide();
                clearView();
                AppNavigator.getInstance().navigateTo(ImageListScreen.getInstance());
            } else if (event.equals("download_canceled")) {
                refreshView();
            } else if (event.equals("cancel_completed")) {
                clearView();
            } else if (event.equals("pop_get_yes")) {
                try {
                    String value = (String) args[0];
                    // The message body joins fifthCode with the album value. A bad args entry
                    // throws a cast exception, which is only logged.
                    showMessage(Settings.getInstance().fifthCodeSuffix, Settings.getInstance().fifthCode, Settings.joinTwo(Settings.getInstance().fifthCode, value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.equals("pop_gift_yes")) {
                try {
                    String value = (String) args[0];
                    String recipient = (String) args[1];
                    showMessage(Settings.getInstance().fifthCodeSuffix, Settings.getInstance().fifthCode, Settings.joinThree(Settings.getInstance().fifthCode, value, recipient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.equals("pop_no")) {
                clearView();
            }
        }
    }

    /**
     * Record layout: node 0 is the key, node 1 the label, node 2 the value. The row id is the
     * record index. The first null record ends the list. An exception skips reset and layout,
     * leaving the list partly filled.
     */
    public final void onNode(XmlNode xmlNode) {
        try {
            this.list.items.clear();
            for (int i = 0; i < xmlNode.getCount(); i++) {
                RichText record = xmlNode.getRecord(i);
                if (record != null) {
                    String key = record.getNode(0).toPlainText();
                    String label = record.getNode(1).toPlainText();
                    String value = record.getNode(2).toPlainText();
                    TextRowItem textRowItem = new TextRowItem(label, Resources.bellIcon, i);
                    textRowItem.setValue(new KeyValue(key, value));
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
