// A stand-in for a sound device, for machines without one: a Clip that keeps only the length of
// its data and plays it silently in real time (position, loops, and a STOP event at the end).
package stubs.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

final class SilentClip extends SilentLine implements Clip {

    private int frameLength;
    private int loopStart;
    private int loopEnd = -1;   // -1: the end of the clip
    private int loopsLeft;      // LOOP_CONTINUOUSLY (-1) loops forever
    private boolean ended;      // reached the end; the watcher fires STOP
    private boolean watching;

    SilentClip(Line.Info info, AudioFormat wanted) {
        super(info);
        if (wanted != null) {
            format = wanted;
        }
    }

    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("clip already open");
            }
            this.format = format;
            frameLength = bufferSize / frameSize();
            played = 0;
            loopStart = 0;
            loopEnd = -1;
        }
        super.open();
    }

    /** Reads the stream to its end, counting bytes; the samples themselves are dropped. */
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] buffer = new byte[8192];
        int total = 0;
        int n;
        while ((n = stream.read(buffer)) > 0) {
            total += n;
        }
        open(stream.getFormat(), buffer, 0, total);
    }

    public int getFrameLength() {
        return frameLength;
    }

    public long getMicrosecondLength() {
        float rate = frameRate();
        return Float.isNaN(rate) ? 0 : (long) (frameLength * 1e6 / rate);
    }

    public synchronized void setFramePosition(int frames) {
        advance();
        played = Math.max(0, Math.min(frames, frameLength));
        notifyAll();
    }

    public void setMicrosecondPosition(long microseconds) {
        float rate = frameRate();
        setFramePosition(Float.isNaN(rate) ? 0 : (int) (microseconds * rate / 1e6));
    }

    public synchronized void setLoopPoints(int start, int end) {
        if (start < 0 || start >= frameLength || end >= frameLength || (end != -1 && end < start)) {
            throw new IllegalArgumentException("bad loop points " + start + ".." + end);
        }
        loopStart = start;
        loopEnd = end;
    }

    public void loop(int count) {
        synchronized (this) {
            if (running) {
                loopsLeft = count;
                return;
            }
            loopsLeft = count;
        }
        play();
    }

    public void start() {
        synchronized (this) {
            if (running) {
                return;
            }
            loopsLeft = 0;
        }
        play();
    }

    private void play() {
        super.start();
        synchronized (this) {
            if (!running || watching) {
                return;
            }
            watching = true;
        }
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                watch();
            }
        }, "silent clip");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Sleeps until the clip ends or is stopped, then fires STOP if it ended by itself. */
    private void watch() {
        boolean fire;
        synchronized (this) {
            while (running) {
                advance();
                if (!running) {
                    break;
                }
                try {
                    wait(millisToNextBoundary());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            fire = ended;
            ended = false;
            watching = false;
        }
        if (fire) {
            fire(LineEvent.Type.STOP);
        }
    }

    private long millisToNextBoundary() {
        long target = loopsLeft != 0 ? loopEnd() : frameLength;
        return Math.max(1, (long) Math.ceil((target - played) * 1000.0 / frameRate()) + 1);
    }

    private int loopEnd() {
        return loopEnd < 0 ? frameLength : loopEnd;
    }

    protected long advance() {
        tick();
        if (Float.isNaN(frameRate())) {
            played = frameLength;
        }
        int end = loopEnd();
        if (loopsLeft != 0 && played >= end && end > loopStart) {
            double span = end - loopStart;
            double over = played - end;
            if (loopsLeft == LOOP_CONTINUOUSLY) {
                played = loopStart + over % span;
            } else {
                long wraps = Math.min(loopsLeft, 1 + (long) (over / span));
                loopsLeft -= wraps;
                played = played - wraps * span;
            }
        }
        if (played >= frameLength) {
            played = frameLength;
            if (running) {
                running = false;
                ended = true;
            }
        }
        return (long) played;
    }

    /** A clip has no queue: nothing to drain but the rest of the playback. */
    public synchronized void drain() {
        while (open && running) {
            advance();
            if (!running) {
                break;
            }
            try {
                wait(millisToNextBoundary());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void flush() {
    }

    public int available() {
        return 0;
    }

    public int getBufferSize() {
        return frameLength * frameSize();
    }
}
