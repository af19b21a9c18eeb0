/*
 * Lists songs parsed from received data and lets the user play, download, gift or set a ringback
 * tone for the selected song. onEvent turns each record into a list item carrying a SongInfo.
 * handleCommand and commandAction open confirmation dialogs whose replies arrive in onCall, where
 * they become SMS prompts. Selecting an item hands the whole list and the item's position to the
 * player screen.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.ItemListView;
import unnamed.ListItem;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.ScrollingTextItem;
import unnamed.SongInfo;
import unnamed.TaggedText;

public final class SongListScreen extends HomeScreen{
    private static	final	String	songDownloadText = "Chương trình sẽ tự động gửi tin nhắn tải về bài hát này. " + (Option.feeMessage(Config.getInstance().nhac2Fee));
    private static	final	String	giftSongText = "Chương trình sẽ tự động gửi tin nhắn tặng bài hát này. " + (Option.feeMessage(Config.getInstance().nhac2Fee));
    private static	final	String	holdingSongText = "Chương trình sẽ tự động gửi tin nhắn cài nhạc chờ bài hát này. " + (Option.feeMessage(Config.getInstance().choFee));
    private static unnamed.Screen instance;

    private  SongListScreen(){
        setTitle("Nghe nhạc");
    }

    /**
     * Replaces the base back button with command 3 and adds a menu of three song actions, whose
     * entry ids 0 to 2 are handled in handleCommand.
     */
    protected final	void	addBackButton()
    {
        setRightAction(new unnamed.MenuCommand(3, "Trở lại"));
        MenuGroup down=new MenuGroup();
        down.addEntry(new MenuEntry(0, "Tải nhạc chuông"));
        down.addEntry(new MenuEntry(1,"Gửi tặng"));
        down.addEntry(new MenuEntry(2,"Cài nhạc chờ"));
        addBinding(down, "Tải bài hát");

    }

    public final void handleCommand(Payload2 event){
         Object value = event.getValue();
        if(value instanceof unnamed.MenuCommand){
            // Command 3 returns to the album menu; command 4 acts like the select key.
            switch(((unnamed.MenuCommand)value).getId()){
                case 3:
                    Navigator.getInstance().show(AlbumMenu.getInstance());
                    break;
                case 4:
                    keyPressed(-16);
                    break;
            }
        }else if (value instanceof MenuEntry){
            // Song actions run only while the config's waiting flag is set, and only when a list
            // item is selected.
            if(!Config.getInstance().waiting){
                return;
            }
               ScrollingTextItem item = (ScrollingTextItem)this.list.currentItem;
               if (item == null){
                   return; //nothing selected
               }
                SongInfo song = (SongInfo) item.getData();
                String id = song.id;
             switch (((MenuEntry)value).getId()){
                 case 0:
                     openServiceWithParams(songDownloadText, "Có", "get_song_yes", new Object[]{id}, "Không", "popup_no", null);
                     break;
                 case 1: // gift
                    // The gift recipient is asked for first; commandAction continues the flow with
                    // the entered number.
                    showInputBox("Nhập số đt người nhận", "", "Ok", "Hủy");
                    break;
                 case 2: //hold
                     openServiceWithParams(holdingSongText, "Có", "holding_song_yes", new Object[]{id}, "Không", "popup_no", null);
                     break;
             }
        }
    }

    /**
     * The base screen gets each key first, then the list; false is returned only when neither uses
     * the key.
     */
    public final boolean keyPressed(int keyCode){
        if(super.keyPressed(keyCode))
            return true;
        if(list.handleKey(keyCode))
            return true;
        return false;
    }

    public	static	unnamed.Screen	getInstance()	{	if(instance==null){	instance=new SongListScreen();	}	return	instance;	}

    /**
     * On "Ok", a non-blank number and a selected song open the gift confirmation, which answers
     * with "gift_song_yes"; on both confirm and cancel the canvas is shown again.
     */
    public final void commandAction(Command cmd, Displayable displayable){
        if ((cmd.getLabel()).equals("Ok")){
            String number = textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            if(number.trim().equals(""))        //number == NULL
                return;
            ScrollingTextItem item = (ScrollingTextItem)this.list.currentItem;
            //get selected item
            if (item == null){
                return; //nothing selected
            }
            SongInfo song = (SongInfo) item.getData();
            String id = song.id;
            openServiceWithParams(giftSongText, "Có", "gift_song_yes", new Object[]{id, number}, "Không", "popup_no", null);
        }else{
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }
    }

    public final void onCall(String messageName, Object[] params){
        if (handleMessage(messageName)){
            return;
        }
        // The selected item's song is read before the message is matched, so every message below
        // assumes that an item is selected.
        ItemListView items = this.list;
        //get selected item
        ScrollingTextItem item = (ScrollingTextItem)items.currentItem;
        SongInfo song = (SongInfo)item.getData();
        if (messageName.equals("Item_Select")){
                //goto player
                SongPlayerScreen player = SongPlayerScreen.getInstance();
                player.onTick();
                clearDialog();
                //set current index, set songcount, startplay
                int index = 0;
                int i = 0;
                // Walks the linked list from its head and counts until it reaches the selected
                // item; if no node matches, the index stays 0.
                for(ListItem el = items.items.getHead(); el != null; el = el.next()){
                    if(items.currentItem.equals(el)){
                        index = i;
                        break;
                    }
                    i++;
                }
                player.setCurrentIndex(index);
                player.setSongCount(items.items.getCount());
                player.setPlaylist(items);
                player.setParent(this);
                // The player gets the playlist, the selected index and the item count before
                // playback starts, so it can move between songs.
                player.startPlayback(song, item.getText());
                Navigator.getInstance().show(player);
        }else if (messageName.equals("download_completed")){
            // nothing to do
        }else if (messageName.equals("download_canceled")){
             showDialog();
        } else if (messageName.equals("cancel_completed")){
             clearDialog();
        } else if (messageName.equals("get_song_yes")){
            try
            {
                String id = (String)params[0];
                showSmsPrompt(Config.getInstance().nhac2ShortCode, Config.getInstance().nhac2Keyword, Config.join(Config.getInstance().nhac2Keyword,id));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (messageName.equals("holding_song_yes")){
            try
            {
                String id = (String)params[0];
                // The ringback option uses its own short code and keyword, distinct from the
                // download and gift messages.
                showSmsPrompt(Config.getInstance().choShortCode, Config.getInstance().choKeyword, Config.join(Config.getInstance().choKeyword,id));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if (messageName.equals("gift_song_yes")){
            try
            {
                String id = (String)params[0];
                String number = (String)params[1];
                // The gift SMS body joins the keyword, the song id and the recipient number.
                showSmsPrompt(Config.getInstance().nhac2ShortCode, Config.getInstance().nhac2Keyword, Config.joinThree(Config.getInstance().nhac2Keyword,id, number));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (messageName.equals("popup_no")) {
            clearDialog();
        }
    }

    public	final	void	onEvent(PropertyMap data)
    {
        // Tag 1 holds the title, 3 the id, 4 the size and 5 the URL. A size that is not a number
        // aborts the whole parse, and then setItems is skipped, so the previous list stays.
        try {
            Vector items = new Vector();
            for(int i = 0; i < data.size(); i++){
                TaggedText el = data.tagAt(i);
                if(el == null)
                    break;
                String title = el.tagAt(1).getPlainText();
                String	id	=	el.tagAt(3).getPlainText();
                int	size	= Integer.parseInt(el.tagAt(4).getPlainText());
                String url=el.tagAt(5).getPlainText();
                SongInfo song = new SongInfo(id, size, url);
                // The record's position is passed as the item's index, and the SongInfo is
                // attached so that actions can read the id later.
                ScrollingTextItem item = new ScrollingTextItem(title, Resources.iconHome, i);
                item.setData(song);
                items.addElement(item);

            }
            setItems(items);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
