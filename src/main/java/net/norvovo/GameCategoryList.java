package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.StringPair;
import unnamed.HomeScreen;
import unnamed.ItemListView;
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

    
    public final void handleCommand(Payload2 payload)
    {
        if(payload.getValue() instanceof MenuCommand) {
            if(((MenuCommand)payload.getValue()).getId() == 0) {
                list.handleKey(-16);
                return;
            }
            if(((MenuCommand)payload.getValue()).getId() == 2) {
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
        ItemListView list = this.list;
        ScrollingTextItem textItem = (ScrollingTextItem)list.currentItem;
        if(channel.equals("Item_Select"))
        {
            String inf = ((StringPair)textItem.getData()).key;
            showLoading((new StringBuffer()).append("http://wap.portal.example/webportal/service/Game.xml?AlbumID=").append(inf).toString(), "GET", false);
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
			Vector vector = new Vector();
			for (int i = 0; i < propertyListMap.size(); i++) {
				TaggedText xmlElementNode = propertyListMap.tagAt(i);
				if (xmlElementNode == null) {
					break;
				}
				String inf = xmlElementNode.tagAt(0).getPlainText();
				String cid = xmlElementNode.tagAt(1).getPlainText();

				ScrollingTextItem mn = new ScrollingTextItem(cid,
						Resources.iconOk, i);
				StringPair sub = new StringPair(inf, "");
				mn.setData(sub);
				vector.addElement(mn);
			}

			// Thong bao cap nhat du lieu cho Class cha
			setItems(vector);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
    private static Screen instance;
    private boolean loaded;
}
