/*
 * Starts a download for a SongPlayerScreen: it passes false to the owner's done, data-ready and
 * initial-load setters, then asks the owner's downloader for the current song's URL by GET; a
 * failure is only printed.
 */
package net.norvovo;

final class RequestThread extends Thread {

    private SongPlayerScreen owner;

    RequestThread(SongPlayerScreen screen) {
        owner = screen;
    }


    public final void run() {
        try {
            SongPlayerScreen.setDownloadDone(owner, false);
            SongPlayerScreen.clearDataReady(owner, false);
            SongPlayerScreen.clearInitialLoad(owner, false);
            SongPlayerScreen.getDownloader(owner).post(SongPlayerScreen.getCurrentSong(owner).url, "GET", null);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
