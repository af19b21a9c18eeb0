// A stand-in for a sound device, for machines without one: a mixer whose source lines
// (SourceDataLine, which Gervill's MIDI synthesizer plays through) take samples at the playback
// rate and drop them.
package stubs.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

final class SilentMixer extends SilentLine implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs",
            "Stand-in for a sound device: plays nothing, at the playback rate", "1.0") {
    };

    private static final Line.Info[] SOURCES = {
        new Line.Info(SourceDataLine.class)
    };

    SilentMixer() {
        super(new Line.Info(Mixer.class));
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return SOURCES.clone();
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? new Line.Info[] { info } : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    /** Any format is taken: the samples are never looked at. */
    public boolean isLineSupported(Line.Info info) {
        for (Line.Info source : SOURCES) {
            if (source.matches(info)) {
                return true;
            }
        }
        return false;
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("not supported by the silent mixer: " + info);
        }
        javax.sound.sampled.AudioFormat wanted = null;
        if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
            wanted = ((DataLine.Info) info).getFormats()[0];
        }
        return new SilentSourceDataLine(info, wanted);
    }

    /** Unlimited, so AudioSystem takes this as a mixing mixer. */
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("the silent mixer does not synchronize lines");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("the silent mixer does not synchronize lines");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    /** The mixer itself has no clock; only its lines play. */
    protected long advance() {
        return 0;
    }
}
