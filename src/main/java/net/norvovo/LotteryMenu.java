/*
 * Offers three lottery items that all fetch the same province list and differ only in how the
 * result is used. onCall reads the current item's kind twice: on Item_Select to start the
 * download, and on download_completed to route the document. Kind 0 sends it to ProvinceMenu.
 * Kinds 1 and 2 send it to the shared LotteryScreen, put in its reset state or its number-entry
 * state. The back command always goes to the main menu.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;

public final class LotteryMenu
    extends HomeScreen {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Screen instance;

    /**
     * Passed as the third argument of every showLoading call in this class and never changed here.
     */
    private boolean allowCache = true;

    private LotteryMenu() {
        setTitle("Xổ số");
        // The kinds 0, 1 and 2 choose the branch in both switches of onCall.
        ScrollingTextItem resultItem = new ScrollingTextItem("Kết quả", Resources.iconOk, 0);
        ScrollingTextItem soiCauItem = new ScrollingTextItem("Soi cầu",
            Resources.iconOk, 1);
        ScrollingTextItem chonSoItem = new ScrollingTextItem("Chọn số",
            Resources.iconOk, 2);

        Vector items = new Vector();
        items.addElement(resultItem);
        items.addElement(soiCauItem);
        items.addElement(chonSoItem);
        setItems(items);
    }

    protected void addBackButton() {
        setLeftAction(new MenuCommand(0, "Chọn"));
        setRightAction(new MenuCommand(2, "Trở lại"));
    }

    public void handleCommand(Payload2 message) {
        if (message.getValue() instanceof MenuCommand) {
            if (((MenuCommand)message.getValue()).getId() == 0) {
                // The left key hands key code -16 to the list rather than acting here.
                list.handleKey(-16);
            } else if (((MenuCommand)message.getValue()).getId() == 2) {
                Navigator.getInstance().show(
                    MainMenuScreen.getInstance());
            }
        }
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new LotteryMenu();
        }

        return instance;
    }

    public void onCall(String cmd, Object[] args) {
        ScrollingTextItem item =
            (ScrollingTextItem)list.currentItem;
        if (cmd.equals("Item_Select")) {
            // All three kinds request the same URL; any other kind starts no download.
            switch (item.getKind()) {
                case 0:
                    showLoading("http://wap.portal.example/webportal/vipcom/ProvinceList.xml", "GET",
                                allowCache);
                    break;
                case 1:
                    showLoading("http://wap.portal.example/webportal/vipcom/ProvinceList.xml", "GET",
                                allowCache);
                    break;
                case 2:
                    showLoading("http://wap.portal.example/webportal/vipcom/ProvinceList.xml", "GET",
                                allowCache);
                    break;
            }
        } else if (cmd.equals("download_completed")) {
            // The document is read from dialog before clearDialog runs.
            PropertyMap propData = ( (LoadingDialog) dialog).getDocument();

            clearDialog();

            LotteryScreen lotteryScreen = (LotteryScreen) LotteryScreen.getInstance();
            // The kind comes from the current item at completion time and is not stored when the
            // download starts.
            switch (item.getKind()) {
                case 0:
                    ProvinceMenu provinceMenu = (ProvinceMenu) ProvinceMenu.getInstance();
                    provinceMenu.onEvent(propData);
                    Navigator.getInstance().show(provinceMenu);
                    break;
                case 1:
                    // LotteryScreen is shared by kinds 1 and 2, so its title and state are set on
                    // every completion. resetState and enterNumberState run only after onEvent has
                    // loaded the new data.
                    lotteryScreen.setTitle("Soi cầu");
                    lotteryScreen.onEvent(propData);
                    lotteryScreen.resetState();
                    Navigator.getInstance().show(lotteryScreen);
                    break;
                case 2:
                    lotteryScreen.setTitle("Chọn số");
                    lotteryScreen.onEvent(propData);
                    lotteryScreen.enterNumberState();
                    Navigator.getInstance().show(lotteryScreen);
                    break;
            }
        } else if (cmd.equals("download_canceled")) {
            showDialog();
        } else if (cmd.equals("cancel_completed")) {
            clearDialog();
        }
    }
}
