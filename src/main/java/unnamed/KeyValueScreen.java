/*
 * Shows a titled two-column table of key/value rows with a single back command. The constructor
 * builds the ColumnChart with two column headers and registers the screen as its own command
 * listener. show then relabels the headers and fills rows from a vector of ItemRow, while keys and
 * ticks are forwarded to the chart.
 */
package unnamed;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public class KeyValueScreen extends Screen implements MenuListener {
    protected ColumnChart list;
    private ListOption keyColumn;
    private ListOption valueColumn;

    protected KeyValueScreen() {
        setTitle("");
        super.addListener(this);
        list = new ColumnChart(Resources.itemHeight + 8, AppConfig.screenHeight - Resources.listHeight - 8, this);
        keyColumn = new ListOption("Key", 50, 1);
        valueColumn = new ListOption("Value", 50, 0);
        list.addItem(keyColumn);
        list.addItem(valueColumn);
        list.layoutColumns();
        initCommands();
    }

    /**
     * Runs from the constructor, so a subclass override executes before the subclass's own field
     * initialisers have run.
     */
    protected void initCommands() {
        setLeftAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
    }

    public final void paintContent(Painter g) {
        list.paint(g);
    }

    public void handleCommand(Payload2 event) {
        // Command id 2 is the one initCommands installs; handling it returns to the parent screen.
        if ((event.getValue() instanceof MenuCommand) && ((MenuCommand) event.getValue()).getId() == 2) {
            Navigator.getInstance().show(super.parent);
        }
    }

    public void onCall(String method, Object[] args) {
    }

    public final boolean keyPressed(int keyCode) {
        // The base screen gets first pick of each key; only keys it rejects reach the table.
        if (super.keyPressed(keyCode)) {
            return true;
        }
        return list.handleKey(keyCode);
    }

    public final void tick(int elapsed) {
        list.select(elapsed);
    }

    public final void show(String title, String keyHeader, String valueHeader, int columnWidth, Vector data) {
        // Both column widths are set to 60 percent and the columns are laid out again before any
        // rows are added.
        setTitle(title);
        list.refresh();
        keyColumn.name = keyHeader;
        keyColumn.widthPercent = 60;
        valueColumn.name = valueHeader;
        valueColumn.widthPercent = 60;
        list.layoutColumns();
        // With null data only the title and headers change and the chart is not activated.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                ItemRow item = (ItemRow) data.elementAt(i);
                list.addRow(item.key, item.value);
            }
            list.activate();
        }
    }
}
