/*
 * Shows one shared scrolling list of ListItem rows and returns to the parent screen when its back
 * command fires. getInstance builds the screen once, and setItems replaces the list's rows. Paint,
 * key and tick calls from the Screen base are passed on to the list.
 */
package unnamed;

import java.util.Vector;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public class HomeScreen extends Screen implements MenuListener {
  protected ItemListView list;
  protected Vector items;
  private static Screen instance;

  public HomeScreen() {
    super.addListener(this);
    this.list = new ItemListView(Resources.itemHeight + 2, AppConfig.screenHeight - Resources.listHeight - 2, this);
    this.list.selectFirst();
    this.list.layout();
    addBackButton();
  }

  /**
   * Creates the screen on the first call and returns that same instance after that.
   */
  public static Screen getInstance() {
    if (instance == null)
      instance = new HomeScreen();
    return instance;
  }

  protected void addBackButton() {
    setRightAction(new MenuCommand(2, "Trở lại"));
  }

  public final void onTick() {
    this.list.resetScroll();
  }

  public void onCall(String name, Object[] args) {
  }

  public void handleCommand(Payload2 event) {
    // Only command id 2, the one addBackButton sets, leads to navigation; every other command is
    // ignored.
    if (event.getValue() instanceof MenuCommand
        && ((MenuCommand) event.getValue()).getId() == 2)
      Navigator.getInstance().show(super.parent);
  }

  public final void paintContent(Painter g) {
  
    this.list.paint(g);
  }

  public boolean keyPressed(int key) {
    // The base screen gets the key first; false means neither it nor the list used the key.
    if (super.keyPressed(key))
      return true;
    if (this.list.handleKey(key))
      return true;
    return false;
  }

  public final void tick(int elapsed) {
    super.tick(elapsed);
    if (this.list != null)
      this.list.update(elapsed);
  }

  public final void setItems(Vector items) {
    this.items = items;
    // A null vector is stored, but the list keeps the rows it already has.
    if (items == null)
      return;
    try {
      this.list.items.clear();
      // Each element must be a ListItem. Any other type throws ClassCastException, which is
      // printed; the rows added so far stay, and resetScroll and layout are skipped.
      for (int i = 0; i < items.size(); i++) {
        ListItem item = (ListItem) items.elementAt(i);
        this.list.addItem(item);
      }
      this.list.resetScroll();
      this.list.layout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
