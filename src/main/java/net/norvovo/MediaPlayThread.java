/*
 * Waits for a song's bytes, then plays them. run polls every 200 ms until SongPlayerScreen reports
 * the data ready or a pending flag. A pending flag is cleared and ends the thread without playing.
 * Otherwise run builds a Player from the buffered bytes and the screen's mime type, sets the
 * volume and starts playback. It then clears data-ready and resumes the downloader.
 */
package net.norvovo;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

final class MediaPlayThread
  extends Thread
{
  private SongPlayerScreen player;
  
  MediaPlayThread(SongPlayerScreen songPlayer)
  {
    player = songPlayer;
  }
  
  public final void run() {
    SongPlayerScreen.setPlaying(player, true);
    while ((!SongPlayerScreen.isDataReady(player)) && (!SongPlayerScreen.isPending(player))) {
      // lastPosition climbs by 200 on each pass and wraps: from 0 it goes 200 … 2000, 2200, then
      // resets to 0 and continues from 200.
      if (SongPlayerScreen.getLastPosition(player) > 2000L) {
        SongPlayerScreen.setLastPosition(player, 0L);
      }
      SongPlayerScreen.setLastPosition(player, SongPlayerScreen.getLastPosition(player) + 200L);
      try {
        Thread.sleep(200L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    if (SongPlayerScreen.isPending(player)) {
      SongPlayerScreen.clearPending(player, false);
      return;
    }
    
    byte[] data = SongPlayerScreen.getData(player);
    try {
      // Failures here are only printed, and data-ready is still cleared and the downloader resumed
      // below.
      SongPlayerScreen.setPlayer(player, Manager.createPlayer(new ByteArrayInputStream(data),
          player.mimeType));
      SongPlayerScreen.getPlayer(player).realize();
      SongPlayerScreen.getPlayer(player).addPlayerListener(SongPlayerScreen.getInstance());
      VolumeControl control = (VolumeControl) SongPlayerScreen
          .getPlayer(player).getControl("VolumeControl");
      control.setLevel(Settings.getValue());
      SongPlayerScreen.getPlayer(player).start();
      SongPlayerScreen.setDownloaded(player, SongPlayerScreen.getDownloaded(player) + 74);
    } catch (Exception e) {
      e.printStackTrace();
    }
    SongPlayerScreen.clearDataReady(player, false);
    
    if (SongPlayerScreen.isDownloadDone(player)) {
      SongPlayerScreen.setSkipLoad(player, true);
    }
    SongPlayerScreen.getDownloader(player).resume();
  }
}
