/*
 * Shows a list of leagues led by a fixed "tips" entry, and opens either the tips list or the
 * chosen league. onEvent rebuilds the list from the records, storing each record's flags in an
 * OptionState. Selecting the tips entry downloads the tip list and, on completion, hands it to
 * TipsMenu. Selecting a league while Config's cancelled flag is set opens a renewal popup whose
 * "yes" answer leads to an SMS prompt. onSmsCompleted clears that flag, so later selections open
 * FootballMenu.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.MenuCommand;
import unnamed.OptionState;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.Config;

public final class TipsScreen 
extends HomeScreen
{
    private static Screen instance = null;
    /**
     * One instance reused on every onEvent; its kind -11 is how onCall tells it apart from league
     * entries, which use their record index.
     */
    private ScrollingTextItem tipsItem = new ScrollingTextItem("Tips hôm nay", Resources.iconBack, -11);

    private TipsScreen()
    {
        setTitle("Giải đấu");
    }

    /**
     * Overrides the base screen's buttons with a left "select" command (id 0) and a right "back"
     * command (id 2), both handled in handleCommand.
     */
    protected final void addBackButton()
    {
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void handleCommand(Payload2 event)
    {
        if (event.getValue() instanceof MenuCommand)
        {
            if (((MenuCommand) event.getValue()).getId() == 0)
            {
                list.handleKey(-16);
                return;
            }
            if (((MenuCommand) event.getValue()).getId() == 2)
            {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        }
    }

    public static Screen getInstance()
    {
        if (instance == null)
        {
            instance = new TipsScreen();
        }
        return instance;
    }

    /**
     * Clears the flag checked in onCall, so league selections stop showing the renewal popup.
     */
    protected final void onSmsCompleted()
    {
        Config.getInstance().cancelled = false;
    }

    public final void onCall(String message, Object[] args)
    {
        if (handleMessage(message))
        {
            return;
        }
        if (message.equals("Item_Select"))
        {
            ScrollingTextItem textItem = (ScrollingTextItem) list.currentItem;
            if (textItem.getKind() == -11)
            {
                // The tips entry is checked before the cancelled flag, so it can be opened even
                // while the renewal popup would block leagues.
                showLoading("http://wap.portal.example/webportal/vipcom/TipList.xml", "GET", true);
                return;
            }
            if (Config.getInstance().cancelled)
            {
                openServiceWithParams(MainMenuScreen.expiryMessage,
                    "C\u00F3", "pop_yes_ext", null, "Kh\u00F4ng", "pop_no_ext", null);
                return;
            }
            FootballMenu leagueScreen;
            (leagueScreen = (FootballMenu) FootballMenu.getInstance()).showLeague((OptionState) textItem.getData());
            Navigator.getInstance().show(leagueScreen);
        }
        else if (message.equals("pop_yes_ext"))
        {
            clearDialog();
            // The renewal keyword is used both as the keyword and as the message body.
            String command = Config.getInstance().napShortCode,
                   keyword = Config.getInstance().napKeyword,
                   defaultText = Config.getInstance().napKeyword;
            showSmsPrompt(command, keyword, defaultText);
        }
        else if (message.equals("pop_no_ext"))
        {
            clearDialog();
        }
        else if (message.equals("download_completed"))
        {
            // The document is taken from the loading dialog before clearDialog removes it.
            PropertyMap data = ((LoadingDialog) dialog).getDocument();
            clearDialog();
            TipsMenu menu;
            (menu = (TipsMenu) TipsMenu.getInstance()).onEvent(data);
            Navigator.getInstance().show(menu);
        }
        else if (message.equals("download_canceled"))
        {
            // A cancelled download shows the dialog again; cancel_completed removes it.
            showDialog();
        }
        else if (message.equals("cancel_completed"))
        {
            clearDialog();
        }
    }

    public final void onEvent(PropertyMap properties)
    {
        try
        {
            Vector items;
            (items = new Vector()).addElement(tipsItem);

            for (int i = 0; i < properties.size(); i++)
            {
                TaggedText record;
                if ((record = properties.tagAt(i)) == null)
                {
                    break;
                }
                String text = record.tagAt(0).getPlainText();
                String hint = record.tagAt(1).getPlainText();
                // Fields 2 to 4 are flags that count as true only when the text is exactly "1";
                // anything else, including an empty field, gives false.
                boolean checked = record.tagAt(2).getPlainText().equals("1");
                boolean enabled = record.tagAt(3).getPlainText().equals("1");
                boolean visible = record.tagAt(4).getPlainText().equals("1");
                OptionState option;
                (option = new OptionState()).text = text;
                option.hint = hint;
                option.visible = visible;
                option.checked = checked;
                option.enabled = enabled;
                ScrollingTextItem item;
                (item = new ScrollingTextItem(text, Resources.iconOk, i)).setData(option);
                items.addElement(item);
            }

            setItems(items);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
