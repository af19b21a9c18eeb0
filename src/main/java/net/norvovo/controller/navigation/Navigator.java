/*
 * Keeps the single current screen behind a static instance that each constructor call overwrites,
 * so AppCanvas and other code reach it through getInstance and the static getters. show replaces
 * the screen, calls its onShow and asks the canvas to repaint. exit stops the canvas loop and
 * destroys the MIDlet, once.
 */
package net.norvovo.controller.navigation;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import net.norvovo.controller.AppCanvas;
import unnamed.Screen;

/**
 * Holds the screen on show. There is no history: going back shows the parent screen again.
 */
public final class Navigator {
    private static Navigator instance;
    private final MIDlet midlet;
    private final AppCanvas canvas;
    private Screen current;
    private boolean exited;

    public Navigator(MIDlet midlet, AppCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        instance = this;
    }

    public static Navigator getInstance() {
        return instance;
    }

    public void show(Screen s) {
        // A null screen is ignored and the current screen stays on show.
        if (s == null) {
            return;
        }
        // current is set before onShow runs, so getScreen already returns the new screen during
        // onShow.
        current = s;
        s.onShow();
        canvas.repaint();
    }

    public Screen getScreen() {
        return current;
    }

    public void closeDialog() {
        // Needs a screen to have been shown first; getScreen returns null until then.
        getScreen().clearDialog();
    }

    public static MIDlet getMidlet() {
        // getMidlet and getCanvas dereference instance, so they need a Navigator to have been
        // constructed.
        return instance.midlet;
    }

    public static Displayable getCanvas() {
        return instance.canvas;
    }

    /**
     * Stops the canvas and ends the MIDlet; later calls do nothing.
     */
    public static void exit() {
        if (instance == null || instance.exited) {
            return;
        }
        // The flag is set before the canvas is stopped, so a second call, such as onTimeout after
        // exit, returns at once.
        instance.exited = true;
        instance.canvas.stop();
        instance.midlet.notifyDestroyed();
    }

    public static void onTimeout() {
        exit();
    }
}
