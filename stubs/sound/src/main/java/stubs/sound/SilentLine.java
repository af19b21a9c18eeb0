// A stand-in for a sound device, for machines without one: what every silent line shares
// (open state, listeners, no controls, and a clock that counts frames at the format's frame rate).
package stubs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class SilentLine implements Line {

    /** Used when a line is opened without a format: what Gervill's synthesizer asks for too. */
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    private final Line.Info info;
    private final List<LineListener> listeners = new ArrayList<LineListener>();
    protected volatile boolean open;
    protected AudioFormat format = DEFAULT_FORMAT;

    // The clock: frames played up to markNanos, advancing at frameRate() while running.
    protected boolean running;
    protected double played;
    private long markNanos;

    SilentLine(Line.Info info) {
        this.info = info;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public void open() throws javax.sound.sampled.LineUnavailableException {
        if (!open) {
            open = true;
            fire(LineEvent.Type.OPEN);
        }
    }

    public void close() {
        if (open) {
            synchronized (this) {
                running = false;
                open = false;
                notifyAll();
            }
            fire(LineEvent.Type.CLOSE);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls on a silent line: " + control);
    }

    public void addLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Called outside the line's lock, as listeners may call back into the line. */
    protected void fire(LineEvent.Type type) {
        LineListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new LineListener[0]);
        }
        LineEvent event = new LineEvent(this, type, getPosition());
        for (LineListener listener : copy) {
            listener.update(event);
        }
    }

    // ---- clock, shared by the data lines ----

    /** Frames per second; NaN when the format does not say, in which case nothing is paced. */
    protected float frameRate() {
        float rate = format.getFrameRate();
        if (rate <= 0) {
            rate = format.getSampleRate();
        }
        return rate > 0 ? rate : Float.NaN;
    }

    protected int frameSize() {
        return format.getFrameSize() > 0 ? format.getFrameSize() : 1;
    }

    /** Moves the clock to now without limit; callers clamp {@link #played}. Holds the lock. */
    protected void tick() {
        long now = System.nanoTime();
        if (running && !Float.isNaN(frameRate())) {
            played += (now - markNanos) * (double) frameRate() / 1e9;
        }
        markNanos = now;
    }

    /** Start and stop keep the clock; subclasses clamp it in {@link #advance()}. */
    public void start() {
        synchronized (this) {
            if (running || !open) {
                return;
            }
            markNanos = System.nanoTime();
            running = true;
            notifyAll();
        }
        fire(LineEvent.Type.START);
    }

    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            advance();
            running = false;
            notifyAll();
        }
        fire(LineEvent.Type.STOP);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isActive() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    /** Brings {@link #played} to now and returns the frame position. Holds the lock. */
    protected abstract long advance();

    protected synchronized long getPosition() {
        return advance();
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public long getLongFramePosition() {
        return getPosition();
    }

    public long getMicrosecondPosition() {
        float rate = frameRate();
        return Float.isNaN(rate) ? 0 : (long) (getPosition() * 1e6 / rate);
    }
}
