/*
 * Shows one title in a scrolling form and opens a full-text view of the stored description.
 * onEvent takes a single two-field row and puts the title in the form's only item. It keeps the
 * description in a field, and keeps title and description together in a TextEntry on that item.
 * The left soft key and item selection each open the shared SelectionScreen with this screen as
 * parent, and the right soft key returns to StockMenu.
 */
package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.ItemListView;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.MenuListener;
import unnamed.TextEntry;
import unnamed.Painter;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;
import unnamed.TextFieldItem;

public final class DetailScreen extends Screen implements MenuListener {

    private static DetailScreen instance;
    private ItemListView form;
    private TextFieldItem content;
    private String description;

    private DetailScreen() {
        this.setTitle("");
        super.addListener(this);

        this.content = new TextFieldItem();
        this.content.setText("");
        // The form spans the screen height less Resources.listHeight.
        this.form = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.form.addItem(this.content);
        this.form.resetStep(30);
        this.form.disableWrap();
        this.form.selectFirst();
        this.form.layout();

        this.setLeftAction(new MenuCommand(1, "Chi tiết"));
        this.setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void onTick() {
        // Each onTick returns the form to its starting scroll position.
        this.form.resetScroll();
    }

    public final void handleCommand(final Payload2 event) {
        if (event.getValue() instanceof MenuCommand) {
            if (((MenuCommand) event.getValue()).getId() == 2) {
                Navigator.getInstance().show(StockMenu.getInstance());
            } else {
                SelectionScreen screen = (SelectionScreen) SelectionScreen.getInstance();
                // Title and description come from the last successful onEvent; until then
                // description is null.
                screen.setHeaderAndText(this.getTitle() + "- Chi tiết", this.description);
                screen.setParent(this);
                Navigator.getInstance().show(screen);
            }
        }
    }

    public final void paintContent(final Painter g) {
        this.form.paint(g);
    }

    public final boolean keyPressed(final int key) {
        if (super.keyPressed(key)) {
            return true;
        }

        // Keys the base screen ignores go to the form, which reports whether it handled them.
        if (this.form.handleKey(key)) {
            return true;
        }

        return false;
    }

    public static DetailScreen getInstance() {
        if (DetailScreen.instance == null) {
            DetailScreen.instance = new DetailScreen();
        }
        return DetailScreen.instance;
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);

        if (this.form != null) {
            this.form.update(elapsed);
        }
    }

    public final void onCall(final String message, final Object[] parameters) {
        ListItem item = (TextFieldItem) this.form.currentItem;

        if (message.equals("Item_Select")) {
            SelectionScreen screen = (SelectionScreen) SelectionScreen.getInstance();
            // The selected item's payload must be a TextEntry.
            TextEntry entry = (TextEntry) item.getData();
            screen.setHeaderAndText(entry.title, entry.text);
            screen.setParent(this);
            Navigator.getInstance().show(screen);
        }
    }

    public final void onEvent(final PropertyMap data) {
        // Anything but exactly one row is ignored, so the previous content stays.
        if (data.size() != 1) {
            return;
        }

        try {
            TaggedText itemData = data.tagAt(0);

            // The row must have exactly two fields: the title, then the description.
            if (itemData.size() != 2) {
                return;
            }

            String title = itemData.tagAt(0).getPlainText();
            this.description = itemData.tagAt(1).getPlainText();
            this.content.setText(title);
            this.content.setData(new TextEntry(title, this.description));
            // Layout runs after the text changes, so the new title is measured before reset(0).
            this.form.layout();
            this.form.reset(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
