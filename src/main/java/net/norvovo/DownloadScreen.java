/*
 * A singleton detail screen for one downloadable application. onEvent reads a single-row document,
 * fills an image view and a text item in a scrolling list, and starts loading the image. The
 * downloaded flag and payload code coordinate leaving the screen: a back request made while the
 * image is loading is recorded as code 1, and exitIfDone carries it out when the load completes or
 * fails. The left command asks for confirmation and, on yes, opens an SMS prompt built from the
 * configured keyword and the app code.
 */
package net.norvovo;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.Config;
import unnamed.LoadingDialog;
import unnamed.ImageView;
import unnamed.ItemListView;
import unnamed.MenuCommand;
import unnamed.MenuListener;
import unnamed.Option;
import unnamed.Payload;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.TaggedText;
import unnamed.TextFieldItem;
import unnamed.Painter;

public final class DownloadScreen extends Screen implements MenuListener {

	private ItemListView listView;
	private ImageView imageBox;
	private TextFieldItem contentItem;
	private String appCode;
	private boolean downloaded;
	private static Screen instance;
	/**
	 * This is built once at class initialisation, so the fee text reflects the config value at
	 * that moment.
	 */
	private static final String CONFIRM_MESSAGE = "Ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn t\u1ea3i v\u1ec1 \u1ee9ng d\u1ee5ng n\u00e0y. "
			+ Option.feeMessage(Config.getInstance().gameFee);

	private DownloadScreen() {
		super.addListener(this);
		super.setLeftAction(new MenuCommand(0, "T\u1ea3i v\u1ec1 m\u00e1y"));
		super.setRightAction(new MenuCommand(1, "Tr\u1edf l\u1ea1i"));
		super.payload = new Payload();
		this.listView = new ItemListView(Resources.itemHeight + 10,
				AppConfig.screenHeight - (Resources.listHeight + 10), this);
		this.listView.resetStep(30);
		this.listView.disableWrap();
		this.listView.selectFirst();
		this.listView.layout();
	}

	public static Screen getInstance() {
		if (DownloadScreen.instance == null) {
			DownloadScreen.instance = new DownloadScreen();
		}
		return DownloadScreen.instance;
	}

	/**
	 * Any document with other than exactly one row is ignored. Children 0 to 4 are read in the
	 * order below. Each call appends an image item and a text item, so resetView must empty the
	 * list before the next call, or the old pair stays above the new one. downloaded is reset to
	 * false before the image load starts, which makes handleCommand defer a back press.
	 */
	public final void onEvent(final PropertyMap propertyMap) {
		if (propertyMap.size() != 1) {
			return;
		}
		final TaggedText row;
		if ((row = propertyMap.tagAt(0)) != null) {
			final String id = row.tagAt(0).getPlainText();
			final String title = row.tagAt(1).getPlainText();
			final String imageUrl = row.tagAt(2).getPlainText();
			final String text = row.tagAt(3).getPlainText();
			final String code = row.tagAt(4).getPlainText();
			this.imageBox = new ImageView();
			this.contentItem = new TextFieldItem();
			this.contentItem.setText(text);
			this.appCode = code;
			this.listView.addItem(this.imageBox);
			this.listView.addItem(this.contentItem);
			this.listView.layout();
			super.setTitle(title);
			this.downloaded = false;
			this.startLoading(imageUrl, "GET", null, false, true, false, 0);
		}
	}

	/**
	 * handleMessage sees every message first, and only messages it does not consume reach the
	 * branches below.
	 */
	public final void onCall(final String message, final Object[] args) {
		if (this.handleMessage(message)) {
			return;
		}
		if (message.equals("download_completed")) {
			this.imageBox.loadImage(((LoadingDialog) this.dialog).getBytes());
			this.downloaded = true;
			this.listView.layout();
			this.clearDialog();
			this.exitIfDone();
		} else if (message.equals("download_error")) {
			this.downloaded = true;
			this.clearDialog();
			this.exitIfDone();
		} else if (message.equals("get_app_yes")) {
			try {
				this.showSmsPrompt(Config.getInstance().gameShortCode,
						Config.getInstance().gameKeyword, Config.join(
								Config.getInstance().gameKeyword, (String) args[0]));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (message.equals("pop_no")) {
			this.clearDialog();
		}
	}

	// Code 1 marks a back request made while the download was still running
	private void exitIfDone() {
		// After navigating, the code is set to -1 so that a later completion does not navigate
		// again. Any other code leaves the screen where it is.
		switch (super.payload.code) {
		case 1: {
			this.resetView();
			super.payload.code = -1;
			Navigator.getInstance().show(AppScreen.getInstance());
			break;
		}
		}
	}

	/**
	 * Drops the image and every list item and rewinds the scroll, leaving the list empty for the
	 * next onEvent.
	 */
	private void resetView() {
		this.imageBox.clearImage();
		this.listView.items.clear();
		this.listView.resetScroll();
		this.listView.layout();
	}

	@Override
	public final void paintContent(final Painter painter) {
		this.listView.paint(painter);
	}

	public final void handleCommand(final Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 0) {
				// The app code travels as the dialog argument and comes back as args[0] with the
				// get_app_yes message.
				this.openServiceWithParams(DownloadScreen.CONFIRM_MESSAGE, "C\u00f3",
						"get_app_yes", new Object[] { this.appCode },
						"Kh\u00f4ng", "pop_no", null);
			} else if (((MenuCommand) event.getValue()).getId() == 1) {
				// While the image is still loading, the back press is only recorded, and
				// exitIfDone performs it when the load ends.
				if (!this.downloaded) {
					super.payload.set(1, null);
				} else {
					this.resetView();
					Navigator.getInstance().show(AppScreen.getInstance());
				}
			}
		}
	}

	@Override
	public final boolean keyPressed(final int keyCode) {
		// The base screen gets the key first and the list second; false means neither used it.
		if (super.keyPressed(keyCode)) {
			return true;
		}
		if (this.listView.handleKey(keyCode)) {
			return true;
		}
		return false;
	}

	@Override
	public final void tick(final int elapsed) {
		super.tick(elapsed);
		// The list is advanced by the elapsed time only after the base screen has been updated.
		if (this.listView != null) {
			this.listView.update(elapsed);
		}
	}
}
