/*
 * Lists tips from a downloaded document and shows the chosen tip's content after the user accepts
 * a fee notice. Selecting a tip stores its id and title, and the yes answer opens an SMS prompt
 * with the tip short code and keyword. When introEnabled is set in Config, onDownloadCompleted
 * requests the tip content by the stored id. The download_completed event then shows that content
 * in SelectionScreen under the stored title.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.StringPair;
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionScreen;
import unnamed.TaggedText;

public final class TipsMenu extends HomeScreen {
	private static Screen instance;
	/**
	 * Built once when the class loads, so the fee text uses Config's tipFee at that moment and
	 * does not follow later changes.
	 */
	private static final String tipsMessage = "Chương trình sẽ tự động gửi tin nhắn lấy tips bóng đá. "
		+ Option.feeMessage(Config.getInstance().tipFee);

	/**
	 * Set on selection and read later, by the content request and as the detail header.
	 */
	private String tipId = "";
	private String tipTitle = "";

	private ScrollingTextItem noTipsItem;

	/**
	 * Has no body, so showing this screen does nothing extra here.
	 */
	public final void onShow() {
	}

	private TipsMenu() {
		// kind -11 marks the placeholder shown when there are no tips
		this.noTipsItem = new ScrollingTextItem("Không có tips cho hôm nay", Resources.iconOk, -11);
		setTitle("Danh sách tips");
		setLeftAction(new MenuCommand(0, "Chọn"));
		setRightAction(new MenuCommand(2, "Trở lại"));
	}

	public final void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand)event.getValue()).getId() == 0) {
				list.handleKey(-16);
			} else if (((MenuCommand)event.getValue()).getId() == 2) {
				Navigator.getInstance().show(TipsScreen.getInstance());
			}

		}

	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new TipsMenu();
		}

		return instance;
	}

	/**
	 * With introEnabled false this does nothing, and no content request is made.
	 */
	protected final void onDownloadCompleted() {
		if (Config.getInstance().introEnabled) {
			String url = "http://wap.portal.example/webportal/vipcom/TipContent.xml?TipID=" + tipId;
			showLoading(url, "GET", false);
		}
	}

	public final void onCall(String eventName, Object arg[]) {
		if (handleMessage(eventName))
			return;

		if (eventName.equals("Item_Select")) {
			ScrollingTextItem item = (ScrollingTextItem)list.currentItem;

			if (item.getKind() == -11)
				return;

			// Only the key of the pair is used; onEvent stores the row id there with an empty
			// value.
			StringPair tip = (StringPair)item.getData();
			tipId = tip.key;
			tipTitle = item.getText();					

			openService(tipsMessage, "Có", "tips_yes", "Không", "popup_close");
		} else if (eventName.equals("download_completed")) {	
			TaggedText response = ((LoadingDialog)dialog).getDocument();
			clearDialog();

			String content = "";

			try {
				// If the document has no first tag, the exception is printed and the detail screen
				// shows an empty body.
				content = response.tagAt(0).getPlainText();						
			} catch (Exception e) {
				e.printStackTrace();
			}

			Screen resultScreen = SelectionScreen.getInstance();
			((SelectionScreen)resultScreen).setHeaderAndText(tipTitle, content);
			resultScreen.setParent(this);
			Navigator.getInstance().show(resultScreen);
		} else if (eventName.equals("download_canceled")) {
			showDialog();
		} else if (eventName.equals("cancel_completed")) {
			clearDialog();
		} else if (eventName.equals("tips_yes")) {
			clearDialog();
			showSmsPrompt(Config.getInstance().tipShortCode,
					Config.getInstance().tipKeyword, Config.getInstance().tipKeyword);
		} else if (eventName.equals("popup_close")) {
			clearDialog();
		}
	}

	public final void onEvent(PropertyMap event) {
		try {

			Vector items = new Vector();

			// An empty document gives the placeholder as the only item. Its kind -11 makes
			// selection ignore it.
			if (event.size() == 0) {
				items.addElement(noTipsItem);
			}
			
			for (int i = 0; i < event.size(); i++) {		
				TaggedText row = event.tagAt(i);

				if (row == null) break;

				String id = row.tagAt(0).getPlainText();
				String title = row.tagAt(1).getPlainText();
				String time = row.tagAt(2).getPlainText();

				// Example: title A and time 20:00 give the label A (20:00).
				String subtitle = title + " (" + time + ")";

				ScrollingTextItem item = new ScrollingTextItem(subtitle, Resources.iconOk, i);
				StringPair tip = new StringPair(id, "");
				item.setData(tip);

				items.addElement(item);
			}

			setItems(items);

		} catch (Exception e) {
				e.printStackTrace();
		}
	}
}
