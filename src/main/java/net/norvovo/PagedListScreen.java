/*
 * Shows a story list one page at a time. onEvent parses every record into the items vector, works
 * out the page count and shows page 1, and showPage copies that page's rows into the visible list.
 * Two keys that neither the base screen nor the list consumes step between pages. paint draws a
 * current/total label. Row kinds are absolute record indexes, so selecting a row hands the full
 * vector and that index to StoryReaderScreen. Back returns to StoryCategoryScreen.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.MenuListener;
import unnamed.ItemListView;
import unnamed.TextRenderer;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.MenuCommand;

public final class PagedListScreen extends Screen implements MenuListener {
    private static final TextRenderer pageFont = AppConfig.getFont();
    private ItemListView list;
    /**
     * The constructor replaces this 3 with a value computed from the view height.
     */
    private int itemsPerPage = 3;
    /**
     * Counted from 1, and set back to 1 by every onEvent.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Holds every parsed row, while the list holds only the current page's slice of them.
     */
    private Vector items;
    private static PagedListScreen instance;
    private static final int centerX = (AppConfig.screenWidth / 2);
    /**
     * Computed once when the class is initialised. For example, with screenHeight 320, itemHeight
     * 30 and line height 14, the value is 320 - 44 / 2 + 2 = 300.
     */
    private static final int textY = ((AppConfig.screenHeight - ((Resources.itemHeight + pageFont.getLineHeight()) / 2)) + 2);

    private PagedListScreen() {
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.selectFirst();
        this.list.layout();
        this.items = new Vector();
        // View height divided by (small font height + 8). Example: 240 / (12 + 8) = 12 rows per
        // page.
        this.itemsPerPage = this.list.getViewHeight() / (AppConfig.getFont().getLineHeight() + 8);
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void onTick() {
        this.list.resetScroll();
    }

    public final void handleCommand(Payload2 valueHolder) {
        if (valueHolder.getValue() instanceof MenuCommand) {
            if (((MenuCommand) valueHolder.getValue()).getId() == 0) {
                // pass the select command on to the list as a key press
                this.list.handleKey(-16);
            } else if (((MenuCommand) valueHolder.getValue()).getId() == 2) {
                Navigator.getInstance().show(StoryCategoryScreen.getInstance());
            }
        }
    }

    public final void paintContent(Painter canvasGraphics) {
        this.list.paint(canvasGraphics);
    }

    /**
     * Follows the usual paint order but draws the page label after the input handler and before
     * the dialog, so an open dialog covers the label.
     */
    public final void paint(Painter canvasGraphics, boolean fullRepaint) {
        paintBackground(canvasGraphics);
        paintContent(canvasGraphics);
        paintTitle(canvasGraphics);
        this.inputHandler.paint(canvasGraphics);
        // Draws a label such as 2/5, centred on centerX.
        pageFont.drawTextAligned(canvasGraphics, this.currentPage + "/" + this.pageCount, centerX, textY, Graphics.TOP | Graphics.HCENTER);
        paintDialog(canvasGraphics);
    }

    public final boolean keyPressed(int keyCode) {
        if (super.keyPressed(keyCode) || this.list.handleKey(keyCode)) {
            return true;
        }
        // -8 turns to the next page, -4 to the previous one
        switch (keyCode) {
            case -8:
                // Paging stops at pageCount going forward and at 1 going back. Past either end the
                // key changes nothing.
                if (this.currentPage < this.pageCount) {
                    this.currentPage++;
                    showPage();
                    break;
                }
                break;
            case -4:
                if (this.currentPage > 1) {
                    this.currentPage--;
                    showPage();
                    break;
                }
                break;
        }
        // Returns false even when a page was turned.
        return false;
    }

    public static PagedListScreen getInstance() {
        if (instance == null) {
            instance = new PagedListScreen();
        }
        return instance;
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if (this.list != null) {
            this.list.update(elapsed);
        }
    }

    public final void onCall(String event, Object[] args) {
        if (event.equals("Item_Select")) {
            ScrollingTextItem textRowItem = (ScrollingTextItem) this.list.currentItem;
            StoryReaderScreen reader = StoryReaderScreen.getInstance();
            // The kind is the record's index in items, not the row's position on the page.
            reader.setHeaders(this.items, textRowItem.getKind());
            Navigator.getInstance().show(reader);
        }
    }

    public final void onEvent(PropertyMap xmlNode) {
        this.items.removeAllElements();
        try {
            int count = xmlNode.size();
            this.currentPage = 1;
            // Rounds up. For example, 7 records at 3 per page give 7 / 3 = 2 with remainder 1, so
            // 3 pages. With 0 records pageCount is 0 while currentPage stays 1.
            this.pageCount = count / this.itemsPerPage;
            if (count % this.itemsPerPage != 0) {
                this.pageCount++;
            }
            for (int i = 0; i < count; i++) {
                TaggedText record = xmlNode.tagAt(i);
                if (record != null) {
                    // The first tag becomes the row data and the second becomes the label.
                    String value = record.tagAt(0).getPlainText();
                    String label = record.tagAt(1).getPlainText();
                    ScrollingTextItem textRowItem = new ScrollingTextItem(label, Resources.iconOk, i);
                    textRowItem.setData(value);
                    this.items.addElement(textRowItem);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so whatever rows were parsed are still shown.
        showPage();
    }

    private void showPage() {
        // For page 2 with 3 per page, first is 3. The loop then adds indexes 3, 4 and 5 and stops
        // when index - first reaches 2, or earlier at the end of items.
        int first = (this.currentPage - 1) * this.itemsPerPage;
        this.list.items.clear();
        for (int index = first; index < this.items.size(); index++) {
            this.list.addItem((ScrollingTextItem) this.items.elementAt(index));
            if (index - first >= this.itemsPerPage - 1) {
                break;
            }
        }
        // The scroll is reset and the layout redone for each page because the list contents are
        // replaced.
        this.list.resetScroll();
        this.list.layout();
    }
}
