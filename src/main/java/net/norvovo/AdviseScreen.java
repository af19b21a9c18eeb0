/*
 * Shows the text of one advice item at a time, fetched over HTTP by the item's key, and lets the
 * user step to neighbouring items without returning to a list. setItems stores the list and the
 * starting position, then starts the first request. keyPressed moves index and starts another
 * request. onCall receives the loading dialog's result and shows itemTitle with the plain text.
 * One shared instance keeps items, index and itemTitle between uses.
 */
package net.norvovo;

import java.util.Vector;

import unnamed.LoadingDialog;
import unnamed.StringPair;
import unnamed.MenuCommand;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;

public final class AdviseScreen extends SelectionScreen {

    private boolean ready;
    private String itemTitle;
    private Vector items;
    private int index;
    private static Screen instance;

    private AdviseScreen() {
        this.ready = false;
        this.itemTitle = "";
        this.setTitle("");
        this.setRightAction(new MenuCommand(2, "Trở lại"));
    }

    /**
     * itemTitle is stored before the request starts because the "download_completed" branch of
     * onCall uses it as the header. Callers keep itemIndex within items.
     */
    private void showItem(int itemIndex) {
        // Items must be ScrollingTextItems whose data is a StringPair; its key becomes the
        // HeaderID query value.
        ScrollingTextItem item = (ScrollingTextItem) this.items.elementAt(itemIndex);
        StringPair data = (StringPair) item.getData();
        String id = data.key;

        this.itemTitle = item.getText();
        this.showLoading("http://wap.portal.example/webportal/vipcom/AdviseContent.xml?HeaderID=" + id, "GET", false);
    }

    public final boolean keyPressed(final int key) {
        if (super.keyPressed(key)) {
            return true;
        }

        // With no list loaded, the key is reported as consumed and nothing is fetched.
        if (this.items == null || this.items.size() == 0) {
            return true;
        }

        try {
            // -8 steps to the next item, -4 to the previous one
            switch (key) {
                case -8:
                    // The bounds keep index in range: with three items and index 2, -8 changes
                    // nothing; with index 0, -4 changes nothing.
                    if (this.index < this.items.size() - 1) {
                        ++this.index;
                        showItem(this.index);
                    }
                    break;
                case -4:
                    if (this.index > 0) {
                        --this.index;
                        showItem(this.index);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False is returned even when the item changed, so callers see the key as not handled
        // here.
        return false;
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new AdviseScreen();
        }
        return instance;
    }

    public final void onCall(String message, Object[] parameters) {
        super.onCall(message, parameters);
        if (message.equals("download_completed")) {
            TaggedText data = ((LoadingDialog) this.dialog).getDocument();
            // This text is shown instead of the content when getPlainText throws.
            String text = "Có lỗi xảy ra. Xin hãy thử lại";

            try {
                text = data.getPlainText();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is cleared before the text is set, so the result replaces the loading
            // view.
            this.clearDialog();
            this.setHeaderAndText(this.itemTitle, text);
        } else if (message.equals("download_canceled")) {
            this.showDialog();
        } else if (message.equals("cancel_completed")) {
            this.clearDialog();
        }
    }

    public final void setItems(final Vector items, final int index) {
        this.items = items;
        this.index = index;

        // A null or empty list ends here, before elementAt is reached; index is stored either way.
        if (this.items == null || this.items.size() == 0) {
            return;
        }

        ScrollingTextItem item = (ScrollingTextItem) this.items.elementAt(this.index);
        this.setTitle(item.getText());
        showItem(this.index);
    }
}
