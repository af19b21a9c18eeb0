/*
 * Shows a two-column key and value table for whichever screen prepares it, and goes back to
 * this.parent on the back command, so a caller sets the parent before showing it. showTable sets
 * the title, renames and widens both columns, lays them out again and then adds the given rows.
 * The columns are created once in the constructor and reused by every call.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.ColumnChart;
import unnamed.ListOption;
import unnamed.Resources;
import unnamed.MenuListener;
import unnamed.Payload2;

public final class KeyValueScreen extends Screen implements MenuListener {
    private ColumnChart form;
    private static KeyValueScreen instance;
    private ListOption keyField;
    private ListOption valueField;

    private KeyValueScreen() {
        setTitle("");
        super.addListener(this);
        // The chart starts 8 pixels lower than the usual list offset and is 8 pixels shorter to
        // match.
        this.form = new ColumnChart(Resources.itemHeight + 8, AppConfig.screenHeight - Resources.listHeight - 8, this);
        // Both columns start at a width of 50, and showTable raises each to 60.
        this.keyField = new ListOption("Key", 50, 1);
        this.valueField = new ListOption("Value", 50, 0);
        this.form.addItem(this.keyField);
        this.form.addItem(this.valueField);
        this.form.layoutColumns();
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public final void showTable(String title, String keyType, String valueType, int menuType, Vector rows) {
        setTitle(title);
        // refresh runs before the columns are renamed and laid out again.
        this.form.refresh();
        this.keyField.name = keyType;
        this.keyField.widthPercent = 60;
        this.valueField.name = valueType;
        this.valueField.widthPercent = 60;
        this.form.layoutColumns();
        // If rows is null, the columns are still renamed but no rows are added and activate is not
        // called. Each element must be a String array, one per table row.
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                this.form.addRow(null, (String[]) rows.elementAt(i));
            }
            this.form.activate();
        }
    }

    public static KeyValueScreen getInstance() {
        if (instance == null) {
            instance = new KeyValueScreen();
        }
        return instance;
    }

    public final void paintContent(Painter canvasGraphics) {
        this.form.paint(canvasGraphics);
    }

    public final void handleCommand(Payload2 valueHolder) {
        if ((valueHolder.getValue() instanceof MenuCommand) && ((MenuCommand) valueHolder.getValue()).getId() == 2) {
            // Shows whatever parent the caller set, so this screen has no fixed back target.
            Navigator.getInstance().show(this.parent);
        }
    }

    public final boolean keyPressed(int keyCode) {
        if (super.keyPressed(keyCode)) {
            return true;
        }
        return this.form.handleKey(keyCode);
    }

    /**
     * Unlike the list screens, this does not call super.tick.
     */
    public final void tick(int elapsed) {
        // The elapsed time goes only to the chart's select call.
        this.form.select(elapsed);
    }
}
