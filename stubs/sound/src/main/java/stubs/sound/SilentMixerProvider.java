// A stand-in for a sound device, for machines without one: offers Java Sound one silent mixer.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider {

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SilentMixer.INFO };
    }

    /** A null info asks for the default mixer, which is this one. */
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SilentMixer.INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("not a silent mixer: " + info);
    }
}
