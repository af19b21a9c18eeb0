/*
 * Shows a fixed three-item guide menu: guide text, fee text and a gift sent by SMS. The first two
 * items share one fetch of the introduction document, whose tag 0 fills feeText and tag 1 fills
 * guideText. Once that succeeds, loaded stays true and later selections open SelectionScreen
 * directly with the cached text. The gift item opens an input box. commandAction turns a non-blank
 * number into a confirmation popup whose yes answer returns to onCall as pop_gift_yes and opens
 * the SMS prompt.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;

public final class GuideMenu
    extends HomeScreen {
    /**
     * Built once at class load from upiiFee, so a later fee change is not reflected in the popup
     * text.
     */
    private static final String giftMessage = "Chương trình sẽ tự động gửi tin nhắn tặng Yupii. " +
        Option.feeMessage(Config.getInstance().upiiFee);

    private static GuideMenu instance;

    /**
     * The kind arguments 0, 1 and 2 are what onCall branches on, so each item must keep a distinct
     * one.
     */
    private ScrollingTextItem guideItem =
        new ScrollingTextItem("Hướng dẫn",
                              Resources.iconBack, 0);

    private ScrollingTextItem feeItem =
        new ScrollingTextItem("Cước phí",
                              Resources.iconBack, 1);

    private ScrollingTextItem sendGiftItem =
        new ScrollingTextItem("Gửi tặng Yupii",
                              Resources.iconBack, 2);

    /**
     * Set only after both texts parse; while it is false, either text item starts the download.
     */
    private boolean loaded = false;
    private String guideText = "";
    private String feeText = "";

    private GuideMenu() {
        setTitle("Hướng dẫn");
        Vector itemsVector = new Vector();
        itemsVector.addElement(guideItem);
        itemsVector.addElement(feeItem);

        itemsVector.addElement(sendGiftItem);

        setItems(itemsVector);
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
                Navigator.getInstance().show(MainMenuScreen.getInstance());
            }
        }
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new GuideMenu();
        }
        return instance;
    }

    public void onCall(String cmd, Object[] args) {
        // The current item is read before handleMessage, and only Item_Select uses it.
        ScrollingTextItem item =
            (ScrollingTextItem)list.currentItem;
        if (handleMessage(cmd)) {
            return;
        }
        if (cmd.equals("Item_Select")) {
            if (item.getKind() == 0) {
                // Items 0 and 1 fetch the same document, since it holds both texts.
                if (!loaded) {
                    showLoading("http://wap.portal.example/webportal/vipcom/Introduce.xml", "GET", false);
                } else {
                    openForm("Hướng dẫn", guideText);
                }
            } else if (item.getKind() == 1) {
                if (!loaded) {
                    showLoading("http://wap.portal.example/webportal/vipcom/Introduce.xml", "GET", false);
                } else {
                    openForm("Cước phí", feeText);
                }
            } else if (item.getKind() == 2) {
                showInputBox("Nhập số đt người nhận", "",
                                    "Ok", "Hủy");
            }
        } else if (cmd.equals("download_completed")) {
            // The dialog is kept in result before clearDialog, and the document is read from it
            // afterwards.
            LoadingDialog result = (LoadingDialog) dialog;

            clearDialog();

            TaggedText textTag = result.getDocument();

            try {
                // Tag 0 is the fee text and tag 1 the guide text, the reverse of the item order.
                feeText = textTag.tagAt(0).getPlainText();
                guideText = textTag.tagAt(1).getPlainText();
                // loaded is set before the re-dispatch so that the recursive Item_Select opens the
                // form instead of fetching again; this relies on the current item still being the
                // one that started the download. If parsing throws, loaded stays false and the
                // next selection fetches again.
                loaded = true;
                onCall("Item_Select", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.equals("download_canceled")) {
            showDialog();
        } else if (cmd.equals("cancel_completed")) {
            clearDialog();
        }
        // This is a separate if chain, but none of the commands above equals pop_gift_yes or
        // pop_no, so at most one branch acts per call.
        if (cmd.equals("pop_gift_yes")) {
            try {
                // args[0] is the number passed by commandAction; with keyword K and number 0912,
                // the body is "K 0912".
                String receiverNumber = (String) args[0];
                showSmsPrompt(Config.getInstance().upiiShortCode,
                              Config.getInstance().upiiKeyword,
                              Config.getInstance().upiiKeyword + " " + receiverNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.equals("pop_no")) {
            clearDialog();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals("Ok")) {
            String receiverNumber = textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(
                Navigator.getCanvas());

            // The canvas is already restored here, so a blank number just returns to it without a
            // popup.
            if (receiverNumber.trim().equals(""))
                return;

            openServiceWithParams(giftMessage,
                                  "Có",
                                  "pop_gift_yes", new Object[] {receiverNumber},
                                  "Không", "pop_no", null);
        } else {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(
                Navigator.getCanvas());
        }
    }

    private void openForm(String title, String content) {
        // SelectionScreen is one shared instance, so each call overwrites its header and text and
        // makes this menu its parent before showing it.
        Screen screen = SelectionScreen.getInstance();
        ( (SelectionScreen) screen).setHeaderAndText(title, content);
        screen.setParent(this);
        Navigator.getInstance().show(screen);
    }
}
