package net.norvovo;

import net.norvovo.controller.Controller;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.RichText;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.ScrollableList;
import unnamed.TextBlockItem;
import unnamed.TextPair;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Singleton list with one row per child node. Selecting a row opens ChoiceScreen with that row's
 * pair plus the whole array.
 */
public final class ItemSelectScreen extends BaseScreen implements ResponseListener
{

    // <editor-fold desc="Variables" default-state="collapsed">
    private ScrollableList list;
    private static ItemSelectScreen instance;
    private TextBlockItem infoText;

    /**
     * Index-aligned with the rows: row id i refers to items[i].
     */
    private TextPair[] items;
    // </editor-fold>

    private ItemSelectScreen()
    {
        setText ("");
        super.setListener(this);
        this.infoText = new TextBlockItem();
        infoText.setText ("");
        this.list = new ScrollableList(Resources.rowHeight, net.norvovo.controller.ScreenSize.height -
            Resources.rowStride, this);

        list.selectFirst();
        list.addItem(infoText);
        list.layout();

        addSlot(new CommandItem(0, "Chọn"));
        removeSlot(new CommandItem(2, "Trở lại"));
    }

    public void onHide()
    {
        list.reset();
    }

    public void onResult(ValueHolder result)
    {
        Object obj = result.getValue();

        if (obj instanceof CommandItem)
        {
            if ((((CommandItem) obj).getId() == 0))
            {
                // forward the select command to the list as key code -16
                list.handleKey(-16);
            }

            else if ((((CommandItem) obj).getId() == 2))
            {
                // Dropped on back; the next onNode rebuilds it.
                items = null;
                Controller.instance.getNavigator().show(ProvinceScreen.getInstance());
            }
        }
    }

    public void paintContent(CanvasGraphics g)
    {
        list.paint(g);
    }

    public boolean handleKey(int k)
    {
        if (super.handleKey(k))
        {
            return true;
        }

        if (list.handleKey(k))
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

    public void onKeyPress(int k)
    {
        super.onKeyPress(k);

        if (list != null)
		{
			list.animateScroll();
		}
    }

    public void onEvent(String event, Object[] params)
    {
        if (event.equals("Item_Select"))
        {
            ScrollableList list = this.list;

            TextRowItem item = (TextRowItem) list.current;

            int page = item.getRowId();

            // Row ids past the end of items are ignored; with 3 pairs, only ids 0 to 2 open a
            // detail view.
            if (page > (items.length - 1))
            {
                return;
            }

            TextPair itemData = items[page];

            ChoiceScreen detailView = ChoiceScreen.getInstance();
            detailView.setTitleAndText(itemData.title, itemData.text);
            detailView.setOptions(page, items);
            detailView.setParent(this);
            Controller.instance.getNavigator().show(detailView);
        }
    }

    public void onNode(XmlNode node)
    {
        try
        {
            // Clears every row, including the initial info text block, before rebuilding.
            list.items.removeAll();
            // Sized by child count. If a null child ends the loop early, the remaining slots stay
            // null and the list holds fewer rows.
            items = new TextPair[node.getChildCount()];

            for (int i = 0; i < node.getChildCount(); i++)
            {
                RichText content = node.getChild(i);

                if (content == null) break;

                String _title = content.getNode(0).getText();
                String _url = content.getNode(1).getText();

                items[i] = new TextPair(_title, _url);
                // Row id i is the index into items that Item_Select uses.
                TextRowItem item = new TextRowItem(_title, Resources.bellIcon,
                    i);
                item.setSubText(_url);
                list.addItem(item);
            }

            list.reset();
            list.layout();
        }
        catch (Exception ex)
        {
            // A failure midway leaves in place the rows added so far.
            ex.printStackTrace();
        }
    }
}
