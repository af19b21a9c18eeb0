/*
 * Shows one entry of a TextEntry array at a time, with the title going to the screen title and the
 * text into the single text field row of the list. setOptions stores the array and a start index,
 * and setTitleAndText puts an entry on screen. When neither the base class nor the list uses them,
 * keys -8 and -4 step forward and back through the array. The back command clears this state and
 * returns to the parent screen.
 */
package net.norvovo;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.TextEntry;
import unnamed.MenuCommand;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.ItemListView;
import unnamed.TextFieldItem;
import unnamed.Payload2;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

/**
 * Singleton screen that steps through an array of TextEntry, showing one title and text at a
 * time.
 */
public final class ChoiceScreen extends Screen implements MenuListener {
    private ItemListView list;
    private static ChoiceScreen instance;
    private TextFieldItem input;
    private TextEntry[] options;
    private int selectedIndex;

    /**
     * The list holds only the input field, so every entry is shown in the same row, and wrapping
     * is turned off for it.
     */
    private ChoiceScreen() {
        super.setTitle("");
        super.addListener(this);
        this.input = new TextFieldItem();
        this.input.setText("");
        this.list = new ItemListView(Resources.itemHeight, AppConfig.screenHeight - Resources.listHeight, this);
        this.list.disableWrap();
        this.list.resetStep(30);
        this.list.selectFirst();
        this.list.addItem(this.input);
        this.list.layout();
        super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    public final void onTick() {
        this.list.resetScroll();
    }

    public final void onCall(String eventName, Object[] params) {
    }

    /**
     * Setting the index to -1 and options to null stops keyPressed from paging until setOptions is
     * called again.
     */
    public final void handleCommand(Payload2 holder) {
        if(holder.getValue() instanceof MenuCommand) {
            if(((MenuCommand)holder.getValue()).getId() == 2) {
                this.selectedIndex = -1;
                this.options = null;
                this.input.setText("");
                Navigator.getInstance().show(this.parent);
            }
        }

    }

    /**
     * Only stores state, and nothing changes on screen until setTitleAndText is called or a key
     * moves the index. Example: start 0 with three entries, -8 goes to 1 and then 2, and a third
     * press is ignored at length - 1.
     */
    public final void setOptions(int startIndex, TextEntry[] options) {
        this.selectedIndex = startIndex;
        this.options = options;
    }

    public final void paintContent(Painter graphics) {
        this.list.paint(graphics);
    }

    public final boolean keyPressed(int keyCode) {
        if(super.keyPressed(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else if(this.options == null) {
            return false;
        } else {
            try {
                switch(keyCode) {
                case -8:
                    // An index of -1 blocks -8 here, and it also blocks -4, since it fails the > 0
                    // test.
                    if(this.selectedIndex < this.options.length - 1 && this.selectedIndex != -1) {
                        ++this.selectedIndex;
                        TextEntry option = this.options[this.selectedIndex];
                        this.setTitleAndText(option.title, option.text);
                    }
                    break;
                case -4:
                    if(this.selectedIndex > 0) {
                        --this.selectedIndex;
                        TextEntry option = this.options[this.selectedIndex];
                        this.setTitleAndText(option.title, option.text);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // Returns false even when the entry changed.
            return false;
        }
    }

    public static ChoiceScreen getInstance() {
        if(instance == null) {
            instance = new ChoiceScreen();
        }

        return instance;
    }

    public final void tick(int elapsed) {
        super.tick(elapsed);
        if(this.list != null) {
            this.list.update(elapsed);
        }

    }

    public final void setTitleAndText(String title, String text) {
        super.setTitle(title);
        this.input.setText(text);
        this.list.layout();
        this.list.reset(0);
    }
}
