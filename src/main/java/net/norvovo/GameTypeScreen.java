package net.norvovo;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DownloadScreen;
import unnamed.KeyValue;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

public final class GameTypeScreen extends BaseScreen implements ResponseListener
{
    private ScrollableList list;
    private static BaseScreen instance;
   private boolean loading = false;

    private GameTypeScreen() {
        setText("Thể loại game");

        addWidget(this);

        list = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight - Resources.rowStride, this);

        list.selectFirst();
        list.layout();

        addSlot(new CommandItem(0, "Chọn"));
        removeSlot(new CommandItem(2, "Trở lại"));
    }

    public static BaseScreen getInstance()
    {
        if (instance == null)
        {
            instance = new GameTypeScreen();
        }

        return instance;
    }

    public final void onHide()
    {
        list.reset();
    }

    public final void onShow()
    {
        
    }

    public final void onResult(ValueHolder obj)
    {
        if (obj.getValue() instanceof CommandItem) {
            if (((CommandItem)obj.getValue()).getId() == 0) {
                // pass the select key to the list
                list.handleKey(-16);
            } else if (((CommandItem) obj.getValue()).getId() == 2) {
                AppNavigator.getInstance().navigate(MainMenuScreen.getInstance());
            }
        }
    }

    public final void paintContent(CanvasGraphics g) {
        list.paint(g);
    }

    public final void onKeyPress(int elapsed)
    {
        super.onKeyPress(elapsed);

        if (list != null) {
            list.animateScroll();
        }
    }

    public final void onNode(XmlNode node)
    {
        try
        {
            list.items.reset();
            
            RichText child;
            // stops at the first missing child
            for (int i = 0; i < node.size() && (child = node.getChild(i)) != null; i++)
            {
                String id = child.getChild(0).getText();
                String label = child.getChild(1).getText();

                TextRowItem typItem = new TextRowItem(label, Resources.bellIcon, i);

                typItem.setValue(new KeyValue(id, ""));
                list.addItem(typItem);
            }

            list.reset();
            list.layout();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public final boolean handleKey(int keyCode) {
        if (super.handleKey(keyCode)) {
            return true;
        }

        boolean result = list.handleKey(keyCode);

        if (result)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void onEvent(String event, Object[] param) {
        TextRowItem item = (TextRowItem) list.current;

        if (event.equals("Item_Select"))
        {
            KeyValue menuItemValue = (KeyValue) item.getValue();
             String url = new StringBuffer("http://203.0.113.10/webyupii/vipcom/ListAllFilesInAlbum.xml").append("?AlbumID=").append(menuItemValue.key).toString();
             
             showLoading(url, "GET", false);

        }
        else if (event.equals("download_xml_completed"))
        {
            DownloadScreen downloadScreen = (DownloadScreen) currentView;
            XmlNode docse = downloadScreen.getDocument();

         
            GameListScreen.getInstance().setText(item.getLabel());
            GameListScreen.getInstance().onNode(docse);
            clearView();
            AppNavigator.getInstance().navigate(GameListScreen.getInstance());
        }
        else if (event.equals("download_canceled"))
        {
            refreshView();
        }
        else if (event.equals("cancel_completed"))
        {
            clearView();
        }

    }
}
