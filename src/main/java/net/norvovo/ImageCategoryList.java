/*
 * A single list of image categories. onEvent fills it from a downloaded document, with each item
 * carrying its category id as a StringPair key, and selecting an item requests that category's
 * albums. When the download completes, AlbumListScreen receives the item's text as its title, the
 * parsed document, this screen as its parent and an onTick call, all before it is shown. Channels
 * accepted by handleMessage are consumed before any of this.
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

public final class ImageCategoryList extends HomeScreen
{

    private ImageCategoryList()
    {
        loaded = false;
        setTitle("Th\u1ec3 lo\u1ea1i \u1ea3nh");
    }


    /**
     * Uses command id 0 for select and 1 for back, which handleCommand's switch matches; any other
     * id is ignored.
     */
    protected final void addBackButton()
    {
        setRightAction(new MenuCommand(1, "Tr\u1edf l\u1ea1i"));
        setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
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
                Navigator.getInstance().show(MainMenuScreen.getInstance());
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
    	// Channels handled by the base class stop here, before the current item is read or cast.
    	if(handleMessage(channel))
    	    return;
        ScrollingTextItem textItem = (ScrollingTextItem)list.currentItem;
        if(channel.equals("Item_Select"))
        {
            String categoryId = ((StringPair)textItem.getData()).key;
            showLoading("http://wap.portal.example/webportal/service/ImageAlbum.xml?CategoryID=" + categoryId, "GET", false);
            return;
        } else
        if(channel.equals("download_completed"))
        {
            PropertyMap propertyListMap = ((LoadingDialog)dialog).getDocument();
            AlbumListScreen.getInstance().setTitle(textItem.getText());
            AlbumListScreen.getInstance().onEvent(propertyListMap);
            // These steps run in order on the shared AlbumListScreen instance: title, data,
            // parent, then onTick. All of them finish before clearDialog and navigation.
            AlbumListScreen.getInstance().setParent(this);
            AlbumListScreen.getInstance().onTick();
            clearDialog();
            Navigator.getInstance().show(AlbumListScreen.getInstance());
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
			for (int i = 0; i < propertyListMap.size(); i++) {
				TaggedText xmlElementNode = propertyListMap.tagAt(i);
				if (xmlElementNode == null) {
					break;
				}
				// Child 0 is the category id and child 1 the display name, and the index i is
				// stored as the item's kind. A null element ends the list early. An exception
				// skips setItems, so the earlier items remain.
				String categoryId = xmlElementNode.tagAt(0).getPlainText();
				String categoryName = xmlElementNode.tagAt(1).getPlainText();

				ScrollingTextItem item = new ScrollingTextItem(categoryName,
						Resources.iconOk, i);
				StringPair data = new StringPair(categoryId, "");
				item.setData(data);
				items.addElement(item);
			}

			// Thong bao cap nhat du lieu cho Class cha
			setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

   
    
    private static Screen instance;
    private boolean loaded;
}
