package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;
import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.Dialog;
import unnamed.DownloadScreen;
import unnamed.Endpoint;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.Settings;
import unnamed.TextRowItem;
import unnamed.ValueHolder;
import unnamed.XmlNode;

/**
 * Lists items from an XML feed and sends one of two SMS requests for the selected row. The mode
 * decides which one: mode 0 sends for the row alone, and mode 1 first asks for a number.
 */
public final class LottoSmsScreen
  extends BaseScreen
  implements ResponseListener
{
  private static LottoSmsScreen instance;
  private ScrollableList listView;
  private String selectedItem = "";
  private String selectedNumber = "";
  /**
   * Only 0 and 1 are acted on in onEvent. Any other value makes Item_Select and sms_completed do
   * nothing.
   */
  private int mode = 0;
  
  private LottoSmsScreen() {
    super.addWidget(this);
    listView = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight
        - Resources.rowStride, this);
    listView.selectFirst();
    listView.layout();
    addSlot(new CommandItem(0, "Chọn"));
    removeSlot(new CommandItem(2, "Trở lại"));
  }
  
  public final void onHide() {
    listView.reset();
  }
  
  public final void setSoiMode() {
    mode = 0;
  }
  
  public final void setChonMode() {
    mode = 1;
  }
  
  public final void onResult(ValueHolder result) {
    if ((result.getValue() instanceof CommandItem)) {
      switch (((CommandItem) result.getValue()).getId()) {
      case 0:
        // Command 0 does no selection of its own. It sends key code -16 to the list and lets the
        // list handle it.
        listView.handleKey(-16);
        return;
      case 2:
        AppNavigator.getScreenManager().showScreen(AppLottoMenuPlaceholder.getInstance());
        return;
      }
    }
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
   * Both messages are built once, when the class is initialised. Fee limits changed in Settings
   * after that will not show up in the text.
   */
  private static final String soiMessage = "Chương trình sẽ tự động gửi tin nhắn soi cầu. "
      + Dialog.messageFeeText(Settings.getInstance().seventhLimit);
  private static final String chonMessage = "Chương trình sẽ tự động gửi tin nhắn chọn số. "
      + Dialog.messageFeeText(Settings.getInstance().eighthLimit);
  
  public static LottoSmsScreen getInstance() {
    if (instance == null)
      instance = new LottoSmsScreen();
    return instance;
  }
  
  public final void onKeyPress(int keyCode) {
    super.onKeyPress(keyCode);
    if (listView != null)
      listView.animateScroll();
  }
  
  public final void commandAction(Command command, Displayable displayable) {
    // Only the "Ok" label goes on to validation. Every other command just returns to the app's
    // displayable.
    if (command.getLabel().equals("Ok")) {
      String num = textBox.getString();
      // The display is restored before any checks, so every path, including blank input, leaves
      // the text box.
      Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getDisplayable());
      if (num.trim().equals(""))
        return;
      // Input is accepted only if Integer.parseInt succeeds and the length is exactly 2. For
      // example, "07" passes and "7" fails. "-7" also passes, because parseInt allows a leading
      // minus.
      int isNumber=0;
      int is2digit=0;
      try {
        Integer.parseInt(num);
        isNumber=1;
      }
      catch (Exception e) {}
      if (num.length() == 2)
        is2digit=1;
      if ((isNumber!=0) && (is2digit!=0)) {
        TextRowItem current = (TextRowItem) listView.current;
        if (current == null)
          return;
        selectedItem = ((String) current.getData());
        // The number goes into the form args for the SMS body. It is also kept in selectedNumber
        // for the result URL built after sms_completed.
        showForm(chonMessage, "Có", "chon_yes",
            new Object[] { selectedItem, num }, "Không",
            "pop_close", null);
        selectedNumber = num;
        return;
      }
      showView("Hãy nhập một số 2 kí tự.", "Đóng",
          "pop_close", "", "");
      return;
    }
    Display.getDisplay(AppNavigator.getMidlet()).setCurrent(AppNavigator.getDisplayable());
  }
  
  public final void onEvent(String event, Object[] args)
  {
    if (event.equals("Item_Select"))
    {
        // Mode 1 stops here. Selection goes on in commandAction once the text box closes.
        if (mode == 1) {
          showTextBox("Nhập số", "", "Ok", "Hủy");
          return;
        }
      if (mode == 0) {
        TextRowItem current = (TextRowItem) listView.current;
        
        if (current == null)
          return;
        selectedItem = ((String) current.getData());
        showForm(soiMessage, "Có", "soi_yes",
            new Object[] { selectedItem }, "Không",
            "pop_close", null);
        return;
      }
    } else {
      String item;
      if (event.equals("download_xml_completed")) {
        XmlNode document = ((DownloadScreen) currentView)
            .getDocument();
        clearView();
        RichText messageNode = document.getNode(0);
        if (messageNode == null)
          return;
        String messageTitle = messageNode.getNode(0).toPlainText();
        String messageText = messageNode.getNode(1).toPlainText();
        ChoiceScreen messageScreen = ChoiceScreen.getInstance();
        messageScreen.setTitleAndText(messageTitle, messageText);
        messageScreen.setParent(this);
        AppNavigator.getScreenManager().showScreen(messageScreen);
        return;
      }
      if (event.equals("download_canceled")) {
        refreshView();
        return;
      }
      if (event.equals("cancel_completed")) {
        clearView();
        return;
      }
      if (event.equals("chon_yes")) {
        clearView();
        item = (String) args[0];
        String number = (String) args[1];
        // The body is the code, the row id and the number, joined by single spaces: "<code> <item>
        // <number>".
        sendSms(Settings.getInstance().eighthCodeSuffix,
            Settings.getInstance().eighthCode, String
                .valueOf(String.valueOf(
                    Settings.getInstance().eighthCode).concat(
                    " ").concat(
                    String.valueOf(item)).concat(" "))
                .concat(String.valueOf(number)));
        return;
      }
      if (event.equals("soi_yes")) {
        clearView();
        item = (String) args[0];
        // The body is "<code> <item>", with no number part.
        sendSms(Settings.getInstance().eighthCodeSuffix,
            Settings.getInstance().seventhCode, String
                .valueOf(String.valueOf(
                    Settings.getInstance().seventhCode).concat(
                    " ")).concat(String.valueOf(item)));
        return;
      }
      if (event.equals("pop_close")) {
        clearView();
        return;
      }
      // The follow-up fetch runs only when option1 is set. It uses the row and number saved when
      // the form was confirmed, so mode must not change while the SMS is in flight.
      if (event.equals("sms_completed")) {
        clearView();
        if (Settings.getInstance().option1) {
          switch (mode) {
          case 0:
            item = this.selectedItem;
            showLoading(String.valueOf(
                "http://203.0.113.10/portal/content/ViewLoto.xml?ProvinceID=")
                .concat(String.valueOf(item)), "GET",
                false);
            break;
          case 1:
            showLoading(Endpoint
                .buildNumberUrl(selectedItem, selectedNumber),
                "GET", false);
            break;
          }
          return;
        }
      } else if (event.equals("sms_error")) {
        clearView();
      }
    }
  }
  
  /**
   * Rebuilds the list from scratch. Child 0 of each node is the id stored as row data, and child 1
   * is the label. The first null node ends the loop. An exception is only logged and leaves the
   * rows added so far.
   */
  public final void onNode(XmlNode document) {
    try {
      listView.items.reset();
      int i = document.size();
      for (int j = 0; j < i; j++) {
        RichText node = document.getNode(j);
        if (node == null)
          break;
        String id = node.getNode(0).toPlainText();
        String title = node.getNode(1).toPlainText();
        TextRowItem rowItem = new TextRowItem(title,
            Resources.bellIcon, j);
        rowItem.setData(id);
        listView.addItem(rowItem);
      }
      listView.reset();
      listView.layout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
