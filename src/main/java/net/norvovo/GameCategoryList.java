/*
 * Shows a single list of game categories built from a downloaded document. When the user picks
 * one, it loads that category's games and hands them to the games screen. onEvent turns each child
 * element into a list item whose data is a StringPair keyed by the category id. onCall reacts by
 * channel name: "Item_Select" starts a GET request with that id, and "download_completed" passes
 * the loading dialog's document to GamesScreen and switches to it. The cancel channels show or
 * clear the dialog.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.StringPair;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.LoadingDialog;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class GameCategoryList extends HomeScreen
{
    
    private GameCategoryList()
    {
        loaded = false;
        setTitle("Th\u1ec3 lo\u1ea1i game");
        setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
        setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    
    public final void onShow()
    {
    }

    
    public final void handleCommand(Payload2 event)
    {
        if(event.getValue() instanceof MenuCommand) {
            if(((MenuCommand)event.getValue()).getId() == 0) {
                // Command 0 replays key code -16 on the list, so a soft-key select takes the same
                // path as the list's own key handling.
                list.handleKey(-16);
                return;
            }
            if(((MenuCommand)event.getValue()).getId() == 2) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
                return;
            }
        }
    }

    
    public static Screen getInstance()
    {
        if(instance == null)
            instance = new GameCategoryList();
        return instance;
    }

    public final void onCall(String channel, Object args[])
    {
        // The current item is cast before the channel is checked, so every channel needs a
        // ScrollingTextItem selected. At completion, the GamesScreen title comes from whatever
        // item is current at that moment.
        ScrollingTextItem textItem = (ScrollingTextItem)this.list.currentItem;
        if(channel.equals("Item_Select"))
        {
            String albumId = ((StringPair)textItem.getData()).key;
            showLoading("http://wap.portal.example/webportal/service/Game.xml?AlbumID=" + albumId, "GET", false);
            return;
        } else
        if(channel.equals("download_completed"))
        {
            PropertyMap propertyListMap = ((LoadingDialog)dialog).getDocument();
            GamesScreen.getInstance().setTitle(textItem.getText());
            GamesScreen.getInstance().onEvent(propertyListMap);
            clearDialog();
            Navigator.getInstance().show(GamesScreen.getInstance());
            return;
        } else
        if(channel.equals("download_canceled"))
        {
            showDialog();
            return;
        } else
        if(channel.equals("cancel_completed"))
        {
            clearDialog();
            return;
        }
    }

    
    public final void onEvent(PropertyMap propertyListMap)
    {
        try {
			Vector items = new Vector();
			// The loop stops at the first null element. Each element gives its first child as the
			// id and its second as the title, and the loop index becomes the item's kind. For
			// example, an element with children 12 and Action yields an item titled Action whose
			// data key is 12.
			for (int i = 0; i < propertyListMap.size(); i++) {
				TaggedText xmlElementNode = propertyListMap.tagAt(i);
				if (xmlElementNode == null) {
					break;
				}
				String albumId = xmlElementNode.tagAt(0).getPlainText();
				String title = xmlElementNode.tagAt(1).getPlainText();

				ScrollingTextItem item = new ScrollingTextItem(title,
						Resources.iconOk, i);
				StringPair pair = new StringPair(albumId, "");
				item.setData(pair);
				items.addElement(item);
			}

			// Thong bao cap nhat du lieu cho Class cha
			setItems(items);
		} catch (Exception e) {
			// A missing child or any other failure lands here before setItems runs, so the list
			// keeps its previous items.
			e.printStackTrace();
		}
    }

    
    private static Screen instance;
    private boolean loaded;
}
