/*
 * Lists titled text entries and opens the chosen one in ChoiceScreen. onEvent replaces the list
 * with one ScrollingTextItem per node entry and keeps an array of TextEntry objects in the same
 * order. The item's kind is the index that ties a row to its entry. A selection, from Item_Select
 * or from the left key forwarded as key -16, passes that entry and the whole array on. Back drops
 * the array and shows ProvinceScreen.
 */
package net.norvovo;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.TaggedText;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.ItemListView;
import unnamed.TextFieldItem;
import unnamed.TextEntry;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class ItemSelectScreen extends Screen implements MenuListener
{

    // <editor-fold desc="Variables" default-state="collapsed">
    private ItemListView list;
    private static ItemSelectScreen instance;
    /**
     * Placeholder added by the constructor; the first onEvent clears it out of the list.
     */
    private TextFieldItem infoText;

    /**
     * Entry i matches the list item created with kind i.
     */
    private TextEntry[] items;
    // </editor-fold>

    private ItemSelectScreen()
    {
        setTitle ("");
        super.addListener(this);
        this.infoText = new TextFieldItem();
        infoText.setText ("");
        this.list = new ItemListView(Resources.itemHeight, net.norvovo.controller.AppConfig.screenHeight -
            Resources.listHeight, this);

        list.selectFirst();
        list.addItem(infoText);
        list.layout();

        // Id 0 is the select action, and id 2 is back.
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public void onTick()
    {
        list.resetScroll();
    }

    public void handleCommand(Payload2 result)
    {
        Object value = result.getValue();

        if (value instanceof MenuCommand)
        {
            if ((((MenuCommand) value).getId() == 0))
            {
                // forward the select command to the list as key code -16
                list.handleKey(-16);
            }

            else if ((((MenuCommand) value).getId() == 2))
            {
                // Dropped on back; the next onEvent rebuilds it.
                items = null;
                Navigator.getInstance().show(ProvinceScreen.getInstance());
            }
        }
    }

    public void paintContent(Painter g)
    {
        list.paint(g);
    }

    public boolean keyPressed(int keyCode)
    {
        if (super.keyPressed(keyCode))
        {
            return true;
        }

        if (list.handleKey(keyCode))
        {
            return true;
        }

        return false;
    }

    public static ItemSelectScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ItemSelectScreen();
        }

        return instance;
    }

    public void tick(int elapsed)
    {
        super.tick(elapsed);

        if (list != null)
		{
			list.update(elapsed);
		}
    }

    public void onCall(String event, Object[] params)
    {
        // Uses the current item's kind as the index into items.
        if (event.equals("Item_Select"))
        {
            ScrollingTextItem item = (ScrollingTextItem) list.currentItem;

            int page = item.getKind();

            // Guards the array bound: with 3 entries the kinds run from 0 to 2, so a kind of 3
            // returns without opening anything.
            if (page > (items.length - 1))
            {
                return;
            }

            TextEntry itemData = items[page];

            ChoiceScreen detailView = ChoiceScreen.getInstance();
            detailView.setTitleAndText(itemData.title, itemData.text);
            // Gives ChoiceScreen the selected position and the full array as well as the chosen
            // entry.
            detailView.setOptions(page, items);
            detailView.setParent(this);
            Navigator.getInstance().show(detailView);
        }
    }

    public void onEvent(PropertyMap node)
    {
        try
        {
            // Clearing first also removes the constructor's placeholder, so only the rows built
            // here remain.
            list.items.clear();
            // Sized to node.size(); a null entry stops the loop, so later slots stay null and get
            // no row that could select them.
            items = new TextEntry[node.size()];

            for (int i = 0; i < node.size(); i++)
            {
                TaggedText content = node.tagAt(i);

                if (content == null) break;

                String title = content.tagAt(0).getPlainText();
                String text = content.tagAt(1).getPlainText();

                items[i] = new TextEntry(title, text);
                // Passing i as the kind is what lets onCall map the row back to items[i].
                ScrollingTextItem item = new ScrollingTextItem(title, Resources.iconOk,
                    i);
                item.setData(text);
                list.addItem(item);
            }

            list.resetScroll();
            list.layout();
        }
        catch (Exception ex)
        {
            // Exceptions are printed and swallowed, and the rows built before the failure stay in
            // the list.
            ex.printStackTrace();
        }
    }
}
