package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.Navigator;
import unnamed.DataItem;
import unnamed.HomeScreen;
import unnamed.ItemListView;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.ResultDialog;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class ImageCategoryList extends HomeScreen
{

    private ImageCategoryList()
    {
        loaded = false;
        setTitle("Th\u1ec3 lo\u1ea1i \u1ea3nh");
    }


    protected final void addBackButton()
    {
        removeAction(new MenuCommand(1, "Tr\u1edf l\u1ea1i"));
        addAction(new MenuCommand(0, "Ch\u1ecdn"));
    }

    
    public final void handleCommand(Payload2 payload)
    {
        if(payload.getValue() instanceof MenuCommand)
        {
        	switch(((MenuCommand)payload.getValue()).getId())
            {
            case 0:
                list.handleKey(-16);
                break;
            case 1:
                Navigator.instance.getController().show(MainMenuScreen.getInstance());
                break;
            }
        }
    }

   
    public static Screen getInstance() {
        if(instance == null )
            instance = new ImageCategoryList();
        return instance;
    }

    
    public final void onCall(String channel, Object args[])
    {
    	if(handleMessage(channel))
    	    return;
        ItemListView list = this.list;
        ScrollingTextItem textItem = (ScrollingTextItem)list.currentItem;
        if(channel.equals("Item_Select"))
        {
            String inf = ((DataItem)textItem.getData()).getValue();
            showLoading((new StringBuffer()).append("http://wap.portal.example/webportal/service/ImageAlbum.xml?CategoryID=").append(inf).toString(), "GET", false);
            return;
        } else
        if(channel.equals("download_completed"))
        {
            PropertyMap propertyListMap = ((ResultDialog)dialog).getResponse();
            AlbumListScreen.getInstance().setTitle(textItem.getText());
            AlbumListScreen.getInstance().onEvent(propertyListMap);
            AlbumListScreen.getInstance().setParent(this);
            AlbumListScreen.getInstance().onTick();
            clearDialog();
            Navigator.instance.getController().show(AlbumListScreen.getInstance());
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
			for (int i = 0; i < propertyListMap.childCount(); i++) {
				TaggedText xmlElementNode = propertyListMap.childAt(i);
				if (xmlElementNode == null) {
					break;
				}
				String inf = xmlElementNode.childAt(0).getText();
				String cid = xmlElementNode.childAt(1).getText();

				ScrollingTextItem mn = new ScrollingTextItem(cid,
						Resources.iconOk, i);
				DataItem newdtm = new DataItem(inf, "");
				mn.setData(newdtm);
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
