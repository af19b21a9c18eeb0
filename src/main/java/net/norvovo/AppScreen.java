/*
 * Lists downloadable apps and drives two flows from the selected row. Selecting a row fetches the
 * game detail document for the row's id and hands it to DownloadScreen. The left soft key asks for
 * confirmation with notice; on "get_app_yes" it opens an SMS prompt whose text joins the
 * configured keyword and the row's app code. onEvent fills the list from a PropertyMap and stores
 * both the id and the app code in each row's StringPair. notice is built once in the static
 * initializer from the configured fee.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.StringPair;
import unnamed.ServiceUrls;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class AppScreen extends HomeScreen {

    private static Screen instance;
    private static final String notice;
    private boolean ready;

    private AppScreen() {
        this.ready = false;
        this.setTitle("Ứng dụng");
        super.setLeftAction(new MenuCommand(0, "Tải về máy"));
        super.setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void handleCommand(final Payload2 event) {
        if (event.getValue() instanceof MenuCommand) {
            // Id 0 is the left "Tải về máy" action set in the constructor; id 2 is the right one.
            if (((MenuCommand) event.getValue()).getId() == 0) {
                ScrollingTextItem item = (ScrollingTextItem) this.list.currentItem;

                // Nothing happens when the list has no current item.
                if (item == null) {
                    return;
                }

                StringPair data = (StringPair) item.getData();
                // The app code travels as parameters[0] to the "get_app_yes" branch of onCall.
                this.openServiceWithParams(notice, "Có", "get_app_yes", new Object[]{data.value}, "Không", "pop_no", null);
            } else if (((MenuCommand) event.getValue()).getId() == 2) {
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        }
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new AppScreen();
        }
        return instance;
    }

    public final void onCall(final String message, final Object[] parameters) {
        // Messages the base class handles stop here.
        if (this.handleMessage(message)) {
            return;
        }

        if (message.equals("Item_Select")) {
            ListItem listItem = (ScrollingTextItem) this.list.currentItem;

            if (listItem == null) {
                return;
            }

            StringPair data = (StringPair) listItem.getData();
            // The row's key, its id, selects the detail document; the value is kept for the SMS.
            this.showLoading(ServiceUrls.buildGameDetailUrl(data.key), "GET", false);
        } else if (message.equals("download_completed")) {
            PropertyMap document = ((LoadingDialog) this.dialog).getDocument();
            final DownloadScreen screen = (DownloadScreen) DownloadScreen.getInstance();
            // The document is given to DownloadScreen before it is shown, and this screen becomes
            // its parent.
            screen.onEvent(document);

            Navigator.getInstance().show(screen);
            screen.setParent(this);

            this.clearDialog();

            Navigator.getInstance().show(DownloadScreen.getInstance());
        } else if (message.equals("get_app_yes")) {
            try {
                // A missing parameter or a wrong type throws and is only printed, so no prompt
                // appears.
                String appCode = (String) parameters[0];
                this.showSmsPrompt(Config.getInstance().gameShortCode, Config.getInstance().gameKeyword, Config.join(Config.getInstance().gameKeyword, appCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.equals("pop_no")) {
            this.clearDialog();
        } else if (message.equals("download_canceled")) {
            this.showDialog();
        } else if (message.equals("cancel_completed")) {
            this.clearDialog();
        }
    }

    /**
     * Row fields: 0 is the id, 1 is the list text, 5 is the app code. A null row stops reading. If
     * any row throws, setItems is skipped and the list keeps its earlier contents.
     */
    public final void onEvent(final PropertyMap data) {
        try {
            Vector items = new Vector();
            int n = data.size();

            for (int i = 0; i < n; ++i) {
                TaggedText row = data.tagAt(i);

                if (row == null) {
                    break;
                }

                String id = row.tagAt(0).getPlainText();
                String text = row.tagAt(1).getPlainText();
                String appCode = row.tagAt(5).getPlainText();
                // The key is field 0 and the value is field 5, matching what Item_Select and
                // handleCommand read.
                StringPair app = new StringPair(id, appCode);
                ScrollingTextItem listItem = new ScrollingTextItem(text, Resources.iconOk, i);
                listItem.setData(app);
                items.addElement(listItem);
            }

            super.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // This runs when the class initializes, so Config.getInstance() must already supply
        // gameFee at that point.
        notice = "Chương trình sẽ tự động gửi tin nhắn tải về ứng dụng này. " + Option.feeMessage(Config.getInstance().gameFee);
    }

}
