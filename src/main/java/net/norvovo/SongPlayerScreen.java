/*
 * Plays one song at a time from a playlist while the song downloads, and draws the track index,
 * the title, a buffer and download bar or a volume bar. It also offers SMS actions to buy the
 * song, gift it or set it as ring-back. startPlayback derives a MIME type from the URL, starts a
 * RequestThread, and then starts a PlayerThread unless skipLoad is set. ChunkDownloader progress
 * arrives as onCall events, and the static accessors at the end expose the screen's fields.
 * Switching songs while a download is running is queued in payload and performed when
 * haltDoneEvent arrives.
 */
package net.norvovo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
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

	private static final TextRenderer labelFont = AppConfig.getLabelFont();

	/**
	 * These prompts are static final, so each fee text is fixed from Config when the class loads.
	 */
	private static final String getSongPrompt = "Chương trình sẽ tự động gửi tin nhắn tải về bài hát này. " + Option.feeMessage(Config.getInstance().nhac2Fee);

	private static final String giftSongPrompt = "Chương trình sẽ tự động gửi tin nhắn tặng bài hát này. " + Option.feeMessage(Config.getInstance().nhac2Fee);
	private static final String holdingSongPrompt = "Chương trình sẽ tự động gửi tin nhắn cài nhạc chờ bài hát này. " + Option.feeMessage(Config.getInstance().choFee);
	/**
	 * Counts startPlayback calls. On every fourth call it forces System.gc and starts again from
	 * 0.
	 */
	private int loadCount = 0;
	/**
	 * 0 draws the play buttons with the buffer and download bar, and 1 draws the volume bar. tick
	 * returns the value to 0 one second after lastSeekTime.
	 */
	private int seekMode;
	private ItemListView playlist;
	private int barWidth;
	private int barX;
	private int barY;
	private int volumeBarWidth;
	private int volumeBarX;
	private int labelX;
	private int labelY;
	private Player player;
	/**
	 * Taken from SongInfo.size and replaced by fileSizeEvent. downloaded divided by totalSize
	 * gives the orange progress bar.
	 */
	private int totalSize;

	private int downloaded;
	/**
	 * Sampled from the player in tick while it runs, and added to playedTime when the player is
	 * stopped.
	 */
	private long mediaTime;
	private boolean playerStopped;

	/**
	 * Volume ranges from 0 to 100, is loaded from Settings and changes in steps of 10.
	 */
	private int volume = Settings.getValue();
	private int currentIndex;

	private String songTitle;

	private int songCount;

	private int indexX;
	private int indexY;
	private int centerX;
	private int textY;
	private int buttonX;
	private int buttonY;
	private int leftButtonX;
	private int leftButtonY;
	private int rightButtonX;

	private int rightButtonY;

	private int iconX;

	private int iconY;
	private String trackLabel = "Bài số";

	/**
	 * Set by percentEvent and drawn as the blue bar under the orange download progress.
	 */
	private int bufferPercent;

	private byte[] data;

	/**
	 * dataReady is set when loadedEvent delivers bytes, and downloadDone is set by finishEvent or
	 * haltDoneEvent.
	 */
	private boolean dataReady = false;
	private boolean downloadDone = false;

	/**
	 * When set, startDownload only resets state and starts no PlayerThread.
	 */
	private boolean skipLoad = false;

	/**
	 * While true, key -16 restarts playback, and back or seek do not wait for a download to stop.
	 */
	private boolean initialLoad = true;

	private ChunkDownloader downloader = new ChunkDownloader(this);

	/**
	 * Set when a running download is disconnected or asked to stop.
	 */
	private boolean pending = false;

	/**
	 * Title scroll direction: -1 moves the title left and 1 moves it right.
	 */
	private int scrollDirection = -1;

	private long lastSeekTime;

	private int titleWidth;

	private boolean titleScrolling = false;

	private int scrollOffset = 0;

	private SongInfo currentSong;

	private int playedTime = 0;

	private long lastPosition = 0;

	private boolean playing = false;

	/**
	 * Set by startPlayback, and left empty when the extension is not mid, midi, amr or mp3.
	 */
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
	 * Resets the per-song flags, counters and buffers to their start values. The index, song
	 * count, volume, player and current song are kept. playSong, closeScreen and a skipped
	 * startDownload call it.
	 */
	public final void onTick()
	{
		this.scrollDirection = -1;
		this.scrollOffset = 0;
		this.playerStopped = true;
		this.seekMode = 0;
		this.titleScrolling = false;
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
		this.indexX = AppConfig.screenWidth - 2;
		this.indexY = 4;
		// Layout follows the screen size. On a 240x320 screen the bar is 240*8/10 = 192 px wide at
		// x = 24 and y = 192, and the buttons sit at y = 236 with x = 75, 120 and 165.
		int w = (AppConfig.screenWidth << 3) / 10;
		this.barWidth = w;
		this.barX = (AppConfig.screenWidth - w) / 2;
		this.barY = AppConfig.screenHeight / 2 + 32;

		this.centerX = AppConfig.screenWidth / 2;
		this.textY = this.barY - labelFont.getLineHeight() / 2 - 25;

		this.iconX = AppConfig.screenWidth / 2;
		this.iconY = this.textY - 10 - 65;

		this.buttonX = AppConfig.screenWidth / 2;
		this.buttonY = this.barY + 19 + 25;

		this.leftButtonX = AppConfig.screenWidth / 2 - 45;

		this.rightButtonX = AppConfig.screenWidth / 2 + 45;
		this.leftButtonY = (this.rightButtonY = this.buttonY);

		this.labelX = this.barX;
		this.labelY = this.barY + 2;

		// The volume bar starts 18 px to the right so that iconBanner, drawn at labelX, fits in
		// front of it.
		this.volumeBarX = this.barX + 18;
		this.volumeBarWidth = this.barWidth - 18;

		this.setRightAction(new MenuCommand(3, "Trở lại"));
		super.addListener(this);
		// payload holds the action queued while a download is running; onCall reads its code on
		// haltDoneEvent.
		this.payload = new Payload();

		this.setRightAction(new MenuCommand(3, "Trở lại"));

		MenuGroup menu = new MenuGroup();
		menu.addEntry(new MenuEntry(0, "Tải bài hát"));
		menu.addEntry(new MenuEntry(1, "Tặng bài hát"));
		menu.addEntry(new MenuEntry(2, "Cài nhạc chờ"));

		// handleCommand maps entry ids 0, 1 and 2 to buy, gift and ring-back.
		this.addBinding(menu, "Tải bài hát");
	}

	public final void tick(int elapsed)
	{
		if (!this.playerStopped)
		{
			this.mediaTime = this.player.getMediaTime();
		}
		// Leaves volume mode once a full second has passed since the last volume key.
		if (this.seekMode == 1 && this.lastSeekTime + 1000 < System.currentTimeMillis())
		{
			this.seekMode = 0;
		}

		if (this.titleScrolling)
		{
			// A long title moves 2 px per call and bounces between 0 and width - titleWidth.
			this.scrollOffset += this.scrollDirection << 1;
			// With a 240 px screen and a 300 px title, the offset runs 0, -2, ... until it passes
			// below -60, then climbs back until it passes above 0.
			if (this.scrollOffset > 0)
			{
				this.scrollDirection = -1;
			}
			else if (this.scrollOffset < AppConfig.screenWidth - this.titleWidth)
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

	public final void setCurrentIndex(int index)
	{
		this.currentIndex = index;
	}

	public final void setSongCount(int count)
	{
		this.songCount = count;
	}

	public final void handleCommand(Payload2 event)
	{
		if (event.getValue() instanceof MenuCommand)
		{

			switch (((MenuCommand) event.getValue()).getId())
			{
				case 3:
					// Back while a download is running disconnects it and marks it pending. Before
					// the first load, or after the download finishes, back only closes the screen.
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
		if (event.getValue() instanceof MenuEntry)
		{
			// Service entries act only while Config.waiting is true, and are ignored otherwise.
			boolean isInServiceMenu = Config.getInstance().waiting;
			if (!isInServiceMenu)
			{
				return;
			}
			String songId = currentSong.id;
			switch (((MenuEntry) event.getValue()).getId())
			{
				case 0:
					this.openServiceWithParams(getSongPrompt, "Có", "get_song_yes", new Object[] { songId }, "Không", "popup_no", null);
					break;
				case 1:
					// Gift first asks for the recipient's number, and commandAction takes over
					// when the box is confirmed.
					this.showInputBox("Nhập số đt người nhận", "", "Ok", "Hủy");
					break;
				case 2:
					this.openServiceWithParams(holdingSongPrompt, "Có", "holding_song_yes", new Object[] { songId }, "Không", "popup_no", null);
					break;
			}
			return;
		}
	}

	private void playSong(int newIndex, String title, SongInfo song)
	{
		// The order matters: the old player is released before onTick resets state, and
		// startPlayback then begins from that clean state.
		this.currentIndex = newIndex;
		this.currentSong = song;
		this.stopPlayer();
		this.onTick();
		this.startPlayback(song, title);
	}

	private void closeScreen()
	{
		// Releases the player and the song bytes, forces a GC and then returns to the parent
		// screen.
		this.stopPlayer();
		this.onTick();
		this.data = null;
		this.loadCount = 0;
		System.gc();
		Navigator.getInstance().show(this.parent);
	}

	public final void startPlayback(SongInfo song, String title)
	{
		this.totalSize = song.size;
		this.currentSong = song;
		this.songTitle = title;

		String filename = song.url;
		String mime = "";

		// The extension is compared in lower case, so "x/song.MP3" gives "mp3" and audio/mpeg. A
		// URL without a dot, shorter than 4 chars or with another extension leaves mime empty.
		if (filename != null && !"".equals(filename.trim()) && filename.length() >= 4)
		{
			int dotIndex = filename.lastIndexOf('.');
			if (dotIndex >= 0)
			{
				String ext = filename.substring(dotIndex + 1).toLowerCase();
				if ("mid".equals(ext) || "midi".equals(ext))
				{
					mime = "audio/midi";
				}
				else
				{
					if ("amr".equals(ext))
					{
						mime = "audio/amr";
					}
					else
					{
						if ("mp3".equals(ext))
						{
							mime = "audio/mpeg";
						}
					}
				}
			}
		}

		this.mimeType = mime;

		this.setTitle(title);
		this.titleWidth = AppConfig.getTitleFont().measureWidth(title);
		// A title wider than the screen minus the default margins turns on bouncing in tick.
		if (this.titleWidth + (Resources.marginDefault.left + Resources.marginDefault.right) > AppConfig.screenWidth)
		{
			this.titleScrolling = true;
		}

		new RequestThread(this).start();

		this.loadCount++;
		if (this.loadCount > 3)
		{
			System.gc();
			this.loadCount = 0;
		}

		// The download or player thread is started only after the request thread has been started.
		this.startDownload();
	}

	public final void paintContent(Painter g)
	{
		fillBackground(g, 0);
		// The index is shown 1-based, so currentIndex 2 of 10 reads "Bài số 3/10".
		String indexText = this.trackLabel + " " + (this.currentIndex + 1) + "/" + this.songCount;

		labelFont.drawTextAligned(g, indexText, this.indexX, this.indexY, Graphics.TOP | Graphics.RIGHT);

		labelFont.drawTextAligned(g, this.title, this.centerX, this.textY, Graphics.TOP | Graphics.HCENTER);

		g.drawImage(Resources.iconDown, this.iconX, this.iconY, Graphics.TOP | Graphics.HCENTER);

		if (this.seekMode == 0)
		{
			// iconWarn is drawn while the player runs or the playing flag is set, and iconAlert
			// otherwise.
			if (!this.playerStopped || this.playing)
			{
				g.drawImage(Resources.iconWarn, this.buttonX, this.buttonY, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				g.drawImage(Resources.iconAlert, this.buttonX, this.buttonY, Graphics.HCENTER | Graphics.VCENTER);
			}

			g.drawImage(Resources.iconClose, this.leftButtonX, this.leftButtonY, Graphics.HCENTER | Graphics.VCENTER);

			g.drawImage(Resources.iconCheck, this.rightButtonX, this.rightButtonY, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xC8C3C3);
			g.fillRect(this.barX, this.barY, this.barWidth, 4);
			int progressPct;
			// Progress is downloaded*100/totalSize capped at 100. For example, 30000 of 120000
			// gives 25, drawn as 192*25/100 = 48 px. A totalSize of 0 draws no progress.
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
			g.fillRect(this.barX, this.barY, this.barWidth * this.bufferPercent / 100, 4);
			g.setColor(0xEE7905);
			g.fillRect(this.barX, this.barY, this.barWidth * progressPct / 100, 4);

		}
		else if (this.seekMode == 1)
		{
			g.drawImage(Resources.iconBanner, this.labelX, this.labelY, Graphics.VCENTER | Graphics.LEFT);
			g.setColor(0xC8C3C3);
			g.fillRect(this.volumeBarX, this.barY, this.volumeBarWidth, 4);
			g.setColor(0xCAF2);
			// The fill is volumeBarWidth*volume/100, so volume 50 on a 174 px bar fills 87 px.
			g.fillRect(this.volumeBarX, this.barY, this.volumeBarWidth * this.volume / 100, 4);
		}
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Any command restores the main canvas. Only Ok with a non-blank number goes on to the
		// gift confirmation, which passes the song id and number to gift_song_yes.
		if (command.getLabel().equals("Ok"))
		{
			String phoneNumber = this.textBox.getString();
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
			String songId = this.currentSong.id;
			this.openServiceWithParams(giftSongPrompt, "Có", "gift_song_yes", new Object[] { songId, phoneNumber }, "Không", "popup_no", null);
			return;
		}
		Display.getDisplay(Navigator.getMidlet()).setCurrent(Navigator.getCanvas());
	}

	public final void onCall(String action, Object[] args)
	{
		if (this.handleMessage(action))
		{
			return;
		}
		// Actions are checked in order, and download_completed matches none of them, so it does
		// nothing.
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
				// The size reported by the downloader replaces the size that came from SongInfo.
				this.totalSize = ((Integer) args[0]).intValue();
				return;
			}
			if (ChunkDownloader.loadedEvent.equals(action))
			{
				// The downloaded bytes are kept in data, and dataReady marks them as available.
				this.data = (byte[]) args[0];
				this.dataReady = true;
				return;
			}
			if (ChunkDownloader.percentEvent.equals(action))
			{
				this.bufferPercent = ((Integer) args[0]).intValue();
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
					String songId = (String) args[0];
					// The message body is the keyword joined with the song id. Gift adds the phone
					// number through joinThree.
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
					String songId = (String) args[0];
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
					String songId = (String) args[0];
					String phoneNumber = (String) args[1];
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
		// super.keyPressed gets the key first, and only keys it does not consume reach the switch.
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
				// While initialLoad is true, the key restarts playback of the current song. After
				// that it toggles: it starts a stopped player that is PREFETCHED, or stops a
				// running one.
				if (this.initialLoad)
				{
					this.startPlayback(this.currentSong, this.songTitle);
				}
				else
				{
					if (this.playerStopped)
					{
						if (this.player != null && this.player.getState() == Player.PREFETCHED)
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
				// Keys -4 and -8 move to the previous or next song through seek.
				this.seek(-1);
				return true;
			case -8:
				this.seek(1);
				return true;
		}
		return false;
	}

	private void seek(int step)
	{
		int index = this.currentIndex;
		// The index wraps around: with 5 songs, step -1 from 0 gives 4, and step 1 from 4 gives 0.
		if (step < 0)
		{
			if (index <= 0)
			{
				index = this.songCount - 1;
			}
			else
			{
				index--;
			}
		}
		else
		{
			if (index >= this.songCount - 1)
			{
				index = 0;
			}
			else
			{
				index++;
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
			if (position == index)
			{
				found = node;
				break;
			}
			position++;
			node = node.next();
		}

		ScrollingTextItem item = (ScrollingTextItem) found;

		String name = item.getText();
		SongInfo song = (SongInfo) item.getData();
		if (item != null)
		{
			// A download is in progress, so the switch is queued as code 2. It runs when the
			// downloader reports haltDoneEvent.
			if (!this.downloadDone && !this.initialLoad)
			{
				this.payload.set(2, new Object[] { new Integer(index), name, song });
				this.stopPlayer();
				this.downloader.requestStop();
				this.pending = true;
			}
			else
			{
				// No download is running, so the new song starts at once.
				this.playSong(index, name, song);
			}
		}
	}

	private void stopPlayer()
	{
		if (this.player == null)
		{
			return;
		}
		// Stop and release are tried separately, so a failed stop still lets deallocate and close
		// run. The player becomes null only when close succeeds.
		try
		{
			this.player.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			this.player.deallocate();
			this.player.close();
			this.player = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Adds the last sampled media time to the total played time and marks the player stopped.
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
		// DEVICE_AVAILABLE releases the player before the state is checked.
		if (PlayerListener.DEVICE_AVAILABLE.equals(event.toString()))
		{
			this.stopPlayer();
		}
		switch (player.getState())
		{
			case Player.PREFETCHED:
				this.playerStopped = true;
				// Events ending in "stopped" only mark the player stopped. END_OF_MEDIA closes the
				// player, adds the time played and calls startDownload again.
				if (!event.endsWith("stopped"))
				{
					if (PlayerListener.END_OF_MEDIA.equals(event))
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
			// Once the player has started, the playing flag is cleared and playerStopped takes
			// over for the play icon.
			case Player.STARTED:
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
		if (this.player.getState() == Player.CLOSED)
		{
			return;
		}
		// Each press moves the volume by 10, clamped to the range 0 to 100, so 95 plus one step
		// gives 100. Nothing changes or is saved without an open player that has a VolumeControl.
		VolumeControl volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
		if (volumeControl != null)
		{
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
	 * Static accessors that take the screen as an argument read and write its fields from outside
	 * an instance method.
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
