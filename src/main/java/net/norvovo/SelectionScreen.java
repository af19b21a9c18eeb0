package net.norvovo;

import net.norvovo.controller.navigation.Navigator;
import unnamed.HomeScreen;
import unnamed.ItemListView;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScrollingTextItem;
import unnamed.SelectionListener;

public final class SelectionScreen extends HomeScreen {
	
	private SelectionListener listener;
	
	private static Screen instance;

	private SelectionScreen() {
	}

	public final void setListener(final SelectionListener listener) {
		this.listener = listener;
	}
	
	public final void showItems(final String[] array) {
		this.list.items.clear();
		if (array == null) {
			return;
		}
		try {
			for (int i = 0; i < array.length; ++i) {
				this.list.addItem(new ScrollingTextItem(array[i],
						Resources.iconOk, i));
			}
			this.list.resetScroll();
			this.list.layout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void addBackButton() {
		super.setLeftAction(new MenuCommand(0, "Ch\u1ecdn"));
		super.setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}

	public final void handleCommand(final Payload2 payload2) {
		if (payload2.getValue() instanceof MenuCommand) {
			if (((MenuCommand) payload2.getValue()).getId() == 0) {
				final ItemListView list;
				final ScrollingTextItem scrollingTextItem = (ScrollingTextItem) (list = this.list).currentItem;
				this.listener.onSelected(scrollingTextItem
						.getText());
				Navigator.getInstance().show(this.parent);
			} else if (((MenuCommand) payload2.getValue()).getId() == 2) {
				Navigator.getInstance().show(this.parent);
			}
		}
	}

	public static Screen getInstance() {
		if (SelectionScreen.instance == null) {
			SelectionScreen.instance = new SelectionScreen();
		}
		return SelectionScreen.instance;
	}

	public final void onCall(final String s, final Object[] array) {
		final ItemListView list;
		final ScrollingTextItem scrollingTextItem = (ScrollingTextItem) (list = this.list).currentItem;
		if (s.equals("Item_Select")) {
			this.listener.onSelected(scrollingTextItem.getText());
			Navigator.getInstance().show(this.parent);
		}
	}
}
