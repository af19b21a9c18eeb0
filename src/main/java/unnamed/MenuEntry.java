/*
 * Plain data for one menu row. The id and label are fixed by the constructor, while the selected
 * flag and the owning MenuGroup can be changed later through their setters.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Menu row with an id and label. selected starts false and parentMenu starts null until setParentMenu
 * is called.
 */
public final class MenuEntry {

  private int id;

  private String label;

  private MenuGroup subMenu;

  private boolean selected;

  private MenuGroup parentMenu;

  public MenuEntry(int id, String label) {
    this(id, label, null);
  }

  private MenuEntry(int id, String label, Image image) {
    this(id, label, null, null);
  }

  private MenuEntry(int id, String label, Image image, MenuGroup subMenu) {
    super();
    this.subMenu = null;
    this.selected = false;
    this.id = id;
    this.label = label;
    this.subMenu = null;
  }

  public final int getId() {
    return id;
  }

  public final String getLabel() {
    return label;
  }

  public final MenuGroup getSubMenu() {
    return subMenu;
  }

  public final boolean isSelected() {
    return selected;
  }

  /**
   * Changes only this entry's flag; other entries in the same group are not cleared here.
   */
  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Returns the label, so the entry reads as its label wherever its string form is used.
   */
  public final String toString() {
    return label;
  }

  public final MenuGroup getParentMenu() {
    return parentMenu;
  }

  public final void setParentMenu(MenuGroup menu) {
    this.parentMenu = menu;
  }
}
