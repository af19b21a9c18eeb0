/*
 * Registration form with ten rows: eight free-text rows edited through an input box and two chosen
 * from fixed lists on a SelectionScreen. Pressing the register soft key checks the rows. A failed
 * check shows one error message; a passing one asks for confirmation with the fee text and then
 * raises an SMS prompt. onDownloadCompleted posts all fields to the register URL, and the
 * download_completed reply either stores the user name and sets FriendsMenu's login state or shows
 * the failure detail. selectedFieldIndex carries the edited row from onCall to commandAction.
 */
package net.norvovo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.LabeledField;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Panel;
import unnamed.Payload2;
import unnamed.RecordStorage;
import unnamed.Screen;
import unnamed.TaggedText;
import unnamed.TextFieldItem;

public final class RegisterForm extends HomeScreen {

    private static RegisterForm sharedInstance;

    /**
     * Each row keeps its own value; handleCommand and onDownloadCompleted read them back directly
     * from these fields.
     */
    private TextFieldItem userNameField;
    private TextFieldItem fullNameField;
    private TextFieldItem yearField;
    private LabeledField genderField;
    private LabeledField provinceField;
    private TextFieldItem phoneField;
    private TextFieldItem yahooField;
    private TextFieldItem aboutField;
    private TextFieldItem hobbyField;
    private TextFieldItem requirementField;

    /**
     * Row number of the text field that opened the input box; set in onCall and read in
     * commandAction when Ok is pressed, so the two switches must use the same numbers.
     */
    private int selectedFieldIndex = 0;
    /**
     * User name taken at submit time, so the reply handler saves and logs in under the name that
     * was posted even if the field is edited meanwhile.
     */
    private String registeredUserName = "";

    /**
     * Confirmation prompt built once in the static block from a fixed prefix and the text of
     * Option.feeMessage(0).
     */
    private static final String confirmMessage;

    /**
     * Index 0 is the option posted as Gender 1; any other value, including an empty one, is posted
     * as 0.
     */
    public static final String[] genderOptions;

    /**
     * Shown in this order by the province selection screen; the chosen string is posted as is.
     */
    public static final String[] provinceOptions;


    /**
     * The text fields get the numbers 2 to 8, and 10 for the user name, which are the values the
     * switches in onCall and commandAction use. The codes 0 and 1 on the two labeled fields are
     * the cases onCall checks. A new row needs a matching case in each place, and the order added
     * here is the on-screen order.
     */
    private RegisterForm() {
        setTitle("Đăng ký");
        userNameField = new TextFieldItem("Tên đăng nhập (*)", 10);
        fullNameField = new TextFieldItem("Họ tên (*)", 2);
        yearField = new TextFieldItem("Năm sinh (VD:1990)(*)", 3);
        phoneField = new TextFieldItem("Số dt (*)", 4);
        yahooField = new TextFieldItem("Nick Yahoo", 5);
        aboutField = new TextFieldItem("Giới thiệu", 6);
        hobbyField = new TextFieldItem("Sở thích", 7);
        requirementField = new TextFieldItem("Yêu cầu tìm bạn", 8);
        genderField = new LabeledField("Giới tính (*)", "", 0);
        provinceField = new LabeledField("Tỉnh/Tp (*)", "", 1);
        Vector items = new Vector();
        items.addElement(userNameField);
        items.addElement(fullNameField);
        items.addElement(yearField);
        items.addElement(genderField);
        items.addElement(provinceField);
        items.addElement(phoneField);
        items.addElement(yahooField);
        items.addElement(aboutField);
        items.addElement(hobbyField);
        items.addElement(requirementField);
        setItems(items);
    }


    /**
     * Left soft key is command 1 (register) and right is command 2 (back); handleCommand switches
     * on these ids.
     */
    protected final void addBackButton() {
        setRightAction(new MenuCommand(2, "Trở lại"));
        setLeftAction(new MenuCommand(1, "Đăng ký"));
    }


    public final void handleCommand(Payload2 payload) {
        String error;
        String validationResult;
        if (payload.getValue() instanceof MenuCommand) {
            if (((MenuCommand) payload.getValue()).getId() == 2) {
                // Back returns to whatever screen was set as parent; the entered values remain in
                // the shared instance's fields.
                Navigator.getInstance().show(parent);
            } else if (((MenuCommand) payload.getValue()).getId() == 1) {
                String fullName = fullNameField.getText();
                String birthYear = yearField.getText();
                String gender = genderField.getValue();
                String province = provinceField.getValue();
                String phone = phoneField.getText();
                String userName = userNameField.getText();
                error = "";
                String phoneError = "Số dt phải nhiều hơn 9 kí tự";
                boolean phoneOk = false;
                // A null phone fails, and trim only removes outer spaces, so " 123456789 " trims
                // to 9 characters and fails while a ten-digit number passes.
                if (phone != null && phone.trim().length() >= 10) {
                    phoneOk = true;
                }
                // Later checks overwrite earlier ones, so the topmost invalid field is reported.
                validationResult = phoneOk ? "valid" : phoneError;
                if (!validationResult.equals("valid")) {
                    error = validationResult;
                }
                // Each Panel result counts as a pass only when it is exactly the word "valid";
                // anything else is taken as the message to show.
                if (!(validationResult = Panel.requireText("Tỉnh/TP", province)).equals("valid")) {
                    error = validationResult;
                }
                if (!(validationResult = Panel.requireText("Giới tính", gender)).equals("valid")) {
                    error = validationResult;
                }
                if (!(validationResult = Panel.validateBirthYear(birthYear)).equals("valid")) {
                    error = validationResult;
                }
                if (!(validationResult = Panel.requireText("Họ tên", fullName)).equals("valid")) {
                    error = validationResult;
                }
                if (!(validationResult = Panel.requireText("Tên đăng nhập", userName)).equals("valid")) {
                    error = validationResult;
                }
                // Example: an empty full name and a five-digit phone both fail, but the full-name
                // result is assigned later and is the one shown. Both buttons of the error dialog
                // fire pop_ok.
                if (!error.equals("")) {
                    openServiceWithParams(error, "OK", "pop_ok", null, "", "pop_ok", null);
                } else {
                    // Its yes button fires pop_yes_reg and its no button pop_ok, which only closes
                    // the dialog.
                    openServiceWithParams(confirmMessage, "Có", "pop_yes_reg", null, "Không", "pop_ok", null);
                }
            }
        }
    }


    public static Screen getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RegisterForm();
        }
        return sharedInstance;
    }


    /**
     * Reads every row at once and posts them by name; Hashtable.put throws on a null value, so
     * every field getter must return a non-null string here.
     */
    protected final void onDownloadCompleted() {
        String fullName = fullNameField.getText();
        String birthYear = yearField.getText();
        String gender = genderField.getValue();
        String province = provinceField.getValue();
        String phone = phoneField.getText();
        String yahoo = yahooField.getText();
        String about = aboutField.getText();
        String hobby = hobbyField.getText();
        String requirement = requirementField.getText();
        String userName = userNameField.getText();
        Hashtable params = new Hashtable();
        params.put("FullName", fullName);
        params.put("Year", birthYear);
        params.put("Gender", new Integer(gender.equals(genderOptions[0]) ? 1 : 0));
        params.put("Province", province);
        params.put("PhoneNumber", phone);
        params.put("Yahoo", yahoo);
        params.put("AboutMe", about);
        params.put("Hobby", hobby);
        params.put("Requirement", requirement);
        params.put("UserName", userName);
        registeredUserName = userName;
        startLoading(
                "http://wap.service.example/webapp/vipcom/FriendRegister.xml",
                "POST",
                params,
                false,
                false,
                true,
                -1
        );
    }


    public final void onCall(String event, Object[] data) {
        String message;
        if (handleMessage(event)) {
            return;
        }
        ListItem current = list.currentItem;
        if (event.equals("pop_ok")) {
            clearDialog();
        } else if (event.equals("pop_yes_reg")) {
            clearDialog();
            try {
                showSmsPrompt(
                        Config.getInstance().ketBanShortCode,
                        Config.getInstance().ketBanKeyword,
                        Config.getInstance().ketBanKeyword
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (event.equals("download_completed")) {
            // The reply is read from the loading dialog, so the cast happens before clearDialog();
            // the first child is the status code and the second the detail text.
            LoadingDialog loadingDialog = (LoadingDialog) dialog;
            clearDialog();
            TaggedText reply = loadingDialog.getDocument();
            String statusCode = reply.tagAt(0).getPlainText();
            String statusDetail = reply.tagAt(1).getPlainText();
            // Only status "0" counts as success; any other code shows the detail text after the
            // failure prefix.
            if (statusCode.equals("0")) {
                message = "Đăng ký thành công";
                // A storage failure is only printed; FriendsMenu still gets the new user name as
                // its login state.
                try {
                    new RecordStorage();
                    RecordStorage.saveFriend(registeredUserName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                FriendsMenu menu = (FriendsMenu) FriendsMenu.getInstance();
                menu.setLoginState(registeredUserName);
            } else {
                message = "Đăng ký thất bại:" + statusDetail;
            }
            openServiceWithParams(message, "OK", "pop_ok", null, "", "pop_ok", null);
        } else if (event.equals("Item_Select")) {
            // Labeled rows open the shared SelectionScreen with the row itself as listener and
            // this form as parent; codes other than 0 and 1 set these but show nothing.
            if (current instanceof LabeledField) {
                LabeledField labeled = (LabeledField) current;
                SelectionScreen selectScreen = (SelectionScreen) SelectionScreen.getInstance();
                selectScreen.setListener(labeled);
                selectScreen.setParent(this);
                switch (labeled.getCode()) {
                    case 0:
                        selectScreen.setTitle("Chọn giới tính");
                        selectScreen.showItems(genderOptions);
                        Navigator.getInstance().show(selectScreen);
                        break;

                    case 1:
                        selectScreen.setTitle("Chọn tỉnh");
                        selectScreen.showItems(provinceOptions);
                        Navigator.getInstance().show(selectScreen);
                        break;

                    default:
                        break;
                }

            } else if (current instanceof TextFieldItem) {
                String fieldTitle = "";
                String fieldValue = "";
                TextFieldItem textField = (TextFieldItem) current;
                // Remembered so commandAction writes the input box result back to this row.
                selectedFieldIndex = textField.getRowIndex();

                switch (selectedFieldIndex) {
                    case 2:
                        fieldTitle = "Họ tên";
                        fieldValue = fullNameField.getText();
                        break;

                    case 3:
                        fieldTitle = "Năm sinh";
                        fieldValue = yearField.getText();
                        break;

                    case 4:
                        fieldTitle = "Số dt";
                        fieldValue = phoneField.getText();
                        break;

                    case 5:
                        fieldTitle = "Nick yahoo";
                        fieldValue = yahooField.getText();
                        break;

                    case 6:
                        fieldTitle = "Giới thiệu";
                        fieldValue = aboutField.getText();
                        break;

                    case 7:
                        fieldTitle = "Sở thích";
                        fieldValue = hobbyField.getText();
                        break;

                    case 8:
                        fieldTitle = "Yêu cầu chọn bạn";
                        fieldValue = requirementField.getText();
                        break;

                    case 10:
                        fieldTitle = "Tên đăng nhập";
                        fieldValue = userNameField.getText();
                        break;

                    // An unknown row number still opens the input box with empty title and value,
                    // and commandAction then discards the text.
                    default:
                        break;
                }

                // The Ok label given here is the exact label commandAction compares against; any
                // other command is treated as cancel.
                showInputBox(fieldTitle, fieldValue, "Ok", "Hủy");
            }
        }

    }


    /**
     * Both branches first hand the display back to the navigator canvas.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        String input;
        if (cmd.getLabel().equals("Ok")) {
            input = textBox.getString();
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
            // Store the entered text in the field that opened the input box.
            switch (selectedFieldIndex) {
                case 2:
                    fullNameField.setText(input);
                    break;

                case 3:
                    yearField.setText(input);
                    break;

                case 4:
                    phoneField.setText(input);
                    break;

                case 5:
                    yahooField.setText(input);
                    break;

                case 6:
                    aboutField.setText(input);
                    break;

                case 7:
                    hobbyField.setText(input);
                    break;

                case 8:
                    requirementField.setText(input);
                    break;

                case 10:
                    userNameField.setText(input);
                    break;

                default:
                    break;
            }
            // The list is laid out again after any Ok, even when no row number matched.
            list.layout();
        } else {
            Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
        }

    }

    static {
        StringBuffer confirmBuffer = new StringBuffer("Đăng ký thông tin? ");
        // Config.getInstance() runs before the fee text is built; its return value is not kept.
        Config.getInstance();
        confirmBuffer.append(Option.feeMessage(0));
        confirmMessage = confirmBuffer.toString();
        genderOptions = new String[]{
                "Nam",
                "Nữ"
        };
        provinceOptions = new String[]{
                "Bac Giang",
                "Bien Hoa",
                "Binh Duong",
                "Buon Ma Thuot",
                "Ca Mau",
                "Da Nang",
                "Dak Lak",
                "Dong Nai",
                "Ha Noi",
                "Ha Tinh",
                "Hai Phong",
                "Hue",
                "Khanh Hoa",
                "Lang Son",
                "Long An",
                "Nam Dinh",
                "Nghe An",
                "Nha Trang",
                "Quang Binh",
                "Quang Ninh",
                "Quang Ngai",
                "Tien Giang",
                "Tp HCM",
                "Thai Binh",
                "Thai Nguyen",
                "Thanh Hoa",
                "Vinh",
                "Vinh Long"
        };
    }
}
