/*
 * Holds every parsed video in items and shows one page of at most itemsPerPage of them in
 * itemList, with a current/total page indicator drawn near the bottom. Each showPage call starts
 * an ImageLoader for the page's unloaded thumbnails, and their bytes come back through receive
 * into itemList. While that loader runs, a page change, opening a detail or going back cancels it
 * and records the action in payload (code 1, 2 or 3 with its parameters) for finish to carry out.
 * When the loader is absent or finished, the action runs at once.
 */
package net.norvovo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.BinaryItemList;
import unnamed.LoadingDialog;
import unnamed.ImageLoader;
import unnamed.MenuCommand;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.NamedByteReceiver;
import unnamed.ListItem;
import unnamed.Painter;
import unnamed.Payload;
import unnamed.Payload2;
import unnamed.PropertyMap;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.StringPair;
import unnamed.TaggedText;
import unnamed.TextRenderer;

/**
 * Paged list of videos; thumbnails of the visible page are loaded in the background.
 */
public final class VideoListScreen2 extends Screen implements NamedByteReceiver, MenuListener {
	
	private final static TextRenderer indicatorFont =  
		AppConfig.getFont();
	private final static int indicatorX = AppConfig.screenWidth / 2;
	/**
	 * Example: screenHeight 320 and a line height of 16 give 320 - (22 + 16) / 2 + 2 = 303.
	 */
	private final static int indicatorY = AppConfig.screenHeight - 
			(22 + indicatorFont.getLineHeight()) / 2 + 2;
	
	private BinaryItemList itemList;
	private int itemsPerPage = 3;
	private static Screen instance;
	
	private ImageLoader loaderThread;
	private int currentPage;
	private int pageCount;
	/**
	 * items holds every parsed row and is emptied only by releaseResources, so onEvent appends to
	 * whatever is already there; pageItems holds the thumbnail requests for the page on show.
	 */
	private Vector items;
	private Vector pageItems;
	
	/**
	 * Singleton
	 */
	private VideoListScreen2() {
		super();
		
		setTitle("");
		
		this.addListener(this);

		int h = AppConfig.screenHeight - Resources.listHeight;
		itemList = new BinaryItemList(Resources.itemHeight + 2, h - 2,
			this);
		itemList.selectFirst();
		itemList.layout();
		
		this.items = new Vector();
		this.pageItems = new Vector();
		this.payload = new Payload();
		
		// Page size follows the list's view height with integer division, for example 200 / 49 = 4
		// items per page.
		this.itemsPerPage = itemList.getViewHeight() / 49;
		
		setLeftAction(new MenuCommand(1, "Chi ti\u1ebft"));
		setRightAction(new MenuCommand(2, "Tr\u1edf l\u1ea1i"));
	}
	
	public static Screen getInstance() {
		if (instance == null) {
			instance = new VideoListScreen2();
		}
		return instance;
	}

	public void onEvent(PropertyMap data) {
		try {
			int size = data.size();
			
			this.currentPage = 1;
			// Rounded up: 7 rows at 3 per page give 7 / 3 = 2, plus one for the remainder, so 3
			// pages.
			this.pageCount = size / this.itemsPerPage;
			if (size % this.itemsPerPage != 0) {
				this.pageCount++;
			}
			
			TaggedText row;
			for (int i = 0; i < size; i++) {
				row = data.tagAt(i);
				if (row == null) {
					break;
				}

				String id = row.tagAt(0).getPlainText();
				String text = row.tagAt(1).getPlainText();
				String thumbUrl = row.tagAt(2).getPlainText();
				// Column 3 is not read; the code is in column 4.
				String code = row.tagAt(4).getPlainText();
				
				MenuItem item = new MenuItem(id, text, thumbUrl, code);
				this.items.addElement(item);
			}
			
			showPage();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showPage() {
		// Example: page 2 at 3 per page starts at index 3; indices 3, 4 and 5 are added and the
		// loop breaks after 5 because 5 - 3 >= 2, so a page holds at most itemsPerPage items and
		// the last page may hold fewer.
		int startIndex = (this.currentPage - 1) * this.itemsPerPage;
		
		this.itemList.items.clear();
		
		MenuItem item;
		for (int i = startIndex; i < this.items.size(); i++) {
			item = (MenuItem)this.items.elementAt(i);
			this.itemList.addItem(item);
			if (i - startIndex >= this.itemsPerPage - 1) {
				break;
			}
		}
		
		this.itemList.resetScroll();
		this.itemList.layout();
		
		/* collect thumbnails of the current page */
		this.pageItems.removeAllElements();
		// Only items not yet loaded are requested, each as a pair of its subtitle and description,
		// and no loader starts if every thumbnail on the page is already loaded.
		ListItem node = this.itemList.items.getHead();
		while (node != null) {
			item = (MenuItem)node;
			if (!item.isLoaded()) {
				StringPair pair = new StringPair(
						item.getSubtitle(),
						item.getDescription());
				this.pageItems.addElement(pair);
			}
			node = node.next();
		}
		
		if (this.pageItems.size() > 0) {
			this.loaderThread = new ImageLoader(this);
			this.loaderThread.setRequests(this.pageItems);
			this.loaderThread.start();
		}
	}

	public void paint(Painter g, boolean invalidate) {
		paintBackground(g);
		paintContent(g);
		paintTitle(g);
		this.inputHandler.paint(g);

		// Drawn after the content and before the dialog, so any open dialog paints over the
		// indicator.
		String pageIndicatorText = this.currentPage + "/" + this.pageCount;
		indicatorFont.drawTextAligned(g, pageIndicatorText,
				indicatorX, indicatorY, Graphics.TOP | Graphics.HCENTER);

		paintDialog(g);
	}
	
	/**
	 * @see Screen#paintContent(Painter)
	 */
	public void paintContent(Painter g) {
		itemList.paint(g);		
	}
	
	private void releaseResources() {
		if (this.loaderThread != null && this.loaderThread.isFinished()) {
			this.loaderThread.cancel();
		}
		
		this.items.removeAllElements();
		this.pageItems.removeAllElements();
		
		this.itemList.items.clear();
	}

	public boolean keyPressed(int keyCode) {
		// The base screen and then the list get the key first; paging is reached only for keys
		// neither of them consumes, and false is returned even after a page change.
		if (super.keyPressed(keyCode)) {
			return true;
		}
		
		if (this.itemList.handleKey(keyCode)) {
			return true;
		}
				
		switch (keyCode) {
			case -8: {
				/* next page */
				if (this.currentPage >= this.pageCount) {
					break;
				}
				if (this.loaderThread == null || this.loaderThread.isFinished()) {
					this.currentPage++;
					showPage();
				} else {
					this.loaderThread.cancel();
					this.payload.set(1, new Object[] { new Integer(this.currentPage + 1) });
				}
				break;
			}
			
			case -4: {
				/* prev page */
				if (this.currentPage <= 1) {
					break;
				}
				if (this.loaderThread == null || this.loaderThread.isFinished()) {
					this.currentPage--;
					showPage();
				} else {
					this.loaderThread.cancel();
					this.payload.set(1, new Object[] { new Integer(this.currentPage - 1) });
				}
				break;
			}
		}
	
		return false;
	}
	
	public void handleCommand(Payload2 event) {
		if (event.getValue() instanceof MenuCommand) {
			if (((MenuCommand)event.getValue()).getId() == 2) {
				// Going back clears items, so the next onEvent starts from an empty list; if the
				// loader is still running, the exit is deferred as payload code 3.
				if (this.loaderThread == null || this.loaderThread.isFinished()) {
					releaseResources();
					Navigator.getInstance().show(VideoListScreen.getInstance());
				} else {
					this.loaderThread.cancel();
					this.payload.set(3, null);
				}
			} else if (((MenuCommand)event.getValue()).getId() == 1) {
				keyPressed(-16);
			}
		}
	}
	
	private void openDetail(MenuItem item) {
		String id = item.getName();
		String url = "http://wap.portal.example/webapp/svc/VideoDetail.xml?VideoID=" + id;
		showLoading(url,  "GET",  false);
	}
	
	/**
	 * (non-Javadoc)
	 * @see Screen#tick(int)
	 */
	public void tick(int elapsed) {
		super.tick(elapsed);	
		if (this.itemList != null) {
			this.itemList.update(elapsed);
		}
	}
	
	public void onCall(String name, Object[] args) {
		if (handleMessage(name)) {
			return;
		}
		
		if (name.equals("Item_Select")) {
			MenuItem item = (MenuItem)this.itemList.currentItem;
			
			// Opening a detail waits for the loader: the loader is canceled and the selected item
			// is saved as payload code 2.
			if (this.loaderThread != null && !this.loaderThread.isFinished()) {
				this.loaderThread.cancel();
				this.payload.set(2, new Object[] { item });
				return;
			}
			
			openDetail(item);
		} else if (name.equals("download_completed")) {
			// The current item supplies the title of ClipDownloadScreen, which receives the
			// downloaded document and gets this screen as its parent.
			MenuItem item = (MenuItem)this.itemList.currentItem;
			PropertyMap data = ((LoadingDialog)this.dialog).getDocument();
			this.clearDialog();
			
			ClipDownloadScreen detail = (ClipDownloadScreen)ClipDownloadScreen.getInstance();
			detail.onEvent(data);
			detail.setTitle(item.getTitle());
			detail.setParent(this);
			
			Navigator.getInstance().show(detail);
		} else if (name.equals("download_canceled")) {
			showDialog();
		} else if (name.equals("cancel_completed")) {
			clearDialog();
		}
	}
	
	/**
	 * @see NamedByteReceiver#receive(String, byte[])
	 */
	public void receive(String name, byte[] data) {
		itemList.setBytesByName(name, data);
	}
	
	/**
	 * Runs the action that was deferred until the thumbnail loader stopped.
	 */
	public void finish() {
		// Code 3 releases resources and leaves, 2 opens the saved item's detail, and 1 shows the
		// saved page number; any other code does nothing.
		switch(this.payload.code) {
			case 3: {
				releaseResources();
				
				Navigator.getInstance().show(VideoListScreen.getInstance());
				break;
			}
			
			case 2: {
				openDetail((MenuItem)this.payload.params[0]);
				break;
			}
			
			case 1: {
				
				this.currentPage = ((Integer)this.payload.params[0]).intValue();
				showPage();
				break;
			}
		}
	}
}
