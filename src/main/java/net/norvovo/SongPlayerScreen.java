package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;
import unnamed.MenuGroup;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;
import unnamed.TextRenderer;
import unnamed.MenuCommand;
import unnamed.ListItem;
import unnamed.MenuListener;
import unnamed.ChunkDownloader;
import unnamed.Config;
import unnamed.ItemListView;
import unnamed.MenuEntry;
import unnamed.Option;
import unnamed.Painter;
import unnamed.Payload;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.SongInfo;

/**
 * Song player screen with a "Tải bài hát" menu option.
 */
public final class SongPlayerScreen extends Screen implements MenuListener, PlayerListener
{

	private static SongPlayerScreen instance;

	private static final TextRenderer font2 = AppConfig.getLabelFont();

	/**
	 * These prompts are built once, when the class loads. Later changes to the Config fees are not
	 * reflected in them.
	 */
	private static final String getSongPrompt = "Chương trình sẽ tự động gửi tin nhắn tải về bài hát này. " + Option.feeMessage(Config.getInstance().nhac2Fee);

	private static final String giftSongPrompt = "Chương trình sẽ tự động gửi tin nhắn tặng bài hát này. " + Option.feeMessage(Config.getInstance().nhac2Fee);
	private static final String holdingSongPrompt = "Chương trình sẽ tự động gửi tin nhắn cài nhạc chờ bài hát này. " + Option.feeMessage(Config.getInstance().choFee);
	private int loadCount = 0;
	private int seekMode;
	private ItemListView playlist;
	private int barWidth;
	private int barX;
	private int barY;
	private int progressWidth;
	private int progressX;
	private int labelX;
	private int labelY;
	private Player player;
	private int totalSize;

	private int downloaded;
	private long mediaTime;
	private boolean playerStopped;

	private int volume = Settings.getValue();
	private int currentIndex;

	private String title2;

	private int songCount;

	private int textX;
	private int textGap;
	private int centerX2;
	private int textY;
	private int buttonX;
	private int buttonY;
	private int leftButtonX;
	private int leftButtonY;
	private int rightButtonX;

	private int rightButtonY;

	private int titleX;

	private int titleY;
	private String trackLabel = "Bài số";

	private int bufferPercent;

	private byte[] data;

	private boolean dataReady = false;
	private boolean downloadDone = false;

	private boolean skipLoad = false;

	private boolean initialLoad = true;

	private ChunkDownloader downloader = new ChunkDownloader(this);

	private boolean pending = false;

	private int scrollDirection = -1;

	private long lastSeekTime;

	private int textWidth2;

	private boolean scrolling2 = false;

	private int scrollOffset = 0;

	private SongInfo currentSong;

	private int playedTime = 0;

	private long lastPosition = 0;

	private boolean playing = false;

	String mimeType;

	public static SongPlayerScreen getInstance()
	{

		if (instance == null)
		{

			instance = new SongPlayerScreen();

		}

		return instance;

	}

	/**
	 * Resets the per-song playback and download state. It does not touch the player, currentSong
	 * or loadCount, so callers run stopPlayer first.
	 */
	public final void onTick()
	{
		this.scrollDirection = -1;
		this.scrollOffset = 0;
		this.playerStopped = true;
		this.seekMode = 0;
		this.scrolling2 = false;
		this.bufferPercent = 0;
		this.playedTime = 0;
		this.downloadDone = false;
		this.dataReady = false;
		this.skipLoad = false;
		this.pending = false;
		this.data = null;
		this.mediaTime = 0;
		this.initialLoad = true;
		this.downloaded = 0;
		this.totalSize = 0;
		this.playing = false;
	}

	public SongPlayerScreen()
	{
		this.textX = AppConfig.screenWidth - 2;
		this.textGap = 4;
		// The bar is 80% of the screen width and centred. For example, a width of 240 gives
		// barWidth 192 and barX 24.
		int w = (AppConfig.screenWidth << 3) / 10;
		this.barWidth = w;
		this.barX = (AppConfig.screenWidth - w) / 2;
		this.barY = AppConfig.screenHeight / 2 + 32;

		int halfW = AppConfig.screenWidth / 2;

		this.centerX2 = halfW;
		this.textY = this.barY - font2.getLineHeight() / 2 - 25;

		halfW = AppConfig.screenWidth / 2;

		this.titleX = halfW;
		this.titleY = this.textY - 10 - 65;

		halfW = AppConfig.screenWidth / 2;

		this.buttonX = halfW;
		this.buttonY = this.barY + 19 + 25;

		halfW = AppConfig.screenWidth / 2;

		this.leftButtonX = halfW - 45;

		halfW = AppConfig.screenWidth / 2;

		this.rightButtonX = halfW + 45;
		this.leftButtonY = (this.rightButtonY = this.buttonY);

		this.labelX = this.barX;
		this.labelY = this.barY + 2;

		int ix = this.barX;

		// The volume bar starts 18 px to the right of the seek bar, leaving room for the icon
		// drawn at labelX.
		this.progressX = ix + 18;
		this.progressWidth = this.barWidth - 18;

		this.setRightAction(new MenuCommand(3, "Trở lại"));
		super.addListener((MenuListener) this);
		this.payload = new Payload();

		this.setRightAction(new MenuCommand(3, "Trở lại"));

		MenuGroup w2 = new MenuGroup();
		w2.addEntry(new MenuEntry(0, "Tải bài hát"));
		w2.addEntry(new MenuEntry(1, "Tặng bài hát"));
		w2.addEntry(new MenuEntry(2, "Cài nhạc chờ"));

		this.addBinding(w2, "Tải bài hát");
	}

	public final void tick(int elapsed)
	{
		// Records the media time while playing. stopPlayer adds it to playedTime.
		if (!this.playerStopped)
		{
			this.mediaTime = this.player.getMediaTime();
		}
		// Volume mode lasts 1 s after the last volume key, then the seek bar returns.
		if (this.seekMode == 1 && this.lastSeekTime + 1000 < System.currentTimeMillis())
		{
			this.seekMode = 0;
		}

		if (this.scrolling2)
		{
			// A long title moves 2 px per call and bounces between 0 and width - textWidth2.
			this.scrollOffset += this.scrollDirection << 1;
			if (this.scrollOffset > 0)
			{
				this.scrollDirection = -1;
			}
			else if (this.scrollOffset < AppConfig.screenWidth - this.textWidth2)
			{
				this.scrollDirection = 1;
			}
		}

		super.tick(elapsed);
	}

	public final void setPlaylist(ItemListView list)
	{
		this.playlist = list;
	}

	public final void setCurrentIndex(int v)
	{
		this.currentIndex = v;
	}

	public final void setSongCount(int count)
	{
		this.songCount = count;
	}

	public final void handleCommand(Payload2 param)
	{
		if (param.getValue() instanceof MenuCommand)
		{

			switch (((MenuCommand) param.getValue()).getId())
			{
				case 3:
					// The downloader is disconnected only when a download has started and not yet
					// finished.
					if (!this.downloadDone && !initialLoad)
					{
						downloader.disconnect();
						this.pending = true;
					}
					this.closeScreen();
					break;
			}
			return;
		}
		if (param.getValue() instanceof MenuEntry)
		{
			// Menu entries do nothing unless Config waiting is set.
			boolean isInServiceMenu = Config.getInstance().waiting;
			if (!isInServiceMenu)
			{
				return;
			}
			String songId = currentSong.id;
			switch (((MenuEntry) param.getValue()).getId())
			{
				case 0:
					this.openServiceWithParams(getSongPrompt, "Có", "get_song_yes", new Object[] { songId }, "Không", "popup_no", null);
					break;
				case 1:
					this.showInputBox("Nhập số đt người nhận", "", "Ok", "Hủy");
					break;
				case 2:
					this.openServiceWithParams(holdingSongPrompt, "Có", "holding_song_yes", new Object[] { songId }, "Không", "popup_no", null);
					break;
			}
			return;
		}
	}

	private void playSong(int newIndex, String name2, SongInfo a1)
	{
		this.currentIndex = newIndex;
		this.currentSong = a1;
		this.stopPlayer();
		this.onTick();
		this.startPlayback(a1, name2);
	}

	private void closeScreen()
	{
		this.stopPlayer();
		this.onTick();
		this.data = null;
		this.loadCount = 0;
		System.gc();
		Navigator.getInstance().show(this.parent);
	}

	public final void startPlayback(SongInfo info2, String title)
	{
		this.totalSize = info2.size;
		this.currentSong = info2;
		this.title2 = title;

		String filename = info2.url;
		String mime = "";

		// The MIME type comes from the extension, case-insensitively. For example, "a.MP3" gives
		// "audio/mpeg". Unknown, missing or short names leave it as "".
		if (filename != null && !"".equals(filename.trim()) && filename.length() >= 4)
		{
			int dotIndex = filename.lastIndexOf('.');
			if (dotIndex >= 0)
			{
				String ext2 = filename.substring(dotIndex + 1).toLowerCase();
				if ("mid".equals(ext2) || "midi".equals(ext2))
				{
					mime = "audio/midi";
				}
				else
				{
					if ("amr".equals(ext2))
					{
						mime = "audio/amr";
					}
					else
					{
						if ("mp3".equals(ext2))
						{
							mime = "audio/mpeg";
						}
					}
				}
			}
		}

		this.mimeType = mime;

		this.setTitle(title);
		int w = AppConfig.getTitleFont().measureWidth(title);
		this.textWidth2 = w;
		// The title scrolls only when its width plus the default margin exceeds the screen width.
		if (this.textWidth2 + (Resources.marginDefault.left + Resources.marginDefault.right) > AppConfig.screenWidth)
		{
			this.scrolling2 = true;
		}

		new RequestThread(this).start();

		// Forces a collection on every fourth load.
		this.loadCount++;
		if (this.loadCount > 3)
		{
			System.gc();
			this.loadCount = 0;
		}

		this.startDownload();
	}

	public final void paintContent(Painter g)
	{
		fillBackground(g, 0);
		String indexText = this.trackLabel + " " + (this.currentIndex + 1) + "/" + this.songCount;

		font2.drawTextAligned(g, indexText, this.textX, this.textGap, 24);

		font2.drawTextAligned(g, this.title, this.centerX2, this.textY, 17);

		g.drawImage(Resources.iconDown, this.titleX, this.titleY, 17);

		if (this.seekMode == 0)
		{
			if (!this.playerStopped || this.playing)
			{
				g.drawImage(Resources.iconWarn, this.buttonX, this.buttonY, 3);
			}
			else
			{
				g.drawImage(Resources.iconAlert, this.buttonX, this.buttonY, 3);
			}

			g.drawImage(Resources.iconClose, this.leftButtonX, this.leftButtonY, 0x03);

			g.drawImage(Resources.iconCheck, this.rightButtonX, this.rightButtonY, 0x03);
			g.setColor(0xC8C3C3);
			g.fillRect(this.barX, this.barY, this.barWidth, 4);
			int progressPct;
			// A total size of 0 means unknown, which guards the division. Progress is capped at
			// 100. For example, 150 of 300 gives 50.
			if (this.totalSize == 0)
			{
				progressPct = 0;
			}
			else
			{
				progressPct = this.downloaded * 100 / this.totalSize;
			}
			if (progressPct >= 100)
			{
				progressPct = 100;
			}
			g.setColor(0x054B87);
			// Buffer level is drawn first and download progress over it, on the same bar.
			g.fillRect(this.barX, this.barY, this.barWidth * this.bufferPercent / 100, 4);
			g.setColor(0xEE7905);
			g.fillRect(this.barX, this.barY, this.barWidth * progressPct / 100, 4);

		}
		else if (this.seekMode == 1)
		{
			g.drawImage(Resources.iconBanner, this.labelX, this.labelY, 0x06);
			g.setColor(0xC8C3C3);
			g.fillRect(this.progressX, this.barY, this.progressWidth, 4);
			g.setColor(0xCAF2);
			// Volume runs from 0 to 100, so it scales the bar width directly.
			g.fillRect(this.progressX, this.barY, this.progressWidth * this.volume / 100, 4);
		}
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command.getLabel().equals("Ok"))
		{
			String phoneNumber = this.textBox.getString();
			// The canvas is restored before the input is checked, so blank input simply returns to
			// the player.
			Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
			if (phoneNumber.trim().equals(""))
			{
				return;
			}
			// The gift targets currentSong, the song on play, as buying and ring-back do.
			ListItem selectedItem = (ScrollingTextItem) this.playlist.currentItem;
			if (selectedItem == null)
			{
				return;
			}
			SongInfo song = this.currentSong;
			String songId = song.id;
			this.openServiceWithParams(giftSongPrompt, "Có", "gift_song_yes", new Object[] { songId, phoneNumber }, "Không", "popup_no", null);
			return;
		}
		Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
	}

	public final void onCall(String action, Object[] objects)
	{
		if (this.handleMessage(action))
		{
			return;
		}
		if (!action.equals("download_completed"))
		{
			if (action.equals("download_canceled"))
			{
				this.showDialog();
				return;
			}
			if (action.equals("cancel_completed"))
			{
				this.clearDialog();
				return;
			}
			if (ChunkDownloader.fileSizeEvent.equals(action))
			{
				this.totalSize = ((Integer) objects[0]).intValue();
				return;
			}
			if (ChunkDownloader.loadedEvent.equals(action))
			{
				this.data = (byte[]) objects[0];
				this.dataReady = true;
				return;
			}
			if (ChunkDownloader.percentEvent.equals(action))
			{
				this.bufferPercent = ((Integer) objects[0]).intValue();
				return;
			}
			if (ChunkDownloader.finishEvent.equals(action))
			{
				this.downloadDone = true;
				return;
			}
			if (ChunkDownloader.haltDoneEvent.equals(action))
			{
				// Runs the action queued while the download was running. code is reset to -1 first
				// so the action runs once.
				this.downloadDone = true;
				// Run the action that was queued while the download was still running
				switch (this.payload.code)
				{
					case 1:
						this.payload.code = -1;
						this.closeScreen();
						return;
					case 2:
						this.payload.code = -1;
						this.playSong(((Integer) this.payload.params[0]).intValue(), (String) this.payload.params[1], (SongInfo) this.payload.params[2]);
						break;
				}
				return;
			}
			if (action.equals("get_song_yes"))
			{
				try
				{
					String songId = (String) objects[0];
					this.showSmsPrompt(Config.getInstance().nhac2ShortCode, Config.getInstance().nhac2Keyword, Config.join(Config.getInstance().nhac2Keyword, songId));
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
			}
			if (action.equals("holding_song_yes"))
			{
				try
				{
					String songId = (String) objects[0];
					this.showSmsPrompt(Config.getInstance().choShortCode, Config.getInstance().choKeyword, Config.join(Config.getInstance().choKeyword, songId));
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
			}
			if (action.equals("gift_song_yes"))
			{
				try
				{
					String songId = (String) objects[0];
					String phoneNumber = (String) objects[1];
					this.showSmsPrompt(Config.getInstance().nhac2ShortCode, Config.getInstance().nhac2Keyword, Config.joinThree(Config.getInstance().nhac2Keyword, songId, phoneNumber));
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
			}
			if (action.equals("popup_no"))
			{
				this.clearDialog();
			}
		}
	}

	public final void paintTitle(Painter g)
	{

	}

	public final boolean keyPressed(int key)
	{
		if (super.keyPressed(key))
		{
			return true;
		}
		switch (key)
		{
			// Volume keys switch the bar to volume mode. tick switches it back 1 s after
			// the last press.
			case -2048:
			case -1:
				this.seekMode = 1;
				this.adjustVolume(1);
				this.lastSeekTime = System.currentTimeMillis();
				return true;
			case -131072:
			case -2:
				this.seekMode = 1;
				this.adjustVolume(-1);
				this.lastSeekTime = System.currentTimeMillis();
				return true;
			case -16:
				// The first press starts loading. Later presses toggle play and stop, resuming
				// only from state 300 (PREFETCHED).
				if (this.initialLoad)
				{
					this.startPlayback(this.currentSong, this.title2);
				}
				else
				{
					if (this.playerStopped)
					{
						if (this.player != null && this.player.getState() == 300)
						{
							try
							{
								this.player.start();
							}
							catch (MediaException e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						if (this.player != null)
						{
							try
							{
								this.player.stop();
							}
							catch (MediaException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				return true;
			case -4:
				this.seek(-1);
				return true;
			case -8:
				this.seek(1);
				return true;
		}
		return false;
	}

	/**
	 * Steps to the previous or next song, wrapping at both ends. For example, with songCount 5,
	 * index 0 and a step of -1, the result is 4.
	 */
	private void seek(int i)
	{
		int v = this.currentIndex;
		if (i < 0)
		{
			if (v <= 0)
			{
				v = this.songCount - 1;
			}
			else
			{
				v--;
			}
		}
		else
		{
			if (v >= this.songCount - 1)
			{
				v = 0;
			}
			else
			{
				v++;
			}
		}

		// Walk the playlist to the item at the new index
		ListItem node = this.playlist.items.getHead();
		int position = 0;
		ListItem found;
		while (true)
		{
			if (node == null)
			{
				found = null;
				break;
			}
			if (position == v)
			{
				found = node;
				break;
			}
			position++;
			node = node.next();
		}

		ScrollingTextItem item2 = (ScrollingTextItem) found;

		ListItem iitt = item2;
		String name = item2.getText();
		SongInfo a1 = (SongInfo) iitt.getData();
		if (iitt != null)
		{
			// A download is in progress, so the switch is queued as code 2. It runs when the
			// downloader reports haltDoneEvent.
			if (!this.downloadDone && !this.initialLoad)
			{
				this.payload.set(2, new Object[] { new Integer(v), name, a1 });
				this.stopPlayer();
				this.downloader.requestStop();
				this.pending = true;
			}
			else
			{
				this.playSong(v, name, a1);
			}
		}
	}

	private void stopPlayer()
	{
		// Stop and release run in separate try blocks, so a failing stop still frees the player.
		if (this.player == null)
		{
			return;
		}
		try
		{
			this.player.stop();
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		try
		{
			this.player.deallocate();
			this.player.close();
			this.player = null;
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		this.playedTime += (int) this.mediaTime;
		this.playerStopped = true;
	}

	private void startDownload()
	{
		if (this.skipLoad)
		{
			this.onTick();
			return;
		}
		new PlayerThread(this).start();
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if ("deviceAvailable".equals(event.toString()))
		{
			this.stopPlayer();
		}
		// 300 is PREFETCHED and 400 is STARTED.
		switch (player.getState())
		{
			case 300:
				this.playerStopped = true;
				if (!event.endsWith("stopped"))
				{
					// At end of media the player is closed and PlayerThread is started again,
					// unless skipLoad is set.
					if ("endOfMedia".equals(event))
					{
						try
						{
							this.player.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						this.playedTime += (int) this.mediaTime;
						this.startDownload();
					}
				}
				return;
			case 400:
				this.playerStopped = false;
				this.playing = false;
				return;
		}
	}

	private void adjustVolume(int delta)
	{
		if (this.player == null)
		{
			return;
		}
		// State 0 is CLOSED, which has no usable controls.
		if (this.player.getState() == 0)
		{
			return;
		}
		VolumeControl volumeControl = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl");
		if (volumeControl != null)
		{
			// Volume moves in steps of 10, clamped to 0..100. For example, 95 + 10 gives 100. The
			// level is saved through Settings.
			if (this.volume + delta * 10 < 0)
			{
				this.volume = 0;
			}
			else if (this.volume + delta * 10 > 100)
			{
				this.volume = 100;
			}
			else
			{
				this.volume += delta * 10;
			}
			volumeControl.setLevel(this.volume);
			Settings.setValue(this.volume);
		}
	}

	/**
	 * Package-level accessors to this screen's playback and download state.
	 */
	static void setDownloadDone(SongPlayerScreen screen, boolean value)
	{
		screen.downloadDone = false;
	}

	static void clearDataReady(SongPlayerScreen screen, boolean value)
	{
		screen.dataReady = false;
	}

	static void clearInitialLoad(SongPlayerScreen screen, boolean value)
	{
		screen.initialLoad = false;
	}

	static ChunkDownloader getDownloader(SongPlayerScreen screen)
	{
		return screen.downloader;
	}

	static SongInfo getCurrentSong(SongPlayerScreen screen)
	{
		return screen.currentSong;
	}

	static void setPlaying(SongPlayerScreen screen, boolean value)
	{
		screen.playing = true;
	}

	static boolean isDataReady(SongPlayerScreen screen)
	{
		return screen.dataReady;
	}

	static boolean isPending(SongPlayerScreen screen)
	{
		return screen.pending;
	}

	static long getLastPosition(SongPlayerScreen screen)
	{
		return screen.lastPosition;
	}

	static void setLastPosition(SongPlayerScreen screen, long value)
	{
		screen.lastPosition = value;
	}

	static void clearPending(SongPlayerScreen screen, boolean value)
	{
		screen.pending = false;
	}

	static byte[] getData(SongPlayerScreen screen)
	{
		return screen.data;
	}

	static void setPlayer(SongPlayerScreen screen, Player value)
	{
		screen.player = value;
	}

	static Player getPlayer(SongPlayerScreen screen)
	{
		return screen.player;
	}

	static int getDownloaded(SongPlayerScreen screen)
	{
		return screen.downloaded;
	}

	static void setDownloaded(SongPlayerScreen screen, int value)
	{
		screen.downloaded = value;
	}

	static boolean isDownloadDone(SongPlayerScreen screen)
	{
		return screen.downloadDone;
	}

	static void setSkipLoad(SongPlayerScreen screen, boolean value)
	{
		screen.skipLoad = true;
	}
}
