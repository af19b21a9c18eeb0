/*
 * Shows a single, lazily created list of game categories. onEvent rebuilds the list from a parsed
 * document: each child gives an id tag and a label tag, and the id is stored on its item as the
 * key of a StringPair. onCall with "Item_Select" starts a GET load that puts the selected id in
 * the AlbumID query parameter. On "download_completed" it passes the loaded document and the
 * item's label to GameListScreen and navigates there. The right action goes back to
 * MainMenuScreen.
 */
package net.norvovo;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.LoadingDialog;
import unnamed.StringPair;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public final class GameTypeScreen extends Screen implements MenuListener
{
    private ItemListView list;
    private static Screen instance;
   private boolean loading = false;

    private GameTypeScreen() {
        setTitle("Thể loại game");

        addListener(this);

        // The screen itself is passed as the list's listener, and the list height is the screen
        // height minus Resources.listHeight.
        list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);

        // The list is still empty here; onEvent fills it and lays it out again.
        list.selectFirst();
        list.layout();

        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    /**
     * The same instance is reused, so the list keeps its items between visits until onEvent
     * rebuilds it.
     */
    public static Screen getInstance()
    {
        if (instance == null)
        {
            instance = new GameTypeScreen();
        }

        return instance;
    }

    public final void onTick()
    {
        list.resetScroll();
    }

    public final void onShow()
    {
        
    }

    public final void handleCommand(Payload2 event)
    {
        if (event.getValue() instanceof MenuCommand) {
            // Id 0 is the left action and id 2 the right action, both created in the constructor.
            if (((MenuCommand)event.getValue()).getId() == 0) {
                // pass the select key to the list
                list.handleKey(-16);
            } else if (((MenuCommand) event.getValue()).getId() == 2) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        }
    }

    public final void paintContent(Painter g) {
        list.paint(g);
    }

    public final void tick(int elapsed)
    {
        super.tick(elapsed);

        // Skips updating while the list has not been created yet.
        if (list != null) {
            list.update(elapsed);
        }
    }

    public final void onEvent(PropertyMap node)
    {
        try
        {
            // Clearing first keeps repeated events from appending duplicate items. If a child
            // lacks a tag, the catch prints the error and any items added before it stay in the
            // list.
            list.items.clear();
            
            TaggedText child;
            // stops at the first missing child
            for (int i = 0; i < node.size() && (child = node.tagAt(i)) != null; i++)
            {
                String id = child.tagAt(0).getPlainText();
                String label = child.tagAt(1).getPlainText();

                ScrollingTextItem typItem = new ScrollingTextItem(label, Resources.iconOk, i);

                // Only the key is read later, in onCall, to build the request.
                typItem.setData(new StringPair(id, ""));
                list.addItem(typItem);
            }

            list.resetScroll();
            list.layout();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public final boolean keyPressed(int keyCode) {
        if (super.keyPressed(keyCode)) {
            return true;
        }

        if (list.handleKey(keyCode))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void onCall(String event, Object[] param) {
        // The current item is read for both "Item_Select" and "download_completed", so the title
        // given to GameListScreen comes from the item that is selected when the download ends.
        ScrollingTextItem item = (ScrollingTextItem) list.currentItem;

        if (event.equals("Item_Select"))
        {
            StringPair menuItemValue = (StringPair) item.getData();
             String url = "http://203.0.113.10/webyupii/vipcom/ListAllFilesInAlbum.xml" + "?AlbumID=" + menuItemValue.key;
             
             showLoading(url, "GET", false);

        }
        else if (event.equals("download_completed"))
        {
            // The dialog is expected to be the LoadingDialog opened by showLoading.
            LoadingDialog loadingDialog = (LoadingDialog) dialog;
            PropertyMap document = loadingDialog.getDocument();

         
            GameListScreen.getInstance().setTitle(item.getText());
            GameListScreen.getInstance().onEvent(document);
            // The document is already taken from the dialog before clearDialog removes it.
            clearDialog();
            Navigator.getInstance().show(GameListScreen.getInstance());
        }
        else if (event.equals("download_canceled"))
        {
            // A cancelled download shows the dialog again, and "cancel_completed" clears it.
            showDialog();
        }
        else if (event.equals("cancel_completed"))
        {
            clearDialog();
        }

    }
}
