/*
 * Lays out a horizontal row of IconLabel entries and tracks which one is selected. onKey moves the
 * selection and wraps at both ends. paint spaces the entries by icon width plus 22 pixels and
 * highlights the selected entry only when the whole menu is drawn as selected. setItems must run
 * before paint, onKey, isValidIndex or getSelectedItem, since they all read the array.
 */
package unnamed;

import net.norvovo.controller.AppConfig;

public final class MenuList extends ListItem {
    private int selectedIndex = 0;
    private IconLabel[] items;

    public MenuList() {
    }

    public final void updateHeight() {
        this.height = IconLabel.iconSize + IconLabel.labelGap + IconLabel.labelHeight + 10;
    }

    public final void setItems(IconLabel[] newItems) {
        this.items = newItems;
    }

    /**
     * Checks only the upper bound; the -4 branch in onKey handles going below zero itself.
     */
    public final boolean isValidIndex(int index) {
        return index <= items.length - 1;
    }

    public final void paint(Painter painter, boolean selected) {
        for (int i = 0; i < items.length; ++i) {
            int xPosition = x + i * (IconLabel.iconSize + 22);
            items[i].paint(painter, xPosition, y, selected && i == selectedIndex);
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final boolean onKey(int keyCode) {
        switch (keyCode) {
            case -16:
                return true;
            case -8:
                // From the last entry, for example index 2 of 3, index 3 fails this check and the
                // selection wraps to 0.
                if (!isValidIndex(selectedIndex + 1)) {
                    selectedIndex = 0;
                } else {
                    ++selectedIndex;
                }
                return true;
            case -4:
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = items.length - 1;
                }
                return true;
            default:
                return false;
        }
    }

    public final void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public final IconLabel getSelectedItem() {
        return items[selectedIndex];
    }

    public final void centerItems(int numItems) {
        // For example, 3 items with an iconSize of 40 span 3*40 + 2*22 = 164 pixels, so x is half
        // of screenWidth minus 164.
        x = (AppConfig.screenWidth - (numItems * IconLabel.iconSize + (numItems - 1) * 22)) / 2;
    }
}
