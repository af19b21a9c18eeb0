package net.norvovo;

import java.util.Vector;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Dialog;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

/**
 * Singleton list of match groups. Each row carries a Vector of text lines that open in
 * KeyValueScreen as two columns.
 */
public final class MatchListScreen extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    private int mode;
    private static MatchListScreen instance;

    private MatchListScreen() {
        super.setText("");
        super.addWidget(this);
        this.list = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight - Resources.rowStride, this);
        this.list.selectFirst();
        this.list.layout();
        super.addSlot(new CommandItem(0, "Ch\u1ecdn"));
        super.removeSlot(new CommandItem(2, "Tr\u1edf l\u1ea1i"));
    }

    /**
     * The mode only chooses the second column heading: results for 0, times for 1.
     */
    public final void setPairMode() {
        this.mode = 0;
    }

    public final void setTimeMode() {
        this.mode = 1;
    }

    public final void onHide() {
        this.list.reset();
    }

    public final void onEvent(String eventName, Object[] params) {
        ScrollableList scrollList = this.list;
        TextRowItem item = (TextRowItem)scrollList.current;
        if(eventName.equals("Item_Select")) {
            Vector payload;
            // Rows without a payload open nothing.
            if((payload = (Vector)item.getPayload()) == null) {
                return;
            }

            Vector pairs = new Vector();

            for(int index = 0; index < payload.size(); ++index) {
                String[] parts;
                // Each line is split on its first ":" into two columns. A line that does not yield
                // exactly two parts keeps the whole line as the first column with an empty second.
                if((parts = Dialog.split((String)payload.elementAt(index), ":", 2)).length != 2) {
                    parts = new String[]{(String)payload.elementAt(index), ""};
                }

                pairs.addElement(parts);
            }


            String five,six;

            if (mode == 0) {
                five = "Cặp đấu";
                six = "Kết quả";
            } else {
                five = "Cặp đấu";
                six = "Giờ";
            }

            KeyValueScreen.getInstance().showForm(item.getLabel(), five, six, 60, pairs);
            KeyValueScreen.getInstance().setParent(this);
            AppNavigator.getInstance().show(KeyValueScreen.getInstance());

        }

    }

    public final void onResult(ValueHolder holder) {
        if(holder.getValue() instanceof CommandItem) {
            if(((CommandItem)holder.getValue()).getId() == 0) {
                // The select command is passed to the list as a key code, so it goes through the
                // same handling as that key.
                this.list.handleKey(-16);
            } else if(((CommandItem)holder.getValue()).getId() == 2) {
                AppNavigator.getInstance().show(FootballScreen.getInstance());
            }
        }

    }

    /**
     * Rebuilds the list from scratch. Node 0 of each child becomes the row title and every entry
     * of node 1 becomes one payload line.
     */
    public final void onNode(XmlNode node) {
        try {
            this.list.items.clear();

            for(int index = 0; index < node.getCount(); ++index) {
                RichText item, details;
                if((item = node.getChild(index)) == null) {
                    break;
                }

                String title = (item.getNode(0)).toPlainText();
                details = item.getNode(1);
                TextRowItem row = new TextRowItem(title, Resources.bellIcon, index);
                Vector lines = new Vector();

                for(int i = 0; i < details.size(); ++i) {
                    lines.addElement(details.getNode(i).toPlainText());
                }

                row.setPayload(lines);
                this.list.addItem(row);
            }

            this.list.reset();
            this.list.layout();
        } catch(Exception ex) {
            ex.printStackTrace();
            // On any parse error the list is emptied rather than left half built.
            this.list.items.clear();
            this.list.reset();
            this.list.layout();
        }

    }

    public final void paintContent(CanvasGraphics graphics) {
        this.list.paint(graphics);
    }

    public final boolean handleKey(int keyCode) {
        if(super.handleKey(keyCode)) {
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

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        if(this.list != null) {
            this.list.animateScroll();
        }

    }
}
