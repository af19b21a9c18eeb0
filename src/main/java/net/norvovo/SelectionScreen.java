/*
 * A reusable singleton picker. The caller sets a listener, and showItems fills one row per option
 * text. The select command and an Item_Select message both report the current row's text to the
 * listener, then show this.parent. Back shows the parent without calling the listener.
 */
package net.norvovo;

import net.norvovo.controller.navigation.Navigator;
import unnamed.HomeScreen;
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
	
	/**
	 * Old rows are cleared first, so a null array leaves an empty list. Rows get kinds 0 to n-1 in
	 * array order.
	 */
	public final void showItems(final String[] texts) {
		this.list.items.clear();
		if (texts == null) {
			return;
		}
		try {
			for (int i = 0; i < texts.length; ++i) {
				this.list.addItem(new ScrollingTextItem(texts[i],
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

	public final void handleCommand(final Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand) event.getValue()).getId() == 0) {
				// The listener must be set and the list must have a current row, because both are
				// used directly.
				final ScrollingTextItem item = (ScrollingTextItem) this.list.currentItem;
				this.listener.onSelected(item
						.getText());
				Navigator.getInstance().show(this.parent);
			} else if (((MenuCommand) event.getValue()).getId() == 2) {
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

	public final void onCall(final String name, final Object[] args) {
		final ScrollingTextItem item = (ScrollingTextItem) this.list.currentItem;
		if (name.equals("Item_Select")) {
			this.listener.onSelected(item.getText());
			Navigator.getInstance().show(this.parent);
		}
	}
}
