package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.TaggedText;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.MenuCommand;
import unnamed.Config;
import unnamed.HomeScreen;
import unnamed.ItemListView;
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
		this.setLeftAction(new MenuCommand(0, "Chọn"));
		this.setRightAction(new MenuCommand(2, "Trở lại"));
	}

	public final void handleCommand(Payload2 payload2)
	{
		if (payload2.getValue() instanceof MenuCommand)
		{
			if (((MenuCommand) payload2.getValue()).getId() == 0)
			{
				list.handleKey(-16);
				return;
			}
			else if (((MenuCommand) payload2.getValue()).getId() == 2)
			{
				// The rows are dropped on the way back. The next onEvent allocates a fresh array.
				entries = null;
				Navigator.getInstance().show(ProvinceMenu.getInstance());
			}
		}
	}

	public static Screen getInstance()
	{
		// Created on first use, and every later call returns the same screen.
		if (instance6 == null)
		{
			instance6 = new ItemListScreen();
		}

		return instance6;
	}

	private static Screen instance6;

	private TextEntry[] entries;

	protected final void onSmsCompleted()
	{
		// Once the SMS finishes, the cancelled flag is cleared, so Item_Select opens the detail
		// screen again.
		Config.getInstance().cancelled = false;
	}

	public final void onCall(String actionAction, Object[] objects)
	{
		if (handleMessage(actionAction))
		{
			return;
		}

		// Xử lý action
		if (actionAction.equals("Item_Select"))
		{
			// Xử lý sự kiện khi hết tiền
			if (Config.getInstance().cancelled)
			{
				// While cancelled is set, a selection only shows the expiry prompt. Its answers
				// come back here as "pop_yes_ext" or "pop_no_ext".
				openServiceWithParams(MainMenuScreen.expiryMessage, "Có", "pop_yes_ext", null, "Không", "pop_no_ext", null);
				return;
			}

			ItemListView list = this.list;

			ScrollingTextItem selectedItem = (ScrollingTextItem) list.currentItem;
			// The item's kind carries the row index that onEvent gave it, so it indexes entries
			// directly. Out-of-range values are ignored.
			int selectedIndex = selectedItem.getKind();
			if (selectedIndex > entries.length - 1)
			{
				return;
			}

			TextEntry newSelection = entries[selectedIndex];

			SelectionScreen screen = (SelectionScreen) SelectionScreen.getInstance();
			screen.setHeaderAndText(newSelection.title, newSelection.text);
			screen.setSelection(selectedIndex, entries);
			screen.setParent(this);

			Navigator.getInstance().show(screen);
		}
		else if (actionAction.equals("pop_yes_ext"))
		{
			this.clearDialog();
			String kw = Config.getInstance().napKeyword;
			showSmsPrompt(Config.getInstance().napShortCode, kw, kw);
		}
		else if (actionAction.equals("pop_no_ext"))
		{
			this.clearDialog();
		}

	}

	public final void onEvent(PropertyMap object)
	{
		try
		{
			Vector vector = new Vector();

			// The array is sized to the row count. If a null row ends the loop early, the later
			// slots stay null.
			entries = new TextEntry[object.size()];

			for (int i = 0; i < object.size(); i++)
			{
				TaggedText row1 = object.tagAt(i);
				if (row1 == null)
				{
					break;
				}
				String item1Str = row1.tagAt(0).getPlainText();
				String desc1Str = row1.tagAt(1).getPlainText();

				entries[i] = new TextEntry(item1Str, desc1Str);

				ScrollingTextItem item = new ScrollingTextItem(item1Str, Resources.iconOk, i);
				item.setData(desc1Str);
				vector.addElement(item);
			}

			// Đặt các item vào màn hình
			this.setItems(vector);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
