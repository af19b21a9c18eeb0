/*
 * Lists news events and opens the header list of the chosen one. onEvent builds a row per event
 * with its id as the key. Selecting a row loads NewsHeader.xml for that id. When the download
 * completes, the document, the title and the parent are set on the shared ItemListScreen2 before
 * it is shown. The left soft key forwards key -16 to the list, and the right one returns to
 * NewsScreen2.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.StringPair;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class NewsScreen extends HomeScreen {

    private static Screen instance;
    private boolean ready;

    private NewsScreen() {
        this.ready = false;
        this.setTitle("Tin tức");
        super.setLeftAction(new MenuCommand(0, "Chọn"));
        super.setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void handleCommand(final Payload2 value) {
        if (value.getValue() instanceof MenuCommand) {
            if (((MenuCommand) value.getValue()).getId() == 0) {
                this.list.handleKey(-16);
            } else if (((MenuCommand) value.getValue()).getId() == 2) {
                Navigator.getInstance().show(NewsScreen2.getInstance());
            }
        }
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new NewsScreen();
        }
        return instance;
    }

    public final void onCall(final String message, final Object[] parameters) {
        // The item is read before the branch so download_completed can use its text as the next
        // screen's title.
        ScrollingTextItem item = (ScrollingTextItem) this.list.currentItem;

        if (message.equals("Item_Select")) {
            // Item_Select expects a current item to exist.
            StringPair data = (StringPair) item.getData();
            String id = data.key;
            this.showLoading("http://wap.portal.example/webportal/vipcom/NewsHeader.xml?EventID=" + id, "GET", false);
        } else if (message.equals("download_completed")) {
            PropertyMap document = ((LoadingDialog) this.dialog).getDocument();
            // The dialog is cleared before ItemListScreen2 takes the document.
            this.clearDialog();

            ItemListScreen2.getInstance().setTitle(item.getText());
            ItemListScreen2.getInstance().onEvent(document);
            ItemListScreen2.getInstance().setParent(this);
            Navigator.getInstance().show(ItemListScreen2.getInstance());
        } else if (message.equals("download_canceled")) {
            this.showDialog();
        } else if (message.equals("cancel_completed")) {
            this.clearDialog();
        }
    }

    public final void onEvent(final PropertyMap data) {
        try {
            Vector items = new Vector();

            // A null row ends the list early; all earlier rows are kept.
            for (int i = 0; i < data.size(); ++i) {
                TaggedText taggedText = data.tagAt(i);

                if (taggedText == null) {
                    break;
                }

                String id = taggedText.tagAt(0).getPlainText();
                String text = taggedText.tagAt(1).getPlainText();
                String image = "";
                // Only the key is read in this class.
                StringPair pair = new StringPair(id, image);
                ScrollingTextItem listItem = new ScrollingTextItem(text, Resources.iconOk, i);
                listItem.setData(pair);
                items.addElement(listItem);
            }

            // Any exception skips setItems, so the list keeps its earlier contents.
            super.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
