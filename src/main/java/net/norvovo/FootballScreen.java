/*
 * Shows football data in a key-value list whose behavior depends on the mode set by the caller: in
 * mode 0 a chosen row fetches betting odds, in mode 2 it fetches match events, and mode 1 only
 * offers back. Item_Select in onCall starts a GET through showLoading. The finished download
 * returns as download_completed, where the XML tree becomes a SelectionScreen text or a HomeScreen
 * list. Because the one shared instance is reused, setMode must run before each showing.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.IconTextItem;
import unnamed.KeyValueScreen;
import unnamed.LabelValue;
import unnamed.ListItem;
import unnamed.MenuCommand;
import unnamed.Option;
import unnamed.Payload2;
import unnamed.Screen;
import unnamed.SelectionScreen;
import unnamed.TaggedText;

public final class FootballScreen extends KeyValueScreen {
	private static FootballScreen	instance;
	private int										mode;

	private FootballScreen() {
		// -1 matches no case in onCall, so nothing is fetched until setMode runs.
		mode = -1;
	}

	public final void setMode(int mode) {
		// Actions are cleared first so that a left action from an earlier mode does not remain;
		// mode 1 ends with only the back action.
		this.clearActions();
		this.setRightAction(new MenuCommand(2, "Trở lại"));
		this.mode = mode;
		switch (mode) {
		case 0:
			this.setLeftAction(new MenuCommand(1, "Xem kèo"));
			break;
		case 2:
			this.setLeftAction(new MenuCommand(0, "Xem chi tiết"));
		case 1:
		}
	}

	protected final void initCommands() {
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new FootballScreen();
		}
		return instance;
	}

	public final void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			MenuCommand cmd = (MenuCommand) event.getValue();
			int cmdID = cmd.getId();
			if (cmdID == 2) {
				Navigator.getInstance().show(parent);
				return;
			} else if (cmdID == 1) {
				// Both view commands pass key code -16 to the list, as the select commands of the
				// other screens do, so the fetch itself starts from onCall.
				list.handleKey(-16);
				return;
			} else if (cmdID == 0) {
				list.handleKey(-16);
				return;
			}
		}
	}

	public final void onCall(String name, Object args[]) {
		if (name.equals("Item_Select")) {
			ListItem item = (ListItem) list.getResult();
			if (item == null) {
				return;
			}
			LabelValue pair = (LabelValue) item.getData();
			// The selected pair's key is appended to the query string as-is.
			// Standings rows (mode 1) carry no pair and send nothing.

			if (mode == 2) {
				String url = "http://wap.mediabox.example/web/service/FootballEvents.xml?key=" + pair.key;
				showLoading(url, "GET", false);
			} else if (mode == 0) {
				String url = "http://wap.mediabox.example/web/service/FootballBets.xml?key=" + pair.key;
				showLoading(url, "GET", false);
			}

		} else if (name.equals("download_completed")) {
			LoadingDialog result = (LoadingDialog) this.dialog;
			TaggedText root = result.getDocument();
			this.clearDialog();

			// The row is looked up again after the download, so the title comes from whichever row
			// is selected when the data arrives.
			ListItem item = (ListItem) list.getResult();
			if (item == null) {
				return;
			}
			LabelValue pair = (LabelValue) item.getData();
			try {
				switch (mode) {
				case 0: {
					// Root child 1, then its child 0, then that child's child 1 holds nine
					// pipe-separated fields: Asian home, line and away, then goal count, over and
					// under, then European win, draw and loss; any other count drops the response.
					String data = root.tagAt(1).tagAt(0).tagAt(1).getPlainText();
					String parts[] = Option.split(data, "|");
					if (parts.length != 9) {
						return;
					}
					String asian = "* Tỷ lệ Châu Á:\n";
					asian += "Chủ:" + parts[0] + " - Tỷ lệ: " + parts[1] + " - Khách:" + parts[2];
					String goals = "\n\n* Số bàn thắng:\n";
					goals += "Số bàn:" + parts[3] + " - Trên: " + parts[4] + " - Dưới:" + parts[5];
					String european = "\n\n* Tỷ lệ Châu Âu:\n";
					european += "Thắng:" + parts[6] + " - Hòa: " + parts[7] + " - Thua:" + parts[8];
					String content = asian + goals + european;
					SelectionScreen selection = (SelectionScreen) SelectionScreen.getInstance();
					selection.setHeaderAndText(pair.value, content);
					selection.setParent(this);
					Navigator.getInstance().show(selection);
				}

					break;
				case 2: {
					try {
						// Child 0 of the first child holds the date for the final row; each child
						// of the second child is one match, with league, home, away and key in
						// children 0 to 3.
						String eventDate = root.tagAt(0).tagAt(0).getPlainText();
						TaggedText events = root.tagAt(1);

						Vector items = new Vector();

						for (int i = 0; i < events.size(); i++) {
							TaggedText event = events.tagAt(i);
							String league = event.tagAt(0).getPlainText();
							String home = event.tagAt(1).getPlainText();
							String away = event.tagAt(2).getPlainText();
							String key = event.tagAt(3).getPlainText();
							IconTextItem li = new IconTextItem(league, home, away, key);
							items.addElement(li);
						}
						// Added after the loop, so the statistics row is always last, even with no
						// matches.
						items.addElement(new IconTextItem("* Thống kê:", "", "", "\n" + eventDate));

						HomeScreen screen = (HomeScreen) HomeScreen.getInstance();
						screen.setItems(items);
						screen.setTitle(pair.value);
						screen.setParent(this);
						Navigator.getInstance().show(screen);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (name.equals("download_canceled")) {
			this.showDialog();
		} else if (name.equals("cancel_completed")) {
			this.clearDialog();
		}
	}

}
