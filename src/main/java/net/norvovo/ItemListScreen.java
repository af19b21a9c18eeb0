/*
 * Shows a single shared list of title and text entries built from a PropertyMap, and opens
 * SelectionScreen on the chosen one. onEvent fills both the entries array and the visible items,
 * tagging each item with its row index so that onCall("Item_Select") can map the current item back
 * into entries. While Config's cancelled flag is set, a selection raises a yes/no dialog instead,
 * and its yes branch opens an SMS prompt with the configured keyword and short code. Command 2
 * drops the entries and returns to ProvinceMenu.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.TaggedText;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.MenuCommand;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.SelectionScreen;
import unnamed.TextEntry;

public final class ItemListScreen extends HomeScreen
{
	private ItemListScreen()
	{
		super();
		this.setTitle("");
	}

	protected final void addBackButton()
	{
		// handleCommand reads command id 0 as select and id 2 as leaving the screen.
		this.setLeftAction(new MenuCommand(0, "Chọn"));
		this.setRightAction(new MenuCommand(2, "Trở lại"));
	}

	public final void handleCommand(Payload2 event)
	{
		if (event.getValue() instanceof MenuCommand)
		{
			if (((MenuCommand) event.getValue()).getId() == 0)
			{
				// Select is not handled here; it is passed to the list as key -16.
				list.handleKey(-16);
				return;
			}
			else if (((MenuCommand) event.getValue()).getId() == 2)
			{
				// The entries are dropped on leaving, and onEvent builds a new array on the next
				// load.
				entries = null;
				Navigator.getInstance().show(ProvinceMenu.getInstance());
			}
		}
	}

	public static Screen getInstance()
	{
		if (instance == null)
		{
			instance = new ItemListScreen();
		}

		return instance;
	}

	private static Screen instance;

	/**
	 * entries[i] matches the list item created with kind i. The array is sized by data.size(), so
	 * its tail slots stay null if a null row ends the load early.
	 */
	private TextEntry[] entries;

	protected final void onSmsCompleted()
	{
		// Clears the cancelled flag once the SMS completes, so the next Item_Select opens the
		// entry instead of the dialog.
		Config.getInstance().cancelled = false;
	}

	public final void onCall(String message, Object[] args)
	{
		if (handleMessage(message))
		{
			return;
		}

		// Xử lý action
		if (message.equals("Item_Select"))
		{
			// Xử lý sự kiện khi hết tiền
			if (Config.getInstance().cancelled)
			{
				openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
				return;
			}

			ScrollingTextItem selectedItem = (ScrollingTextItem) list.currentItem;
			// The kind holds the row index given in onEvent, so the third row carries kind 2 and
			// reads entries[2].
			int selectedIndex = selectedItem.getKind();
			if (selectedIndex > entries.length - 1)
			{
				return;
			}

			TextEntry newSelection = entries[selectedIndex];

			SelectionScreen screen = (SelectionScreen) SelectionScreen.getInstance();
			screen.setHeaderAndText(newSelection.title, newSelection.text);
			// SelectionScreen receives the whole array and the chosen index, with this screen as
			// its parent.
			screen.setSelection(selectedIndex, entries);
			screen.setParent(this);

			Navigator.getInstance().show(screen);
		}
		else if (message.equals("pop_yes_ext"))
		{
			this.clearDialog();
			String kw = Config.getInstance().napKeyword;
			showSmsPrompt(Config.getInstance().napShortCode, kw, kw);
		}
		else if (message.equals("pop_no_ext"))
		{
			this.clearDialog();
		}

	}

	public final void onEvent(PropertyMap data)
	{
		try
		{
			Vector items = new Vector();

			// The array is replaced before the loop, but setItems runs only after it, so an
			// exception midway leaves entries partly filled while the visible items stay
			// unchanged.
			entries = new TextEntry[data.size()];

			for (int i = 0; i < data.size(); i++)
			{
				TaggedText row = data.tagAt(i);
				if (row == null)
				{
					break;
				}
				String title = row.tagAt(0).getPlainText();
				String text = row.tagAt(1).getPlainText();

				entries[i] = new TextEntry(title, text);

				// The third argument is the row index, which onCall reads back through getKind.
				ScrollingTextItem item = new ScrollingTextItem(title, Resources.iconOk, i);
				item.setData(text);
				items.addElement(item);
			}

			// Đặt các item vào màn hình
			this.setItems(items);
		}
		catch (Exception e)
		{
			// Any exception while reading rows is printed and then dropped.
			e.printStackTrace();
		}
	}
}
