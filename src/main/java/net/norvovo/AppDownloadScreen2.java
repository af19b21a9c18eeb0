package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Dialog;
import unnamed.DownloadScreen;
import unnamed.ImageBox;
import unnamed.PendingRequest;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.Settings;
import unnamed.TextBlockItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Shows one app as an image and text and offers an SMS download. A back press is deferred while
 * the image is still loading.
 */
public final class AppDownloadScreen2 extends BaseScreen implements ResponseListener {
    private static BaseScreen instance;
    private ScrollableList listView;
    private ImageBox imageBox;
    private TextBlockItem appInfo;
    private String appLink;
    private boolean downloaded;
    /**
     * Built once when the class initializes, so later changes to fourthLimit are not reflected.
     */
    private static final String confirmMessage= "Chương trình sẽ tự động gửi tin nhắn tải về ứng dụng này. " + Dialog.messageFeeText(Settings.getInstance().fourthLimit);

    private AppDownloadScreen2()
    {
        super.setListener(this);
        addSlot(new CommandItem(0, "Tải về máy"));
        removeSlot(new CommandItem(1, "Trở lại"));
        // menu records a deferred action. Action 1 means back was pressed before the image
        // arrived, and -1 means no action is pending.
        this.menu= new PendingRequest();
        this.listView= new ScrollableList(Resources.rowHeight + 10, AppConfig.screenHeight - (Resources.rowStride + 10), this);
        this.listView.resetMaxStep(30);
        this.listView.disableWrap();
        this.listView.selectFirst();
        this.listView.layout();
    }

    public static BaseScreen getInstance()
    {
        if ((instance == null)) {
            instance= new AppDownloadScreen2();
        }
        return instance;
    }

    /**
     * Accepts only a document with exactly one item. Anything else, or a null item, leaves the
     * screen unchanged.
     */
    public final void onNode(XmlNode result) {
        int count= result.getItemCount();
        if ((count != 1)) {
            return;
        }
        RichText item = result.getItem(0);
        if((item == null)) {
            return;
        }
        item.getField(0).getText();
        String title= item.getField(1).getText();
        String imageUrl= item.getField(2).getText();
        String text= item.getField(3).getText();
        String smsLink= item.getField(4).getText();

        this.imageBox= new ImageBox();
        this.appInfo= new TextBlockItem();
        this.appInfo.setText(text);
        this.appLink= smsLink;
        // Rows are appended without clearing, so the list must already have been emptied by
        // releaseResources when the screen was left.
        this.listView.addItem(this.imageBox);
        this.listView.addItem(this.appInfo);
        this.listView.layout();
        setText(title);
        this.downloaded= false;
        // The result of this image request is handled by the download_none_xml_completed and
        // download_error branches of onEvent.
        startRequest(imageUrl, "GET", null, false, true, false);
    }

    public final void onEvent(String eventName, Object[] params) {
        // If handleMessage consumes the event, nothing below runs.
        if(handleMessage(eventName)) {
            return;
        }
        if (eventName.equals("download_none_xml_completed")) {
            byte[] imageData= ((DownloadScreen)this.currentView).getData();

            // The image is stored and downloaded is set before clearView, and any back press
            // recorded meanwhile is then carried out.
            this.imageBox.setImageData(imageData);
            this.downloaded= true;
            this.listView.layout();
            clearView();
            finishDownload();
        }
        else if (eventName.equals("download_error")) {
            // A failed image still carries out a back press recorded meanwhile.
            clearView();
            finishDownload();
        }
        else if(eventName.equals("get_app_yes")) {
            try {
                // params[0] is the appLink passed to showForm.
                String smsLink= (String)params[0];
                String code= Settings.getInstance().fourthCode;
                // Any failure while sending is only printed.
                sendSms(Settings.getInstance().fourthCodeSuffix, code, Settings.joinTwo(code, smsLink));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if(eventName.equals("pop_no")) {
            clearView();
        }
    }

    // leaves the screen once a back press that came in during the download can be handled
    private void finishDownload() {
        // Only action 1 is handled. It is reset to -1 so it runs once.
        switch (this.menu.action) {
            case 1:
                releaseResources();
                this.menu.action= -1;
                AppNavigator.getInstance().show(AppDownloadScreen.getInstance());
        }
    }

    /**
     * Frees the image and empties the list so the next onNode starts from no rows.
     */
    private void releaseResources() {
        this.imageBox.release();
        this.listView.items.clear();
        this.listView.reset();
        this.listView.layout();
    }

    public final void paintContent(CanvasGraphics g) {
        this.listView.paint(g);
    }

    public final boolean handleKey(int keyCode) {
        if((super.handleKey(keyCode))) {
            return true;
        }
        if ((this.listView.handleKey(keyCode))) {
            return true;
        }
        return false;
    }

    public final void onResult(ValueHolder result) {
        if ((result.getValue() instanceof CommandItem)) {
            CommandItem slot = (CommandItem)result.getValue();
            if(slot.getId() == 0) {
                showForm(confirmMessage, "Có", "get_app_yes", new Object[] {appLink}, "Không", "pop_no", null);
            }
            else if (slot.getId() == 1) {
                // Before the image arrives, back only records action 1, and finishDownload
                // performs it later.
                if (!this.downloaded) {
                    this.menu.set(1, null);
                }
                else {
                    releaseResources();
                    AppNavigator.getInstance().show(AppDownloadScreen.getInstance());
                }
            }
        }
    }

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        if (this.listView != null)
            this.listView.animateScroll();
    }

}
