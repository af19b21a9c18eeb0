/*
 * Lottery screen with two modes sharing one item list. Mode 0 sends a "soi" SMS for the chosen
 * row, and mode 1 first asks for a two-character number, then sends a "chon" SMS with the row and
 * the number. Confirmation dialogs raise events that onCall turns into SMS prompts. On
 * "sms_completed", if Settings.option1 is on, it fetches a result document and shows the first
 * entry on ChoiceScreen. onEvent fills the list from a document, and each row holds its id string.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.Dialog;
import unnamed.LoadingDialog;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.Settings;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.PropertyMap;

public final class LottoSmsScreen
  extends Screen
  implements MenuListener
{
  private static LottoSmsScreen instance;
  private ItemListView listView;
  /**
   * The row id and number are kept across the SMS round trip so that "sms_completed" can build the
   * result query after the dialogs are gone.
   */
  private String selectedItem = "";
  private String selectedNumber = "";
  /**
   * 0 selects the soi flow and 1 the chon flow, and any other value makes Item_Select do nothing.
   */
  private int mode = 0;
  
  private LottoSmsScreen() {
    super.addListener(this);
    listView = new ItemListView(Resources.itemHeight, AppConfig.screenHeight
        - Resources.listHeight, this);
    listView.selectFirst();
    listView.layout();
    setLeftAction(new MenuCommand(0, "Chọn"));
    setRightAction(new MenuCommand(2, "Trở lại"));
  }
  
  public final void onTick() {
    listView.resetScroll();
  }
  
  public final void setSoiMode() {
    mode = 0;
  }
  
  public final void setChonMode() {
    mode = 1;
  }
  
  public final void handleCommand(Payload2 result) {
    if ((result.getValue() instanceof MenuCommand)) {
      switch (((MenuCommand) result.getValue()).getId()) {
      case 0:
        // The select command does not act here; it forwards key code -16 to the list's key
        // handling.
        listView.handleKey(-16);
        return;
      case 2:
        Navigator.getInstance().show(LotteryMenu.getInstance());
        return;
      }
    }
  }
  
  public final void paintContent(Painter g) {
    listView.paint(g);
  }
  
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
   * Both texts are fixed at class initialization from the seventh and eighth limits.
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
  
  public final void tick(int elapsed) {
    super.tick(elapsed);
    if (listView != null)
      listView.update(elapsed);
  }
  
  public final void commandAction(Command command, Displayable displayable) {
    if (command.getLabel().equals("Ok")) {
      // The text box is read only on "Ok", and any other command just returns to the canvas.
      String num = textBox.getString();
      Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
      // Blank input returns silently. For example, "  " trims to empty and no dialog is shown.
      if (num.trim().equals(""))
        return;
      int isNumber=0;
      int is2digit=0;
      try {
        Integer.parseInt(num);
        isNumber=1;
      }
      catch (Exception e) {}
      // Valid means parseable by Integer.parseInt and exactly two characters long. "07" passes,
      // while "7" and "ab" fail and show the retry message. "-5" also passes both checks.
      if (num.length() == 2)
        is2digit=1;
      if ((isNumber!=0) && (is2digit!=0)) {
        ScrollingTextItem current = (ScrollingTextItem) listView.currentItem;
        if (current == null)
          return;
        selectedItem = ((String) current.getData());
        openServiceWithParams(chonMessage, "Có", "chon_yes",
            new Object[] { selectedItem, num }, "Không",
            "pop_close", null);
        // selectedNumber is stored only for valid input, after the confirm dialog has been opened.
        selectedNumber = num;
        return;
      }
      openService("Hãy nhập một số 2 kí tự.", "Đóng",
          "pop_close", "", "");
      return;
    }
    Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
  }
  
  public final void onCall(String event, Object[] args)
  {
    if (event.equals("Item_Select"))
    {
        // In chon mode the row is read later, in commandAction, once the number has been entered.
        if (mode == 1) {
          showInputBox("Nhập số", "", "Ok", "Hủy");
          return;
        }
      if (mode == 0) {
        ScrollingTextItem current = (ScrollingTextItem) listView.currentItem;
        
        if (current == null)
          return;
        selectedItem = ((String) current.getData());
        openServiceWithParams(soiMessage, "Có", "soi_yes",
            new Object[] { selectedItem }, "Không",
            "pop_close", null);
        return;
      }
    } else {
      String item;
      if (event.equals("download_completed")) {
        PropertyMap document = ((LoadingDialog) dialog)
            .getDocument();
        clearDialog();
        // Only the first node of the result is used: its first tag is the title and its second tag
        // the body.
        TaggedText messageNode = document.tagAt(0);
        if (messageNode == null)
          return;
        String messageTitle = messageNode.tagAt(0).getPlainText();
        String messageText = messageNode.tagAt(1).getPlainText();
        ChoiceScreen messageScreen = ChoiceScreen.getInstance();
        messageScreen.setTitleAndText(messageTitle, messageText);
        messageScreen.setParent(this);
        Navigator.getInstance().show(messageScreen);
        return;
      }
      if (event.equals("download_canceled")) {
        showDialog();
        return;
      }
      if (event.equals("cancel_completed")) {
        clearDialog();
        return;
      }
      if (event.equals("chon_yes")) {
        clearDialog();
        item = (String) args[0];
        String number = (String) args[1];
        // The SMS body is the code, the row id and the number, separated by single spaces. For
        // example, code "X", row "3" and number "07" give "X 3 07".
        showSmsPrompt(Settings.getInstance().eighthCodeSuffix,
            Settings.getInstance().eighthCode,
            Settings.getInstance().eighthCode + " " + item + " " + number);
        return;
      }
      if (event.equals("soi_yes")) {
        clearDialog();
        item = (String) args[0];
        showSmsPrompt(Settings.getInstance().eighthCodeSuffix,
            Settings.getInstance().seventhCode,
            Settings.getInstance().seventhCode + " " + item);
        return;
      }
      if (event.equals("pop_close")) {
        clearDialog();
        return;
      }
      if (event.equals("sms_completed")) {
        clearDialog();
        // Without Settings.option1, nothing is fetched after the SMS.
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
            // The {0} and {1} placeholders in the template are replaced by the stored row id and
            // number.
            showLoading(Dialog.replaceAll(Dialog.replaceAll("http://203.0.113.10/portal/content/GetNumber.xml?ProvinceID={0}&Number={1}",
                "{0}", selectedItem), "{1}", selectedNumber),
                "GET", false);
            break;
          }
          return;
        }
      } else if (event.equals("sms_error")) {
        clearDialog();
      }
    }
  }
  
  /**
   * Errors are caught here: rows added before the failure stay in the list, but resetScroll and
   * layout are skipped.
   */
  public final void onEvent(PropertyMap document) {
    try {
      listView.items.clear();
      int count = document.size();
      for (int j = 0; j < count; j++) {
        TaggedText node = document.tagAt(j);
        // A null node ends the rebuild early, even if size() reports more entries.
        if (node == null)
          break;
        String id = node.tagAt(0).getPlainText();
        String title = node.tagAt(1).getPlainText();
        ScrollingTextItem rowItem = new ScrollingTextItem(title,
            Resources.iconOk, j);
        rowItem.setData(id);
        listView.addItem(rowItem);
      }
      listView.resetScroll();
      listView.layout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
