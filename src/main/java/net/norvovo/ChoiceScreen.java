package net.norvovo;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.ChoiceOption;
import unnamed.CommandItem;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.ScrollableList;
import unnamed.TextBlockItem;
import unnamed.ValueHolder;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

/**
 * Singleton screen that steps through an array of ChoiceOption, showing one title and text at a
 * time.
 */
public final class ChoiceScreen extends BaseScreen implements ResponseListener {
    private ScrollableList list;
    private static ChoiceScreen instance;
    private TextBlockItem input;
    private ChoiceOption[] options;
    private int selectedIndex;

    private ChoiceScreen() {
        super.setText("");
        super.addWidget(this);
        this.input = new TextBlockItem();
        this.input.setText("");
        this.list = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight - Resources.rowStride, this);
        this.list.disableWrap();
        // The list holds only the single text block, so the whole screen scrolls that one item.
        this.list.resetMaxStep(30);
        this.list.selectFirst();
        this.list.addItem(this.input);
        this.list.layout();
        super.removeSlot(new CommandItem(2, "Tr\u1edf l\u1ea1i"));
    }

    public final void onHide() {
        this.list.reset();
    }

    public final void onEvent(String eventName, Object[] params) {
    }

    public final void onResult(ValueHolder holder) {
        if(holder.getValue() instanceof CommandItem) {
            if(((CommandItem)holder.getValue()).getId() == 2) {
                // Clearing the options makes later paging keys return early until setOptions is
                // called again.
                this.selectedIndex = -1;
                this.options = null;
                this.input.setText("");
                AppNavigator.getInstance().show(this.parent);
            }
        }

    }

    /**
     * A startIndex of -1 blocks moving forward, and backward moves need an index above 0, so -1
     * disables both directions.
     */
    public final void setOptions(int startIndex, ChoiceOption[] options) {
        this.selectedIndex = startIndex;
        this.options = options;
    }

    public final void paintContent(CanvasGraphics graphics) {
        this.list.paint(graphics);
    }

    public final boolean handleKey(int keyCode) {
        if(super.handleKey(keyCode)) {
            return true;
        } else if(this.list.handleKey(keyCode)) {
            return true;
        } else if(this.options == null) {
            return false;
        } else {
            try {
                switch(keyCode) {
                case -8:
                    if(this.selectedIndex < this.options.length - 1 && this.selectedIndex != -1) {
                        ++this.selectedIndex;
                        ChoiceOption option = this.options[this.selectedIndex];
                        this.setTitleAndText(option.title, option.text);
                    }
                    break;
                case -4:
                    if(this.selectedIndex > 0) {
                        --this.selectedIndex;
                        ChoiceOption option = this.options[this.selectedIndex];
                        this.setTitleAndText(option.title, option.text);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }

    public static ChoiceScreen getInstance() {
        if(instance == null) {
            instance = new ChoiceScreen();
        }

        return instance;
    }

    public final void onKeyPress(int keyCode) {
        super.onKeyPress(keyCode);
        if(this.list != null) {
            this.list.animateScroll();
        }

    }

    public final void setTitleAndText(String title, String text) {
        super.setText(title);
        this.input.setText(text);
        this.list.layout();
        // Scrolling is reset after layout so each new option starts at its top.
        this.list.resetScroll(0);
    }
}
