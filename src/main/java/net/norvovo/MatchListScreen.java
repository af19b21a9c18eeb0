/*
 * Lists match groups read by onEvent. Each row is titled by its field 0 and carries the plain
 * texts of field 1's children as a Vector of lines. Selecting a row turns each line into a
 * two-column pair and opens KeyValueScreen with the pairs, under headings chosen by mode, with
 * this screen as parent for going back. The back command returns to FootballScreen.
 */
package net.norvovo;

import java.util.Vector;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Dialog;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public final class MatchListScreen extends Screen implements MenuListener {
    private ItemListView list;
    /**
     * 0 after setResultMode and 1 after setTimeMode. It starts at 0, so the result headings are
     * used until setTimeMode is called.
     */
    private int mode;
    private static MatchListScreen instance;

    private MatchListScreen() {
        super.setTitle("");
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.selectFirst();
        this.list.layout();
        // The left action does not handle selection itself: handleCommand hands key code -16 to
        // the list.
        super.setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
        super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    public final void setResultMode() {
        this.mode = 0;
    }

    public final void setTimeMode() {
        this.mode = 1;
    }

    public final void onTick() {
        this.list.resetScroll();
    }

    public final void onCall(String eventName, Object[] params) {
        // Only Item_Select is handled, and other events are ignored.
        ScrollingTextItem item = (ScrollingTextItem)this.list.currentItem;
        if(eventName.equals("Item_Select")) {
            Vector lines;
            // A row without lines opens nothing.
            if((lines = (Vector)item.getData()) == null) {
                return;
            }

            Vector pairs = new Vector();

            for(int index = 0; index < lines.size(); ++index) {
                String[] parts;
                // A line that does not split into exactly two parts is kept whole in the first
                // column with an empty second column, so every pair has length 2.
                if((parts = Dialog.split((String)lines.elementAt(index), ":", 2)).length != 2) {
                    parts = new String[]{(String)lines.elementAt(index), ""};
                }

                pairs.addElement(parts);
            }


            String firstHeading,secondHeading;

            // Only the second heading differs between the two modes.
            if (mode == 0) {
                firstHeading = "Cặp đấu";
                secondHeading = "Kết quả";
            } else {
                firstHeading = "Cặp đấu";
                secondHeading = "Giờ";
            }

            // The table is titled with the row's text.
            KeyValueScreen.getInstance().showTable(item.getText(), firstHeading, secondHeading, 60, pairs);
            KeyValueScreen.getInstance().setParent(this);
            Navigator.getInstance().show(KeyValueScreen.getInstance());

        }

    }

    public final void handleCommand(Payload2 holder) {
        if(holder.getValue() instanceof MenuCommand) {
            if(((MenuCommand)holder.getValue()).getId() == 0) {
                this.list.handleKey(-16);
            } else if(((MenuCommand)holder.getValue()).getId() == 2) {
                Navigator.getInstance().show(FootballScreen.getInstance());
            }
        }

    }

    /**
     * Rebuilds all rows from node, and a null child ends the loop early.
     */
    public final void onEvent(PropertyMap node) {
        try {
            this.list.items.clear();

            for(int index = 0; index < node.size(); ++index) {
                TaggedText item, details;
                if((item = node.tagAt(index)) == null) {
                    break;
                }

                String title = (item.tagAt(0)).getPlainText();
                details = item.tagAt(1);
                ScrollingTextItem row = new ScrollingTextItem(title, Resources.iconOk, index);
                Vector lines = new Vector();

                for(int i = 0; i < details.size(); ++i) {
                    lines.addElement(details.tagAt(i).getPlainText());
                }

                row.setData(lines);
                this.list.addItem(row);
            }

            this.list.resetScroll();
            this.list.layout();
        } catch(Exception ex) {
            // On any failure, such as a missing field, the partly built list is emptied and laid
            // out again, so the screen shows no rows rather than some of them.
            ex.printStackTrace();
            this.list.items.clear();
            this.list.resetScroll();
            this.list.layout();
        }

    }

    public final void paintContent(Painter graphics) {
        this.list.paint(graphics);
    }

    public final boolean keyPressed(int keyCode) {
        if(super.keyPressed(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    public static MatchListScreen getInstance() {
        if(instance == null) {
            instance = new MatchListScreen();
        }

        return instance;
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if(this.list != null) {
            this.list.update(elapsed);
        }

    }
}
