/*
 * Shows one story at a time from a list of story rows and steps through them with keys. setStories
 * stores the rows and loads the starting story. showStory fetches the content by the row's header
 * id with a loading dialog tagged 1, and onCall opens the text under the row's title and subtitle
 * when that download completes. currentIndex is shared by setStories, keyPressed and showStory.
 */
package net.norvovo;

import java.util.Vector;

import unnamed.LoadingDialog;
import unnamed.DownloadScreen;
import unnamed.MenuCommand;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.StringPair;
import unnamed.TaggedText;

public final class StoryViewer extends DownloadScreen {

    private static Screen sharedInstance;

    private Vector stories;
    private int currentIndex;
    private boolean loading = false;
    private String itemTitle = "";
    private String itemSubtitle = "";


    private StoryViewer() {
        setTitle("");
        setRightAction(new MenuCommand(2, "Trở lại"));
    }


    /**
     * Each row's data is a StringPair whose key is the header id sent in the request and whose
     * value becomes the subtitle.
     */
    private void showStory(int index) {
        ScrollingTextItem item = (ScrollingTextItem) stories.elementAt(index);
        StringPair tag = (StringPair) item.getData();
        String headerId = tag.key;
        itemSubtitle = tag.value;
        itemTitle = item.getText();
        showLoadingTimed(
                "http://wap.service.example/webapp/vipcom/StoryContent.xml?HeaderID=" + headerId,
                "GET",
                false,
                1
        );
    }


    public final boolean keyPressed(int key) {
        if (super.keyPressed(key)) {
            return true;
        }
        // With no stories, every key returns true and no index is touched.
        if (stories == null || stories.size() == 0) {
            return true;
        }
        try {
            // -8 steps to the next story, -4 to the previous one.
            switch (key) {
                case -8:
                    // Stepping stops at both ends: with 3 stories at index 2, -8 does nothing,
                    // while -4 moves to index 1 and loads it.
                    if (currentIndex < stories.size() - 1) {
                        currentIndex++;
                        showStory(currentIndex);
                    }
                    break;

                case -4:
                    if (currentIndex > 0) {
                        currentIndex--;
                        showStory(currentIndex);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After this screen's own handling, false is returned even when a story was loaded.
        return false;
    }


    public static Screen getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new StoryViewer();
        }
        return sharedInstance;
    }


    public final void onCall(String action, Object[] args) {
        super.onCall(action, args);

        if (action.equals("download_completed")) {
            // Only a dialog tagged 1, as set by showStory, is handled; if reading the text fails,
            // the fixed error message is opened instead.
            if (dialog != null && dialog.getValue() == 1) {
                LoadingDialog loadingDialog = (LoadingDialog) dialog;
                TaggedText content = loadingDialog.getDocument();
                String message = "Có lỗi xảy ra. Xin hãy thử lại";
                try {
                    message = content.getPlainText();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                clearDialog();
                open(itemTitle, itemSubtitle, message);
            }

        } else if (action.equals("download_canceled")) {
            showDialog();

        } else if (action.equals("cancel_completed")) {
            clearDialog();
        }
    }


    /**
     * When the vector is non-empty, startIndex must lie within it, since elementAt is called with
     * it. The screen title is set only here, so stepping with keys changes the opened story's
     * title but not the screen's.
     */
    public final void setStories(Vector items, int startIndex) {
        stories = items;
        currentIndex = startIndex;
        if (items != null && items.size() != 0) {
            ScrollingTextItem current = (ScrollingTextItem) items.elementAt(currentIndex);
            setTitle(current.getText());
            showStory(currentIndex);
        }
    }
}
