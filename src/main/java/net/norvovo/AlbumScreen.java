package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DownloadScreen;
import unnamed.ItemList;
import unnamed.KeyValue;
import unnamed.Option;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;
import unnamed.Settings;
import unnamed.Dialog;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

/**
 * Singleton album list. Each row shows the artist and carries a KeyValue holding field 0 as key
 * and field 2 as value.
 */
public final class AlbumScreen extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    private static BaseScreen instance;
    /**
     * Built once at class load from firstLimit. Later changes to the setting do not alter the
     * text.
     */
    private static final String albumNotice = new StringBuffer("Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1ea3i v\u1ec1 album. ")
                .append(Dialog.formatFee(Settings.getInstance().firstLimit)).toString();
    private static final String giftNotice = new StringBuffer("Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1eb7ng album. ")
                .append(Dialog.formatFee(Settings.getInstance().firstLimit)).toString();
    private boolean busy = false;

    private AlbumScreen() {
        super.setText("Nghe nh\u1ea1c");
        super.addWidget(this);
        this.list = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight - Resources.rowStride, this);
        this.list.selectFirst();
        this.list.layout();
        // This screen uses command id 1 for back and option ids 2 and 3. GameListScreen uses 2, 0
        // and 1.
        super.removeSlot(new CommandItem(1, "Tr\u1edf l\u1ea1i"));
        ItemList menuItems = new ItemList();
        menuItems.addItem(new Option(2, "T\u1ea3i v\u1ec1 m\u00e1y"));
        menuItems.addItem(new Option(3, "T\u1eb7ng g\u1eedi t\u1eb7ng"));
        super.addEntry(menuItems, "T\u1ea3i album");
    }

    public final void onHide() {
        this.list.reset();
    }

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        if(this.list != null) {
            this.list.animateScroll();
        }

    }

    public final void onShow() {

    }

    public final void onResult(ValueHolder holder) {
        if(holder.getValue() instanceof CommandItem) {
            if(((CommandItem)holder.getValue()).getId() == 1) {
                AppNavigator.getInstance().show(MainMenuScreen.getInstance());
            }
        } else if(holder.getValue() instanceof Option) {
            // Purchase options do nothing unless option4 is set or when no row is selected.
            if (!Settings.getInstance().option4)
                return;

            ScrollableList scrollList;
            TextRowItem item;
            if ((item = (TextRowItem) (scrollList = this.list).current) == null) {
                return;
            }

            // Purchases send the payload value (field 2). Opening an album uses the payload key
            // instead.
            String code = ((KeyValue)item.getPayload()).value;

            switch(((Option)holder.getValue()).getId()) {
            case 2:
                this.showForm(albumNotice, "C\u00f3", "pop_get_yes", new Object[]{code}, "Kh\u00f4ng", "pop_no", null);
                break;
            case 3:
                this.showTextBox("Nh\u1eadp s\u1ed1 \u0111t ng\u01b0\u1eddi nh\u1eadn", "", "Ok", "H\u1ee7y");
            }
        }

    }

    public final void paintContent(CanvasGraphics graphics) {
        this.list.paint(graphics);
    }

    public final boolean handleKey(int keyCode) {
        if(super.handleKey(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    public static BaseScreen getInstance() {
        if(instance == null) {
            instance = new AlbumScreen();
        }

        return instance;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command.getLabel().equals("Ok")) {
            String text = this.textBox.getString();
            // The text box is closed before the number is checked, so a blank entry just returns
            // to the list.
            Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getCurrent());
            if (text.trim().equals(""))
                return;

            ScrollableList scrollList;
            TextRowItem item;
            if ((item = (TextRowItem) (scrollList = this.list).current) == null) {
                return;
            }

            String id = ((KeyValue) item.getPayload()).value;
            this.showForm(giftNotice, "Có", "pop_gift_yes", new Object[]{id, text}, "Không", "pop_no", null);
        } else {
            Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getCurrent());
        }
    }

    public final void onEvent(String eventName, Object[] params) {
        if(this.handleMessage(eventName))
            return;

        // Read before the event is matched, because download_xml_completed titles the song list
        // with this row's label. The selection must not change while the load runs.
        TextRowItem item = (TextRowItem) (this.list).current;
        if(eventName.equals("Item_Select")) {
            String id = ((KeyValue)item.getPayload()).key;
            this.showLoading("http://203.0.113.10/music/ListAllFilesInAlbum.xml?AlbumID=" + id, "GET", false);
        } else if(eventName.equals("download_xml_completed")) {
            XmlNode doc = ((DownloadScreen)currentView).getDocument();
            SongListScreen screen = SongListScreen.getInstance();
            // The song screen is filled and reset before the loading view is cleared, so it shows
            // its first row when displayed.
            screen.setText(item.getLabel());
            screen.onNode(doc);
            screen.setParent(this);
            screen.onHide();
            this.clearView();
            AppNavigator.getInstance().show(screen);
        } else if(eventName.equals("download_canceled")) {
            this.refreshView();
        } else if(eventName.equals("cancel_completed")) {
            this.clearView();
        } else if(eventName.equals("pop_get_yes")) {
            try {
                String id = (String) params[0];
                // params[0] is the id passed by the pop_get_yes form, and pop_gift_yes also
                // carries the phone in params[1]. A wrong shape is only printed.
                startRequest(Settings.getInstance().firstCodeSuffix, Settings.getInstance().firstCode, Settings.joinTwo(Settings.getInstance().firstCode, id));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("pop_gift_yes")) {
            try {
                String id = (String) params[0], phone = (String) params[1];
                startRequest(Settings.getInstance().firstCodeSuffix, Settings.getInstance().firstCode, Settings.joinThree(Settings.getInstance().firstCode, id, phone));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("pop_no")) {
            this.clearView();
        }

    }

    public final void onNode(XmlNode node) {
        try {
            this.list.items.clear();

            for(int index = 0; index < node.getCount(); ++index) {
                RichText item;
                if((item = node.getChild(index)) == null) {
                    break;
                }

                String title = item.getNode(0).toPlainText();
                String artist = item.getNode(1).toPlainText();
                String id = item.getNode(2).toPlainText();

                // The row label is the artist (field 1). The row index is passed as the item's
                // number.
                TextRowItem songItem = new TextRowItem(artist, Resources.bellIcon, index);
                songItem.setPayload(new KeyValue(title, id));

                this.list.addItem(songItem);
            }

            this.list.reset();
            this.list.layout();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
