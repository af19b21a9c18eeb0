package net.norvovo.controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Resources;

/**
 * Base of the application's MIDlet. The first start builds the canvas, loads the resources and the
 * navigator, then lets the subclass show its first screen.
 */
public abstract class IMainMIDlet extends MIDlet {
    protected Navigator navigator;
    private AppCanvas canvas;

    protected abstract void launch();

    protected void startApp() {
        Display display = Display.getDisplay(this);
        if (canvas == null) {
            // The canvas fills AppConfig's metrics, which Resources needs before any screen is built.
            canvas = new AppCanvas();
            display.setCurrent(canvas);
            Resources.loadResources();
            navigator = new Navigator(this, canvas);
            launch();
        } else if (display.getCurrent() == null) {
            display.setCurrent(canvas);
        }
        canvas.start();
    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.stop();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
