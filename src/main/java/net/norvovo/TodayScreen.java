/*
 * Lists the results that ProvinceScreen loads for its fixed first row, and opens one in
 * ChoiceScreen when it is selected. onEvent builds one row per record, using the second tag as the
 * label and the third as the row's data. onCall passes both to ChoiceScreen with this screen as
 * its parent. Back returns to ProvinceScreen.
 */
package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class TodayScreen extends Screen implements MenuListener {
    private ItemListView list;
    private static TodayScreen instance;

    private TodayScreen() {
        setTitle("Hôm nay");
        super.addListener(this);
        this.list = new ItemListView(Resources.itemHeight, (AppConfig.screenHeight - Resources.listHeight) - 0, this);
        this.list.selectFirst();
        this.list.layout();
        // Command id 0 becomes a list key press in handleCommand, and command id 2 returns to
        // ProvinceScreen.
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
                Navigator.getInstance().show(ProvinceScreen.getInstance());
            }
        }
    }

    public final void paintContent(Painter canvasGraphics) {
        this.list.paint(canvasGraphics);
    }

    public final boolean keyPressed(int keyCode) {
        if (super.keyPressed(keyCode) || this.list.handleKey(keyCode)) {
            return true;
        }
        return false;
    }

    public static TodayScreen getInstance() {
        if (instance == null) {
            instance = new TodayScreen();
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
        // Read for every event, but only Item_Select uses it.
        ScrollingTextItem textRowItem = (ScrollingTextItem) this.list.currentItem;
        if (event.equals("Item_Select")) {
            ChoiceScreen choice = ChoiceScreen.getInstance();
            // The value is the String stored by onEvent.
            choice.setTitleAndText(textRowItem.getText(), (String) textRowItem.getData());
            // Records this screen as ChoiceScreen's parent before ChoiceScreen is shown.
            choice.setParent(this);
            Navigator.getInstance().show(choice);
        }
    }

    public final void onEvent(PropertyMap xmlNode) {
        try {
            // Every load replaces all earlier rows.
            this.list.items.clear();
            for (int i = 0; i < xmlNode.size(); i++) {
                TaggedText record = xmlNode.tagAt(i);
                if (record != null) {
                    // The first tag of each record is skipped. The second becomes the label and
                    // the third becomes the text ChoiceScreen shows.
                    String title = record.tagAt(1).getPlainText();
                    String text = record.tagAt(2).getPlainText();
                    ScrollingTextItem textRowItem = new ScrollingTextItem(title, Resources.iconOk, i);
                    textRowItem.setData(text);
                    this.list.addItem(textRowItem);
                } else {
                    // A null record ends the loop, and the rows added before it are kept.
                    break;
                }
            }
            this.list.resetScroll();
            this.list.layout();
        } catch (Exception e) {
            // If parsing fails, the list keeps the rows added before the failure.
            e.printStackTrace();
        }
    }
}
