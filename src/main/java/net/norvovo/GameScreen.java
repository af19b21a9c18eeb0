/*
 * Handles one game's download page and the two SMS actions offered for it. onEvent reads a single
 * row, opens the content through the inherited open method and keeps the service code. A "Tải
 * game" menu group offers download (entry 0) and gift (entry 1), and each leads to a confirmation
 * dialog whose yes message reaches onCall. onCall opens an SMS prompt with the configured keyword
 * joined to the service code; for a gift it also adds the recipient number taken from the input
 * box in commandAction. Leaving returns to GamesScreen and restarts its downloads.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.DownloadScreen;
import unnamed.MenuCommand;
import unnamed.MenuEntry;
import unnamed.MenuGroup;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Screen;
import unnamed.TaggedText;

public final class GameScreen extends DownloadScreen {

    private String serviceCode;
    private static Screen instance;
    private static final String gameNotice;
    private static final String giftNotice;

    private GameScreen() {
        this.setRightAction(new MenuCommand(2, "Trở lại"));
        MenuGroup grp = new MenuGroup();
        grp.addEntry(new MenuEntry(0, "Tải về máy"));
        grp.addEntry(new MenuEntry(1, "Gửi tặng"));
        this.addBinding(grp, "Tải game");
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    public final void onEvent(final PropertyMap data) {
        int n = data.size();

        // Only a document with exactly one row is used; any other leaves the screen as it was.
        if (n != 1) {
            return;
        }

        TaggedText row = data.tagAt(0);

        if (row == null) {
            return;
        }

        // Fields 1 to 4 are read; field 0 is not used here.
        String contentUrl = row.tagAt(1).getPlainText();
        String fileName = row.tagAt(2).getPlainText();
        String isLandscape = row.tagAt(3).getPlainText();
        String serviceCode = row.tagAt(4).getPlainText();
        this.open(contentUrl, fileName, isLandscape);
        // serviceCode is stored after open, and it is what both confirmation dialogs pass on.
        this.serviceCode = serviceCode;
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c.getLabel().equals("Ok")) {
            String number = this.textBox.getString();
            // The canvas is restored for both buttons before anything else, so an empty entry or
            // Hủy simply returns.
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());

            // A blank or whitespace-only number stops here, without a dialog.
            if (number.trim().equals("")) {
                return;
            }

            // The service code and the number travel as parameters[0] and [1] to the
            // "gift_game_yes" branch.
            this.openServiceWithParams(GameScreen.giftNotice, "Có", "gift_game_yes", new Object[]{this.serviceCode, number}, "Không", "popup_no", null);
        } else {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }
    }

    public final void onCall(final String event, final Object[] parameters) {
        // Messages handled by handleMessage end here; all others also pass through
        // DownloadScreen.onCall before the checks below.
        if (this.handleMessage(event)) {
            return;
        }

        super.onCall(event, parameters);

        if (event.equals("get_game_yes")) {
            try {
                String code = (String) parameters[0];
                this.showSmsPrompt(Config.getInstance().gameShortCode, Config.getInstance().gameKeyword, Config.join(Config.getInstance().gameKeyword, code));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.equals("gift_game_yes")) {
            try {
                String code = (String) parameters[0];
                String number = (String) parameters[1];
                // The SMS text joins the keyword, the service code and the number, in that order.
                this.showSmsPrompt(Config.getInstance().gameShortCode, Config.getInstance().gameKeyword, Config.joinThree(Config.getInstance().gameKeyword, code, number));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.equals("popup_no")) {
            this.clearDialog();
        }
    }

    protected final void handleCommand() {
        switch (this.payload.code) {
            case 1: {
                this.reset();
                // After the screen is reset, the code is set to -1, which no case of this switch
                // takes.
                this.payload.code = -1;
                ((GamesScreen) GamesScreen.getInstance()).startDownloads();
                Navigator.getInstance().show(GamesScreen.getInstance());
                break;
            }
        }
    }

    public final boolean keyPressed(final int key) {
        if (super.keyPressed(key)) {
            return true;
        }

        return false;
    }

    public final void handleCommand(final Payload2 event) {
        if (event.getValue() instanceof MenuCommand) {
            if (((MenuCommand) event.getValue()).getId() == 2) {
                // Going back before the download finishes goes through payload.set(1, null).
                // After it finishes, the screen resets and returns to GamesScreen.
                if (!this.downloaded) {
                    this.payload.set(1, null);
                } else {
                    this.reset();
                    ((GamesScreen) GamesScreen.getInstance()).startDownloads();
                    Navigator.getInstance().show(GamesScreen.getInstance());
                }
            }
        } else if (event.getValue() instanceof MenuEntry) {
            // Menu entries are ignored unless Config.waiting is true.
            if (!Config.getInstance().waiting) {
                return;
            }

            switch (((MenuEntry) event.getValue()).getId()) {
                case 0: {
                    this.openServiceWithParams(GameScreen.gameNotice, "Có", "get_game_yes", new Object[]{this.serviceCode}, "Không", "popup_no", null);
                    break;
                }
                case 1: {
                    this.showInputBox("Nhập số đt người nhận", "", "Ok", "Hủy");
                    break;
                }
            }
        }
    }

    static {
        // Both notices are built once at class initialization from the same configured fee.
        gameNotice = "Chương trình sẽ tự động gửi tin nhắn tải về game này. " + Option.feeMessage(Config.getInstance().gameFee);
        giftNotice = "Chương trình sẽ tự động gửi tin nhắn tặng game này. " + Option.feeMessage(Config.getInstance().gameFee);
    }
}
