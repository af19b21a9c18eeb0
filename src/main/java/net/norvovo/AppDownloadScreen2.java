/*
 * Shows one downloadable app as a singleton screen: onEvent fills an image row and a text row from
 * a single tagged result and starts loading the image, and the left command asks for confirmation
 * before opening an SMS prompt for the app's link. A back press made while the image is still
 * loading is stored in payload, and finishDownload carries it out once onCall reports that the
 * load completed or failed. releaseResources empties the list before each return to
 * AppDownloadScreen, so the next onEvent fills an empty list.
 */
package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Dialog;
import unnamed.LoadingDialog;
import unnamed.ImageView;
import unnamed.Payload;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.Settings;
import unnamed.TextFieldItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class AppDownloadScreen2 extends Screen implements MenuListener {
    private static Screen instance;
    private ItemListView listView;
    private ImageView imageBox;
    private TextFieldItem appInfo;
    private String appLink;
    private boolean downloaded;
    /**
     * Static, so the fee text is built once when the class is initialised, from the fourthLimit
     * value at that moment.
     */
    private static final String confirmMessage= "Chương trình sẽ tự động gửi tin nhắn tải về ứng dụng này. " + Dialog.messageFeeText(Settings.getInstance().fourthLimit);

    private AppDownloadScreen2()
    {
        super.addListener(this);
        setLeftAction(new MenuCommand(0, "Tải về máy"));
        setRightAction(new MenuCommand(1, "Trở lại"));
        // payload records a deferred action. Action 1 means back was pressed before the image
        // arrived, and -1 means no action is pending.
        this.payload= new Payload();
        this.listView= new ItemListView(Resources.itemHeight + 10, AppConfig.screenHeight - (Resources.listHeight + 10), this);
        this.listView.resetStep(30);
        this.listView.disableWrap();
        this.listView.selectFirst();
        this.listView.layout();
    }

    public static Screen getInstance()
    {
        if ((instance == null)) {
            instance= new AppDownloadScreen2();
        }
        return instance;
    }

    public final void onEvent(PropertyMap result) {
        int count= result.size();
        // Any result that does not hold exactly one entry is ignored, and the screen is left
        // unchanged.
        if ((count != 1)) {
            return;
        }
        TaggedText item = result.tagAt(0);
        if((item == null)) {
            return;
        }
        // Tag 0 is read but its value is discarded; tags 1 to 4 hold the title, image URL, body
        // text and SMS link.
        item.tagAt(0).getPlainText();
        String title= item.tagAt(1).getPlainText();
        String imageUrl= item.tagAt(2).getPlainText();
        String text= item.tagAt(3).getPlainText();
        String smsLink= item.tagAt(4).getPlainText();

        // New image and text rows are created on each call and appended to the list.
        this.imageBox= new ImageView();
        this.appInfo= new TextFieldItem();
        this.appInfo.setText(text);
        this.appLink= smsLink;
        this.listView.addItem(this.imageBox);
        this.listView.addItem(this.appInfo);
        this.listView.layout();
        setTitle(title);
        // Cleared here so that a back press made before the image arrives is deferred rather than
        // acted on at once.
        this.downloaded= false;
        // The result of this image request is handled by the download_completed and
        // download_error branches of onCall.
        startLoading(imageUrl, "GET", null, false, true, false, 0);
    }

    public final void onCall(String eventName, Object[] params) {
        // handleMessage gets the first chance at every event, and when it takes one, none of the
        // branches below run.
        if(handleMessage(eventName)) {
            return;
        }
        if (eventName.equals("download_completed")) {
            // The cast relies on the current dialog being the LoadingDialog opened by startLoading
            // in onEvent.
            byte[] imageData= ((LoadingDialog)this.dialog).getBytes();

            // The image is stored and downloaded is set before clearDialog, and any back press
            // recorded meanwhile is then carried out.
            this.imageBox.loadImage(imageData);
            this.downloaded= true;
            this.listView.layout();
            clearDialog();
            finishDownload();
        }
        else if (eventName.equals("download_error")) {
            // A failed image still carries out a back press recorded meanwhile, and frees later ones.
            this.downloaded= true;
            clearDialog();
            finishDownload();
        }
        else if(eventName.equals("get_app_yes")) {
            try {
                // params[0] is the appLink passed to openServiceWithParams.
                String smsLink= (String)params[0];
                String code= Settings.getInstance().fourthCode;
                // The SMS body is the configured code joined by Settings.joinTwo with the app
                // link, and the suffix is passed separately.
                showSmsPrompt(Settings.getInstance().fourthCodeSuffix, code, Settings.joinTwo(code, smsLink));
            }
            catch (Exception ex) {
                // A failure here, such as params[0] not being a String, is only printed, and no
                // prompt is shown.
                ex.printStackTrace();
            }
        }
        else if(eventName.equals("pop_no")) {
            clearDialog();
        }
    }

    // leaves the screen once a back press that came in during the download can be handled
    private void finishDownload() {
        // Only code 1 triggers navigation, and any other code, such as -1, leaves the user on this
        // screen.
        switch (this.payload.code) {
            case 1:
                releaseResources();
                // Reset so that a later completion does not navigate a second time.
                this.payload.code= -1;
                Navigator.getInstance().show(AppDownloadScreen.getInstance());
        }
    }

    /**
     * Frees the image and empties the list so the next onEvent starts from no rows.
     */
    private void releaseResources() {
        this.imageBox.clearImage();
        this.listView.items.clear();
        this.listView.resetScroll();
        this.listView.layout();
    }

    public final void paintContent(Painter g) {
        this.listView.paint(g);
    }

    public final boolean keyPressed(int keyCode) {
        // Keys go to the base screen first, so that its commands and dialogs take priority over
        // list scrolling.
        if((super.keyPressed(keyCode))) {
            return true;
        }
        if ((this.listView.handleKey(keyCode))) {
            return true;
        }
        return false;
    }

    public final void handleCommand(Payload2 result) {
        if ((result.getValue() instanceof MenuCommand)) {
            MenuCommand command = (MenuCommand)result.getValue();
            // Command 0 is the "Tải về máy" left action, which opens a yes/no dialog whose yes
            // branch arrives as get_app_yes with appLink.
            if(command.getId() == 0) {
                openServiceWithParams(confirmMessage, "Có", "get_app_yes", new Object[] {appLink}, "Không", "pop_no", null);
            }
            else if (command.getId() == 1) {
                if (!this.downloaded) {
                    // While the image is still loading, leaving is only recorded, and
                    // finishDownload carries it out after download_completed or download_error.
                    this.payload.set(1, null);
                }
                else {
                    releaseResources();
                    Navigator.getInstance().show(AppDownloadScreen.getInstance());
                }
            }
        }
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if (this.listView != null)
            this.listView.update(elapsed);
    }

}
