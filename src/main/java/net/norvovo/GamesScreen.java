/*
 * Shows a paged list of games that the user can download or send as a gift by SMS, and fetches
 * each listed game's picture in the background. onEvent turns the received records into MenuItem
 * objects in gameItems, and refreshPage copies one page of them into listView and starts an
 * ImageLoader for pictures not yet loaded. While that loader runs, paging, selecting and going
 * back cancel it and store the wanted action in payload, and finish replays that action. Picking
 * an item loads its details and opens GameScreen. The menu entries lead through confirmation
 * popups to an SMS prompt.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.BinaryItemList;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.ImageLoader;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.NamedByteReceiver;
import unnamed.Option;
import unnamed.Painter;
import unnamed.Payload;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ServiceUrls;
import unnamed.StringPair;
import unnamed.TaggedText;
import unnamed.TextRenderer;

public final class GamesScreen
extends Screen
implements NamedByteReceiver, MenuListener
{

    /**
     * Shared text renderer, used here only to draw the page counter.
     */
    private static final TextRenderer font = AppConfig.getFont();
    /**
     * Holds only the items of the current page, while gameItems holds every received item.
     */
    private BinaryItemList listView;
    /**
     * Built once when the class loads, so the fee text comes from the Config values present at
     * that moment.
     */
    private static final String getGameMessage =
        "Ch\u01B0\u01A1ng tr\u00ECnh s\u1EBD t\u1EF1 \u0111\u1ED9ng g\u1EEDi tin nh\u1EAFn t\u1EA3i v\u1EC1 game n\u00E0y. " +
        Option.feeMessage(Config.getInstance().gameFee);
    private static final String giftGameMessage =
        "Ch\u01B0\u01A1ng tr\u00ECnh s\u1EBD t\u1EF1 \u0111\u1ED9ng g\u1EEDi tin nh\u1EAFn t\u1EB7ng game n\u00E0y. " +
        Option.feeMessage(Config.getInstance().gameFee);
    /**
     * Starting value only; the constructor replaces it with the number of rows that fit in the
     * list view.
     */
    private int pageSize = 3;
    private static Screen instance = null;
    private ImageLoader downloader;
    private int currentPage;
    private int pageCount;
    /**
     * Every MenuItem from the last onEvent, across all pages; clearItems empties it when the
     * screen is left.
     */
    private Vector gameItems;
    /**
     * Picture requests for the current page, rebuilt on each startDownloads call.
     */
    private Vector downloadQueue;
    private boolean pendingAction = false;
    private static final int centerX = AppConfig.screenWidth / 2;
    /**
     * Vertical position of the page counter near the bottom edge; for example screenHeight 320 and
     * line height 14 give 320 - 36 / 2 + 2 = 304.
     */
    private static final int infoY = (AppConfig.screenHeight - ((22 + font.getLineHeight()) / 2)) + 2;

    private GamesScreen()
    {
        setTitle("Games");
        addListener(this);
        // The list starts just below an item-height header and stops above the bottom area of
        // height Resources.listHeight.
        listView = new BinaryItemList(Resources.itemHeight + 2, AppConfig.screenHeight - Resources.listHeight - 2, this);
        listView.selectFirst();
        listView.layout();
        gameItems = new Vector();
        downloadQueue = new Vector();
        payload = new Payload();
        // Rows of 49 pixels: a view height of 150 gives 150 / 49 = 3 items per page.
        pageSize = listView.getViewHeight() / 49;
        setRightAction(new MenuCommand(2, "Tr\u1EDF l\u1EA1i"));
        MenuGroup menu;
        (menu = new MenuGroup()).addEntry(new MenuEntry(0, "T\u1EA3i v\u1EC1 m\u00E1y"));
        menu.addEntry(new MenuEntry(1, "G\u1EEDi t\u1EB7ng"));
        addBinding(menu, "T\u1EA3i game");
    }

    public static Screen getInstance()
    {
        if (instance == null)
        {
            instance = new GamesScreen();
        }
        return instance;
    }

    /**
     * Builds the items from the records and shows page 1; any exception is only printed, so a
     * malformed record leaves the items built before it in place.
     */
    public final void onEvent(PropertyMap properties)
    {
        try
        {
            int count = properties.size();
            currentPage = 1;
            // Ceiling division: 7 records with pageSize 3 give 7 / 3 = 2, and the remainder 1
            // raises this to 3 pages.
            pageCount = count / pageSize;
            if (count % pageSize != 0)
            {
                pageCount++;
            }
            TaggedText record;
            // Stops early at the first missing record, so pageCount can count more records than
            // were turned into items.
            for (int i = 0; i < count && (record = properties.tagAt(i)) != null; i++)
            {
                String id = record.tagAt(0).getPlainText();
                String title = record.tagAt(1).getPlainText();
                String imageUrl = record.tagAt(2).getPlainText();
                // Field index 3 of each record is not read.
                String code = record.tagAt(4).getPlainText();
                MenuItem item = new MenuItem(id, title, imageUrl, code);
                gameItems.addElement(item);
            }
            refreshPage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void refreshPage()
    {
        // Page numbers start at 1, so page 2 with pageSize 3 starts at index 3.
        int start = (currentPage - 1) * pageSize;
        listView.items.clear();
        for (int i = start; i < gameItems.size(); i++)
        {
            MenuItem item = (MenuItem) gameItems.elementAt(i);
            listView.addItem(item);
            // Stops after pageSize items; with 7 items the last page holds index 6 only because
            // the loop reaches the end of gameItems first.
            if (i - start >= pageSize - 1)
            {
                break;
            }
        }
        listView.resetScroll();
        listView.layout();
        // Runs after the list is filled, because the download requests are built from the items
        // now in listView.
        startDownloads();
    }

    public final void startDownloads()
    {
        downloadQueue.removeAllElements();
        ListItem item = listView.items.getHead();
        while (item != null)
        {
            MenuItem menuItem;
            if (!(menuItem = (MenuItem) item).isLoaded())
            {
                // Each request pairs the item's subtitle with its description; receive later hands
                // the returned bytes to the list, which matches them by name.
                downloadQueue.addElement(new StringPair(menuItem.getSubtitle(), menuItem.getDescription()));
            }
            item = item.next();
        }
        // A new loader is created only when at least one visible item still lacks its picture.
        if (downloadQueue.size() > 0)
        {
            downloader = new ImageLoader(this);
            downloader.setRequests(downloadQueue);
            downloader.start();
        }
    }

    public final void paint(Painter canvas, boolean refresh)
    {
        paintBackground(canvas);
        paintContent(canvas);
        paintTitle(canvas);
        inputHandler.paint(canvas);
        // For example "2/3"; the page counter is drawn after the input handler and before the
        // dialog, so a dialog covers it.
        String pageLabel = currentPage + "/" + pageCount;
        font.drawTextAligned(canvas, pageLabel, centerX, infoY, Graphics.TOP | Graphics.HCENTER);
        paintDialog(canvas);
    }

    public final void paintContent(Painter canvas)
    {
        listView.paint(canvas);
    }

    /**
     * Resets the screen before leaving so a later onEvent does not add to the old items.
     */
    private void clearItems()
    {
        if (downloader != null && downloader.isFinished())
        {
            downloader.cancel();
        }
        gameItems.removeAllElements();
        downloadQueue.removeAllElements();
        listView.items.clear();
    }

    public final boolean keyPressed(int key)
    {
        if (super.keyPressed(key))
        {
            return true;
        }
        if (listView.handleKey(key))
        {
            return true;
        }
        // Key -8 goes to the next page and -4 to the previous one. While the loader is busy, it is
        // cancelled and payload code 1 stores the target page for finish instead of changing the
        // page now.
        switch (key)
        {
            case -8:
                if (currentPage < pageCount)
                {
                    if (downloader != null && !downloader.isFinished())
                    {
                        downloader.cancel();
                        payload.set(1, new Object[] { new Integer(currentPage + 1) });
                    }
                    else
                    {
                        currentPage++;
                        refreshPage();
                    }
                }
                break;
            case -4:
                if (currentPage > 1)
                {
                    if (downloader != null && !downloader.isFinished())
                    {
                        downloader.cancel();
                        payload.set(1, new Object[] { new Integer(currentPage - 1) });
                    }
                    else
                    {
                        currentPage--;
                        refreshPage();
                    }
                }
                break;
        }
        // Returns false even when the key changed the page.
        return false;
    }

    public final void handleCommand(Payload2 event)
    {
        if (event.getValue() instanceof MenuCommand)
        {
            // Id 2 is the right-hand back action; leaving is delayed through payload code 3 while
            // the loader runs.
            if (((MenuCommand) event.getValue()).getId() == 2)
            {
                if (downloader != null && !downloader.isFinished())
                {
                    downloader.cancel();
                    payload.set(3, null);
                }
                else
                {
                    clearItems();
                    Navigator.getInstance().show(GameCategoryList.getInstance());
                }
            }
        }
        else if (event.getValue() instanceof MenuEntry)
        {
            // Menu entries do nothing unless Config's waiting flag is set or no item is selected.
            if (!Config.getInstance().waiting)
            {
                return;
            }
            MenuItem menuItem;
            if ((menuItem = (MenuItem) this.listView.currentItem) == null)
            {
                return;
            }
            String code = menuItem.code;
            switch (((MenuEntry) event.getValue()).getId())
            {
                case 0:
                    // The item code travels as the popup argument and comes back as args[0] when
                    // onCall receives get_game_yes.
                    openServiceWithParams(getGameMessage, "C\u00F3", "get_game_yes", new Object[] { code }, "Kh\u00F4ng", "popup_no", null);
                    return;
                case 1:
                    // The number typed here is read in commandAction when the user picks the "Ok"
                    // command.
                    showInputBox("Nh\u1EADp s\u1ED1 \u0111t ng\u01B0\u1EDDi nh\u1EADn", "", "Ok", "H\u1EE7y");
                    return;
            }
        }
    }

    public final void tick(int elapsed)
    {
        super.tick(elapsed);
        if (listView != null)
        {
            listView.update(elapsed);
        }
    }

    /**
     * Handles the phone-number input box: the canvas is shown again in every case, and the gift
     * popup opens only when a non-blank number is entered and an item is selected.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command.getLabel().equals("Ok"))
        {
            String msisdn = textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            if (msisdn.trim().equals(""))
            {
                return;
            }
            MenuItem menuItem;
            if ((menuItem = (MenuItem) this.listView.currentItem) == null)
            {
                return;
            }
            String code = menuItem.code;
            openServiceWithParams(giftGameMessage, "C\u00F3", "gift_game_yes", new Object[] { code, msisdn }, "Kh\u00F4ng", "popup_no", null);
            return;
        }
        Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
    }

    public final void onCall(String message, Object[] args)
    {
        // Messages the base screen handles itself stop here.
        if (handleMessage(message))
        {
            return;
        }
        if (message.equals("Item_Select"))
        {
            MenuItem item = (MenuItem) listView.currentItem;
            if (downloader != null && !downloader.isFinished())
            {
                downloader.cancel();
                // Payload code 2 keeps the selected item so finish can load its details once the
                // loader has stopped.
                payload.set(2, new Object[] { item });
            }
            else
            {
                fetchGame(item);
            }
        }
        else
        {
            if (message.equals("download_completed"))
            {
                // The loaded document is taken before clearDialog, then handed to GameScreen,
                // whose parent is set to this screen.
                PropertyMap data = ((LoadingDialog) dialog).getDocument();
                clearDialog();
                Screen gameScreen = GameScreen.getInstance();
                gameScreen.onEvent(data);
                gameScreen.setParent(this);
                Navigator.getInstance().show(gameScreen);
                return;
            }
            if (message.equals("download_canceled"))
            {
                showDialog();
            }
            else if (message.equals("cancel_completed"))
            {
                clearDialog();
            }
            else if (message.equals("get_game_yes"))
            {
                try
                {
                    String code = (String) args[0];
                    String shortCode = Config.getInstance().gameShortCode;
                    String keyword = Config.getInstance().gameKeyword;
                    // The SMS body is the game keyword joined with the item code; the keyword is
                    // also passed on its own to the prompt.
                    String body = Config.join(Config.getInstance().gameKeyword, code);
                    showSmsPrompt(shortCode, keyword, body);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (message.equals("gift_game_yes"))
            {
                try
                {
                    String code = (String) args[0];
                    String msisdn = (String) args[1];
                    String shortCode = Config.getInstance().gameShortCode;
                    String keyword = Config.getInstance().gameKeyword;
                    // For a gift, the body also carries the recipient number collected in
                    // commandAction.
                    String body = Config.joinThree(Config.getInstance().gameKeyword, code, msisdn);
                    showSmsPrompt(shortCode, keyword, body);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (message.equals("popup_no"))
            {
                clearDialog();
            }
        }
    }

    private void fetchGame(MenuItem item)
    {
        showLoading(ServiceUrls.buildGameDetailUrl(item.getName()), "GET", false);
    }

    /**
     * Called with each downloaded picture; the key names the item the bytes belong to.
     */
    public final void receive(String key, byte[] data)
    {
        listView.setBytesByName(key, data);
    }

    // Replays the action that was deferred while the image loader was running.
    public final void finish()
    {
        // Codes 1 to 3 match the places that set payload; any other code does nothing.
        switch (payload.code)
        {
            case 1:
                currentPage = (Integer) payload.params[0];
                refreshPage();
                break;
            case 2:
                fetchGame((MenuItem) payload.params[0]);
                break;
            case 3:
                clearItems();
                Navigator.getInstance().show(GameCategoryList.getInstance());
                break;
        }
    }
}
