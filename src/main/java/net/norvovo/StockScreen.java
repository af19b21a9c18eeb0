/*
 * Lists market groups and opens StockMenu with the links of the chosen group. Each row becomes an
 * ItemGroup whose name is field 0, whose list text is field 1 and whose items are ServiceUrls
 * built from the later fields. While Config.cancelled is set, selection shows the expiry dialog
 * instead. Accepting that dialog opens an SMS prompt with the configured nap short code and
 * keyword, and onSmsCompleted clears the flag so selection works again.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.ItemGroup;
import unnamed.ServiceUrls;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class StockScreen extends HomeScreen {

    private static Screen instance;

    private StockScreen() {
        this.setTitle("Chứng khoán");
    }

    /**
     * The constructor sets no soft keys; they are set only when this method runs.
     */
    protected final void addBackButton() {
        super.setLeftAction(new MenuCommand(0, "Chọn"));
        super.setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void handleCommand(final Payload2 event) {
        if (event.getValue() instanceof MenuCommand) {
            if (((MenuCommand) event.getValue()).getId() == 0) {
                this.list.handleKey(-16);
            } else if (((MenuCommand) event.getValue()).getId() == 2) {
                Navigator.getInstance().show(MarketCategoryList.getInstance());
            }
        }
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new StockScreen();
        }
        return instance;
    }

    protected final void onSmsCompleted() {
        Config.getInstance().cancelled = false;
    }

    public final void onCall(final String value, final Object[] parameters) {
        // Messages the base class handles end here.
        if (this.handleMessage(value)) {
            return;
        }

        if (value.equals("Item_Select")) {
            // While the flag is set, every selection is blocked until onSmsCompleted resets it.
            if (Config.getInstance().cancelled) {
                this.openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
                return;
            }

            ScrollingTextItem item = (ScrollingTextItem) this.list.currentItem;
            ItemGroup data = (ItemGroup) item.getData();

            StockMenu screen = (StockMenu) StockMenu.getInstance();
            // The group is passed before the title is set and the screen is shown.
            screen.showItems(data);
            screen.setTitle(item.getText());

            Navigator.getInstance().show(screen);
        } else if (value.equals("pop_yes_ext")) {
            this.clearDialog();
            // The keyword serves as both the prompt keyword and the message text.
            this.showSmsPrompt(Config.getInstance().napShortCode, Config.getInstance().napKeyword, Config.getInstance().napKeyword);
        } else if (value.equals("pop_no_ext")) {
            this.clearDialog();
        }
    }

    public final void onEvent(final PropertyMap data) {
        try {
            Vector items = new Vector();

            for (int i = 0; i < data.size(); ++i) {
                TaggedText taggedText = data.tagAt(i);

                // Rows need at least a name and a text; a null or shorter row ends the list and
                // keeps the rows before it.
                if (taggedText == null || taggedText.size() < 2) {
                    break;
                }

                ItemGroup group = new ItemGroup();
                String name = taggedText.tagAt(0).getPlainText();
                String text = taggedText.tagAt(1).getPlainText();
                group.name = name;

                Vector linkItems = new Vector();

                // Each field from 2 on holds a name and a URL, so a row with five fields yields
                // three links.
                for (int j = 2; j < taggedText.size(); ++j) {
                    String linkName = taggedText.tagAt(j).tagAt(0).getPlainText();
                    String linkUrl = taggedText.tagAt(j).tagAt(1).getPlainText();

                    // ServiceUrls takes the URL first and the name second.
                    linkItems.addElement(new ServiceUrls(linkUrl, linkName));
                }

                group.items = linkItems;
                ScrollingTextItem listItem = new ScrollingTextItem(text, Resources.iconOk, i);
                listItem.setData(group);
                items.addElement(listItem);
            }

            // Any exception skips this call and leaves the previous list in place.
            this.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
