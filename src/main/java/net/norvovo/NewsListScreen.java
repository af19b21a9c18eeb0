/*
 * Shows one news article at a time from a list of headline items handed over by setItems, fetching
 * each article's body by its header id. setItems stores the rows and start index and loads that
 * entry. keyPressed moves the index with key codes -4 and -8 and loads the new entry. onCall opens
 * the downloaded text with the remembered title and subtitle.
 */
package net.norvovo;

import java.util.Vector;

import unnamed.DownloadScreen;
import unnamed.MenuCommand;
import unnamed.LoadingDialog;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.StringPair;
import unnamed.TaggedText;

public final class NewsListScreen extends DownloadScreen
{
    
    private NewsListScreen() {
        busy = false;
        itemTitle = "";
        itemSubtitle = "";
        setTitle("");
        setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    /**
     * Saves the item's text and StringPair value as title and subtitle before loading, because
     * onCall reads them when the download finishes.
     */
    private void showItem(int i)
    {
        ScrollingTextItem item = (ScrollingTextItem)items.elementAt(i);
        StringPair data = (StringPair)item.getData();
        String headerId = data.key;
        itemSubtitle = data.value;
        itemTitle = item.getText();
        showLoadingTimed("http://wap.portal.example/webportal/service/NewsContent.xml?HeaderID=" + headerId, "GET", false, 1);
    }

    
    public final boolean keyPressed(int keyCode)
    {
        if(super.keyPressed(keyCode))
            return true;
        // With no items, the key is reported as consumed and the index does not move.
        if(items == null || items.size() == 0)
            return true;
        else
            try
            {
                switch(keyCode)
                {
                case -4:
                    // These bounds keep the index inside the list. With three items and index 2,
                    // key -8 does nothing, while -4 moves to 1 and loads that entry.
                    if(index > 0) {
                        index--;
                        showItem(index);
                    }
                    break;
                case -8:
                    if(index < items.size() - 1) {
                        index++;
                        showItem(index);
                    }
                    break;
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        return false;
    }

    public static Screen getInstance()
    {
        if(instance == null)
            instance = new NewsListScreen();
        return instance;
    }

    
    public final void onCall(String channel, Object args[])
    {
        super.onCall(channel, args);
        if(channel.equals("download_completed")) {
            // Only completions from a dialog whose value is 1, the value showItem passes to
            // showLoadingTimed, are handled here. The base class has already received the channel
            // by this point.
            if(dialog == null || dialog.getValue() != 1)
                return;
            TaggedText xmlElementNode = ((LoadingDialog)dialog).getDocument();
            // This fixed message stays as the content if reading the document's text throws.
            String content = "C\u00f3 l\u1ed7i x\u1ea3y ra. Xin h\u00e3y th\u1eed l\u1ea1i";
            try
            {
                content = xmlElementNode.getPlainText();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            clearDialog();
            open(itemTitle, itemSubtitle, content);
        } else
        	if(channel.equals("download_canceled")) {
        		showDialog();
        		return;
        	}else
        		if(channel.equals("cancel_completed")) {
        			clearDialog();
        			return;
        		}
    }

    public final void setItems(Vector rows, int startIndex)
    {
        items = rows;
        index = startIndex;
        // Rows and index are stored even when the list is empty, and in that case nothing loads.
        // Otherwise startIndex must be a valid position or elementAt throws. The title is set only
        // here, not on later key moves.
        if(rows == null || rows.size() == 0)
            return;
        else
        {
        	setTitle(((ScrollingTextItem)rows.elementAt(index)).getText());
        	showItem(index);
        	return;
        }
    }

    
    private static Screen instance;
    private Vector items;
    private int index;
    private boolean busy;
    private String itemTitle;
    private String itemSubtitle;
}
