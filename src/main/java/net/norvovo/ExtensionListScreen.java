/*
 * Lists entries parsed from a tagged reply and opens the advice screen for the chosen one.
 * loadItems turns each tag block into a selectable row carrying its code. onCall either opens
 * AdviseScreen with the current rows or, while the shared Config's cancelled flag is set, first
 * asks the user to renew by SMS. handleCommand maps the two soft keys to list selection and a
 * return to AdviceMenu.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.ScrollingTextItem;
import unnamed.StringPair;
import unnamed.TaggedText;

public final class ExtensionListScreen extends HomeScreen {

    private static ExtensionListScreen sharedInstance;

    private ExtensionListScreen() {
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }


    public final void handleCommand(Payload2 cmd) {
        if (cmd.getValue() instanceof MenuCommand) {
            if (((MenuCommand) cmd.getValue()).getId() == 0) {
                // The select key is not handled here: it is passed to the list as key -16, and the
                // list's own key handling decides what follows.
                list.handleKey(-16);
                return;
            }
            if (((MenuCommand) cmd.getValue()).getId() == 2) {
                Navigator.getInstance().show(AdviceMenu.getInstance());
            }
        }
    }


    public static ExtensionListScreen getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ExtensionListScreen();
        }
        return sharedInstance;
    }


    /**
     * Each block's first child is the code and its second the label; the code is kept as the key
     * of a StringPair with no value. A null block ends the list early. An exception, such as a
     * block with too few children, also stops the loop, but setItems still gets the rows built so
     * far. With size 3 and a null block at index 1, only row 0 is shown.
     */
    public final void loadItems(PropertyMap data) {
        Vector result = new Vector();
        try {
            int total = data.size();
            int i = 0;
            while (i < total) {
                TaggedText block = data.tagAt(i);
                if (block == null) {
                    break;
                }
                String code = block.tagAt(0).getPlainText();
                String label = block.tagAt(1).getPlainText();
                ListItem element = new ScrollingTextItem(label, Resources.iconOk, i);
                element.setData(new StringPair(code, null));

                result.addElement(element);
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setItems(result);
    }


    protected final void onSmsCompleted() {
        // A sent renewal SMS clears the cancelled flag.
        Config.getInstance().cancelled = false;
    }


    public final void onCall(String action, Object[] args) {
        if (handleMessage(action)) {
            return;
        }
        ListItem item = list.currentItem;
        if (action.equals("Item_Select")) {
            // While cancelled is set, no item opens; the yes answer raises the SMS prompt, and
            // onSmsCompleted clears the flag.
            if (Config.getInstance().cancelled) {
                openServiceWithParams(
                        MainMenuScreen.expiryMessage,
                        "Có",
                        "pop_yes_ext",
                        null,
                        "Không",
                        "pop_no_ext",
                        null
                );
                return;
            }
            ScrollingTextItem scrollingItem = (ScrollingTextItem) item;
            AdviseScreen screen = (AdviseScreen) AdviseScreen.getInstance();
            screen.setParent(this);
            // The whole row set is passed, not just the chosen row, together with that row's kind.
            screen.setItems(items, scrollingItem.getKind());
            Navigator.getInstance().show(screen);
        } else if (action.equals("pop_yes_ext")) {
            clearDialog();
            showSmsPrompt(
                    Config.getInstance().napShortCode,
                    Config.getInstance().napKeyword,
                    Config.getInstance().napKeyword
            );
        } else if (action.equals("pop_no_ext")) {
            clearDialog();
        }
    }
}
