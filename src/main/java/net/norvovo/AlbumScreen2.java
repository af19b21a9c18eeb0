/*
 * Lists photo albums and lets the user order one by SMS, either for their own phone or as a gift
 * to another number. onEvent fills the list from a parsed document. Each row carries a StringPair
 * whose key is the album id and whose value goes into the message. Selecting a row fetches that
 * album's file list through showLoading. On download_completed the parsed document goes to
 * ImageListScreen, which is then shown. Both menu entries lead to a confirmation dialog, and the
 * gift entry first opens an input box whose Ok arrives in commandAction. The dialog's yes event
 * comes back to onCall with the values in args and ends in showSmsPrompt.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Dialog;
import unnamed.LoadingDialog;
import unnamed.MenuGroup;
import unnamed.StringPair;
import unnamed.ListItem;
import unnamed.MenuEntry;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.MenuListener;
import unnamed.ItemListView;
import unnamed.Settings;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class AlbumScreen2 extends Screen implements MenuListener {
    private ItemListView list;
    /**
     * Built once when the class is initialised, so the fee text uses Settings.fifthLimit as it was
     * at that moment. Later changes to that setting do not reach either prompt.
     */
    private static final String downloadMessage = "Chương trình sẽ tự động gửi tin nhắn tải về album. " + Dialog.messageFeeText(Settings.getInstance().fifthLimit);
    private static final String giftMessage = "Chương trình sẽ tự động gửi tin nhắn tặng album. " + Dialog.messageFeeText(Settings.getInstance().fifthLimit);
    /**
     * Declared as the base Screen type, so getInstance hands callers a Screen rather than an
     * AlbumScreen2.
     */
    private static Screen instance;
    private boolean ready = false;

    private AlbumScreen2() {
        setTitle("Album ảnh");
        super.addListener(this);
        // The view height is the screen height less Resources.listHeight, and this screen is
        // passed to the list as its listener.
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.selectFirst();
        this.list.layout();
        // Command id 2 is the one handleCommand maps to returning to the main menu.
        setRightAction(new MenuCommand(2, "Trở lại"));
        MenuGroup itemList = new MenuGroup();
        // Option ids 2 and 3 are the cases in handleCommand's switch. Option id 2 and command id 2 do
        // not clash because handleCommand tells them apart by type first.
        itemList.addEntry(new MenuEntry(2, "Tải về máy"));
        itemList.addEntry(new MenuEntry(3, "Gửi tặng"));
        // Groups both entries under one menu heading. handleCommand tells them apart from the
        // commands by their MenuEntry type.
        addBinding(itemList, "Tải album");
    }

    /**
     * Only resets the list's scroll position. The per-frame work is done in tick.
     */
    public final void onTick() {
        this.list.resetScroll();
    }

    /**
     * The base screen advances first, then the list by the same elapsed amount. The null check
     * lets this run even when the list has not been built.
     */
    public final void tick(int elapsed) {
        super.tick(elapsed);
        if (this.list != null) {
            this.list.update(elapsed);
        }
    }

    public final void onShow() {
    }

    public final void handleCommand(Payload2 valueHolder) {
        if (valueHolder.getValue() instanceof MenuCommand) {
            if (((MenuCommand) valueHolder.getValue()).getId() == 2) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        } else if (!(valueHolder.getValue() instanceof MenuEntry)) {
        } else {
            // When Settings.option4 is false, both menu entries do nothing.
            if (Settings.getInstance().option4) {
                // The row's StringPair.value is what goes into the message. Its key is the album id
                // used in onEvent.
                ListItem listNode = (ScrollingTextItem) this.list.currentItem;
                // When there is no current row, for example on an empty list, the entry is
                // ignored.
                if (listNode != null) {
                    String value = ((StringPair) listNode.getData()).value;
                    switch (((MenuEntry) valueHolder.getValue()).getId()) {
                        case 2:
                            // The value is passed as args[0] and comes back in onCall under
                            // "pop_get_yes".
                            openServiceWithParams(downloadMessage, "Có", "pop_get_yes", new Object[]{value}, "Không", "pop_no", null);
                            return;
                        case 3:
                            // The gift flow stops here. The typed number comes back through
                            // commandAction, not through this method.
                            showInputBox("Nhập số đt người nhận", "", "Ok", "Hủy");
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public final void paintContent(Painter graphics) {
        this.list.paint(graphics);
    }

    public final boolean keyPressed(int keyCode) {
        // The base screen sees the key first. Because of the short-circuit, the list only gets
        // keys the base did not consume.
        if (super.keyPressed(keyCode) || this.list.handleKey(keyCode)) {
            return true;
        }
        return false;
    }

    public static Screen getInstance() {
        // Created on the first call, then the same instance is reused by every caller.
        if (instance == null) {
            instance = new AlbumScreen2();
        }
        return instance;
    }

    /**
     * Matches the "Ok" label given to showInputBox; any other command only hands the display back.
     * A blank or whitespace-only recipient ends the flow with no message.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Ok")) {
            // The recipient is read before the display is switched back to the canvas.
            String recipient = this.textBox.getString();
            // The canvas is restored before any dialog is opened, so the confirmation below is
            // drawn on the canvas.
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            if (!recipient.trim().equals("")) {
                ListItem listNode = (ScrollingTextItem) this.list.currentItem;
                if (listNode != null) {
                    String value = ((StringPair) listNode.getData()).value;
                    // The album value and the recipient travel as args[0] and args[1] and return
                    // to onCall under pop_gift_yes.
                    openServiceWithParams(giftMessage, "Có", "pop_gift_yes", new Object[]{value, recipient}, "Không", "pop_no", null);
                    return;
                }
                return;
            }
            return;
        }
        Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
    }

    public final void onCall(String event, Object[] args) {
        // handleMessage gets each event first, and only events it does not claim reach the cases
        // below.
        if (!handleMessage(event)) {
            // Read once, before the event is checked. Item_Select and download_completed both cast
            // and use it, so they rely on a current row existing.
            ScrollingTextItem textRowItem = (ScrollingTextItem) this.list.currentItem;
            if (event.equals("Item_Select")) {
                // Uses the StringPair key as the album id. The fetched document arrives later
                // through the download_completed case.
                showLoading("http://203.0.113.10/service/ListAllFilesInAlbum.xml?AlbumID=" + ((StringPair) textRowItem.getData()).key, "GET", false);
            } else if (event.equals("download_completed")) {
                // dialog is the download screen started by showLoading, and it is read before
                // clearDialog.
                PropertyMap document = ((LoadingDialog) this.dialog).getDocument();
                // The title is taken from the row that is current when the download finishes. The
                // target screen is filled and reset before it is shown, with this screen recorded
                // as its parent.
                ImageListScreen.getInstance().setTitle(textRowItem.getText());
                ImageListScreen.getInstance().onEvent(document);
                ImageListScreen.getInstance().resetView();
                ImageListScreen.getInstance().setParent(this);
                ImageListScreen.getInstance().onTick();
                clearDialog();
                Navigator.getInstance().show(ImageListScreen.getInstance());
            } else if (event.equals("download_canceled")) {
                // A canceled download reopens the dialog, and a later cancel_completed clears it.
                showDialog();
            } else if (event.equals("cancel_completed")) {
                clearDialog();
            } else if (event.equals("pop_get_yes")) {
                try {
                    String value = (String) args[0];
                    // fifthCode is passed on its own and also joined with the album value by
                    // Settings.joinTwo. A missing or non-String argument is caught and printed,
                    // and then no prompt appears.
                    showSmsPrompt(Settings.getInstance().fifthCodeSuffix, Settings.getInstance().fifthCode, Settings.joinTwo(Settings.getInstance().fifthCode, value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.equals("pop_gift_yes")) {
                try {
                    String value = (String) args[0];
                    String recipient = (String) args[1];
                    // Same as the download case, except that Settings.joinThree also adds the
                    // recipient number.
                    showSmsPrompt(Settings.getInstance().fifthCodeSuffix, Settings.getInstance().fifthCode, Settings.joinThree(Settings.getInstance().fifthCode, value, recipient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.equals("pop_no")) {
                clearDialog();
            }
        }
    }

    /**
     * Rebuilds the list from scratch. The first three tags of each record give the album id, the
     * label and the message value, and each row's kind is its record index.
     */
    public final void onEvent(PropertyMap xmlNode) {
        try {
            this.list.items.clear();
            for (int i = 0; i < xmlNode.size(); i++) {
                TaggedText record = xmlNode.tagAt(i);
                if (record != null) {
                    String key = record.tagAt(0).getPlainText();
                    String label = record.tagAt(1).getPlainText();
                    String value = record.tagAt(2).getPlainText();
                    ScrollingTextItem textRowItem = new ScrollingTextItem(label, Resources.iconOk, i);
                    textRowItem.setData(new StringPair(key, value));
                    this.list.addItem(textRowItem);
                } else {
                    // A null record ends the loop, and the rows read before it stay in the list.
                    break;
                }
            }
            // The scroll is reset and the layout recomputed only after all rows are added, so the
            // view measures the complete list.
            this.list.resetScroll();
            this.list.layout();
        } catch (Exception e) {
            // On any parsing exception, the list keeps whatever rows were added before the
            // failure.
            e.printStackTrace();
        }
    }
}
