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
 * Singleton screen showing one text block. "Chi tiết" opens ChoiceScreen with the second text
 * taken from the node.
 */
public final class ItemDetailScreen extends BaseScreen implements ResponseListener
{
    // <editor-fold desc="Variables" default-state="collapsed">
    private ScrollableList list;
    private TextBlockItem infoText;
    private String itemTitle;

    private static ItemDetailScreen instance;// </editor-fold>

    private ItemDetailScreen()
    {
        setText ("");
        super.setListener(this);
        this.infoText = new TextBlockItem();
        infoText.setText ("");
        this.list = new ScrollableList(Resources.rowHeight, net.norvovo.controller.ScreenSize.height -
            Resources.rowStride, this);

        list.addItem(infoText);
        list.resetMaxStep(30);
        list.disableWrap();
        list.selectFirst();
        list.layout();

        addSlot(new CommandItem(1, "Chi tiết"));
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
            if ((((CommandItem) obj).getId() == 2))
            {
                Controller.instance.getNavigator().show(StockListScreen.getInstance());
            }

            else
            {
                // Reached for every command id other than 2, including 1 ("Chi tiết").
                ChoiceScreen detailView = ChoiceScreen.getInstance();
                // A screen titled "ABC" gives "ABC- Chi tiết", with no space before the dash.
                detailView.setTitleAndText("" + getText() + "- Chi tiết", itemTitle);
                detailView.setParent(this);
                Controller.instance.getNavigator().show(detailView);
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

    public static ItemDetailScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ItemDetailScreen();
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
        ScrollableList list = this.list;

        TextRowItem item = (TextRowItem) list.current;

        if (event.equals("Item_Select"))
        {
            ChoiceScreen detailView = ChoiceScreen.getInstance();
            TextPair detailData = (TextPair) item.getUserData();
            detailView.setTitleAndText(detailData.title, detailData.text);
            detailView.setParent(this);
            Controller.instance.getNavigator().show(detailView);
        }
    }

    /**
     * Needs exactly one child holding exactly two fields: the text shown here, then the text kept
     * for the detail view. Any other shape leaves the screen unchanged.
     */
    public void onNode(XmlNode node)
    {
        if (node.getChildCount() != 1)
        {
            return;
        }

        try
        {
            RichText content = node.getChild(0);
            if (content.size() != 2) return;

            String _title = content.getNode(0).getText();
            String _url = content.getNode(1).getText();

            itemTitle = _url;
            infoText.setText(_title);
            list.layout();
            // The scroll offset goes back to 0 so new content shows from its start.
            list.resetScroll(0);
        }
        catch (Exception ex)
        {
            // Parse failures are only printed; fields set before the failure keep their new
            // values.
            ex.printStackTrace();
        }
    }
}
