/*
 * Shows the news category list and opens the chosen category. onEvent fills the list with a fixed
 * "event_list" entry first and then one entry per received record. Selecting an entry starts a
 * timed loading request whose last argument is 0 for the events feed and 1 for a category's
 * headlines. When the download completes, the dialog's value sends the document to ItemListScreen2
 * or NewsScreen, titled with the selected entry's text.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.StringPair;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class NewsScreen2
extends HomeScreen
{
    private static Screen instance = null;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean loading = false;

    private NewsScreen2()
    {
        setTitle("Tin t\u1EE9c");
        setLeftAction(new MenuCommand(0, "Ch\u1ECDn"));
        setRightAction(new MenuCommand(2, "Tr\u1EDF l\u1EA1i"));
    }

    public final void handleCommand(Payload2 event)
    {
        if (event.getValue() instanceof MenuCommand)
        {
            if (((MenuCommand) event.getValue()).getId() == 0)
            {
                // The left "select" command sends key code -16 to the list, taking the same route
                // as a key press.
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
            instance = new NewsScreen2();
        }
        return instance;
    }

    public final void onCall(String message, Object[] args)
    {
        // Read before the message is checked, so on download_completed the title comes from the
        // entry that is still selected.
        ScrollingTextItem textItem = (ScrollingTextItem) list.currentItem;
        if (message.equals("Item_Select"))
        {
            String categoryId;
            // The entry key is either the fixed "event_list" marker or a category id taken from
            // field 0 of a record.
            if ((categoryId = ((StringPair) textItem.getData()).key).equals("event_list"))
            {
                showLoadingTimed("http://wap.portal.example/webportal/vipcom/NewsEvent.xml", "GET", false, 0);
            }
            else
            {
                String url = "http://wap.portal.example/webportal/vipcom/NewsHeader.xml?CategoryID=" + categoryId;
                showLoadingTimed(url, "GET", false, 1);
            }
        }
        else if (message.equals("download_completed"))
        {
            // Read before clearDialog, since the dialog is needed to get both the value and the
            // document; 1 marks a category request and any other value the events feed.
            int requestId = dialog.getValue();
            PropertyMap data = ((LoadingDialog) dialog).getDocument();
            clearDialog();
            if (requestId == 1)
            {
                ItemListScreen2.getInstance().setTitle(textItem.getText());
                ItemListScreen2.getInstance().onEvent(data);
                ItemListScreen2.getInstance().setParent(this);
                Navigator.getInstance().show(ItemListScreen2.getInstance());
            }
            else
            {
                NewsScreen.getInstance().setTitle(textItem.getText());
                NewsScreen.getInstance().onEvent(data);
                NewsScreen.getInstance().setParent(this);
                Navigator.getInstance().show(NewsScreen.getInstance());
            }
        }
        else
        {
            if (message.equals("download_canceled"))
            {
                // A cancelled download shows the dialog again; cancel_completed is what removes
                // it.
                showDialog();
            }
            else if (message.equals("cancel_completed"))
            {
                clearDialog();
            }
        }
    }

    public final void onEvent(PropertyMap properties)
    {
        try
        {
            Vector items;
            (items = new Vector()).addElement(new ScrollingTextItem("Theo d\u00f2ng s\u1ef1 ki\u1ec7n", Resources.iconHome, -1));
            ScrollingTextItem textItem;
            (textItem = (ScrollingTextItem) items.elementAt(0)).setData(new StringPair("event_list", ""));
            
            for (int i = 0; i < properties.size(); i++)
            {
                TaggedText row;
                // Stops at the first missing record, keeping the entries already built.
                if ((row = properties.tagAt(i)) == null)
                {
                    break;
                }
                String id = row.tagAt(0).getPlainText();
                String name = row.tagAt(1).getPlainText();
                ScrollingTextItem item;
                (item = new ScrollingTextItem(name, Resources.iconOk, i)).setData(new StringPair(id, ""));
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
