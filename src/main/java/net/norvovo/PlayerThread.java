/*
 * Starts playback for a SongPlayerScreen in the background. It marks the owner as playing and
 * waits in 200 ms steps until the owner's audio bytes are ready or a pending flag is set. It then
 * either clears the pending flag and ends, or builds a player from the bytes, sets its volume from
 * Settings and starts it. All state lives in the owner and is reached through SongPlayerScreen's
 * static accessors.
 */
package net.norvovo;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

final class PlayerThread extends Thread {

    private SongPlayerScreen owner;

    PlayerThread(SongPlayerScreen screen) {
        owner = screen;
    }


    public final void run() {
        SongPlayerScreen.setPlaying(owner, true);
        // Wait until the audio data is ready or the playback was cancelled.
        while (!SongPlayerScreen.isDataReady(owner) && !SongPlayerScreen.isPending(owner)) {
            // The position counter advances 200 per wait and wraps: from 2000 it goes to 2200,
            // then back to 0 and on to 200, so it stays between 200 and 2200.
            if (SongPlayerScreen.getLastPosition(owner) > 2000L) {
                SongPlayerScreen.setLastPosition(owner, 0L);
            }
            SongPlayerScreen.setLastPosition(owner, SongPlayerScreen.getLastPosition(owner) + 200L);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (SongPlayerScreen.isPending(owner)) {
            SongPlayerScreen.clearPending(owner, false);
        } else {
            byte[] data = SongPlayerScreen.getData(owner);
            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                SongPlayerScreen.setPlayer(owner, Manager.createPlayer(inputStream, owner.mimeType));
                SongPlayerScreen.getPlayer(owner).realize();
                // The listener is the shared SongPlayerScreen instance, which need not be owner.
                SongPlayerScreen.getPlayer(owner).addPlayerListener(SongPlayerScreen.getInstance());
                VolumeControl volumeControl = (VolumeControl) SongPlayerScreen.getPlayer(owner).getControl("VolumeControl");
                volumeControl.setLevel(Settings.getValue());
                SongPlayerScreen.getPlayer(owner).start();
                SongPlayerScreen.setDownloaded(owner, SongPlayerScreen.getDownloaded(owner) + 74);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // These steps run even if player setup threw, so the ready flag is reset and the
            // downloader resumed either way.
            SongPlayerScreen.clearDataReady(owner, false);
            if (SongPlayerScreen.isDownloadDone(owner)) {
                SongPlayerScreen.setSkipLoad(owner, true);
            }
            SongPlayerScreen.getDownloader(owner).resume();
        }
    }
}
