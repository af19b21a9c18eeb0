package net.norvovo;

import net.norvovo.controller.IMainMIDlet;

public class Yupii extends IMainMIDlet {

    /**
     * Entry point once the MIDlet starts: the first screen shown is the UpdateCheckForm singleton.
     */
    protected final void launch() {
        navigator.show(UpdateCheckForm.getInstance());
    }
}
