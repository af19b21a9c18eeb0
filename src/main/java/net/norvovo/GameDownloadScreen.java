package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.Controller;
import unnamed.BaseScreen;
import unnamed.BinaryItem;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Dialog;
import unnamed.DownloadScreen;
import unnamed.ItemList;
import unnamed.Option;
import unnamed.PendingRequest;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.Settings;
import unnamed.TextBlockItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Singleton screen for one game. It shows the node's info text, requests the URL given in the
 * node's third field, and offers download or gift by SMS.
 */
public final class GameDownloadScreen extends BaseScreen implements ResponseListener
{
    // <editor-fold defaultstate="collapsed" desc=" Variables ">
    private static BaseScreen instance;

    private ScrollableList list;
    private BinaryItem xmlData;
    private TextBlockItem infoText;

    private String gameId;
    private boolean downloaded;

    /**
     * Built once when the class loads, so the SMS notice uses Settings.smsInfo as it was at that
     * moment and later changes to it are not picked up.
     */
    private static final String getGameMessage
        = "Chương trình sẽ tự động gửi tin nhắn tải về game này. " +
        Dialog.smsNotice(Settings.getInstance().smsInfo);

    private static final String giftGameMessage
        = "Chương trình sẽ tự động gửi tin nhắn tặng game này. " +
        Dialog.smsNotice(Settings.getInstance().smsInfo);// </editor-fold>

    /**
     * Lazily created single instance; not synchronized, so callers are expected to run on one
     * thread.
     */
    public static BaseScreen getInstance()
    {
        if (instance == null)
        {
            instance = new GameDownloadScreen();
        }

        return instance;
    }

    private GameDownloadScreen()
    {
        super.setListener(this);
        menu = new PendingRequest();

        list = new ScrollableList(Resources.rowHeight + 10, net.norvovo.controller.ScreenSize.height -
            (Resources.rowStride + 10), this);

        list.resetMaxStep(30);
        list.disableWrap();
        list.selectFirst();
        list.layout();

        removeSlot(new CommandItem(2, "Trở lại"));

        ItemList menuItems = new ItemList();
        menuItems.addItem(new Option(0, "Tải về máy"));
        menuItems.addItem(new Option(1, "Gửi tặng"));

        addEntry(menuItems, "Tải game");
    }

    /**
     * Expects exactly one child whose fields are, in order: unused, title, request URL, info text,
     * game id. Any other child count leaves the screen unchanged.
     */
    public void onNode(XmlNode node)
    {

        if (node.getChildCount() != 1)
        {
            return;
        }

        RichText content = node.getChild(0);

        if (content == null) return;

        // the first field is read but not used
        content.getNode(0).getText();
        String name = content.getNode(1).getText();
        String numberPlusText = content.getNode(2).getText();
        String extProp = content.getNode(3).getText();
        String gid = content.getNode(4).getText();

        // Khai bao bien
        String _title = name;
        String _url = numberPlusText;
        String _extParam = extProp;
        String _gameId = gid;

        // Each call appends a new pair of items; only reset() removes the ones added earlier.
        this.xmlData = new BinaryItem();

        this.infoText = new TextBlockItem();
        this.infoText.setText (_extParam);
        this.gameId = _gameId;

        list.addItem(xmlData);
        list.addItem(infoText);
        list.layout();
        setText(_title);
        // Cleared before the request so that a back press during it is deferred through
        // menu.setRequest(1) instead of leaving at once.
        downloaded = false;

        sendRequest(_url, "GET", null, false, true, false);
    }

    public void commandAction(Command c, Displayable d)
    {
        // Only the text box's "Ok" goes on to gifting; any other command just returns to the
        // canvas.
        if (c.getLabel().equals("Ok"))
        {
            // Lay noi dung phia nguoi nhan
            String number = textBox.getString();
            // The canvas is restored before the empty check, so a blank number still closes the
            // text box without sending anything.
            Display.getDisplay(Controller.instance.getMidlet()).setCurrent(Controller.instance.getCanvas());

            // Whitespace-only input counts as empty.
            if (number.trim().equals(""))
            {
                return;
            }

            // The params hold gameId then number; the "gift_game_yes" branch of onEvent reads them
            // back by these indexes.
            showForm(giftGameMessage, "Có", "gift_game_yes",
                new Object[]
                    {
                        gameId, number
                    }, "Không", "popup_no", null);
        }
        else
        {
            Display.getDisplay(Controller.instance.getMidlet()).setCurrent(Controller.instance.getCanvas());
        }
    }

    public void onEvent(String event, Object[] params)
    {

		// Events the base screen handles take precedence, and none of the branches below run for
		// them.
		if (handleMessage(event))
		{
			return;
		}

		else if (event.equals("download_none_xml_completed"))
		{
			// Download game
            byte[] rawData = ((DownloadScreen) currentView).getData();

            xmlData.setData(rawData);
            // With the data present, a later back press navigates immediately instead of being
            // deferred.
            downloaded = true;
            list.layout();
            // After success or error, a back press made during the download (menu.type 1) is
            // carried out here.
            clearView();
            returnToMenu();
        }
		else if (event.equals("download_error"))
		{
			clearView();
			returnToMenu();
		}

		else if (event.equals("get_game_yes"))
		{
			try
			{
				String id = (String) params[0];
				String number = Settings.getInstance().smsNumber;
				String cf = Settings.getInstance().smsSyntax;

				sendSMS(number, cf, Settings.joinTwo(cf, id));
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
				String number = (String) params[1];
				String number2 = Settings.getInstance().smsNumber;
				String cf = Settings.getInstance().smsSyntax;

				// The SMS goes to the configured number; the recipient's number travels only
				// inside the message text.
				sendSMS(number2, cf, Settings.joinThree(cf, id, number));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

        else if (event.equals("popup_no"))
        {
            clearView();
        }
    }

    /**
     * Acts only on request type 1, the deferred back; any other type leaves the screen in place.
     */
    private void returnToMenu()
    {
        switch (menu.type)
        {
            case 1:
            {
                reset();

                // clear the pending request
                menu.type = -1;
                ((GameListScreen) GameListScreen.getInstance()).refresh();
                Controller.instance.getNavigator().show(GameListScreen.getInstance());

                break;
            }
        }
    }

    private void reset()
    {
        xmlData.clear();
        // Drops the items that onNode added, so the next game starts from an empty list.
        list.items.removeAll();
        list.reset();
        list.layout();
    }

    public void paintContent(CanvasGraphics g)
    {
        list.paint(g);
    }

    public boolean handleKey(int k)
    {
        // The base screen sees keys first; the list gets only the keys the base did not consume.
        if (super.handleKey(k))
        {
            return true;
        }

        else if (list.handleKey(k))
        {
            return true;
        }

        return false;
    }

    public void onKeyPress(int k)
    {
        super.onKeyPress(k);

        if (list != null)
		{
			list.animateScroll();
		}
    }

    public void onResult(ValueHolder result)
    {

        Object obj = result.getValue();

        if (obj instanceof CommandItem)
        {
            if ((((CommandItem) obj).getId() == 2))
            {
                if (!downloaded)
                {
                    // handled by returnToMenu once the download ends
                    menu.setRequest(1, null);
                }
                else
                {
                    reset();
                    ((GameListScreen) GameListScreen.getInstance()).refresh();
                    Controller.instance.getNavigator().show(GameListScreen.getInstance());
                }
            }
        }

        else if (obj instanceof Option)
        {
            // With SMS disabled, both menu options do nothing.
            if (!Settings.getInstance().smsEnabled)
            {
                return;
            }

            Option option = (Option) obj;

            switch (option.getId())
            {

                case 0:
                {
                    String message = getGameMessage;

                    showForm(message, "Có", "get_game_yes",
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

                    // The entered number comes back through commandAction with the "Ok" command.
                    showTextBox(title, text, ok, cancel);
                    break;
                }
            }
        }

    }
}
