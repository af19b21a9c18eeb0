package net.norvovo;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Waits for SongPlayerScreen to have data, plays it, then lets the downloader continue.
 */
final class MediaPlayThread
  extends Thread
{
  private SongPlayerScreen player;
  
  MediaPlayThread(SongPlayerScreen songPlayer)
  {
    player = songPlayer;
  }
  
  public final void run() {
    player.setIconFlag(true);
    // Polls every 200 ms until data is ready or an action is pending. The start time counter
    // climbs in 200 ms steps and goes back to 200 once it exceeds 2000.
    while ((!player.isDataReady()) && (!player.isPendingAction())) {
      if (player.getStartTime() > 2000L) {
        player.setStartTime(0L);
      }
      player.setStartTime(player.getStartTime() + 200L);
      try {
        Thread.sleep(200L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // A pending action ends the thread without playing, and the downloader is not resumed.
    if (player.isPendingAction()) {
      player.clearPendingAction(false);
      return;
    }
    
    byte[] data = player.getData();
    try {
      player.setPlayer(Manager.createPlayer(new ByteArrayInputStream(data),
          player.mimeType));
      player.getPlayer().realize();
      player.getPlayer().addPlayerListener(SongPlayerScreen.getInstance());
      VolumeControl control = (VolumeControl) ((Controllable) player
          .getPlayer()).getControl("VolumeControl");
      control.setLevel(AudioSettings.getLevel());
      player.getPlayer().start();
      player.setPosition(player.getPosition() + 74);
    } catch (Exception e) {
      // A failure to create or start the player is only logged. The flag and downloader steps
      // below still run.
      e.printStackTrace();
    }
    player.clearDataFlag(false);
    
    if (player.isDownloadDone()) {
      player.setPendingFlag(true);
    }
    // The downloader is resumed on every path except the pending-action exit above.
    player.getDownloader().resume();
  }
}
