/*
 * Shows a list of albums filled by onEvent from a PropertyMap, one row per child tag, each row
 * keeping an album id and a code. Selecting a row fetches the album's file list through the base
 * loading dialog, and download_completed passes the resulting document to SongListScreen. The two
 * menu entries get or gift the album by message. Each opens a confirmation whose yes event returns
 * to onCall with the code, plus the recipient phone for a gift, and ends in showSmsPrompt with
 * Settings' first code fields.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.LoadingDialog;
import unnamed.MenuGroup;
import unnamed.StringPair;
import unnamed.MenuEntry;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Settings;
import unnamed.Dialog;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

/**
 * Singleton album list. Each row shows the artist and carries a StringPair holding field 0 as key
 * and field 2 as value.
 */
public final class AlbumScreen extends Screen implements MenuListener {
    private ItemListView list;
    private static Screen instance;
    /**
     * The fee text is read from Settings once, when the class initialises, so later changes to
     * firstLimit reach neither this notice nor giftNotice.
     */
    private static final String albumNotice = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1ea3i v\u1ec1 album. "
                + Dialog.messageFeeText(Settings.getInstance().firstLimit);
    private static final String giftNotice = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1eb7ng album. "
                + Dialog.messageFeeText(Settings.getInstance().firstLimit);
    private boolean busy = false;

    /**
     * Private so that getInstance is the only way to get the screen. It registers itself as
     * listener, so its own handleCommand and onCall receive its commands and events. Command id 1
     * and menu entry ids 2 and 3 are the values handleCommand matches on.
     */
    private AlbumScreen() {
        super.setTitle("Nghe nh\u1ea1c");
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.selectFirst();
        this.list.layout();
        super.setRightAction(new MenuCommand(1, "Tr\u1edf l\u1ea1i"));
        MenuGroup menuItems = new MenuGroup();
        menuItems.addEntry(new MenuEntry(2, "T\u1ea3i v\u1ec1 m\u00e1y"));
        menuItems.addEntry(new MenuEntry(3, "T\u1eb7ng g\u1eedi t\u1eb7ng"));
        super.addBinding(menuItems, "T\u1ea3i album");
    }

    public final void onTick() {
        this.list.resetScroll();
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if(this.list != null) {
            this.list.update(elapsed);
        }

    }

    public final void onShow() {

    }

    public final void handleCommand(Payload2 holder) {
        if(holder.getValue() instanceof MenuCommand) {
            if(((MenuCommand)holder.getValue()).getId() == 1) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        } else if(holder.getValue() instanceof MenuEntry) {
            // Both menu entries do nothing unless option4 in Settings is set, and nothing when no
            // row is selected.
            if (!Settings.getInstance().option4)
                return;

            ScrollingTextItem item;
            if ((item = (ScrollingTextItem) this.list.currentItem) == null) {
                return;
            }

            // The code, not the album id held in the key, is what the get and gift messages carry.
            String code = ((StringPair)item.getData()).value;

            switch(((MenuEntry)holder.getValue()).getId()) {
            case 2:
                // Yes fires pop_get_yes with params {code}. No fires pop_no, which only clears the
                // dialog.
                this.openServiceWithParams(albumNotice, "C\u00f3", "pop_get_yes", new Object[]{code}, "Kh\u00f4ng", "pop_no", null);
                break;
            case 3:
                // The phone number is typed into a separate text box, and its Ok or cancel comes
                // back through commandAction, not here.
                this.showInputBox("Nh\u1eadp s\u1ed1 \u0111t ng\u01b0\u1eddi nh\u1eadn", "", "Ok", "H\u1ee7y");
            }
        }

    }

    public final void paintContent(Painter graphics) {
        this.list.paint(graphics);
    }

    public final boolean keyPressed(int keyCode) {
        if(super.keyPressed(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    public static Screen getInstance() {
        if(instance == null) {
            instance = new AlbumScreen();
        }

        return instance;
    }

    /**
     * Handles the text box opened by menu entry 3. The canvas is made current again before any
     * check, so each path, including an early return, leaves the text box closed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command.getLabel().equals("Ok")) {
            String phone = this.textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            // A number made only of spaces drops the gift with no message. The untrimmed text is
            // what goes into params.
            if (phone.trim().equals(""))
                return;

            ScrollingTextItem item;
            if ((item = (ScrollingTextItem) this.list.currentItem) == null) {
                return;
            }

            String code = ((StringPair) item.getData()).value;
            // Yes fires pop_gift_yes with {code, phone}, which onCall joins into the message text.
            this.openServiceWithParams(giftNotice, "Có", "pop_gift_yes", new Object[]{code, phone}, "Không", "pop_no", null);
        } else {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }
    }

    public final void onCall(String eventName, Object[] params) {
        // handleMessage gets first pick of every event, and only events it does not consume are
        // matched below.
        if(this.handleMessage(eventName))
            return;

        // Read before the event is matched, because download_completed titles the song list
        // with this row's label. The selection must not change while the load runs.
        ScrollingTextItem item = (ScrollingTextItem) (this.list).currentItem;
        if(eventName.equals("Item_Select")) {
            String id = ((StringPair)item.getData()).key;
            // The album id from the row's key is appended to the query. The result comes back
            // later as download_completed or download_canceled.
            this.showLoading("http://203.0.113.10/music/ListAllFilesInAlbum.xml?AlbumID=" + id, "GET", false);
        } else if(eventName.equals("download_completed")) {
            PropertyMap doc = ((LoadingDialog)dialog).getDocument();
            // The song list gets its title and document, a parent for going back and a scroll
            // reset, and the loading dialog is cleared, all before it is shown.
            SongListScreen screen = (SongListScreen) SongListScreen.getInstance();
            screen.setTitle(item.getText());
            screen.onEvent(doc);
            screen.setParent(this);
            screen.onTick();
            this.clearDialog();
            Navigator.getInstance().show(screen);
        } else if(eventName.equals("download_canceled")) {
            this.showDialog();
        } else if(eventName.equals("cancel_completed")) {
            this.clearDialog();
        } else if(eventName.equals("pop_get_yes")) {
            try {
                String code = (String) params[0];
                // params[0] is the code passed by the pop_get_yes form, and pop_gift_yes also
                // carries the phone in params[1]. A wrong shape is only printed.
                showSmsPrompt(Settings.getInstance().firstCodeSuffix, Settings.getInstance().firstCode, Settings.joinTwo(Settings.getInstance().firstCode, code));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("pop_gift_yes")) {
            try {
                String code = (String) params[0], phone = (String) params[1];
                showSmsPrompt(Settings.getInstance().firstCodeSuffix, Settings.getInstance().firstCode, Settings.joinThree(Settings.getInstance().firstCode, code, phone));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("pop_no")) {
            this.clearDialog();
        }

    }

    /**
     * Replaces all rows with one per child tag of node, reading field 0 as album id, field 1 as
     * the row text and field 2 as the code. A null child ends the loop early. Any exception, such
     * as a missing field, is printed and leaves the rows added so far without the final layout.
     */
    public final void onEvent(PropertyMap node) {
        try {
            this.list.items.clear();

            for(int index = 0; index < node.size(); ++index) {
                TaggedText item;
                if((item = node.tagAt(index)) == null) {
                    break;
                }

                String albumId = item.tagAt(0).getPlainText();
                String artist = item.tagAt(1).getPlainText();
                String code = item.tagAt(2).getPlainText();

                ScrollingTextItem albumItem = new ScrollingTextItem(artist, Resources.iconOk, index);
                albumItem.setData(new StringPair(albumId, code));

                this.list.addItem(albumItem);
            }

            this.list.resetScroll();
            this.list.layout();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
