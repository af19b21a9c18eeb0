/*
 * Builds the home grid of categories and sends each choice either straight to a screen or to a GET
 * download whose result goes to the matching screen's onEvent. The constructor splits the icons
 * into rows of as many columns as fit the width. It places each row as a MenuList in one
 * ListSelector and sets the top of that list from the row count. onCall handles both the grid
 * selection and the loading dialog's later events. On download_completed it reads the selected
 * icon again, so one icon id picks both the request and the screen that gets its data. onShow
 * raises the update and expiry popups at most once each.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.Downloader;
import unnamed.IconLabel;
import unnamed.ListSelector;
import unnamed.MenuCommand;
import unnamed.MenuList;
import unnamed.MenuListener;
import unnamed.Option;
import unnamed.Painter;
import unnamed.Panel;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.RecordStorage;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ServerConnection;

/**
 * The main menu screen
 */
public final class MainMenuScreen extends Screen implements MenuListener {
	private static Screen													instance;
	private ListSelector													categoryList;
	private String																updateMessage	= "Hiện tại đã có phiên bản mới {0} của MediaBox";
	private String																exitMessage		= "Thoát khỏi ứng dụng?";
	/**
	 * Static, so the day count and fee text are read from Config once, when the class is first
	 * used; GoldPriceScreen reuses this text.
	 */
	public static String													expiryMessage	= "Đã hết thời hạn sử dụng MediaBox. Gia hạn sử dụng thêm " + Config.getInstance().timeoutSeconds + " ngày tiếp theo? " + Option.feeMessage(Config.getInstance().napFee);
	/**
	 * These two flags keep onShow from reopening its popups each time the screen returns.
	 */
	private boolean																updatePopupShown				= false;
	private boolean																extensionPopupShown			= false;
	/**
	 * Per-category flags passed as the third argument of showLoading; none is changed in this
	 * class.
	 */
	private boolean																newsCached							= true;
	private boolean																gameCached							= true;
	private boolean																imageCached							= true;
	private boolean																storyCached							= true;
	private boolean																albumCached							= true;
	private boolean																leagueCached						= true;
	private boolean																adviseCached						= true;
	private boolean																videoCached							= true;

	/**
	 * Panels waiting to become the dialog: on close the head is removed and the next one, if any,
	 * is shown.
	 */
	private Vector																screenQueue							= new Vector();

	/**
	 * Initializes a new instance of main menu screen
	 */
	private MainMenuScreen() {
		setTitle("");
		Vector list = new Vector();

		IconLabel item1 = new IconLabel(Resources.iconLarge, "Âm nhạc", 1);
		IconLabel item2 = new IconLabel(Resources.iconTick, "Trò chơi", 2);
		IconLabel item4 = new IconLabel(Resources.iconCoin, "Ảnh", 4);
		IconLabel item5 = new IconLabel(Resources.iconBag, "Xổ số", 5);
		IconLabel item6 = new IconLabel(Resources.iconStar, "Bóng đá", 6);
		IconLabel item7 = new IconLabel(Resources.iconHeart, "Thị trường", 7);
		IconLabel item8 = new IconLabel(Resources.iconGift, "Truyện", 8);
		IconLabel item9 = new IconLabel(Resources.iconBell, "Ứng dụng", 9);
		IconLabel item11 = new IconLabel(Resources.iconCard, "Tin tức", 11);
		IconLabel item12 = new IconLabel(Resources.iconFlag, "Video", 12);
		IconLabel item14 = new IconLabel(Resources.iconPhone, "Mách nhỏ", 14);
		IconLabel item13 = new IconLabel(Resources.iconInfo, "Kết bạn", 13);
		// The order of these calls, not the ids, sets the grid order: ids 11, 5, 8, 1, 2, 9, 4,
		// 12, 6, 7, 14, 13.
		list.addElement(item11);
		list.addElement(item5);
		list.addElement(item8);
		list.addElement(item1);
		list.addElement(item2);
		list.addElement(item9);
		list.addElement(item4);
		list.addElement(item12);
		list.addElement(item6);
		list.addElement(item7);
		list.addElement(item14);
		list.addElement(item13);
		// Row height is the item height plus 6; the height argument leaves room for the bar plus
		// 38 pixels.
		categoryList = new ListSelector(Resources.itemHeight + 6, AppConfig.screenHeight - (Resources.barHeight + 38), this);

		int colMinWidth = IconLabel.iconSize + 22;
		// Columns that fit after a 5-pixel margin, e.g. a width of 240 and a 56-pixel column gives
		// 235 / 56 = 4; at least one column is kept so the loop below always advances.
		int nCols = (AppConfig.screenWidth - 5) / colMinWidth;
		if (nCols <= 0) {
			nCols = 1;
		}
		int remainingItems = list.size();
		int offset = 0;
		int nRows = 0;

		while (offset < list.size()) {
			// remainingItems never changes, so this is the count still left, capped at nCols per
			// row; with 12 icons and 5 columns the rows hold 5, 5 and 2.
			int itemCount = remainingItems - offset;
			if (itemCount > nCols) {
				itemCount = nCols; // cols per row in grid.
			}
			IconLabel subList[] = new IconLabel[itemCount];
			for (int i = 0; i < itemCount; i++) {
				subList[i] = (IconLabel) list.elementAt(offset + i);
			}
			offset += itemCount;
			MenuList menu = new MenuList();
			// Every row is given the full column count, including a shorter last row.
			menu.centerItems(nCols);
			menu.setItems(subList);
			nRows++;
			categoryList.addItem(menu);

		}

		// Fit the list height to the number of rows
		int listHeight = nRows * (IconLabel.iconSize + IconLabel.labelGap + IconLabel.labelHeight) + (nRows - 1) * 10;
		// Anchors the grid above the bar, e.g. 3 rows of 50 pixels need 150 + 20 = 170, so on a
		// 320-pixel screen with a 20-pixel bar the top is 130; the top never goes below 38.
		int hMenu = AppConfig.screenHeight - listHeight - Resources.barHeight;
		if (hMenu < 38) {
			hMenu = 38;
		}
		categoryList.setTop(hMenu);
		// Base Y sits 3 pixels above the top; layout and resetScroll run after both are set so the
		// rows are placed from the final position.
		categoryList.setBaseY(hMenu - 3);
		categoryList.layout();
		categoryList.resetScroll();
		// Command id 2 opens GuideMenu in handleCommand.
		super.setLeftAction(new MenuCommand(2, "Hướng dẫn"));
		super.setRightAction(new MenuCommand(1, "Thoát"));
		super.addListener(this);
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new MainMenuScreen();
		}
		return instance;
	}

	public final void onShow() {
		/**
		 * Thông báo update
		 */
		if (updatePopupShown == false) {
			updatePopupShown = true;
			// The update popup opens only when the server's version differs, with phoneNumber
			// (the version read) filling the {0} placeholder.
			if (Config.getInstance().extraEnabled) {
				// Both choices post pop_version_ok, which only clears the dialog.
				this.openService(Option.replaceAll(updateMessage, "{0}", Config.getInstance().phoneNumber), "Ok", "pop_version_ok", "", "pop_version_ok");
			}
		}

		/**
		 * Cảnh báo hết hạn dịch vụ
		 */
		if (extensionPopupShown == false) {
			extensionPopupShown = true;
			if (Config.getInstance().cancelled) {// Cho gia hạn
				this.openServiceWithParams(expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
			}
		}
	}

	/**
	 * To paint the screen
	 */
	public final void paintContent(Painter g) {
		fillBackground(g, 0);
		// The banner is anchored by its top-right corner, 5 pixels in from the right edge and 5
		// down from the top.
		g.drawImage(Resources.iconBannerWide, AppConfig.screenWidth - 5, 5, Graphics.TOP | Graphics.RIGHT);
		categoryList.paint(g);
	}

	public final void handleCommand(Payload2 payload) {
		if (payload.getValue() instanceof MenuCommand) {
			MenuCommand cmd = (MenuCommand) payload.getValue();
			switch (cmd.getId()) {
			case 1:
				super.openService(exitMessage, "Có", "pop_quit_yes", "Không", "pop_no");
				break;
			case 2:
				Navigator.getInstance().show(GuideMenu.getInstance());
				break;
			}
		}
	}

	public final boolean keyPressed(int keyCode) {
		// The base screen gets the key first, so dialogs and soft keys take priority over moving
		// in the grid.
		if (super.keyPressed(keyCode)) {
			return true;
		}
		if (categoryList.handleKey(keyCode)) {
			return true;
		}
		return false;
	}

	protected final void onSmsCompleted() {
		try {
			new RecordStorage();
			// Stores Config's screen value as the account after the extension SMS; a failure is
			// only printed.
			RecordStorage.saveAccount(Config.getInstance().screen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onCall(String widgetId, Object args[]) {
		// Messages handled by the base class end processing here.
		if (handleMessage(widgetId)) {
			return;
		} else if (widgetId.equals(ListSelector.LIST_SELECT_EVENT)) {
			// args[0] is the grid row (MenuList) in which the selection happened.
			MenuList list = (MenuList) args[0];
			IconLabel item = (IconLabel) list.getSelectedItem();
			// Each icon id picks its own request; ids 5 and 7 open their menus directly with no
			// download, and the friends request always passes false.
			if (item.getId() == 11) {
				String url = "http://wap.mediabox.example/web/service/NewsCategory.xml";
				showLoading(url, "GET", newsCached);
			}

			else if (item.getId() == 1) {
				String url = "http://wap.mediabox.example/web/service/SongCategory.xml";
				showLoading(url, "GET", newsCached);
			}

			else if (item.getId() == 2) {
				String url = "http://wap.mediabox.example/web/service/GameAlbum.xml";
				showLoading(url, "GET", gameCached);
			}

			else if (item.getId() == 4) {
				String url = "http://wap.mediabox.example/web/service/ImageCategory.xml";
				showLoading(url, "GET", imageCached);
			}

			else if (item.getId() == 8) {
				String url = "http://wap.mediabox.example/web/service/StoryCategory.xml";
				showLoading(url, "GET", storyCached);
			}

			else if (item.getId() == 6) {
				String url = "http://wap.mediabox.example/web/service/FootballLeague.xml";
				showLoading(url, "GET", leagueCached);
			}

			else if (item.getId() == 5) {
				Navigator.getInstance().show(LotteryMenu.getInstance());
			}

			else if (item.getId() == 7) {
				Navigator.getInstance().show(MarketCategoryList.getInstance());
			}

			else if (item.getId() == 9) {
				String url = "http://wap.mediabox.example/web/service/ListAllFilesInAlbum.xml?AlbumID=2002";
				showLoading(url, "GET", albumCached);
			}

			else if (item.getId() == 14) {
				String url = "http://wap.mediabox.example/web/service/AdviseCategory.xml";
				showLoading(url, "GET", adviseCached);
			}

			else if (item.getId() == 12) {
				String url = "http://wap.mediabox.example/web/service/VideoAlbum.xml";
				showLoading(url, "GET", videoCached);
			}

			else if (item.getId() == 13) {
				String url = "http://wap.mediabox.example/web/service/FriendList.xml?Searching=1";
				showLoading(url, "GET", false);
			}

		}

		else if (widgetId.equals("download_completed")) {
			// The dialog holds the LoadingDialog while loading, so it must be read before
			// clearDialog.
			LoadingDialog result = (LoadingDialog) this.dialog;
			this.clearDialog();
			PropertyMap root = result.getDocument();

			// The current grid row and its selected icon are read again, so the selection decides
			// the target; id 6 sends its data to TipsScreen.
			MenuList menu = (MenuList) categoryList.currentItem;
			IconLabel item = (IconLabel) menu.getSelectedItem();
			if (item.getId() == 11) {
				NewsScreen2.getInstance().onEvent(root);
				Navigator.getInstance().show(NewsScreen2.getInstance());
			} else if (item.getId() == 1) {
				SongCategoryScreen.getInstance().onEvent(root);
				Navigator.getInstance().show(SongCategoryScreen.getInstance());
			} else if (item.getId() == 2) {
				GameCategoryList.getInstance().onEvent(root);
				Navigator.getInstance().show(GameCategoryList.getInstance());

			} else if (item.getId() == 4) {
				ImageCategoryList.getInstance().onEvent(root);
				Navigator.getInstance().show(ImageCategoryList.getInstance());
			} else if (item.getId() == 8) {
				StoryCategoryScreen.getInstance().onEvent(root);
				Navigator.getInstance().show(StoryCategoryScreen.getInstance());
			}

			else if (item.getId() == 9) {
				AppScreen.getInstance().onEvent(root);
				Navigator.getInstance().show(AppScreen.getInstance());
			} else if (item.getId() == 14) {
				AdviceMenu.getInstance().onEvent(root);
				Navigator.getInstance().show(AdviceMenu.getInstance());
			} else if (item.getId() == 12) {
				VideoListScreen.getInstance().onEvent(root);
				Navigator.getInstance().show(VideoListScreen.getInstance());
			} else if (item.getId() == 13) {
				FriendsMenu.getInstance().onEvent(root);
				Navigator.getInstance().show(FriendsMenu.getInstance());
			} else if (item.getId() == 6) {
				TipsScreen.getInstance().onEvent(root);
				Navigator.getInstance().show(TipsScreen.getInstance());
			}
		}

		else if (widgetId.equals("download_canceled")) {
			//request was canceled
			this.showDialog();
		} else if (widgetId.equals("cancel_completed")) {
			this.clearDialog();
		} else if (widgetId.equals("close")) {
			this.clearDialog();
			if (!screenQueue.isEmpty()) {
				screenQueue.removeElementAt(0);
			}

			if (!screenQueue.isEmpty()) {
				dialog = (Panel) screenQueue.elementAt(0);
			}
		} else if (widgetId.equals("exit")) {
			// The server connection is closed before the application exits; this is the only
			// branch that exits.
			ServerConnection.getInstance().disconnect();
			Navigator.exit();
			return;
		} else if (widgetId.equals("pop_version_ok")) {
			this.clearDialog();
		} else if (widgetId.equals("pop_no")) {
			this.clearDialog();
		} else if (widgetId.equals("pop_quit_yes")) {
			// Choosing to quit first shows the usage screen with Downloader.activeCount rather
			// than exiting here.
			UsageScreen.getInstance().showUsage(Downloader.activeCount);
			Navigator.getInstance().show(UsageScreen.getInstance());
			this.clearDialog();
		} else if (widgetId.equals("pop_yes_ext")) {
			this.clearDialog();
			// The extension SMS uses Config's short code and keyword; onSmsCompleted then saves
			// the account.
			showSmsPrompt(Config.getInstance().napShortCode, Config.getInstance().napKeyword, Config.getInstance().napKeyword);
		} else if (widgetId.equals("pop_no_ext")) {
			this.clearDialog();
		}
	}

	public final void tick(int elapsed) {
		super.tick(elapsed);
		// The grid receives the same elapsed time after the base screen's update.
		categoryList.update(elapsed);
	}
}
