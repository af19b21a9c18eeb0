package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DataListener;
import unnamed.DownloadScreen;
import unnamed.DownloadThread;
import unnamed.ItemList;
import unnamed.ListItem;
import unnamed.ListNode;
import unnamed.LoadListener;
import unnamed.NamePair;
import unnamed.Option;
import unnamed.PendingRequest;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.SimpleScrollList;
import unnamed.TextFont;
import unnamed.UrlBuilder;
import unnamed.ValueHolder;
import unnamed.XmlNode;
import unnamed.Dialog;
import unnamed.Settings;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

/**
 * Singleton list of games shown a page at a time. Rows are fetched once in onNode and sliced into
 * pages locally, and row images are fetched per page by a DownloadThread.
 */
public final class GameListScreen extends BaseScreen implements LoadListener, ResponseListener {
    private static final TextFont theme = AppConfig.getFont();
    /**
     * Built once, when the class is first loaded, so the fee text reflects fourthLimit at that
     * moment. Later changes to the setting are not picked up.
     */
    private static final String sendMessageNotice = new StringBuffer("Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1ea3i v\u1ec1 game n\u00e0y. ")
                .append(Dialog.formatFee(Settings.getInstance().fourthLimit)).toString();
    private static final String giftNotice = new StringBuffer("Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1eb7ng game n\u00e0y. ")
                .append(Dialog.formatFee(Settings.getInstance().fourthLimit)).toString();
    private int pageSize = 3;
    private static BaseScreen instance;
    private DownloadThread downloader;
    private int currentPage;
    private int pageCount;
    private Vector items;
    private Vector selectedItems;
    private boolean loading = false;
    private static final int centerX = AppConfig.screenWidth / 2;
    /**
     * Places the page label in the bottom strip. For example, height 320, rowHeight 30 and font
     * height 14 give 320 - 22 + 2 = 300.
     */
    private static final int pageLabelY = AppConfig.screenHeight - (Resources.rowHeight + theme.getHeight()) / 2 + 2;
    private SimpleScrollList list;

    private GameListScreen() {
        super.setText("Games");
        super.addWidget(this);
        this.list = new SimpleScrollList(Resources.rowHeight, AppConfig.screenHeight - Resources.rowStride, this);
        this.list.selectFirst();
        this.list.layout();
        this.items = new Vector();
        this.selectedItems = new Vector();
        this.menu = new PendingRequest();
        // Rows per page come from the list's view width. For example, a width of 160 gives 160 /
        // 49 = 3. Paging in onNode divides by this, so it must be at least 1.
        this.pageSize = this.list.getViewWidth() / 49;
        super.removeSlot(new CommandItem(2, "Tr\u1edf l\u1ea1i"));
        ItemList menuItems = new ItemList();
        menuItems.addItem(new Option(0, "T\u1ea3i v\u1ec1 m\u00e1y"));
        menuItems.addItem(new Option(1, "G\u1eedi t\u1eb7ng"));
        super.addEntry(menuItems, "T\u1ea3i game");
    }

    public static BaseScreen getInstance() {
        if (instance == null) {
            instance = new GameListScreen();
        }

        return instance;
    }

    /**
     * Appends one ListItem per child from fields 0, 1, 2 and 5, then shows page 1. Any exception
     * is only printed, leaving whatever was added so far.
     */
    public final void onNode(XmlNode node) {
        try {
            int nodeCount = node.getCount();
            this.currentPage = 1;
            // Ceiling division. For example, 7 rows with pageSize 3 give 2 full pages plus 1
            // partial page, so 3 pages.
            this.pageCount = nodeCount / this.pageSize;
            if(nodeCount % this.pageSize != 0) {
                ++this.pageCount;
            }

            for(int n = 0; n < nodeCount; ++n) {
                RichText item;
                // A missing child ends the loop, so the rows before it are kept and pageCount
                // still counts the full node count.
                if((item = node.getChild(n)) == null) {
                    break;
                }

                String id = item.getNode(0).toPlainText();
                String name = item.getNode(1).toPlainText();
                String code = item.getNode(2).toPlainText();
                String image = item.getNode(5).toPlainText();
                ListItem listItem = new ListItem(id, name, code, image);
                this.items.addElement(listItem);
            }

            this.showPage();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Copies at most pageSize rows for currentPage into the list. For example, page 2 with
     * pageSize 3 copies indices 3, 4 and 5. The last page may be shorter.
     */
    private void showPage() {
        int start = (this.currentPage - 1) * this.pageSize;
        this.list.items.clear();
        int index = start;

        while(index < this.items.size()) {
            ListItem listItem = (ListItem)this.items.elementAt(index);
            this.list.addItem(listItem);
            if(index - start >= this.pageSize - 1) {
                break;
            }

            ++index;
        }

        // Reset and layout must follow the refill so that selection and scrolling match the new
        // rows. Image loading is started last, for the rows now on screen.
        this.list.reset();
        this.list.layout();
        this.queueDownloads();
    }

    /**
     * Starts one download thread covering every visible row whose image is not yet loaded. No
     * thread is started when all images are present.
     */
    public final void queueDownloads() {
        this.selectedItems.removeAllElements();
        ListNode node = this.list.items.first();

        while(node != null) {
            ListItem item;
            if(!(item = (ListItem) node).isImageLoaded()) {
                this.selectedItems.addElement(new NamePair(item.getKey(), item.getValue()));
            }

            node = node.getNext();
        }

        if(this.selectedItems.size() > 0) {
            this.downloader = new DownloadThread(this);
            this.downloader.setUrls(this.selectedItems);
            this.downloader.start();
        }

    }

    public final void paint(CanvasGraphics graphics, boolean update) {
        super.paintBackground(graphics);
        this.paintContent(graphics);
        super.paintScrollingText(graphics);
        super.container.paintContent(graphics);
        // The page label reads like "2/3". It is drawn after the content so it sits on top, with
        // paintView last of all.
        String pageLabel = new StringBuffer(String.valueOf(this.currentPage)).append("/").append(this.pageCount).toString();
        theme.drawStringAligned(graphics, pageLabel, centerX, pageLabelY, 17);
        super.paintView(graphics);
    }

    public final void paintContent(CanvasGraphics graphics) {
        this.list.paint(graphics);
    }

    private void stopLoading() {
        if(this.downloader != null && this.downloader.isFinished()) {
            this.downloader.cancel();
        }

        this.items.removeAllElements();
        this.selectedItems.removeAllElements();
        this.list.items.clear();
    }

    /**
     * Only keys not consumed by the base screen or the list reach the paging switch. The method
     * returns false even after a page change.
     */
    public final boolean handleKey(int keyCode) {
        if(super.handleKey(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else {
            switch(keyCode) {
            case -8:
                // A page change is never applied while images are still downloading. The download
                // is cancelled and the target page is stored as action 1, which onFailed reads
                // back to show that page.
                if(this.currentPage < this.pageCount) {
                    if(this.downloader != null && !this.downloader.isFinished()) {
                        this.downloader.cancel();
                        this.menu.schedule(1, new Object[]{new Integer(this.currentPage + 1)});
                    } else {
                        ++this.currentPage;
                        showPage();
                    }
                }
                break;
            case -4:
                if(this.currentPage > 1) {
                    if(this.downloader != null && !this.downloader.isFinished()) {
                        this.downloader.cancel();
                        this.menu.schedule(1, new Object[]{new Integer(this.currentPage - 1)});
                    } else {
                        --this.currentPage;
                        this.showPage();
                    }
                }
            }

            return false;
        }
    }

    /**
     * Command id 2 leaves the screen. A running download is cancelled first, and leaving is
     * deferred as action 3 to onFailed.
     */
    public final void onResult(ValueHolder holder) {
        if(holder.getValue() instanceof CommandItem) {
            if(((CommandItem)holder.getValue()).getId() == 2) {
                if(this.downloader != null && !this.downloader.isFinished()) {
                    this.downloader.cancel();
                    this.menu.schedule(3, null);
                } else {
                    this.stopLoading();
                    AppNavigator.getInstance().show(StoryCategoryScreen.getInstance());
                }
            }
        } else if(holder.getValue() instanceof Option) {
            // Purchase options do nothing unless option4 is set or when no row is selected.
            if (!Settings.getInstance().option4)
                return;
            SimpleScrollList scrollList = this.list;

            ListItem item;
            if ((item = (ListItem) scrollList.current) == null) {
                return;
            }

            String code = item.subtitle;

            switch(((Option)holder.getValue()).getId()) {
                case 0:
                    this.showForm(sendMessageNotice, "C\u00f3", "get_game_yes", new Object[]{code}, "Kh\u00f4ng", "popup_no", null);
                    break;
                case 1:
                    this.showTextBox("Nh\u1eadp s\u1ed1 \u0111t ng\u01b0\u1eddi nh\u1eadn", "", "Ok", "H\u1ee7y");
                    break;
            }
        }

    }

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        if(this.list != null) {
            this.list.animateScroll();
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command.getLabel().equals("Ok")) {
            String phone = this.textBox.getString();
            // The form is closed before the input is checked, so an empty or blank number just
            // returns to the screen.
            Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getCurrent());
            if(phone.trim().equals("")) {
                return;
            }

            SimpleScrollList scrollList = this.list;

            ListItem item;
            if((item = (ListItem)scrollList.current) == null) {
                return;
            }
            String code = item.subtitle;
            this.showForm(giftNotice, "C\u00f3", "gift_game_yes", new Object[]{code, phone}, "Kh\u00f4ng", "popup_no", null);
        } else {
            Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getCurrent());
        }

    }

    public final void onEvent(String eventName, Object[] params) {
        if(this.handleMessage(eventName)) {
            return;
        } else if(eventName.equals("Item_Select")) {
            // Opening a game waits for image downloads in the same way: cancel, store action 2
            // with the row, and let onFailed open it.
            ListItem item = (ListItem) (this.list).current;
            if(this.downloader != null && !this.downloader.isFinished()) {
                this.downloader.cancel();
                this.menu.schedule(2, new Object[]{item});
            } else {
                this.downloadGame(item);
            }
        } else if(eventName.equals("download_xml_completed")) {
            XmlNode doc = ((DownloadScreen)currentView).getDocument();
            BaseScreen screen = GameDownloadScreen.getInstance();
            ((GameDownloadScreen)screen).onNode(doc);
            AppNavigator.getInstance().show(screen);
            screen.setParent(this);
            this.clearView();
            AppNavigator.getInstance().show(getInstance());
        } else if(eventName.equals("download_canceled")) {
            this.refreshView();
        } else if(eventName.equals("cancel_completed")) {
            this.clearView();
        } else if(eventName.equals("get_game_yes")) {
            try {
                // The params come from the showForm call in onResult (code) or commandAction
                // (code, phone). A wrong shape is only printed.
                String code = (String) params[0];
                startRequest(Settings.getInstance().fourthCodeSuffix, Settings.getInstance().fourthCode, Settings.joinTwo(Settings.getInstance().fourthCode, code));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("gift_game_yes")) {
            try {
                String code = (String) params[0], phone = (String) params[1];
                startRequest(Settings.getInstance().fourthCodeSuffix, Settings.getInstance().fourthCode, Settings.joinThree(Settings.getInstance().fourthCode, code, phone));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("popup_no")) {
            this.clearView();
        }

    }

    /**
     * Fetches the game's details through the base loading view. The result comes back as
     * download_xml_completed.
     */
    private void downloadGame(ListItem item) {
        super.showLoading(UrlBuilder.buildUrl(item.getName()), "GET", false);
    }

    // Hands downloaded data to every row whose name matches the key.
    public final void onLoaded(String key, byte[] data) {
        // Every row in the list must be a DataListener, or the cast throws. Rows with a null name
        // are skipped.
        SimpleScrollList scrollList = this.list;
        byte[] arrayData = data;
        String target = key;
        ListNode node = scrollList.items.first();

        while(node != null) {
            DataListener dataListener = (DataListener) node;
            if(dataListener.getName() != null && dataListener.getName().equals(target)) {
                dataListener.onData(arrayData);
            }

            node = node.getNext();
        }

    }

    /**
     * Runs the action stored by the deferring branches above. Action 1 holds an Integer page,
     * action 2 a ListItem, and action 3 leaving the screen. Any other action does nothing.
     */
    public final void onFailed() {
        switch(this.menu.action) {
        case 1:
            this.currentPage = ((Integer)this.menu.args[0]).intValue();
            this.showPage();
            break;
        case 2:
            this.downloadGame((ListItem)this.menu.args[0]);
            return;
        case 3:
            this.stopLoading();
            AppNavigator.getInstance().show(StoryCategoryScreen.getInstance());
        }

        return;
    }
}
