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

    private void showItem(int i)
    {
        ScrollingTextItem mn = (ScrollingTextItem)items.elementAt(i);
        StringPair sub = (StringPair)mn.getData();
        String inf = sub.key;
        itemSubtitle = sub.value;
        itemTitle = mn.getText();
        showLoadingTimed((new StringBuffer()).append("http://wap.portal.example/webportal/service/NewsContent.xml?HeaderID=").append(inf).toString(), "GET", false, 1);
    }

    
    public final boolean keyPressed(int i)
    {
        if(super.keyPressed(i))
            return true;
        if(items == null || items.size() == 0)
            return true;
        else
            try
            {
                switch(i)
                {
                case -4: // '\uFFFC'
                    if(index > 0) {
                        index--;
                        showItem(index);
                    }
                    break;
                case -8: // '\uFFF8'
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
            if(dialog == null || dialog.getValue() != 1)
                return;
            TaggedText xmlElementNode = ((LoadingDialog)dialog).getDocument();
            String inf = "C\u00f3 l\u1ed7i x\u1ea3y ra. Xin h\u00e3y th\u1eed l\u1ea1i";
            try
            {
                inf = xmlElementNode.getPlainText();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            clearDialog();
            open(itemTitle, itemSubtitle, inf);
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

    public final void setItems(Vector vector, int i)
    {
        items = vector;
        index = i;
        if(vector == null || vector.size() == 0)
            return;
        else
        {
        	setTitle(((ScrollingTextItem)vector.elementAt(index)).getText());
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
