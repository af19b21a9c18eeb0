/*
 * Runs the startup check: a splash icon waits, then two downloads fill the shared Config before
 * the main menu is shown. The first paint starts the timer, and tick adds each elapsed value. Once
 * the total passes 2500, the state moves to 1 and the version document is requested. onCall
 * handles that response, then requests a second document of settings and fourteen
 * keyword|shortcode pairs, writes them into Config and sets updateDone. The next tick then
 * navigates to MainMenuScreen.
 */
package net.norvovo;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.Option;
import unnamed.Painter;
import unnamed.PropertyMap;
import unnamed.RecordStorage;
import unnamed.Resources;
import unnamed.LoadingDialog;
import unnamed.ScrollingLabel;
import unnamed.Screen;
import unnamed.SimpleDate;
import unnamed.TaggedText;

public final class UpdateCheckForm extends Screen
{

    public static Screen getInstance(){
        if(instance == null )
            instance = new UpdateCheckForm();
        return instance;
    }

    /**
     * getInstance keeps one shared instance. elapsedTime starts at -1 so tick does not count until
     * the first paint. Layout comes from the screen size: with a height of 320, titleY is (320 -
     * 155) / 2 = 82, progressY is 82 + 75 + 15 = 172 and statusY is 295.
     */
    public UpdateCheckForm()
    {
        elapsedTime = -1L;
        versionRequested = false;
        defaultMessage = "H\u1ec7 th\u1ed1ng \u0111ang n\u00e2ng c\u1ea5p. D\u00f9ng th\u00f4ng tin c\u1ea5u h\u00ecnh m\u1eb7c \u0111\u1ecbnh";
        titleY = 0;
        progressY = 0;
        statusY = 0;
        state = 0;
        state = 0;
        updateDone = false;
        titleY = (AppConfig.screenHeight - 155) / 2;
        progressY = (titleY + 75) + 15;
        statusY = ((AppConfig.screenHeight - 25));
        statusLabel = new ScrollingLabel(AppConfig.screenWidth, progressY, "Ki\u1ec3m tra ...");
    }

    public final void tick(int elapsed)
    {
        // State 0 waits out the splash. State 1 scrolls the status label and leaves once onCall
        // has set updateDone.
        switch(state){
            case 0:
                if(elapsedTime != -1L){
                    elapsedTime += elapsed;
                    // The request starts in the same tick that changes the state, so it is issued
                    // once; later ticks take the state 1 branch.
                    if(elapsedTime > 2500L){
                        state = 1;
                        startLoading("http://wap.portal.example/webportal/service/Version.xml", "GET", null, false, true, true, 0);
                    }
                }
                break;
            case 1:
                statusLabel.scroll();
                if(updateDone){
                    Navigator.getInstance().show(MainMenuScreen.getInstance());
                    return;
                }
                break;
        }
    }

    // splits "keyword|shortcode" and requires exactly two parts
    private static String[] splitPair(String text,String delimiter) throws Exception{
        // A null split or any count other than two throws. onCall's catch turns that into the
        // default message dialog.
        String[] parts = null;
        if(((parts = Option.split(text, delimiter)) == null || (parts.length != 2))){
            throw new Exception("--- Error parsing sms phone,code:" + text);
        }
        return parts;
    }

    
    public final void onCall(String channel, Object[] objects)
    {
        if(channel.equals("download_completed")){
            LoadingDialog dialog = (LoadingDialog)this.dialog;
            // The dialog is held in a local so its document can still be read after clearDialog.
            clearDialog();
            TaggedText response = dialog.getDocument();
            // versionRequested tells the two responses apart: false means this is the version
            // document, and true means it is the second one.
            if(!versionRequested){
                versionRequested = true;
                try{
                    PropertyMap propertyList = response.tagAt(0);
                    String version = propertyList.getPlainText();
                    // extraEnabled is false only when the version text equals 2.0.0, and the same
                    // text is also stored as phoneNumber. If parsing fails here, the error is
                    // printed and the second request still goes out.
                    Config.getInstance().extraEnabled = !"2.0.0".equals(version);
                    Config.getInstance().phoneNumber = version;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                startLoading("http://partner.example/cpinfo.php", "GET", null, false, true, true, 0);
                return;
            }
            try{
                // More than six top-level children is treated as a format error.
                if(response.size() > 6){
                    throw new Exception("-- Error format xml cp");
                }
                // Children 0 to 4 are, in order: the server date, the flag that enables the
                // stored-date check, a limit compared against day counts, and two more flags. For
                // each flag, only the exact text 1 counts as true.
                String screen = response.tagAt(0).getPlainText();
                Config.getInstance().screen = new SimpleDate(screen);

                screen = response.tagAt(1).getPlainText();
                Config.getInstance().soundOn = screen.equals("1");

                screen = response.tagAt(2).getPlainText();
                Config.getInstance().timeoutSeconds = Integer.parseInt(screen);

                screen = response.tagAt(3).getPlainText();
                Config.getInstance().introEnabled = screen.equals("1");

                screen = response.tagAt(4).getPlainText();
                Config.getInstance().debugMode = screen.equals("1");

                TaggedText screen1 = response.tagAt(5);

                // Child 5 holds fourteen keyword|shortcode strings in fixed positions 0 to 13.
                // Each keyword is stored and each short code is parsed into a fee field. A
                // malformed pair stops the remaining assignments but leaves the earlier values
                // set.
                String[] segmen1 = splitPair(screen1.tagAt(0).getPlainText(),"|");
                    Config.getInstance().nhacKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().nhacFee = Config.parseAmount(Config.getInstance().nhacShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(1).getPlainText(),"|");
                    Config.getInstance().nhac2Keyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().nhac2Fee = Config.parseAmount(Config.getInstance().nhac2ShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(2).getPlainText(),"|");
                    Config.getInstance().choKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().choFee = Config.parseAmount(Config.getInstance().choShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(3).getPlainText(),"|");
                    Config.getInstance().gameKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().gameFee = Config.parseAmount(Config.getInstance().gameShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(4).getPlainText(),"|");
                    Config.getInstance().clipKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().clipFee = Config.parseAmount(Config.getInstance().clipShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(5).getPlainText(),"|");
                    Config.getInstance().hinhKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().hinhFee = Config.parseAmount(Config.getInstance().hinhShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(6).getPlainText(),"|");
                    Config.getInstance().hinh2Keyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().hinh2Fee = Config.parseAmount(Config.getInstance().hinh2ShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(7).getPlainText(),"|");
                    Config.getInstance().cauKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().cauFee = Config.parseAmount(segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(8).getPlainText(),"|");
                    Config.getInstance().csoKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().csoFee = Config.parseAmount(Config.getInstance().csoShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(9).getPlainText(),"|");
                    Config.getInstance().tipKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().tipFee = Config.parseAmount(Config.getInstance().tipShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(10).getPlainText(),"|");
                    Config.getInstance().upiiKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().upiiFee = Config.parseAmount(Config.getInstance().upiiShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(11).getPlainText(),"|");
                    Config.getInstance().napKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().napFee = Config.parseAmount(Config.getInstance().napShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(12).getPlainText(),"|");
                    Config.getInstance().ketBanKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().timBanFee = Config.parseAmount(Config.getInstance().ketBanShortCode = segmen1[1]);

                segmen1 = splitPair(screen1.tagAt(13).getPlainText(),"|");
                    Config.getInstance().timBanKeyword = segmen1[0];
                    Config.getInstance();
                    Config.getInstance().timBanFee = Config.parseAmount(Config.getInstance().timBanShortCode = segmen1[1]);
                    // waiting is set here on success and on both failure paths that show the
                    // default message.
                    Config.getInstance().waiting = true;
                if(Config.getInstance().soundOn){
                    SimpleDate date1 = Config.getInstance().screen;
                    new RecordStorage();
                    
                    // On the first run nothing is stored yet, so the server date is saved and
                    // cancelled keeps whatever value it already had.
                    SimpleDate date2 = RecordStorage.loadAccount();
                    if(date2 == null){
                        RecordStorage.saveAccount(date1);
                    }
                    else{
                        // days between the stored date and the server date, counting 30-day months
                        int cancel = ((date1.year - date2.year) * 12 + (date1.month - date2.month)) * 30 + (date1.day - date2.day);
                        Config.getInstance();
                        // For example, a stored date one month and five days before the server
                        // date gives (0 * 12 + 1) * 30 + 5 = 35, and cancelled becomes true only
                        // if 35 exceeds timeoutSeconds.
                        Config.getInstance().cancelled = cancel > Config.getInstance().timeoutSeconds;
                    }
                }
                else{
                    // With the check disabled, cancelled is cleared, which lets SubscriptionMenu
                    // open stories without the SMS prompt.
                    Config.getInstance().cancelled = false;
                }
                // updateDone is set only after every field is written; the next tick in state 1
                // then navigates.
                updateDone = true;
            }catch(Exception e){
                e.printStackTrace();
                Config.getInstance().waiting = true;
                openService(defaultMessage, "Ok", "POP_OK", "", "");
                return;
            }

        }
        else if(channel.equals("download_error")){
            // A failed version request still moves on to the second request. A failed second
            // request shows the default message instead.
            if(!versionRequested){
                versionRequested = true;
                startLoading("http://partner.example/cpinfo.php", "GET", null, false, true, true, 0);
                return;
            }else{
                Config.getInstance().waiting = true;
                openService(defaultMessage, "Ok", "POP_OK", "", "");
                return;
            }
        }else if(channel.equals("POP_OK")){
            clearDialog();
            // Dismissing the message lets tick move on to the main menu even though the second
            // document was not applied.
            updateDone = true;
        }
    }

    public final void paint(Painter graphics, boolean backTransition)
    {
        // Fills the whole screen with color 0 first, then draws the state's content, then any
        // dialog on top.
        graphics.setColor(0);
        graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        paintContent(graphics);
        paintDialog(graphics);
    }

    public final void paintContent(Painter graphics)
    {
        switch(state){
            case 0:
                // The first paint in state 0 starts the splash timer, so the 2500 wait counts from
                // when the splash is first drawn.
                if(elapsedTime == -1L){
                    elapsedTime = 0L;
                }
                graphics.drawImage(Resources.iconDown, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
                // State 1 draws one icon at titleY, the scrolling status label created at
                // progressY, and a second icon at statusY.
                graphics.drawImage(Resources.iconDown, AppConfig.screenWidth / 2, titleY, Graphics.TOP | Graphics.HCENTER);
                statusLabel.paint(graphics);
                graphics.drawImage(Resources.iconEdit, AppConfig.screenWidth / 2, statusY, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    private long elapsedTime;
    private static Screen instance;
    private ScrollingLabel statusLabel;
    private boolean updateDone;
    private boolean versionRequested;
    private String defaultMessage;
    private int titleY;
    private int progressY;
    private int statusY;
    /**
     * 0 while the splash waits, 1 once the version request has started.
     */
    private int state;
}
