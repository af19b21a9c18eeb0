/*
 * A single menu of subscription entries parsed from a document, each of which opens StoryViewer at
 * its position. The Config cancelled flag gates selection. When it is set, choosing an item raises
 * a yes/no dialog, and a yes answer opens an SMS prompt with napShortCode and napKeyword.
 * onSmsCompleted clears the flag so later selections open the viewer. Back leads to
 * StoryCategoryScreen.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.StringPair;
import unnamed.ListItem;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class SubscriptionMenu extends HomeScreen
{

    private SubscriptionMenu() {
        setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
        setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    
    public final void handleCommand(Payload2 payload)
    {
        if(payload.getValue() instanceof MenuCommand){
            if(((MenuCommand)payload.getValue()).getId() == 0) {
                list.handleKey(-16);
                return;
            }
            if(((MenuCommand)payload.getValue()).getId()  == 2) {
                Navigator.getInstance().show(StoryCategoryScreen.getInstance());
                return;
            }
        }
    }

    public static SubscriptionMenu getInstance()
    {
        if(instance == null)
            instance = new SubscriptionMenu();
        return instance;
    }

    
    public final void onEvent(PropertyMap propertyListMap)
    {
        Vector items = new Vector();
        try{
            for(int i = 0; i < propertyListMap.size(); i++){
                TaggedText element = propertyListMap.tagAt(i);
                if(element == null)
                    break;

                // Each element needs three children, read as id, title and value. The id and value
                // go into the item's StringPair, and the loop index becomes the item's kind.
                String id = element.tagAt(0).getPlainText();
                String title = element.tagAt(1).getPlainText();
                String value = element.tagAt(2).getPlainText();

                ListItem item = new ScrollingTextItem(title, Resources.iconOk, i);
                StringPair dataItem = new StringPair(id, null);
                    dataItem.value = value;
                item.setData(dataItem);
                items.addElement(item);
            }
        }catch(Exception e){
            // setItems still runs after a failure, so the items parsed before the bad element are
            // shown.
            e.printStackTrace();
        }
        setItems(items);
    }

    
    protected final void onSmsCompleted()
    {
        // Clearing the flag lets the next Item_Select open the viewer instead of the prompt.
        Config.getInstance().cancelled = false;
    }

    
    public final void onCall(String channel, Object args[])
    {
        if(handleMessage(channel))
            return;
        if(channel.equals("Item_Select")) {
            if(Config.getInstance().cancelled){
                openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
            }else{
                ScrollingTextItem item = (ScrollingTextItem)list.currentItem;

                // The viewer gets this screen as its parent, plus the items and the selected kind,
                // which is the index the item had when it was parsed.
                StoryViewer viewer = (StoryViewer) StoryViewer.getInstance();
                viewer.setParent(this);
                viewer.setStories(items, item.getKind());
                Navigator.getInstance().show(viewer);
            }
            return;
        }
        if(channel.equals("pop_yes_ext")) {
            clearDialog();
            showSmsPrompt(Config.getInstance().napShortCode, Config.getInstance().napKeyword, Config.getInstance().napKeyword);
            return;
        }
        if(channel.equals("pop_no_ext")) {
            clearDialog();
            return;
        }
    }

    private static SubscriptionMenu instance;
}
