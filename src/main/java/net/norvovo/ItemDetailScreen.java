/*
 * Shows one short text and keeps a longer detail text aside for a single record. onEvent fills
 * both from a one-entry node with two fields, and the left soft key opens ChoiceScreen with the
 * detail text. The right soft key returns to StockListScreen.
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

public final class ItemDetailScreen extends Screen implements MenuListener
{
    // <editor-fold desc="Variables" default-state="collapsed">
    private ItemListView list;
    /**
     * The only item ever in the list; onEvent changes its text instead of adding items.
     */
    private TextFieldItem infoText;
    /**
     * Full text shown only in ChoiceScreen; it is null until the first accepted onEvent.
     */
    private String detailText;

    private static ItemDetailScreen instance;// </editor-fold>

    private ItemDetailScreen()
    {
        setTitle ("");
        super.addListener(this);
        this.infoText = new TextFieldItem();
        infoText.setText ("");
        this.list = new ItemListView(Resources.itemHeight, net.norvovo.controller.AppConfig.screenHeight -
            Resources.listHeight, this);

        list.addItem(infoText);
        list.resetStep(30);
        list.disableWrap();
        list.selectFirst();
        list.layout();

        // handleCommand treats any command id other than 2 as this detail action.
        setLeftAction(new MenuCommand(1, "Chi tiết"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    /**
     * Puts the list scroll back to its start.
     */
    public void onTick()
    {
        list.resetScroll();
    }

    public void handleCommand(Payload2 result)
    {
        Object value = result.getValue();

        if (value instanceof MenuCommand)
        {
            if ((((MenuCommand) value).getId() == 2))
            {
                Navigator.getInstance().show(StockListScreen.getInstance());
            }

            else
            {
                ChoiceScreen detailView = ChoiceScreen.getInstance();
                // The title gets the suffix appended directly, so "ABC" becomes "ABC- Chi tiết".
                detailView.setTitleAndText(getTitle() + "- Chi tiết", detailText);
                // Records this screen as ChoiceScreen's parent.
                detailView.setParent(this);
                Navigator.getInstance().show(detailView);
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

    public static ItemDetailScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ItemDetailScreen();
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
        ScrollingTextItem item = (ScrollingTextItem) list.currentItem;

        if (event.equals("Item_Select"))
        {
            ChoiceScreen detailView = ChoiceScreen.getInstance();
            TextEntry detailData = (TextEntry) item.getData();
            detailView.setTitleAndText(detailData.title, detailData.text);
            detailView.setParent(this);
            Navigator.getInstance().show(detailView);
        }
    }

    public void onEvent(PropertyMap node)
    {
        if (node.size() != 1)
        {
            return;
        }

        try
        {
            TaggedText content = node.tagAt(0);
            // Only an entry with exactly two fields (short text, detail text) is accepted;
            // otherwise nothing changes.
            if (content.size() != 2) return;

            String text = content.tagAt(0).getPlainText();
            String detail = content.tagAt(1).getPlainText();

            detailText = detail;
            infoText.setText(text);
            list.layout();
            // After layout, the list is reset to position 0, so the new text is shown from its
            // top.
            list.reset(0);
        }
        catch (Exception ex)
        {
            // Exceptions are printed and swallowed, so fields set before the failure keep their
            // new values.
            ex.printStackTrace();
        }
    }
}
