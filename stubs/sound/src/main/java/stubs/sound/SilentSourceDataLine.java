// A stand-in for a sound device, for machines without one: a SourceDataLine that takes samples at
// the playback rate and drops them. Writes block while its buffer is full, so a writer is paced as
// by a real device and the frame position advances in real time.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

final class SilentSourceDataLine extends SilentLine implements SourceDataLine {

    private long written;      // frames taken since open
    private int bufferFrames;

    SilentSourceDataLine(Line.Info info, AudioFormat wanted) {
        super(info);
        if (wanted != null && wanted.getFrameSize() > 0 && wanted.getSampleRate() > 0) {
            format = wanted;
        }
    }

    public void open() throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    /** Without a buffer size, the buffer holds half a second. */
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open) {
                return;
            }
            this.format = format;
            float rate = frameRate();
            int frames = bufferSize > 0 ? bufferSize / frameSize() : (Float.isNaN(rate) ? 4096 : (int) (rate / 2));
            bufferFrames = Math.max(1, frames);
            written = 0;
            played = 0;
        }
        super.open();
    }

    /** The clock never runs ahead of what was written: an underrun waits for data. */
    protected long advance() {
        tick();
        if (played > written || Float.isNaN(frameRate())) {
            played = written;
        }
        return (long) played;
    }

    public int write(byte[] b, int off, int len) {
        int frameSize = frameSize();
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException("off " + off + ", len " + len);
        }
        int done = 0;
        synchronized (this) {
            while (done < len && open) {
                advance();
                long room = bufferFrames - (written - (long) played);
                if (room > 0) {
                    int frames = (int) Math.min(room, (len - done) / frameSize);
                    written += frames;
                    done += frames * frameSize;
                    continue;
                }
                try {
                    if (running) {
                        // Sleep until the rest fits, or a buffer's worth has been played.
                        long need = Math.min((len - done) / frameSize, bufferFrames) - room;
                        wait(Math.max(1, (long) Math.ceil(need * 1000.0 / frameRate())));
                    } else {
                        wait(); // a stopped line takes no more until start, flush or close
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return done;
    }

    public synchronized void drain() {
        while (open && running && advance() < written) {
            try {
                wait(Math.max(1, (long) Math.ceil((written - played) * 1000.0 / frameRate())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void flush() {
        advance();
        written = (long) played;
        played = written;
        notifyAll();
    }

    public synchronized int available() {
        advance();
        return (int) ((bufferFrames - (written - (long) played)) * frameSize());
    }

    public int getBufferSize() {
        return bufferFrames * frameSize();
    }
}
