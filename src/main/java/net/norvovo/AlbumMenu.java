/*
 * Lists albums from a parsed document and lets the user open an album's songs, download it or gift
 * it by SMS. onEvent turns each record into a list item that carries an id/code pair. Selecting an
 * item makes onCall fetch that album's file list by id. When the download completes, onCall hands
 * the document to SongListScreen and shows it. The menu entries in handleCommand lead to a
 * confirmation popup whose yes answer returns to onCall as pop_get_yes, or for a gift to an input
 * box whose Ok in commandAction raises pop_gift_yes.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.StringPair;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

/**
 * Singleton album list whose items are built by onEvent. Each item carries a StringPair and
 * offers download or gift by SMS.
 */
public final class AlbumMenu
    extends HomeScreen {
    /**
     * Created on the first getInstance call and returned on every later call, so the items set by
     * onEvent stay with this one instance.
     */
    private static Screen instance;
    /**
     * Built once when the class loads, so the text reflects Config's nhacFee at that moment and a
     * later change to nhacFee is not picked up.
     */
    private static final String albumMessage =
        "Chương trình sẽ tự động gửi tin nhắn tải về album. " +
        Option.feeMessage(Config.getInstance().nhacFee);
    private static final String giftAlbumMessage =
        "Chương trình sẽ tự động gửi tin nhắn tặng album. " +
        Option.feeMessage(Config.getInstance().nhacFee);

    private boolean loaded = false;

    private AlbumMenu() {}

    /**
     * The entry group under "Tải album" holds entry 2 (download) and entry 3 (gift), the ids the
     * MenuEntry switch in handleCommand expects.
     */
    protected void addBackButton() {
        setRightAction(new MenuCommand(1, "Trở lại"));

        MenuGroup group = new MenuGroup();
        group.addEntry(new MenuEntry(2, "Tải về máy"));
        group.addEntry(new MenuEntry(3, "Tặng gửi tặng"));
        addBinding(group, "Tải album");
    }

    public void handleCommand(Payload2 message) {
        if (message.getValue() instanceof MenuCommand) {
            switch (( (MenuCommand) message.getValue()).getId()) {
                case 1:
                    // Only command id 1 acts and returns to SongCategoryScreen; any other id is
                    // ignored.
                    Navigator.getInstance().show(SongCategoryScreen.getInstance());
                    break;
                default:
                    break;
            }
        } else if (message.getValue() instanceof MenuEntry) {
            // Entries act only while Config's waiting flag is true; otherwise the choice is
            // dropped with no feedback.
            if (!Config.getInstance().waiting)
                return;

            ScrollingTextItem item =
                (ScrollingTextItem)list.currentItem;
            // Without a current item there is no album pair to read, so neither download nor gift
            // starts.
            if (item == null)
                return;

            StringPair album = (StringPair) item.getData();
            // The value sent by SMS is the entry's value, while the download URL uses key.
            String albumCode = album.value;

            switch (( (MenuEntry) message.getValue()).getId()) {
                case 2:
                    // onCall reads these args by position: pop_get_yes expects {albumCode}.
                    openServiceWithParams(albumMessage,
                                          "Có",
                                          "pop_get_yes",
                                          new Object[] {albumCode},
                                          "Không", "pop_no",
                                          null);
                    break;
                case 3:
                    // The gift continues in commandAction, which sends {albumCode, receiverNumber} to
                    // pop_gift_yes.
                    showInputBox("Nhập số đt người nhận", "",
                                 "Ok", "Hủy");
                    break;
            }
        }
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new AlbumMenu();
        }
        return instance;
    }

    public void commandAction(Command c, Displayable d) {
        // Only a command labelled exactly "Ok" proceeds; "Hủy" or any other label just restores
        // the canvas.
        if (c.getLabel().equals("Ok")) {
            String receiverNumber = textBox.getString();
            // The canvas is restored before validation, so a blank or whitespace-only number
            // closes the input box without opening a prompt.
            Display.getDisplay(Navigator.getMidlet()).setCurrent(
                Navigator.getCanvas());

            if (receiverNumber.trim().equals(""))
                return;

            // The album is read again from the current item here, because the gift flow passes
            // through the input box before reaching this point.
            ScrollingTextItem item =
                (ScrollingTextItem)list.currentItem;
            if (item == null)
                return;

            StringPair album = (StringPair) item.getData();
            String albumCode = album.value;
            openServiceWithParams(giftAlbumMessage,
                                  "Có",
                                  "pop_gift_yes", new Object[] {albumCode, receiverNumber},
                                  "Không", "pop_no", null);
        } else {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(
                Navigator.getCanvas());
        }
    }

    public void onCall(String cmd, Object[] args) {
        // Commands that handleMessage consumes end here and never reach the branches below.
        if (handleMessage(cmd)) {
            return;
        }

        ScrollingTextItem sItem =
            (ScrollingTextItem)list.currentItem;
        // Item_Select needs a current item, because sItem is not checked for null; the pair's key
        // becomes the AlbumID in the query string.
        if (cmd.equals("Item_Select")) {
            StringPair album = (StringPair) sItem.getData();
            String id = album.key;
            showLoading("http://wap.portal.example/webportal/vipcom/ListAllFilesInAlbum.xml?AlbumID=" +
                        id, "GET", false);
        } else if (cmd.equals("download_completed")) {
            // The document is taken from dialog before clearDialog runs further down.
            PropertyMap data = ( (LoadingDialog) dialog).getDocument();

            // SongListScreen gets the selected album's name as its title and this menu as its
            // parent, and onTick runs on it before it is shown.
            SongListScreen.getInstance().setTitle(sItem.getText());
            SongListScreen.getInstance().onEvent(data);
            SongListScreen.getInstance().setParent(this);
            SongListScreen.getInstance().onTick();

            clearDialog();
            Navigator.getInstance().show(SongListScreen.getInstance());
        } else if (cmd.equals("download_canceled")) {
            showDialog();
        } else if (cmd.equals("cancel_completed")) {
            clearDialog();
        } else if (cmd.equals("pop_get_yes")) {
            try {
                // A null or too short args array or a non-String element throws into the catch
                // below, so no SMS prompt appears.
                String albumCode = (String) args[0];
                showSmsPrompt(Config.getInstance().nhacShortCode,
                              Config.getInstance().nhacKeyword,
                              Config.join(Config.getInstance().nhacKeyword, albumCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.equals("pop_gift_yes")) {
            try {
                String albumCode = (String) args[0];
                String receiverNumber = (String) args[1];
                // The gift body joins three parts in the order keyword, album code, receiver
                // number.
                showSmsPrompt(Config.getInstance().nhacShortCode,
                              Config.getInstance().nhacKeyword,
                              Config.joinThree(Config.getInstance().nhacKeyword, albumCode,
                                            receiverNumber));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.equals("pop_no")) {
            clearDialog();
        }
    }

    /**
     * Each record supplies tag 0 as id, tag 1 as the displayed name and tag 2 as code. The
     * item kind is its index.
     */
    public void onEvent(PropertyMap propData) {
        String id;
        String name;
        String code;
        TaggedText textTag;

        try {
            Vector items = new Vector();
            // Records are read in order, and the loop stops at the first null record, so any
            // records after it are dropped.
            for (int i = 0; i < propData.size(); i++) {
                textTag = propData.tagAt(i);

                if (textTag == null)
                    break;

                id = textTag.tagAt(0).getPlainText();
                name = textTag.tagAt(1).getPlainText();
                code = textTag.tagAt(2).getPlainText();
                ScrollingTextItem item;
                // The kind is the record's position, so the third record gets kind 2.
                item = new ScrollingTextItem(name, Resources.iconOk, i);
                // The pair keeps id and code together; onCall reads its key for the file-list URL,
                // while handleCommand and commandAction read its value as the SMS album code.
                item.setData(new StringPair(id, code));
                items.addElement(item);
            }
            // Any exception while reading a record skips this call, so the list keeps its previous
            // items rather than showing a partial set.
            setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
