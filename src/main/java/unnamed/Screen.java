/*
 * A base class for full-screen views drawn on a Painter. paint fills the background, then draws
 * the subclass content, the title bar, the MenuOverlay for soft keys and any dialog on top. While
 * the dialog reports itself painted it receives keys and ticks; otherwise keys go to the
 * MenuOverlay. The loading, SMS and confirmation helpers each replace that one dialog, and
 * handleMessage closes it when the matching message arrives. Subclasses fill in the empty hooks
 * such as paintContent, onShow, onEvent and commandAction.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public abstract class Screen implements CommandListener {
	protected Screen parent;
	protected String title = "";
	protected Payload payload;
	private MenuOverlay menu = null;
	protected MenuOverlay inputHandler = new MenuOverlay();
	private static TextRenderer font = AppConfig.getTitleFont();
	/**
	 * When the title is wider than the screen, scrollX is the left edge of the moving title and
	 * textWidth its padded width; setTitle sets both up.
	 */
	private boolean scrolling = false;
	private int textWidth = 0;
	private int scrollX = 0;
	protected Panel dialog;
	private final int centerX = AppConfig.screenWidth / 2;
	protected TextBox textBox;

	public final void setParent(Screen screen) {
		this.parent = screen;
	}

	public final void addBinding(MenuGroup group, String label) {
		this.inputHandler.setMenu(group, label);
	}

	public final void addListener(MenuListener listener) {
		this.inputHandler.addListener(listener);
	}

	/**
	 * Each tick goes to the dialog only while it is painted.
	 */
	public void tick(int elapsed) {
		if (this.dialog != null && this.dialog.isPainted()) {
			this.dialog.tick(elapsed);
		}
	}

	public void onShow() {
	}

	public final void clearDialog() {
		this.dialog = null;
	}

	public final void showDialog() {
		// A dialog must already be set, or this throws NullPointerException.
		this.dialog.show();
	}

	public boolean keyPressed(int keyCode) {
		// Keys reach the menu overlay only while no dialog is painted; a painted dialog takes
		// every key, so the method returns true.
		if (this.dialog == null || !this.dialog.isPainted()) {
			return this.inputHandler.handleKey(keyCode);
		} else {
			this.dialog.onKey(keyCode);
			return true;
		}
	}

	public final MenuOverlay getMenu() {
		return null;
	}

	public void paint(Painter canvas, boolean backTransition) {
		// The order matters, because later steps draw over earlier ones and leave the dialog above
		// the title and menu.
		fillBackground(canvas, 16777215);
		this.paintContent(canvas);
		this.paintTitle(canvas);
		this.inputHandler.paint(canvas);
		this.paintDialog(canvas);
	}

	public final void paintBackground(Painter canvas) {
		fillBackground(canvas, 16777215);
	}

	public static void fillBackground(Painter canvas, int color) {
		canvas.setColor(color);
		canvas.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
	}

	protected final void paintDialog(Painter canvas) {
		if (this.dialog != null) {
			this.dialog.paint(canvas);
		}

	}

	/**
	 * Empty by default. paint calls it after the background and before the title, so content at
	 * the top is drawn over by the title bar.
	 */
	public void paintContent(Painter canvas) {
	}

	public void paintTitle(Painter canvas) {
		// An empty title skips the bar entirely.
		if (!this.title.equals("")) {
			canvas.setColor(6146805);
			canvas.fillRect(0, 0, AppConfig.screenWidth, Resources.itemHeight);
			if (!this.scrolling) {
				font.drawTextAligned(canvas, this.title, this.centerX,
						Resources.itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				// The title moves 5 pixels left on each paint and restarts at the right edge once
				// the whole padded title has left the screen. scrollX starts at zero, so the first
				// pass begins at the left edge.
				this.scrollX -= 5;
				font.drawTextAligned(canvas, this.title, this.scrollX,
						Resources.itemHeight / 2, Graphics.VCENTER | Graphics.LEFT);
				if (this.scrollX < -this.textWidth) {
					this.scrollX = AppConfig.screenWidth;
				}
			}

		}
	}

	public final void setTitle(String title) {
		this.title = title;
		if (font.measureWidth(this.title) > AppConfig.screenWidth) {
			this.scrolling = true;
			// The padding is counted in textWidth, so the title wraps only after its trailing
			// spaces have also passed the left edge, which leaves a pause before it comes back
			// from the right.
			this.title = this.title + "              ";
			this.textWidth = font.measureWidth(this.title);
		} else {
			this.scrolling = false;
		}

	}

	public final void setLeftAction(MenuCommand cmd) {
		this.inputHandler.setLeftItem(cmd);
	}

	public final void setRightAction(MenuCommand cmd) {
		this.inputHandler.setRightItem(cmd);
	}

	public final void clearActions() {
		this.inputHandler.setLeftItem(null);
		this.inputHandler.setRightItem(null);
	}

	protected final boolean handleMessage(String message) {
		String body;
		String no;
		// Handles the three messages its dialogs send, and returns false for any other message so
		// the caller can deal with it.
		if (message.equals("sms_completed")) {
			// Assumes the current dialog is the SendButton started by showSms, and reads its
			// message and title fields.
			body = ((SendButton) this.dialog).message;
			no = ((SendButton) this.dialog).title;
			this.onSmsCompleted();
			if (Config.getInstance().debugMode) {
				String URL = "http://m.service.example/service?code={0}&no={1}";
				// Fills the two placeholders. The load that follows is non-blocking and uncached,
				// and its LoadingDialog replaces the SendButton as the dialog.
				URL = Option.replaceAll(URL, "{0}", body);
				URL = Option.replaceAll(URL, "{1}", no);
				// -8888 marks this request so its completion is recognised below
				this.loadData(URL, "GET", false, false, -8888);
			}

			return true;
		}

		if (message.equals("sms_error")) {
			// A failed SMS only closes its dialog, with no callback.
			this.dialog = null;
			return true;
		}

		// The value checked is what startLoading stored through setValue, so only a request made
		// with -8888 in the timeout slot closes here.
		if (message.equals("download_completed") && this.dialog != null
				&& this.dialog.getValue() == -8888) {
			this.dialog = null;
			this.onDownloadCompleted();
			return true;
		}

		return false;
	}

	/**
	 * Called from handleMessage after an SMS is sent, before the optional debug request.
	 */
	protected void onSmsCompleted() {
	}

	/**
	 * Called after the dialog is cleared, and only for the download marked -8888.
	 */
	protected void onDownloadCompleted() {
	}

	public void onCall(String name, Object[] args) {
	}

	public final String getTitle() {
		return this.title;
	}

	protected final void showLoading(String url, String method,
			boolean allowCache) {
		// A blocking load with a timeout of 0 and no headers; the dialog is not silent.
		this.startLoading(url, method, null, allowCache, false,
				true, 0);
	}

	protected final void showLoadingTimed(String url, String method,
			boolean allowCache, int timeout) {
		this.loadData(url, method, allowCache, true, timeout);
	}

	private void loadData(String url, String method, boolean allowCache,
			boolean blocking, int timeout) {
		this.startLoading(url, method, null, allowCache, false,
				blocking, timeout);
	}

	protected final void startLoading(String url, String method,
			Hashtable headers, boolean allowCache, boolean silent,
			boolean blocking, int timeout) {
		boolean post = false;
		// The post flag just follows blocking, so every blocking load passes true for it.
		if (blocking) {
			post = true;
		}

		LoadingDialog loading = new LoadingDialog("Loading...", this);
		// The timeout is kept as the dialog's value, which handleMessage later reads through
		// getValue to recognise the request.
		loading.setValue(timeout);
		// Replaces any dialog already open, so only one dialog is tracked at a time.
		this.dialog = loading;
		loading.setSilent(silent);
		loading.load(url, method, "", post, blocking, headers, allowCache);
	}

	protected final void showSmsPrompt(String number, String keyword,
			String message) {
		// Prompts made through this shortcut always carry the id -9999.
		this.showSms(number, keyword, message, -9999);
	}

	protected final void showSms(String number, String keyword, String message,
			int id) {
		SendButton sms = new SendButton("Sms", this, id);
		this.dialog = sms;
		sms.send(number, keyword, message);
	}

	protected final void openService(String text, String leftLabel, String okAction,
			String rightLabel, String cancelAction) {
		// A Panel with two labelled actions and no arguments for either one.
		this.dialog = new Panel(text, this, leftLabel, okAction, null, rightLabel, cancelAction, null);
	}

	protected final void openServiceWithParams(String text, String leftLabel,
			String okAction, Object[] okArgs, String rightLabel, String cancelAction,
			Object[] params) {
		// okArgs go with the ok action, and the cancel action gets none.
		this.dialog = new Panel(text, this, leftLabel, okAction, okArgs, rightLabel, cancelAction,
				null);
	}

	public void onEvent(PropertyMap event) {
	}

	public void onTick() {
	}

	public final void showInputBox(String title, String value, String ok,
			String cancel) {
		Command okCommand = new Command(ok, Command.OK, 2);
		Command cancelCommand = new Command(cancel, Command.CANCEL, 1);
		// A native text box that takes up to 500 characters of any input and is filled with value.
		// Its OK and Cancel commands reach commandAction, which is empty here, so a subclass must
		// override it to act on them.
		this.textBox = new TextBox("", "", 500, TextField.ANY);
		this.textBox.setCommandListener(this);
		this.textBox.addCommand(okCommand);
		this.textBox.addCommand(cancelCommand);
		this.textBox.setTitle(title);
		this.textBox.setString(value);
		// Makes the text box the current display of the app's MIDlet.
		Display.getDisplay(Navigator.getMidlet()).setCurrent(this.textBox);
	}

	public void commandAction(Command c, Displayable d) {
	}
}
