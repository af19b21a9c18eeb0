package net.norvovo;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Dialog;
import unnamed.DownloadScreen;
import unnamed.Endpoint;
import unnamed.KeyValue;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.Settings;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

/**
 * App list. Item_Select opens the app's details in AppDownloadScreen2, and command 0 asks to
 * install through an SMS.
 */
public final class AppDownloadScreen
  extends BaseScreen
  implements ResponseListener
{
  private static AppDownloadScreen instance;
  private ScrollableList listView;
  private boolean downloading = false;
  
  private AppDownloadScreen() {
    setText("Ứng dụng");
    super.addWidget(this);
    listView = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight
        - Resources.rowStride, this);
    listView.selectFirst();
    listView.layout();
    addSlot(new CommandItem(0, "Tải về máy"));
    removeSlot(new CommandItem(2, "Trở lại"));
  }
  
  public final void onHide() {
    listView.reset();
  }
  
  public final void onResult(ValueHolder result) {
    if ((result.getValue() instanceof CommandItem)) {
      switch (((CommandItem) result.getValue()).getId()) {
      case 0:
        TextRowItem selected = (TextRowItem) listView.current;
        if (selected == null)
          return;
        KeyValue keyValue = (KeyValue) selected
            .getData();
        showForm(
            installMessage,
            "Có",
            "get_app_yes",
            new Object[] { keyValue.value },
            "Không",
            "pop_no", null);
        return;
      case 2:
        AppNavigator.getScreenManager().showScreen(
            MainMenuScreen.getInstance());
        return;
      }
    }
  }
  
  /**
   * Draw order matters. The view is drawn last so a loading view or form covers the list and the
   * container.
   */
  public final void paint(CanvasGraphics g, boolean flag) {
    paintBackground(g);
    paintContent(g);
    paintScrollingText(g);
    container.paint(g);
    paintView(g);
  }
  
  public final void paintContent(CanvasGraphics g) {
    listView.paint(g);
  }
  
  public final boolean handleKey(int keyCode) {
    if (super.handleKey(keyCode)) {
      return true;
    }
    
    if (listView.handleKey(keyCode)) {
      return true;
    }
    return false;
  }
  
  /**
   * Built once, when the class is initialised, from the fourth limit at that time.
   */
  private static final String installMessage = "Chương trình sẽ tự động gửi tin nhắn tải về ứng dụng này. "
      + Dialog.messageFeeText(Settings.getInstance().fourthLimit);
  
  public static AppDownloadScreen getInstance() {
    if (instance == null)
      instance = new AppDownloadScreen();
    return instance;
  }
  
  public final void onKeyPress(int keyCode) {
    super.onKeyPress(keyCode);
    if (listView != null)
      listView.animateScroll();
  }
  
  public final void onEvent(String event, Object[] args) {
    // handleMessage gets the event first. If it returns true, none of the branches below run.
    if (handleMessage(event))
      return;
    if (event.equals("Item_Select"))
    {
      TextRowItem current = (TextRowItem) listView.current;
      
      if (current == null)
        return;
      KeyValue app = (KeyValue) current.getData();
      showLoading(Endpoint.buildAppUrl(app.key), "GET", false);
    } else if (event.equals("download_xml_completed")) {
      XmlNode document = ((DownloadScreen) currentView)
          .getDocument();
      AppDownloadScreen2 screen = (AppDownloadScreen2) AppDownloadScreen2.getInstance();
      screen.onNode(document);
      AppNavigator.getScreenManager().showScreen(screen);
      screen.setParent(this);
      clearView();
      AppNavigator.getScreenManager().showScreen(AppDownloadScreen2.getInstance());
    } else if (event.equals("get_app_yes")) {
      try {
        String appName = (String) args[0];
        // The SMS body is built by Settings.joinTwo from the fourth code and the app value. A
        // failure is only logged, and the form view is not cleared here.
        sendSms(Settings.getInstance().fourthCodeSuffix,
            Settings.getInstance().fourthCode,
            Settings.joinTwo(Settings.getInstance().fourthCode,
                appName));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (event.equals("pop_no")) {
      clearView();
    } else if (event.equals("download_canceled")) {
      refreshView();
    } else if (event.equals("cancel_completed")) {
      clearView();
    } 
  }
  
  /**
   * There is no exception handling here. Every non-null node needs at least six children, or
   * getNode(5) fails partway through the rebuild.
   */
  public final void onNode(XmlNode document) {
    listView.items.reset();
    int i = document.size();
    for (int j = 0; j < i; j++) {
      RichText node = document.getNode(j);
      if (node == null)
        break;
      String id = node.getNode(0).toPlainText();
      String title = node.getNode(1).toPlainText();
      String code = node.getNode(5).toPlainText();
      KeyValue app = new KeyValue(id, code);
      TextRowItem rowItem = new TextRowItem(title,
          Resources.bellIcon, j);
      rowItem.setData(app);
      listView.addItem(rowItem);
    }
    listView.reset();
    listView.layout();
  }
}
