/*
 * A singleton menu for one football league. It offers up to three rows, of kinds 0, 1 and 2,
 * chosen by flags on the league. Selecting a row requests the matching feed, with the league's
 * hint as key. When the download completes, the document's second child is parsed by the parser
 * for that row's kind into ItemRow objects. These are passed with column headers and a display
 * mode to FootballScreen, which is shown with this menu as its parent. Back returns to TipsScreen.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.LoadingDialog;
import unnamed.HomeScreen;
import unnamed.ItemRow;
import unnamed.LabelValue;
import unnamed.MenuCommand;
import unnamed.OptionState;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.TaggedText;

public final class FootballMenu extends HomeScreen {

	private ScrollingTextItem scheduleItem;
	private ScrollingTextItem resultsItem;
	private ScrollingTextItem standingItem;
	private boolean hasSchedule;
	private boolean hasResults;
	private boolean hasStanding;
	private static FootballMenu instance;
	private OptionState league;

	/**
	 * The three rows are created once with kinds 0, 1 and 2, and onCall uses those kinds to pick
	 * both the feed and the parser.
	 */
	private FootballMenu() {
		this.scheduleItem = new ScrollingTextItem("L\u1ecbch thi \u0111\u1ea5u", Resources.tileBar,
				0);
		this.resultsItem = new ScrollingTextItem("K\u1ebft qu\u1ea3 thi \u0111\u1ea5u", Resources.tileBar,
				1);
		this.standingItem = new ScrollingTextItem("B\u1ea3ng x\u1ebfp h\u1ea1ng", Resources.tileBar,
				2);
		this.hasSchedule = false;
		this.hasResults = false;
		this.hasStanding = false;
	}

	/**
	 * The league's enabled, visible and checked flags select the rows of kind 0, 1 and 2 in that
	 * order. For example, a league with only enabled and checked set shows the kind 0 and kind 2
	 * rows. The league is kept because every request uses its hint as the key.
	 */
	public final void showLeague(final OptionState league) {
		super.setTitle(league.text);
		final Vector<ScrollingTextItem> items = new Vector<ScrollingTextItem>();
		if (league.enabled) {
			items.addElement(this.scheduleItem);
		}
		if (league.visible) {
			items.addElement(this.resultsItem);
		}
		if (league.checked) {
			items.addElement(this.standingItem);
		}
		this.setItems(items);
		this.league = league;
	}

	protected final void addBackButton() {
		super.setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}

	public final void handleCommand(final Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 0) {
				this.list.handleKey(-16);
			} else if (((MenuCommand) event.getValue()).getId() == 2) {
				Navigator.getInstance().show(TipsScreen.getInstance());
			}
		}
	}

	public static Screen getInstance() {
		if (FootballMenu.instance == null) {
			FootballMenu.instance = new FootballMenu();
		}
		return FootballMenu.instance;
	}

	public final void onCall(final String name, final Object[] args) {
		// The current row is read before handleMessage, so the same row decides both the request
		// and, later, which parser runs.
		final ScrollingTextItem scrollingTextItem = (ScrollingTextItem) this.list.currentItem;
		if (this.handleMessage(name)) {
			return;
		}
		if (name.equals("Item_Select")) {
			if (scrollingTextItem.getKind() == 0) {
				this.showLoading(
						"http://wap.portal.example/webapp/service/FootballComing.xml?key="
								+ this.league.hint, "GET", false);
			} else if (scrollingTextItem.getKind() == 1) {
				this.showLoading(
						"http://wap.portal.example/webapp/service/FootballRecent.xml?key="
								+ this.league.hint, "GET", false);
			} else if (scrollingTextItem.getKind() == 2) {
				this.showLoading(
						"http://wap.portal.example/webapp/service/FootballStanding.xml?key="
								+ this.league.hint, "GET", false);
			}
		} else {
			if (name.equals("download_completed")) {
				// The dialog is cleared right after its document is taken, and all rows come from
				// the document's second child.
				final TaggedText root = ((LoadingDialog) this.dialog).getDocument();
				this.clearDialog();
				try {
					Vector rows = null;
					String keyHeader = "";
					String valueHeader = "";
					final PropertyMap table = root.tagAt(1);
					// If the kind is none of 0, 1 or 2, mode stays 99 and rows stays null. Kind to
					// mode is not the identity: kind 1 gives mode 2 and kind 2 gives mode 1.
					int mode = 99;
					switch (scrollingTextItem.getKind()) {
					case 0: {
						rows = parseSchedule(table);
						keyHeader = "C\u1eb7p \u0111\u1ea5u";
						valueHeader = "Ng\u00e0y, gi\u1edd";
						mode = 0;
						break;
					}
					case 1: {
						rows = parseResults(table);
						keyHeader = "C\u1eb7p \u0111\u1ea5u";
						valueHeader = "K\u1ebft qu\u1ea3";
						mode = 2;
						break;
					}
					case 2: {
						keyHeader = "\u0110\u1ed9i";
						valueHeader = "\u0110i\u1ec3m";
						rows = parseStandings(table);
						mode = 1;
						break;
					}
					}
					final FootballScreen footballScreen = (FootballScreen) FootballScreen.getInstance();
					footballScreen.show(
							this.getTitle() + "_" + scrollingTextItem.getText(), keyHeader, valueHeader, 60, rows);
					footballScreen.setParent(this);
					footballScreen.setMode(mode);
					Navigator.getInstance().show(footballScreen);
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}
			if (name.equals("download_canceled")) {
				this.showDialog();
			} else if (name.equals("cancel_completed")) {
				this.clearDialog();
			}
		}
	}

	/**
	 * Each row's children are date-time, home, away and a key. The ItemRow columns are "home -
	 * away" and the date-time, and its LabelValue pairs the key with the same teams text. Reading
	 * stops at the first null row.
	 */
	private static Vector parseSchedule(final PropertyMap propertyMap) {
		final Vector<ItemRow> items = new Vector<ItemRow>();
		for (int i = 0; i < propertyMap.size(); ++i) {
			final TaggedText row;
			if ((row = propertyMap.tagAt(i)) == null) {
				break;
			}
			final String dateTime = row.tagAt(0).getPlainText();
			final String home = row.tagAt(1).getPlainText();
			final String away = row.tagAt(2).getPlainText();
			final String key = row.tagAt(3).getPlainText();
			final String teams = home + " - " + away;
			final LabelValue labelValue = new LabelValue(key, teams);
			items.addElement(new ItemRow(new String[] { teams, dateTime }, labelValue));
		}
		return items;
	}

	/**
	 * The children are position, team and points. The first column joins position and team with "
	 * . ", for example "1 . TeamA", and no LabelValue is attached.
	 */
	private static Vector parseStandings(final PropertyMap propertyMap) {
		final Vector<ItemRow> items = new Vector<ItemRow>();
		for (int i = 0; i < propertyMap.size(); ++i) {
			final TaggedText row;
			if ((row = propertyMap.tagAt(i)) == null) {
				break;
			}
			final String position = row.tagAt(0).getPlainText();
			final String team = row.tagAt(1).getPlainText();
			final String points = row.tagAt(2).getPlainText();
			items.addElement(new ItemRow(new String[] {
					position + " . " + team, points },
					null));
		}
		return items;
	}

	/**
	 * Same layout as parseSchedule, except the score is child 3 and the key is child 4; child 0 is
	 * not read.
	 */
	private static Vector parseResults(final PropertyMap propertyMap) {
		final Vector<ItemRow> items = new Vector<ItemRow>();
		for (int i = 0; i < propertyMap.size(); ++i) {
			final TaggedText row;
			if ((row = propertyMap.tagAt(i)) == null) {
				break;
			}
			final String score = row.tagAt(3).getPlainText();
			final String home = row.tagAt(1).getPlainText();
			final String away = row.tagAt(2).getPlainText();
			final String key = row.tagAt(4).getPlainText();
			final String teams = home + " - " + away;
			final LabelValue labelValue = new LabelValue(key, teams);
			items.addElement(new ItemRow(new String[] { teams, score }, labelValue));
		}
		return items;
	}
}
