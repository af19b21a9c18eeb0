package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.StringPair;
import unnamed.HomeScreen;
import unnamed.ItemListView;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.LoadingDialog;
import unnamed.TaggedText;

public final class AdviceMenu extends HomeScreen {

	private boolean loaded = false;
	private static Screen instance;

	public final void onShow() {
	}

	private AdviceMenu() {
		super.setTitle("T\u01b0 v\u1ea5n");
		super.setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}

	public static Screen getInstance() {
		if (AdviceMenu.instance == null) {
			AdviceMenu.instance = new AdviceMenu();
		}
		return AdviceMenu.instance;
	}

	public final void handleCommand(final Payload2 payload2) {
		if (payload2.getValue() instanceof MenuCommand) {
			if (((MenuCommand) payload2.getValue()).getId() == 0) {
				this.list.handleKey(-16);
			} else if (((MenuCommand) payload2.getValue()).getId() == 2) {
				Navigator.getInstance().show(MainMenuScreen.getInstance());
			}
		}
	}

	public final void onCall(final String s, final Object[] array) {
		final ItemListView list;
		final ScrollingTextItem scrollingTextItem = (ScrollingTextItem) (list = this.list).currentItem;
		if (s.equals("Item_Select")) {
			final String value = ((StringPair) scrollingTextItem
					.getData()).key;
			this.showLoading(
					"http://wap.portal.example/webapp/service/AdviseHeader.xml?CategoryID="
							+ value, "GET", false);
		} else if (s.equals("download_completed")) {
			final PropertyMap root = ((LoadingDialog) this.dialog).getDocument();
			(ExtensionListScreen.getInstance()).setTitle(scrollingTextItem.getText());
			ExtensionListScreen.getInstance().loadItems(root);
			ExtensionListScreen.getInstance().setParent(this);
			this.clearDialog();
			Navigator.getInstance().show(
					ExtensionListScreen.getInstance());
		} else if (s.equals("download_canceled")) {
			this.showDialog();
		} else if (s.equals("cancel_completed")) {
			this.clearDialog();
		}
	}

	public final void onEvent(final PropertyMap propertyMap) {
		try {
			final Vector<ScrollingTextItem> items = new Vector<ScrollingTextItem>();
			for (int i = 0; i < propertyMap.size(); ++i) {
				final TaggedText row;
				if ((row = propertyMap.tagAt(i)) == null) {
					break;
				}
				final String value = row.tagAt(0).getPlainText();
				final String value2 = row.tagAt(1).getPlainText();
				final ScrollingTextItem m_icon;
				(m_icon = new ScrollingTextItem(value2,
						Resources.iconOk, i)).setData(new StringPair(value,
						""));
				items.addElement(m_icon);
			}
			this.setItems(items);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
