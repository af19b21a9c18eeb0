/*
 * Keeps every game row from onEvent in items and places one page of them at a time into a
 * BinaryItemList with showPage. showPage also starts a DownloadThread for the rows on that page
 * whose images are not loaded, and the downloaded data reaches rows through receive, matched by
 * name. While the thread runs, a page change, opening a game and leaving are each deferred: the
 * thread is cancelled, the action is stored in payload under codes 1 to 3, and finish replays it.
 * Opening a game loads its details through the base loading dialog for GameDownloadScreen. The get
 * and gift menu entries end in showSmsPrompt with Settings' fourth code fields.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.ByteReceiver;
import unnamed.LoadingDialog;
import unnamed.DownloadThread;
import unnamed.MenuGroup;
import unnamed.MenuItem;
import unnamed.ListItem;
import unnamed.NamedByteReceiver;
import unnamed.StringPair;
import unnamed.MenuEntry;
import unnamed.Payload;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.BinaryItemList;
import unnamed.TextRenderer;
import unnamed.ServiceUrls;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Dialog;
import unnamed.Settings;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

/**
 * Singleton list of games shown a page at a time. Rows are fetched once in onEvent and sliced into
 * pages locally, and row images are fetched per page by a DownloadThread.
 */
public final class GameListScreen extends Screen implements NamedByteReceiver, MenuListener {
    /**
     * Shared by paint and pageLabelY, and its line height fixes where the page label sits.
     */
    private static final TextRenderer font = AppConfig.getFont();
    /**
     * The fee text is read from Settings once at class initialisation, so later changes to
     * fourthLimit reach neither this notice nor giftNotice.
     */
    private static final String sendMessageNotice = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1ea3i v\u1ec1 game n\u00e0y. "
                + Dialog.messageFeeText(Settings.getInstance().fourthLimit);
    private static final String giftNotice = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1eb7ng game n\u00e0y. "
                + Dialog.messageFeeText(Settings.getInstance().fourthLimit);
    /**
     * The 3 is only a starting value, because the constructor replaces it.
     */
    private int pageSize = 3;
    private static Screen instance;
    private DownloadThread downloader;
    /**
     * One-based page on screen. It is set to 1 by each onEvent and changed by keyPressed or
     * finish.
     */
    private int currentPage;
    /**
     * Pages needed for every row, rounded up. Example: 7 rows with pageSize 3 give 7 / 3 = 2, plus
     * 1 for the remainder, so 3.
     */
    private int pageCount;
    /**
     * Every row from onEvent across all pages, while the list only holds the current page.
     */
    private Vector items;
    /**
     * The unloaded rows of the current page, as subtitle and description pairs given to the
     * thread. It is rebuilt for each page.
     */
    private Vector downloadQueue;
    private boolean loading = false;
    /**
     * Horizontal anchor for the page label. A width of 240 gives 120.
     */
    private static final int centerX = AppConfig.screenWidth / 2;
    /**
     * Places the page label in the bottom strip. For example, height 320, itemHeight 30 and font
     * height 14 give 320 - 22 + 2 = 300.
     */
    private static final int pageLabelY = AppConfig.screenHeight - (Resources.itemHeight + font.getLineHeight()) / 2 + 2;
    private BinaryItemList list;

    private GameListScreen() {
        super.setTitle("Games");
        super.addListener(this);
        this.list = new BinaryItemList(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.selectFirst();
        this.list.layout();
        this.items = new Vector();
        this.downloadQueue = new Vector();
        // Slot for the deferred action that finish reads.
        this.payload = new Payload();
        // Rows per page come from the list's view height. For example, a height of 160 gives 160 /
        // 49 = 3. Paging in onEvent divides by this, so it must be at least 1.
        this.pageSize = this.list.getViewHeight() / 49;
        super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
        MenuGroup menuItems = new MenuGroup();
        menuItems.addEntry(new MenuEntry(0, "T\u1ea3i v\u1ec1 m\u00e1y"));
        menuItems.addEntry(new MenuEntry(1, "G\u1eedi t\u1eb7ng"));
        super.addBinding(menuItems, "T\u1ea3i game");
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new GameListScreen();
        }

        return instance;
    }

    public final void onEvent(PropertyMap node) {
        try {
            int nodeCount = node.size();
            this.currentPage = 1;
            this.pageCount = nodeCount / this.pageSize;
            if(nodeCount % this.pageSize != 0) {
                ++this.pageCount;
            }

            for(int n = 0; n < nodeCount; ++n) {
                TaggedText item;
                if((item = node.tagAt(n)) == null) {
                    break;
                }

                String id = item.tagAt(0).getPlainText();
                String name = item.tagAt(1).getPlainText();
                String imageUrl = item.tagAt(2).getPlainText();
                // Fields 3 and 4 of a row are not read. Field 5 is the code sent in the get and
                // gift messages.
                String code = item.tagAt(5).getPlainText();
                MenuItem listItem = new MenuItem(id, name, imageUrl, code);
                // Rows are appended, not replaced, and stopLoading is what empties items when
                // leaving.
                this.items.addElement(listItem);
            }

            this.showPage();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showPage() {
        // Example: page 2 with pageSize 3 gives start 3, and rows 3, 4 and 5 are added, the loop
        // stopping once index - start reaches 2. On page 3 of 7 rows only row 6 exists, and the
        // loop ends at the size.
        int start = (this.currentPage - 1) * this.pageSize;
        this.list.items.clear();
        int index = start;

        while(index < this.items.size()) {
            MenuItem listItem = (MenuItem)this.items.elementAt(index);
            this.list.addItem(listItem);
            if(index - start >= this.pageSize - 1) {
                break;
            }

            ++index;
        }

        this.list.resetScroll();
        this.list.layout();
        // Downloads are queued only after the list is rebuilt, because queueDownloads walks the
        // list's rows.
        this.queueDownloads();
    }

    /**
     * Rows that report isLoaded are skipped, so returning to a page only fetches what is still
     * missing. No thread is started when nothing is queued, and downloader then keeps pointing at
     * the earlier one.
     */
    public final void queueDownloads() {
        this.downloadQueue.removeAllElements();
        ListItem node = this.list.items.getHead();

        while(node != null) {
            MenuItem item;
            if(!(item = (MenuItem) node).isLoaded()) {
                this.downloadQueue.addElement(new StringPair(item.getSubtitle(), item.getDescription()));
            }

            node = node.next();
        }

        if(this.downloadQueue.size() > 0) {
            this.downloader = new DownloadThread(this);
            this.downloader.setUrls(this.downloadQueue);
            this.downloader.start();
        }

    }

    /**
     * The draw order sets the layering: background, rows, title, input handler, page label, and
     * the dialog last.
     */
    public final void paint(Painter graphics, boolean update) {
        super.paintBackground(graphics);
        this.paintContent(graphics);
        super.paintTitle(graphics);
        super.inputHandler.paint(graphics);
        // The page label reads like "2/3". It is drawn after the content so it sits on top, with
        // paintDialog last of all.
        String pageLabel = this.currentPage + "/" + this.pageCount;
        font.drawTextAligned(graphics, pageLabel, centerX, pageLabelY, Graphics.TOP | Graphics.HCENTER);
        super.paintDialog(graphics);
    }

    public final void paintContent(Painter graphics) {
        this.list.paint(graphics);
    }

    /**
     * Empties every store of rows, so the next onEvent starts from nothing.
     */
    private void stopLoading() {
        if(this.downloader != null && this.downloader.isFinished()) {
            this.downloader.cancel();
        }

        this.items.removeAllElements();
        this.downloadQueue.removeAllElements();
        this.list.items.clear();
    }

    public final boolean keyPressed(int keyCode) {
        if(super.keyPressed(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else {
            // Keys that the base class and list ignore move between pages, and the method still
            // returns false after a page change.
            switch(keyCode) {
            case -8:
                // A page change is never applied while images are still downloading. The download
                // is cancelled and the target page is stored as action 1, which finish reads
                // back to show that page.
                if(this.currentPage < this.pageCount) {
                    if(this.downloader != null && !this.downloader.isFinished()) {
                        this.downloader.cancel();
                        this.payload.set(1, new Object[]{new Integer(this.currentPage + 1)});
                    } else {
                        ++this.currentPage;
                        showPage();
                    }
                }
                break;
            // Same as -8 in reverse, bounded below by page 1.
            case -4:
                if(this.currentPage > 1) {
                    if(this.downloader != null && !this.downloader.isFinished()) {
                        this.downloader.cancel();
                        this.payload.set(1, new Object[]{new Integer(this.currentPage - 1)});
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
     * deferred as action 3 to finish.
     */
    public final void handleCommand(Payload2 holder) {
        if(holder.getValue() instanceof MenuCommand) {
            if(((MenuCommand)holder.getValue()).getId() == 2) {
                if(this.downloader != null && !this.downloader.isFinished()) {
                    this.downloader.cancel();
                    this.payload.set(3, null);
                } else {
                    this.stopLoading();
                    Navigator.getInstance().show(StoryCategoryScreen.getInstance());
                }
            }
        } else if(holder.getValue() instanceof MenuEntry) {
            // The get and gift entries do nothing unless option4 in Settings is set, and nothing
            // when no row is selected.
            if (!Settings.getInstance().option4)
                return;
            MenuItem item;
            if ((item = (MenuItem) this.list.currentItem) == null) {
                return;
            }

            String code = item.code;

            switch(((MenuEntry)holder.getValue()).getId()) {
                case 0:
                    // Yes fires get_game_yes with {code}. No fires popup_no, which clears the
                    // dialog.
                    this.openServiceWithParams(sendMessageNotice, "C\u00f3", "get_game_yes", new Object[]{code}, "Kh\u00f4ng", "popup_no", null);
                    break;
                case 1:
                    // The recipient number comes back through commandAction.
                    this.showInputBox("Nh\u1eadp s\u1ed1 \u0111t ng\u01b0\u1eddi nh\u1eadn", "", "Ok", "H\u1ee7y");
                    break;
            }
        }

    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if(this.list != null) {
            this.list.update(elapsed);
        }

    }

    /**
     * The canvas is made current again before any check, so each path closes the text box. A
     * number made only of spaces cancels the gift without a message.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command.getLabel().equals("Ok")) {
            String phone = this.textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            if(phone.trim().equals("")) {
                return;
            }

            MenuItem item;
            if((item = (MenuItem)this.list.currentItem) == null) {
                return;
            }
            String code = item.code;
            // Yes fires gift_game_yes with {code, phone}.
            this.openServiceWithParams(giftNotice, "C\u00f3", "gift_game_yes", new Object[]{code, phone}, "Kh\u00f4ng", "popup_no", null);
        } else {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }

    }

    public final void onCall(String eventName, Object[] params) {
        // handleMessage gets first pick of every event.
        if(this.handleMessage(eventName)) {
            return;
        } else if(eventName.equals("Item_Select")) {
            // Opening a game waits for image downloads in the same way: cancel, store action 2
            // with the row, and let finish open it.
            MenuItem item = (MenuItem) (this.list).currentItem;
            if(this.downloader != null && !this.downloader.isFinished()) {
                this.downloader.cancel();
                this.payload.set(2, new Object[]{item});
            } else {
                this.downloadGame(item);
            }
        } else if(eventName.equals("download_completed")) {
            // The details document goes to GameDownloadScreen, which is given this screen as its
            // parent before the loading dialog is cleared.
            PropertyMap doc = ((LoadingDialog)dialog).getDocument();
            Screen screen = GameDownloadScreen.getInstance();
            screen.onEvent(doc);
            Navigator.getInstance().show(screen);
            screen.setParent(this);
            this.clearDialog();
            Navigator.getInstance().show(GameDownloadScreen.getInstance());
        } else if(eventName.equals("download_canceled")) {
            this.showDialog();
        } else if(eventName.equals("cancel_completed")) {
            this.clearDialog();
        } else if(eventName.equals("get_game_yes")) {
            try {
                // The params come from the openServiceWithParams call in handleCommand (code) or
                // commandAction (code, phone). A wrong shape is only printed.
                String code = (String) params[0];
                showSmsPrompt(Settings.getInstance().fourthCodeSuffix, Settings.getInstance().fourthCode, Settings.joinTwo(Settings.getInstance().fourthCode, code));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("gift_game_yes")) {
            try {
                String code = (String) params[0], phone = (String) params[1];
                showSmsPrompt(Settings.getInstance().fourthCodeSuffix, Settings.getInstance().fourthCode, Settings.joinThree(Settings.getInstance().fourthCode, code, phone));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(eventName.equals("popup_no")) {
            this.clearDialog();
        }

    }

    /**
     * Fetches the game's details through the base loading view. The result comes back as
     * download_completed.
     */
    private void downloadGame(MenuItem item) {
        super.showLoading(ServiceUrls.buildGameDetailUrl(item.getName()), "GET", false);
    }

    // Hands downloaded data to every row whose name matches the key.
    public final void receive(String key, byte[] data) {
        // Every row in the list must be a ByteReceiver, or the cast throws. Rows with a null name
        // are skipped.
        ListItem node = this.list.items.getHead();

        while(node != null) {
            ByteReceiver receiver = (ByteReceiver) node;
            if(receiver.getName() != null && receiver.getName().equals(key)) {
                receiver.receive(data);
            }

            node = node.next();
        }

    }

    /**
     * Replays the action stored by keyPressed, handleCommand or onCall. Code 1 shows the stored
     * page number, code 2 loads the stored row's details, and code 3 clears all rows and returns
     * to StoryCategoryScreen. Any other code does nothing.
     */
    public final void finish() {
        switch(this.payload.code) {
        case 1:
            this.currentPage = ((Integer)this.payload.params[0]).intValue();
            this.showPage();
            break;
        case 2:
            this.downloadGame((MenuItem)this.payload.params[0]);
            return;
        case 3:
            this.stopLoading();
            Navigator.getInstance().show(StoryCategoryScreen.getInstance());
        }

        return;
    }
}
