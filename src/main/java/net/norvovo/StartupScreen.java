/*
 * Runs the startup sequence. The first paint starts a timer, and tick shows the logo until more
 * than 2500 ms have passed, then switches to a scrolling progress label and loads a version
 * document. onCall stores the version in Settings, then loads a configuration document: its first
 * two tags become on/off options, and its third tag holds ten "code|suffix" entries parsed by
 * splitString. ready is set once all ten entries parse, or once the user dismisses the fallback
 * message shown after an error. The next tick in state 1 then opens MainMenuScreen.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.LoadingDialog;
import unnamed.ScrollingLabel;
import unnamed.TaggedText;
import unnamed.Settings;
import unnamed.PropertyMap;
import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public final class StartupScreen extends Screen
{
    private Image                         logoImage;
    /**
     * -1 means the logo timer has not started. paintContent sets it to 0 on the first paint, so
     * the countdown starts only once the logo is drawn.
     */
    private long                          elapsed       = -1l;

    private static Screen             instance;
    /**
     * 0 shows the logo and waits; 1 shows the progress label while the documents load.
     */
    private int                           state;
    private ScrollingLabel             progressBar;
    /**
     * Tells onCall whether a completed or failed download belongs to the version load (false) or
     * the configuration load (true).
     */
    private boolean                       versionChecked   = false;
    /**
     * Set by onCall and checked on every tick in state 1.
     */
    private boolean                       ready;
    /**
     * Shown when the configuration cannot be loaded or parsed.
     */
    private String                        upgradeMessage   = "Hệ thống đang nâng cấp. Dùng thông tin cấu hình mặc định";

    public static Screen getInstance()
    {
        if (instance == null)
        {
            instance = new StartupScreen();
        }

        return instance;
    }

    public StartupScreen()
    {
        state = 0;
        ready = false;

        progressBar = new ScrollingLabel(AppConfig.screenWidth, AppConfig.screenHeight, "Kiểm tra ...");

        // If the image cannot be loaded, logoImage stays null and state 0 draws only the white
        // background.
        try
        {
            logoImage = Image.createImage("/logo_yupii_big.png");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void tick(int delta)
    {
        switch (state)
        {
            case 0:
                // With 100 ms ticks after the first paint, the 26th tick reaches 2600 and passes
                // the 2500 limit.
                if (elapsed != -1l)
                {
                    elapsed += delta;

                    if (elapsed > 2500l)
                    {
                        // The logo is dropped because state 1 never draws it.
                        logoImage = null;
                        state = 1;

                        // The result arrives through onCall as "download_completed" or
                        // "download_error".
                        startLoading("http://203.0.113.10/webyupii/vipcom/Version.xml", "GET", null, false, true, true, 0);
                    }
                }
                break;
            case 1:
                progressBar.scroll();
                
                if (ready)
                {
                    Navigator.getInstance().show(MainMenuScreen.getInstance());
                }
        }
    }

    /**
     * Splits on every literal occurrence of the delimiter and keeps empty pieces, but accepts
     * exactly two parts. For example, "A|B" gives ["A","B"] and "|B" gives ["","B"], while "AB"
     * (one part) and "A|B|C" (three parts) throw.
     */
    private static String[] splitString(String text, String delimiter) throws Exception {
        try {
            String[] parts;
            String rest = text;
            // Parse index of delimiter
            int i = rest.indexOf(delimiter);
            // Start parsing
            Vector vec = new Vector();

            // split by delimiters
            while (i >= 0) {
                vec.addElement(rest.substring(0, i));
                // Skips the whole delimiter, whatever its length, before searching again.
                rest = rest.substring(i + delimiter.length());
                i = rest.indexOf(delimiter);
            }
            // Append end string
            vec.addElement(rest);

            // Place into string array.
            parts = new String[vec.size()];
            if (vec.size() > 0) {
                for (int j = 0; j < vec.size(); j++)
                {
                    parts[j] = (String) vec.elementAt(j);
                }
            }
            // Any count other than two throws, and onCall handles that as a configuration error.
            if (parts == null || parts.length != 2) {
                throw new Exception("--- Error parsing sms phone,code:" + text);
            }
            return parts;
        } catch (Throwable t)
        {
            throw t;
        }
    }

    @Override
    public final void onCall(String name, Object[] args)
    {
        if (name.equals("download_completed"))
        {
            // The dialog reference is kept in a local, so its document can still be read after
            // clearDialog.
            LoadingDialog loadingDialog = (LoadingDialog) dialog;

            clearDialog();

            TaggedText document = loadingDialog.getDocument();

            // The first completed download is the version document.
            if (!versionChecked)
            {
                versionChecked = true;

                try
                {
                    PropertyMap node = document.tagAt(0);
                    String version = node.getPlainText();
                    // option3 is true whenever the version text differs from "1.0.0". For example,
                    // "1.0.1" gives true and "1.0.0" gives false.
                    Settings.getInstance().option3 = !"1.0.0".equals(version);
                    Settings.getInstance().pendingValue = version;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // The configuration load starts even if reading the version failed.
                startLoading("http://config.example/yupii_cp_1.xml", "GET", null, false, true, true, 0);

                // Returning here keeps the version document from being parsed as configuration.
                return;
            }

            try
            {
                // The configuration document must have exactly three top-level tags.
                if (document.size() != 3)
                {
                    throw new Exception("-- Error format xml cp");
                }
                
                TaggedText doc = document;
                PropertyMap node = doc.tagAt(0);
                String flag = node.getPlainText();
                // Only the exact text "1" turns an option on; "0" or "true" leave it off.
                Settings.getInstance().option1 = flag.equals("1");
                node = doc.tagAt(1);
                flag = node.getPlainText();
                Settings.getInstance().option2 = flag.equals("1");
                
                // From here, doc is the third tag, and its children 0 to 9 each hold one
                // "code|suffix" entry.
                doc = doc.tagAt(2);

                node = doc.tagAt(0);
                String content = node.getPlainText();
                String[] parts = splitString(content, "|");
                Settings.getInstance().firstCode= parts[0];
                Settings.getInstance().firstCodeSuffix= parts[1];
                // Each limit is derived from its entry's suffix through Settings.levelFromCode.
                Settings.getInstance().firstLimit = Settings.levelFromCode(Settings.getInstance().firstCodeSuffix);


                node = doc.tagAt(1);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().secondCode = parts[0];
                Settings.getInstance().secondCodeSuffix = parts[1];
                Settings.getInstance().secondLimit = Settings.levelFromCode(Settings.getInstance().secondCodeSuffix);

                node = doc.tagAt(2);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().thirdCode= parts[0];
                Settings.getInstance().thirdCodeSuffix= parts[1];
                Settings.getInstance().thirdLimit = Settings.levelFromCode(Settings.getInstance().thirdCodeSuffix);

                node = doc.tagAt(3);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().fourthCode= parts[0];
                Settings.getInstance().fourthCodeSuffix= parts[1];
                Settings.getInstance().fourthLimit = Settings.levelFromCode(Settings.getInstance().fourthCodeSuffix);

                node = doc.tagAt(4);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().fifthCode= parts[0];
                Settings.getInstance().fifthCodeSuffix= parts[1];
                Settings.getInstance().fifthLimit = Settings.levelFromCode(Settings.getInstance().fifthCodeSuffix);
                
                node = doc.tagAt(5);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().sixthCode= parts[0];
                Settings.getInstance().sixthCodeSuffix= parts[1];
                Settings.getInstance().sixthLimit = Settings.levelFromCode(Settings.getInstance().sixthCodeSuffix);
                
                node = doc.tagAt(6);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().seventhCode= parts[0];
                Settings.getInstance().seventhLimit = Settings.levelFromCode(parts[1]);

                node = doc.tagAt(7);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().eighthCode= parts[0];
                Settings.getInstance().eighthCodeSuffix= parts[1];
                Settings.getInstance().eighthLimit = Settings.levelFromCode(Settings.getInstance().eighthCodeSuffix);

                node = doc.tagAt(8);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().ninthCode= parts[0];
                Settings.getInstance().ninthCodeSuffix= parts[1];
                Settings.getInstance().ninthLimit = Settings.levelFromCode(Settings.getInstance().ninthCodeSuffix);

                node = doc.tagAt(9);
                content = node.getPlainText();
                parts = splitString(content, "|");
                Settings.getInstance().tenthCode= parts[0];
                Settings.getInstance().tenthCodeSuffix= parts[1];
                Settings.getInstance().tenthLimit = Settings.levelFromCode(Settings.getInstance().tenthCodeSuffix);

                // option4 is set on this success path and on both error paths.
                Settings.getInstance().option4 = true;
                ready = true;

            }
            catch (Exception ex)
            {
                // Values stored before the failing entry stay in Settings.
                ex.printStackTrace();
                Settings.getInstance().option4 = true;

                // The "POP_OK" name given here is the event that the last branch of onCall handles
                // to set ready.
                openService(upgradeMessage, "Ok", "POP_OK", "", "");
            }
        }
        else if (name.equals("download_error"))
        {
            // A failed version load still moves on to the configuration load; a failed
            // configuration load shows the fallback message.
            if (!versionChecked)
            {
                versionChecked = true;

                startLoading("http://config.example/yupii_cp_1.xml", "GET", null, false, true, true, 0);

                return; 
            }
            Settings.getInstance().option4 = true;
            openService(upgradeMessage, "Ok", "POP_OK", "", "");
        }
        else if (name.equals("POP_OK"))
        {
            // Dismissing the message is what lets startup continue to the main menu.
            clearDialog();
            ready = true;
        }
    }

    @Override
    public final void paint(Painter g,boolean backTransition)
    {
        // 1. Render background
        g.setColor(0x00FFFFFF);
        // The whole screen is filled white before anything else is drawn.
        g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        // 2. Render controls and overlay
        paintContent(g);
        // The dialog is painted after the content so it appears on top.
        paintDialog(g);
    }

    @Override
    public final void paintContent(Painter g)
    {
        switch (state)
        {
            case 0:
                // Starting the timer on the first paint means tick does not count time before the
                // logo is visible.
                if (elapsed == -1l)
                {
                    elapsed = 0l;
                }

                if (logoImage != null)
                {
                    g.drawImage(logoImage, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                break;
            case 1:
                // In state 1 only the progress label is drawn; tick scrolls it.
                progressBar.paint(g);
                break;
        }
    }

}
