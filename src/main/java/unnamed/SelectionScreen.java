/*
 * A single shared screen that steps through an array of entries and shows one at a time.
 * setSelection stores the array and position, and keys -8 and -4 move forward or back. Each move
 * sets the title and header text, lays out the list again and resets scrolling. The back command
 * clears this state and returns to the parent screen.
 */
package unnamed;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

/**
 * Pages through an array of TextEntry. The header item shows the page text and the title shows its
 * heading.
 */
public class SelectionScreen extends Screen implements MenuListener {

  private ItemListView list;

  private static SelectionScreen instance;

  private TextFieldItem header;

  private TextEntry[] items;

  private int selectedIndex;

  public SelectionScreen() {
    setTitle("");
    super.addListener(this);
    this.header = new TextFieldItem();
    this.header.setText("");
    this.list = new ItemListView(Resources.itemHeight + 2, AppConfig.screenHeight - Resources.listHeight - 2, this);
    this.list.disableWrap();
    this.list.resetStep(30);
    this.list.selectFirst();
    this.list.addItem(this.header);
    this.list.layout();
    setRightAction(new MenuCommand(2, "Trở lại"));
  }

  public final void onTick() {
    this.list.resetScroll();
  }

  public void handleCommand(Payload2 event) {
    if (event.getValue() instanceof MenuCommand
        && ((MenuCommand) event.getValue()).getId() == 2) {
      this.selectedIndex = -1;
      this.items = null;
      this.header.setText("");
      Navigator.getInstance().show(super.parent);
    }
  }

  /**
   * Only stores the position and array; nothing is shown until a paging key is pressed or
   * setHeaderAndText is called directly.
   */
  public final void setSelection(int index, TextEntry[] items) {
    this.selectedIndex = index;
    this.items = items;
  }

  public final void paintContent(Painter g) {
    this.list.paint(g);
  }

  public boolean keyPressed(int key) {
    if (super.keyPressed(key))
      return true;
    if (this.list.handleKey(key))
      return true;
    // Keys that the base screen and the list did not use page through the entries, yet the method
    // still returns false after paging.
    if (this.items == null)
      return false;
    try {
      switch (key) {
        case -8: {
          // Forward paging stops at the last entry and is blocked while the index is -1, which is
          // the value the back command leaves.
          if (this.selectedIndex >= this.items.length - 1 || this.selectedIndex == -1)
            break;
          this.selectedIndex++;
          TextEntry item = this.items[this.selectedIndex];
          setHeaderAndText(item.title, item.text);
          break;
        }
        case -4: {
          if (this.selectedIndex <= 0)
            break;
          this.selectedIndex--;
          TextEntry item = this.items[this.selectedIndex];
          setHeaderAndText(item.title, item.text);
          break;
        }
      }
    } catch (Exception e) {
      // An index stored past the array's end makes the array access throw; the exception is
      // printed and the index keeps its changed value.
      e.printStackTrace();
    }
    return false;
  }

  public static Screen getInstance() {
    if (instance == null)
      instance = new SelectionScreen();
    return instance;
  }

  public final void tick(int elapsed) {
    super.tick(elapsed);
    if (this.list != null)
      this.list.update(elapsed);
  }

  public void onCall(String name, Object[] args) {
  }

  public void setHeaderAndText(String header, String text) {
    setTitle(header);
    this.header.setText(text);
    this.list.layout();
    this.list.reset(0);
  }

}
