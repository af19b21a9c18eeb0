/*
 * Background job that restarts a song download. It clears the screen's download-done, data-ready
 * and initial-load flags, then posts a GET for the current song's URL through the screen's
 * downloader, printing any failure.
 */
package net.norvovo;

final class FetchThread
  extends Thread
{
  private SongPlayerScreen player;
  
  FetchThread(SongPlayerScreen songPlayer)
  {
    player = songPlayer;
  }
  
  public final void run() {
    try {
      SongPlayerScreen.setDownloadDone(player, false);
      SongPlayerScreen.clearDataReady(player, false);
      SongPlayerScreen.clearInitialLoad(player, false);
      SongPlayerScreen.getDownloader(player)
          .post(SongPlayerScreen.getCurrentSong(player).url, "GET", null);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
