/*
 * Shows one game's picture and description and lets the user get the game, or gift it to another
 * phone number, by sending an SMS. onEvent fills the list from a one-entry node, stores the game
 * id and starts fetching the picture. onCall then takes the fetched bytes or the error, and also
 * the answers to the confirmation popups that handleCommand and commandAction open. The downloaded
 * flag and payload.code are shared between these paths: a back press that arrives while the fetch
 * is running is recorded rather than acted on, and returnToMenu carries it out when the fetch
 * ends.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.ImageView;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Dialog;
import unnamed.LoadingDialog;
import unnamed.MenuGroup;
import unnamed.MenuEntry;
import unnamed.Payload;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.Settings;
import unnamed.TextFieldItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class GameDownloadScreen extends Screen implements MenuListener
{
    // <editor-fold defaultstate="collapsed" desc=" Variables ">
    private static Screen instance;

    private ItemListView list;
    private ImageView imageView;
    private TextFieldItem infoText;

    /**
     * Id of the game now shown; set by onEvent and passed as a popup parameter to both the get and
     * gift confirmations.
     */
    private String gameId;
    /**
     * False while the picture request is running; handleCommand uses it to choose between leaving
     * at once and deferring the back press.
     */
    private boolean downloaded;

    /**
     * Built once when the class loads, so the SMS notice uses Settings.fourthLimit as it was at that
     * moment and later changes to it are not picked up.
     */
    private static final String getGameMessage
        = "Chương trình sẽ tự động gửi tin nhắn tải về game này. " +
        Dialog.messageFeeText(Settings.getInstance().fourthLimit);

    /**
     * Same load-time fee text as getGameMessage, shown before the gift SMS prompt.
     */
    private static final String giftGameMessage
        = "Chương trình sẽ tự động gửi tin nhắn tặng game này. " +
        Dialog.messageFeeText(Settings.getInstance().fourthLimit);// </editor-fold>

    /**
     * Lazy singleton with no locking; it returns the Screen type, so callers that need this class
     * must cast.
     */
    public static Screen getInstance()
    {
        if (instance == null)
        {
            instance = new GameDownloadScreen();
        }

        return instance;
    }

    private GameDownloadScreen()
    {
        super.addListener(this);
        payload = new Payload();

        // Both bounds are 10 larger than the ones ItemDetailScreen and ItemSelectScreen pass,
        // leaving extra room above the list for this screen.
        list = new ItemListView(Resources.itemHeight + 10, net.norvovo.controller.AppConfig.screenHeight -
            (Resources.listHeight + 10), this);

        list.resetStep(30);
        list.disableWrap();
        list.selectFirst();
        list.layout();

        // Id 2 is the value handleCommand treats as back.
        setRightAction(new MenuCommand(2, "Trở lại"));

        // Entry ids 0 and 1 select the get and gift cases in handleCommand.
        MenuGroup menuItems = new MenuGroup();
        menuItems.addEntry(new MenuEntry(0, "Tải về máy"));
        menuItems.addEntry(new MenuEntry(1, "Gửi tặng"));

        addBinding(menuItems, "Tải game");
    }

    public void onEvent(PropertyMap node)
    {

        // Any node without exactly one entry is ignored, and the screen keeps whatever it showed
        // before.
        if (node.size() != 1)
        {
            return;
        }

        TaggedText content = node.tagAt(0);

        if (content == null) return;

        // the first field is read but not used
        content.tagAt(0).getPlainText();
        // Fields 1 to 4 hold, in order, the title, the picture URL, the description and the game
        // id.
        String title = content.tagAt(1).getPlainText();
        String url = content.tagAt(2).getPlainText();
        String info = content.tagAt(3).getPlainText();
        String gameId = content.tagAt(4).getPlainText();

        // A new view and text item are built for each event and appended; reset() is what empties
        // the list again.
        this.imageView = new ImageView();

        this.infoText = new TextFieldItem();
        this.infoText.setText (info);
        this.gameId = gameId;

        list.addItem(imageView);
        list.addItem(infoText);
        list.layout();
        setTitle(title);
        // Cleared before the request so that a back press during it is deferred through
        // payload.set(1, null) instead of leaving at once.
        downloaded = false;

        // Fetches the picture URL with GET; the result is handled in onCall's download branches.
        startLoading(url, "GET", null, false, true, false, 0);
    }

    /**
     * Handles the phone-number input box opened by the gift menu entry; both branches first
     * restore the game canvas.
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c.getLabel().equals("Ok"))
        {
            // Lay noi dung phia nguoi nhan
            String number = textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());

            // Trimming makes a number of spaces only count as empty, which cancels silently
            // without a popup.
            if (number.trim().equals(""))
            {
                return;
            }

            // Answering "Có" raises gift_game_yes with params {gameId, number}.
            openServiceWithParams(giftGameMessage, "Có", "gift_game_yes",
                new Object[]
                    {
                        gameId, number
                    }, "Không", "popup_no", null);
        }
        else
        {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }
    }

    public void onCall(String event, Object[] params)
    {

		// handleMessage gets the first chance; if it consumes the event, none of the branches
		// below run.
		if (handleMessage(event))
		{
			return;
		}

		else if (event.equals("download_completed"))
		{
			// Download game
            byte[] rawData = ((LoadingDialog) dialog).getBytes();

            imageView.loadImage(rawData);
            // Marks the fetch finished, so later back presses leave at once.
            downloaded = true;
            list.layout();
            // After success or error, a back press made during the download (payload.code 1) is
            // carried out here.
            clearDialog();
            returnToMenu();
        }
		else if (event.equals("download_error"))
		{
			// An error also counts as finished, so the deferred back still runs and the picture
			// simply stays empty.
			downloaded = true;
			clearDialog();
			returnToMenu();
		}

		else if (event.equals("get_game_yes"))
		{
			try
			{
				String id = (String) params[0];
				String number = Settings.getInstance().fourthCodeSuffix;
				String keyword = Settings.getInstance().fourthCode;

				// The SMS goes to fourthCodeSuffix, with a body joined from the keyword and the
				// game id; any exception, such as a failed cast of params, is printed and nothing
				// is sent.
				showSmsPrompt(number, keyword, Settings.joinTwo(keyword, id));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		else if (event.equals("gift_game_yes"))
		{
			try
			{
				String id = (String) params[0];
				// The recipient number typed in commandAction.
				String number = (String) params[1];
				String shortCode = Settings.getInstance().fourthCodeSuffix;
				String keyword = Settings.getInstance().fourthCode;

				showSmsPrompt(shortCode, keyword, Settings.joinThree(keyword, id, number));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

        else if (event.equals("popup_no"))
        {
            clearDialog();
        }
    }

    /**
     * Acts only when payload.code is 1, which handleCommand sets for a deferred back; any other
     * code leaves the user on this screen.
     */
    private void returnToMenu()
    {
        switch (payload.code)
        {
            case 1:
            {
                // The list is emptied and the game list is asked to queue its downloads before the
                // game list is shown.
                reset();

                // clear the pending request
                payload.code = -1;
                ((GameListScreen) GameListScreen.getInstance()).queueDownloads();
                Navigator.getInstance().show(GameListScreen.getInstance());

                break;
            }
        }
    }

    private void reset()
    {
        imageView.clearImage();
        // Drops the items that onEvent added, so the next game starts from an empty list.
        list.items.clear();
        list.resetScroll();
        list.layout();
    }

    public void paintContent(Painter g)
    {
        list.paint(g);
    }

    public boolean keyPressed(int keyCode)
    {
        // The base screen handles keys before the list, so soft keys and menus take precedence
        // over scrolling.
        if (super.keyPressed(keyCode))
        {
            return true;
        }

        else if (list.handleKey(keyCode))
        {
            return true;
        }

        return false;
    }

    public void tick(int elapsed)
    {
        super.tick(elapsed);

        if (list != null)
		{
			list.update(elapsed);
		}
    }

    public void handleCommand(Payload2 result)
    {

        Object value = result.getValue();

        if (value instanceof MenuCommand)
        {
            if ((((MenuCommand) value).getId() == 2))
            {
                // While the fetch is running, leaving now would skip reset(), so the back press is
                // only recorded.
                if (!downloaded)
                {
                    // handled by returnToMenu once the download ends
                    payload.set(1, null);
                }
                else
                {
                    reset();
                    ((GameListScreen) GameListScreen.getInstance()).queueDownloads();
                    Navigator.getInstance().show(GameListScreen.getInstance());
                }
            }
        }

        else if (value instanceof MenuEntry)
        {
            // When option4 is off, both menu entries do nothing.
            if (!Settings.getInstance().option4)
            {
                return;
            }

            MenuEntry option = (MenuEntry) value;

            switch (option.getId())
            {

                case 0:
                {
                    // Answering "Có" raises get_game_yes with params {gameId}.
                    openServiceWithParams(getGameMessage, "Có", "get_game_yes",
                        new Object[]
                            {
                                gameId
                            }, "Không", "popup_no", null);
                    break;
                }

                case 1:
                {
                    String title = "Nhập số đt người nhận";
                    String text = "";
                    String ok = "Ok";
                    String cancel = "Hủy";

                    // The "Ok" and "Hủy" labels come back to commandAction, which compares against
                    // "Ok".
                    showInputBox(title, text, ok, cancel);
                    break;
                }
            }
        }

    }
}
