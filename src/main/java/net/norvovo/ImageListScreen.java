/*
 * Shows a paged grid of image thumbnails and a full-image pager, and lets the user buy or gift the
 * selected image by SMS. onEvent turns the received list into ImageInfo items and hands them to
 * the pager. showPage builds the current page's thumbnail options, and startImageDownloads fetches
 * missing thumbnails, which come back through receive. When a download is still running, key and
 * back actions cancel it and store the wanted action in payload; finish later applies it. viewMode
 * selects which view is painted and which one gets keys.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.ImageInfo;
import unnamed.ImageLoader;
import unnamed.ImagePager;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.MenuListener;
import unnamed.NamedByteReceiver;
import unnamed.Option;
import unnamed.PageGrid;
import unnamed.Painter;
import unnamed.Payload;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.StringPair;
import unnamed.TaggedText;
import unnamed.TextRenderer;

public final class ImageListScreen extends Screen implements NamedByteReceiver,MenuListener{
    /**
     * Font for the "page/pageCount" indicator, which is drawn only in grid mode.
     */
    private static final TextRenderer pageIndicator = AppConfig.getFont();
    private int viewMode; // 0 = grid, 1 = imageview
    private static	final	String	uploadConfirmText = "Chương trình sẽ tự động gửi tin nhắn tải ảnh về máy. " + (Option.feeMessage(Config.getInstance().hinh2Fee));
    private static	final	String	giftConfirmText = "Chương trình sẽ tự động gửi tin nhắn tặng ảnh. " + (Option.feeMessage(Config.getInstance().hinh2Fee));
    private int pageSize = 1;
    private int pageNumber;
    private int pageCount;
    /**
     * The thumbnail loader for the current page; it is replaced each time startImageDownloads has
     * requests, and it is checked to tell whether loading is still in progress.
     */
    private  unnamed.ImageLoader downloader;
    private static ImageListScreen instance;
    private int	screenTier = 1; // 1 = normal, 2 = medium, 3 = large
    private Vector items;
    private static final int indicatorX = AppConfig.screenWidth / 2;
    /**
     * Centres the indicator in the bottom strip; e.g. a screen height of 320 and a line height of
     * 14 give 320 - 18 + 2 = 304.
     */
    private static final int indicatorY =
            AppConfig.screenHeight - (22 + pageIndicator.getLineHeight())/2 + 2;
    private  PageGrid grid;
    private  ImagePager imagePager;
    private  ImageListScreen(){
        setTitle("");
        addListener(this);
        items = new Vector();
        payload = new Payload();
        viewMode = 0;
        imagePager = new ImagePager(this, Resources.itemHeight+10,AppConfig.screenHeight-Resources.listHeight-10);
        grid = new PageGrid(this,Resources.itemHeight+10,AppConfig.screenHeight-Resources.listHeight-10);
        // Items per page are taken from the grid, so the grid decides how many thumbnails one page
        // holds.
        pageSize = grid.pagesPerScreen;

        setRightAction(new unnamed.MenuCommand(1,"Tr\u1edf l\u1ea1i"));
        MenuGroup down=new MenuGroup();
        down.addEntry(new MenuEntry(2, "T\u1ea3i v\u1ec1 m\u00E1y"));
        down.addEntry(new MenuEntry(3,"G\u1EEDi t\u1eb7ng"));
        addBinding(down, "T\u1EA3i \u1EA3nh");

        /* determine screen tier from the image pager size */
        int height = imagePager.getHeight();
        int width = imagePager.getWidth();
        // The tier chooses which image tag onEvent reads, so larger pagers get larger images; e.g.
        // a 240x300 pager fails the 320 height test and gets tier 2.
        if (height >= 320 && width >= 240){
            screenTier = 3;
        }else if (height >= 176 && width >= 176){
            screenTier = 2;
        }else{
            screenTier = 1;
        }  
    }

    public static ImageListScreen getInstance(){
        if(instance == null){
            instance = new ImageListScreen();
        }
        return instance;
    }

    /**
     * Returns to grid mode with the first cell selected but keeps the loaded items and page.
     */
    public final void resetView(){
        viewMode = 0;
        grid.pageIndex = 0;
    }

    /**
     * Empties the item list, the page's thumbnails and the pager so that the next list starts
     * fresh; it is called before navigating back to the album list.
     */
    private final void clearAll(){
        if(downloader != null && downloader.isFinished()){
            downloader.cancel();
        }
        items.removeAllElements();
        grid.pageIndex = 0;
        for (int i=0; i<grid.pages.size(); i++) {
            ((Option)grid.pages.elementAt(i)).icon=null;
        }
        if(grid.pages != null){
            grid.pages.removeAllElements();
        }
        /* clear the image pager */
        imagePager.reset();
    }

    /*
     * Process received image list data
     */
    public final void onEvent(PropertyMap data){
        // Items are appended to the existing list. A null tag ends parsing early, and on an
        // exception the items parsed so far are still shown, because showPage runs after the
        // catch.
        try {
            int count = data.size();
            pageNumber = 1;
            // Rounds up: 20 items with a page size of 9 give 2 full pages plus 1, so 3 pages.
            pageCount = count/pageSize;
            if((count)%pageSize!=0) pageCount++;
            for(int i = 0;i < count; i++){
                TaggedText el = data.tagAt(i);
                if(el == null)
                    break;
                String id = el.tagAt(0).getPlainText();     //id tag
                String title = el.tagAt(1).getPlainText();  //title tag
                String note = el.tagAt(2).getPlainText();   //note tag
                String imgUrl;                              //img tag
                // Tags 3, 4 and 5 hold the image URL for tiers 1, 2 and 3, and any other tier
                // value falls back to tag 3.
                switch(screenTier){
                    case 2:
                        imgUrl = el.tagAt(4).getPlainText();
                        break;
                    case 3:
                        imgUrl = el.tagAt(5).getPlainText();
                        break;
                    default:
                        imgUrl = el.tagAt(3).getPlainText();
                }
                String numb = el.tagAt(6).getPlainText();   //numb tag
                ImageInfo image = new ImageInfo(id, note, imgUrl, title, numb);
                items.addElement(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showPage();
        imagePager.setItems(items);
    }

    private void showPage(){
        // Takes at most pageSize items starting at the page's first index; e.g. page 2 with a size
        // of 9 covers items 9 to 17, and the loop breaks once i - start reaches 8. A short last
        // page simply stops at the end of the list.
        int start = (pageNumber - 1) * pageSize;
        Vector thumbs = new Vector();
        for(int i = start;i < items.size(); i++){
            ImageInfo entry = (ImageInfo) items.elementAt(i);
            thumbs.addElement(new Option(entry.id, entry.thumbUrl, entry.caption));
            if((i - start) >= (pageSize - 1)){
                break;
            }
        }
        grid.pages = thumbs;
        grid.pageIndex = 0;
        startImageDownloads();
    }

    /**
     * Only thumbnails without an icon are requested, each keyed by its Option title, so receive
     * can match the bytes back; no loader is created when every icon is present.
     */
    private void startImageDownloads(){
        Vector requests = new Vector();
        Vector imgs = grid.pages;
        for(int i=0; i<imgs.size(); i++){
            Option img = (Option)imgs.elementAt(i);
            if (img.icon==null){
                requests.addElement(new StringPair(img.title, img.value));
            }
        }
        if (requests.size()>0){
            downloader = new ImageLoader(this);
            downloader.setRequests(requests);
            downloader.start();
        }
    }
    
    public final void paint(Painter g, boolean active){
        paintBackground(g);
        paintContent(g);
        paintTitle(g);
        inputHandler.paint(g);
        if (viewMode==0){
            // Shows the 1-based page number against the total, e.g. "2/3".
            String text = pageNumber + "/" + pageCount;
            pageIndicator.drawTextAligned(g, text, indicatorX, indicatorY, Graphics.TOP | Graphics.HCENTER);
        }
        
        paintDialog(g);
    }

    public final void paintContent(Painter g){
        switch(viewMode){
            case 0:
                if (grid.pages != null) {
                    for (int i = 0; i < grid.pages.size(); i++) {
                        Option thumb = (Option) grid.pages.elementAt(i);
                        // Cells are laid out row by row on a 72-pixel pitch; with 3 columns, index
                        // 4 is row 1, column 1, so it is drawn at originX+72, originY+72. The
                        // selected cell first gets a highlight image offset by 4 pixels up and
                        // left.
                        int row = i / grid.columns;
                        int col = i % grid.columns;
                        int x = grid.originX + col * 72;
                        int y = grid.originY + row * 72;
                        if (i == grid.pageIndex) {
                            g.drawImage(Resources.iconSendAlt, x - 4, y - 4, 0);
                        }
                        if (thumb.icon != null) {
                            g.drawImage(thumb.icon, x, y, 0);
                        }
                    }
                }
                break;
            case 1: imagePager.paint(g); break;
        }
    }

    /**
     * Keys go to the base screen first. In grid mode they move the selection or the page, in image
     * mode they go to the pager, and the method always reports the key as handled.
     */
    public final boolean keyPressed(int keyCode){
         if(super.keyPressed( keyCode ))
            return true;
         switch(viewMode){
            case 0: {
                int row = grid.pageIndex / grid.columns;
                int col = grid.pageIndex % grid.columns;
                switch (keyCode) {
                    case -16: { // select: show the image in the pager
                        if (grid.pages.size() == 0) { // an album with no images
                            break;
                        }
                        Option selected = (Option) grid.pages.elementAt(grid.pageIndex);
                        ImageListScreen owner = grid.owner;
                        String key = selected.title;
                        // A running thumbnail download is cancelled and the selection is stored as
                        // payload code 2, so finish opens the image once the cancel completes.
                        if (owner.downloader != null && !owner.downloader.isFinished()) {
                            owner.downloader.cancel();
                            owner.payload.set(2, new Object[]{key});
                            break;
                        }
                        owner.enterImageMode(key);
                        break;
                    }
                    case -8: { // right: next cell, or next page at the end of a row
                        // Right moves within the row unless the cell is in the last column or is
                        // the last item; otherwise it advances to the next page if there is one.
                        if (col < grid.columns - 1 && grid.pageIndex < grid.pages.size() - 1) {
                            grid.pageIndex++;
                            break;
                        }
                        ImageListScreen owner = grid.owner;
                        if (owner.pageNumber < owner.pageCount) {
                            // Page changes while loading are deferred through payload code 1
                            // carrying the target page number, applied later by finish.
                            if (owner.downloader != null && !owner.downloader.isFinished()) {
                                owner.downloader.cancel();
                                owner.payload.set(1, new Object[]{new Integer(owner.pageNumber + 1)});
                            } else {
                                owner.pageNumber++;
                                owner.showPage();
                            }
                        }
                        break;
                    }
                    case -4: { // left: previous cell, or previous page at the start of a row
                        // At column 0, left goes to the previous page instead of wrapping within
                        // the grid.
                        if (col > 0) {
                            grid.pageIndex--;
                            break;
                        }
                        ImageListScreen owner = grid.owner;
                        if (owner.pageNumber > 1) {
                            if (owner.downloader != null && !owner.downloader.isFinished()) {
                                owner.downloader.cancel();
                                owner.payload.set(1, new Object[]{new Integer(owner.pageNumber - 1)});
                            } else {
                                owner.pageNumber--;
                                owner.showPage();
                            }
                        }
                        break;
                    }
                    case -2: // down
                        // Down moves only if a cell exists directly below, so a short last row
                        // blocks the move.
                        if (grid.pageIndex + grid.columns < grid.pages.size()) {
                            grid.pageIndex += grid.columns;
                        }
                        break;
                    case -1: // up
                        if (row > 0) {
                            grid.pageIndex -= grid.columns;
                        }
                        break;
                }
                break;
            }
            case 1: imagePager.handleKey(keyCode); break;
         }
         return true;
    }

    public final void handleCommand(Payload2 state){
        Object value = state.getValue();
        if(value instanceof  unnamed.MenuCommand){
            if (((unnamed.MenuCommand)value).getId()==1){
                //if loading, cancel it
                 if (downloader!=null && !downloader.isFinished()){
                     downloader.cancel();
                     payload.set(3, null);
                     return;
                 }else
                    if (viewMode==0){
                        clearAll();
                        Navigator.getInstance().show(AlbumListScreen.getInstance());//back to image Menu
                    }else{
                        viewMode = 0;
                        // Returning from the pager to the grid restarts loading for any thumbnails
                        // still missing.
                        startImageDownloads();
                    }
            }
        }else if (value instanceof MenuEntry){
            // Menu entries act only while the config's waiting flag is set.
            if(!Config.getInstance().waiting){
                return;
            }
            String id;
            if (viewMode==1){
                id = imagePager.getCurrentTitle();
            }else{
                id = grid.getCurrentTitle();
            }
            // An empty title from the grid or the pager means there is no selection, so nothing is
            // sent.
            if (id.equals("")) return;//nothing selected

            switch(((MenuEntry)value).getId()){
                case 2: //download
                    openServiceWithParams(uploadConfirmText, "Có", "pop_get_yes", new Object[]{id}, "Không", "pop_no", null);
                    break;
                case 3://gift
                    // Gifting needs a recipient number; the flow continues in commandAction when
                    // the input box is confirmed.
                    showInputBox("Nhập số đt người nhận", "", "Ok", "Hủy");
                    break;
            }
        }
    }


    /*
     * Process each tick
     */
    public final void tick(int elapsed){
        super.tick(elapsed);
    }

   //jump to image view mode
    private void enterImageMode(String id){
        viewMode = 1;
        imagePager.selectByKey(id);
    }

    /**
     * Handles the recipient-number input box: the canvas is shown again on both confirm and
     * cancel, and a blank number is ignored. A valid number is passed with the id to the gift
     * confirmation, which answers with "pop_gift_yes".
     */
    public final void commandAction(Command command, Displayable display){
        if ((command.getLabel()).equals("Ok")){
            String number = textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            if(number.trim().equals(""))        //number == NULL
                return;
            String id;
            if (viewMode==1){
                id = imagePager.getCurrentTitle();
            }else{
                id = grid.getCurrentTitle();
            }
            if (id.equals("")) return;//nothing selected
            openServiceWithParams(giftConfirmText, "Có", "pop_gift_yes", new Object[]{id, number}, "Không", "pop_no", null);
        }else{
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }
    }

    public final void onCall(String messageName, Object[] params){
        // Messages handled by the base screen stop here; the rest are dialog replies and loading
        // events.
        if (handleMessage(messageName)){
            return;
        }
        if (messageName.equals("isc_downimage")){
            // Starts loading the full-size image of the given item; the bytes arrive with
            // "download_completed" and go to the pager.
            startLoading(((ImageInfo)params[0]).fullUrl, "GET", null, false, true, false, 0);
        }else if (messageName.equals("download_completed")){
            byte[] imageData = ((LoadingDialog)this.dialog).getBytes();
            clearDialog();
            this.imagePager.setImage(imageData);
        }else if (messageName.equals("download_canceled")){
             showDialog();
        } else if (messageName.equals("cancel_completed")){
             clearDialog();
        } else if (messageName.equals("download_error")){
             clearDialog();
        } else if(messageName.equals("pop_get_yes")){
            try
            {
                String id = (String)params[0];
                // Prepares an SMS to the image service short code, with a body made from the
                // keyword and the image id.
                showSmsPrompt(Config.getInstance().hinh2ShortCode, Config.getInstance().hinh2Keyword, Config.join(Config.getInstance().hinh2Keyword,id));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if (messageName.equals("pop_gift_yes")){
            try
            {
                String id = (String)params[0];
                String number = (String)params[1];
                // The gift SMS body joins the keyword, the image id and the recipient number.
                showSmsPrompt(Config.getInstance().hinh2ShortCode, Config.getInstance().hinh2Keyword, Config.joinThree(Config.getInstance().hinh2Keyword,id, number));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (messageName.equals("pop_no")) {
            clearDialog();
        }
    }
    /**
     * Ignores empty data, decodes the bytes into the icon of the first thumbnail whose title
     * equals the key, and leaves the icon null if decoding fails.
     */
    public final void receive(String key, byte[] data){
        if(grid.pages == null)
            return;
        if(data == null || data.length == 0)
            return;
        for (int i=0; i<grid.pages.size(); i++) {
            Option entry = (Option)grid.pages.elementAt(i);
            if(entry.title.equals(key)){
                try {
                    entry.icon = Image.createImage(data, 0, data.length);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Runs the action that keyPressed or handleCommand stored in payload when they cancelled a
     * download: code 1 switches to the stored page, 2 opens the stored image, and 3 goes back.
     */
    public final void finish(){
        switch (payload.code){
            case 1: // switch page
                pageNumber = ((Integer)payload.params[0]).intValue();
                showPage();
                break;
            case 2: //image view mode
                enterImageMode((String) payload.params[0]);
                break;
            case 3: // back
                if (viewMode==0){
                    clearAll();
                    Navigator.getInstance().show(AlbumListScreen.getInstance());//back to image Menu
                }else{
                    viewMode = 0;
                }
        }
    }
}
