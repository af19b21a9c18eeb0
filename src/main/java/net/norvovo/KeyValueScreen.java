package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.KeyValueList;
import unnamed.MenuEntry;
import unnamed.Resources;
import unnamed.ResponseListener;
import unnamed.ValueHolder;

/**
 * Singleton two-column table. showTable refills it, and the back command returns to this.parent,
 * so callers must set parent first.
 */
public final class KeyValueScreen extends BaseScreen implements ResponseListener {
    private KeyValueList form;
    private static KeyValueScreen instance;
    private MenuEntry keyField;
    private MenuEntry valueField;

    private KeyValueScreen() {
        setText("");
        super.setResponseListener(this);
        // The form starts 8 px below rowHeight and is 8 px shorter, so its bottom edge matches the
        // other screens' lists.
        this.form = new KeyValueList((Resources.rowHeight + 0) + 8, ((AppConfig.screenHeight - Resources.rowStride) - 0) - 8, this);
        // Headers start at width 50; showTable widens both to 60.
        this.keyField = new MenuEntry("Key", 50, 1);
        this.valueField = new MenuEntry("Value", 50, 0);
        this.form.addField(this.keyField);
        this.form.addField(this.valueField);
        this.form.layout();
        removeSlot(new CommandItem(2, "Trở lại"));
    }

    public final void showTable(String title, String keyType, String valueType, int menuType, Vector vector) {
        setText(title);
        this.form.clearRows();
        this.keyField.text = keyType;
        this.keyField.maxWidth = 60;
        this.valueField.text = valueType;
        this.valueField.maxWidth = 60;
        this.form.layout();
        // A null vector leaves only the headers. Each element must be a String[], and finishRows
        // runs once after all rows are added.
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                this.form.addRow((String[]) vector.elementAt(i));
            }
            this.form.finishRows();
        }
    }

    public static KeyValueScreen getInstance() {
        if (instance == null) {
            instance = new KeyValueScreen();
        }
        return instance;
    }

    public final void paintContent(CanvasGraphics canvasGraphics) {
        this.form.paint(canvasGraphics);
    }

    public final void onResult(ValueHolder valueHolder) {
        if ((valueHolder.getValue() instanceof CommandItem) && ((CommandItem) valueHolder.getValue()).getId() == 2) {
            AppNavigator.getInstance().navigateTo(this.parent);
        }
    }

    public final boolean handleKey(int keyCode) {
        if (super.handleKey(keyCode)) {
            return true;
        }
        return this.form.handleKey(keyCode);
    }

    /**
     * Unlike the list screens, this does not call super.onKeyPress.
     */
    public final void onKeyPress(int keyCode) {
        this.form.onKeyPress(keyCode);
    }
}
