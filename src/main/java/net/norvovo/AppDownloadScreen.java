/*
 * Lists downloadable apps and lets the user request one by SMS. onEvent rebuilds the list from a
 * fetched document and stores each row's id and code in a StringPair. Selecting a row fetches its
 * detail page, and onCall hands that result to AppDownloadScreen2 with this screen as parent. The
 * left command asks for confirmation, and on "get_app_yes" it opens an SMS prompt built from the
 * configured code and the row's code. One shared instance comes from getInstance.
 */
package net.norvovo;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Dialog;
import unnamed.LoadingDialog;
import unnamed.ServiceUrls;
import unnamed.StringPair;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.Settings;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public final class AppDownloadScreen
  extends Screen
  implements MenuListener
{
  /**
   * Created lazily by getInstance and then reused, so the list contents survive navigating away
   * and back.
   */
  private static AppDownloadScreen instance;
  private ItemListView listView;
  private boolean downloading = false;
  
  private AppDownloadScreen() {
    setTitle("Ứng dụng");
    super.addListener(this);
    listView = new ItemListView(Resources.itemHeight, AppConfig.screenHeight
        - Resources.listHeight, this);
    listView.selectFirst();
    listView.layout();
    setLeftAction(new MenuCommand(0, "Tải về máy"));
    setRightAction(new MenuCommand(2, "Trở lại"));
  }
  
  public final void onTick() {
    listView.resetScroll();
  }
  
  public final void handleCommand(Payload2 result) {
    if ((result.getValue() instanceof MenuCommand)) {
      switch (((MenuCommand) result.getValue()).getId()) {
      case 0:
        // An empty list leaves currentItem null, so the download request is skipped.
        ScrollingTextItem selected = (ScrollingTextItem) listView.currentItem;
        if (selected == null)
          return;
        StringPair keyValue = (StringPair) selected
            .getData();
        // The row's code (StringPair.value) is carried as args[0] of "get_app_yes". Choosing "No"
        // raises "pop_no", which only clears the dialog.
        openServiceWithParams(
            installMessage,
            "Có",
            "get_app_yes",
            new Object[] { keyValue.value },
            "Không",
            "pop_no", null);
        return;
      case 2:
        Navigator.getInstance().show(
            MainMenuScreen.getInstance());
        return;
      }
    }
  }
  
  /**
   * Drawing order sets the layering: the dialog is painted last so it sits above the list, the
   * title and the input handler.
   */
  public final void paint(Painter g, boolean backTransition) {
    paintBackground(g);
    paintContent(g);
    paintTitle(g);
    inputHandler.paint(g);
    paintDialog(g);
  }
  
  public final void paintContent(Painter g) {
    listView.paint(g);
  }
  
  /**
   * The base screen gets the key first, and only keys it does not consume move the list.
   */
  public final boolean keyPressed(int keyCode) {
    if (super.keyPressed(keyCode)) {
      return true;
    }
    
    if (listView.handleKey(keyCode)) {
      return true;
    }
    return false;
  }
  
  /**
   * Built once when the class initializes, so the fee text reflects Settings.fourthLimit at that
   * moment, since the string is static and final.
   */
  private static final String installMessage = "Chương trình sẽ tự động gửi tin nhắn tải về ứng dụng này. "
      + Dialog.messageFeeText(Settings.getInstance().fourthLimit);
  
  public static AppDownloadScreen getInstance() {
    if (instance == null)
      instance = new AppDownloadScreen();
    return instance;
  }
  
  public final void tick(int elapsed) {
    super.tick(elapsed);
    if (listView != null)
      listView.update(elapsed);
  }
  
  public final void onCall(String event, Object[] args) {
    // Events that the base screen handles stop here, before the screen-specific cases.
    if (handleMessage(event))
      return;
    if (event.equals("Item_Select"))
    {
      ScrollingTextItem current = (ScrollingTextItem) listView.currentItem;
      
      if (current == null)
        return;
      StringPair app = (StringPair) current.getData();
      // The detail lookup uses the row's id (key). The code (value) is used only for the SMS.
      showLoading(ServiceUrls.buildGameDetailUrl(app.key), "GET", false);
    } else if (event.equals("download_completed")) {
      // The dialog is the LoadingDialog opened by showLoading. Its parsed document is passed to
      // the detail screen before that screen is shown.
      PropertyMap document = ((LoadingDialog) dialog)
          .getDocument();
      AppDownloadScreen2 screen = (AppDownloadScreen2) AppDownloadScreen2.getInstance();
      screen.onEvent(document);
      Navigator.getInstance().show(screen);
      screen.setParent(this);
      clearDialog();
      Navigator.getInstance().show(AppDownloadScreen2.getInstance());
    } else if (event.equals("get_app_yes")) {
      try {
        String appCode = (String) args[0];
        // The SMS text joins the configured code with the app code. Any failure, such as a missing
        // args entry, is printed rather than thrown.
        showSmsPrompt(Settings.getInstance().fourthCodeSuffix,
            Settings.getInstance().fourthCode,
            Settings.joinTwo(Settings.getInstance().fourthCode,
                appCode));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (event.equals("pop_no")) {
      clearDialog();
    } else if (event.equals("download_canceled")) {
      // Cancelling a download reopens the dialog, and "cancel_completed" then clears it.
      showDialog();
    } else if (event.equals("cancel_completed")) {
      clearDialog();
    } 
  }
  
  /**
   * There is no exception handling here. Every non-null node needs at least six children, or
   * tagAt(5) fails partway through the rebuild.
   */
  public final void onEvent(PropertyMap document) {
    listView.items.clear();
    int count = document.size();
    for (int j = 0; j < count; j++) {
      TaggedText node = document.tagAt(j);
      if (node == null)
        break;
      String id = node.tagAt(0).getPlainText();
      String title = node.tagAt(1).getPlainText();
      // The id becomes the detail lookup key, the sixth tag becomes the SMS code, and j is passed
      // as the row's index argument.
      String code = node.tagAt(5).getPlainText();
      StringPair app = new StringPair(id, code);
      ScrollingTextItem rowItem = new ScrollingTextItem(title,
          Resources.iconOk, j);
      rowItem.setData(app);
      listView.addItem(rowItem);
    }
    // Scroll is reset and layout redone once, after all rows are added.
    listView.resetScroll();
    listView.layout();
  }
}
