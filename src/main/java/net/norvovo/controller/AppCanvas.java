/*
 * Runs the application's single full-screen canvas. start launches a thread that, while running,
 * ticks the Navigator's current screen with the milliseconds since the previous pass, repaints,
 * waits for that paint to finish and sleeps 50 ms. paint and keyPressed look up the current screen
 * through Navigator's static instance on every call, so a screen passed to Navigator.show takes
 * over on the next pass. Raw key codes become negative application codes in toAppKey. The screen
 * size is written into AppConfig at construction and again on each size change.
 */
package net.norvovo.controller;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.norvovo.controller.navigation.Navigator;
import unnamed.Painter;
import unnamed.Screen;

/**
 * The one canvas: paints the current screen, hands it key presses in the application's own key
 * codes, and ticks it about every 50 ms with the elapsed milliseconds.
 */
public final class AppCanvas extends Canvas implements Runnable {
    private final Painter painter = new Painter();
    private Thread thread;
    /**
     * Volatile because stop runs on another thread than the loop that reads it; clearing it ends
     * the loop after the pass in progress.
     */
    private volatile boolean running;

    public AppCanvas() {
        // Full-screen mode is switched on before getWidth and getHeight are read; sizeChanged
        // rewrites the values if the size changes later.
        setFullScreenMode(true);
        AppConfig.screenWidth = getWidth();
        AppConfig.screenHeight = getHeight();
    }

    public synchronized void start() {
        // The guard keeps a second start from creating a second loop thread while one is still
        // running.
        if (!running) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void stop() {
        running = false;
        thread = null;
    }

    public void run() {
        // last starts at loop entry, so the first tick gets about 0 ms; passes at 1000 ms and 1053
        // ms then give tick(53).
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            Screen screen = currentScreen();
            if (screen != null) {
                screen.tick((int) (now - last));
            }
            last = now;
            repaint();
            // serviceRepaints blocks until the queued paint has run, so ticks and paints alternate
            // instead of ticks running ahead of pending repaints.
            serviceRepaints();
            try {
                // An interrupt is ignored; only clearing running ends the loop.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        AppConfig.screenWidth = w;
        AppConfig.screenHeight = h;
    }

    protected void paint(Graphics g) {
        Screen screen = currentScreen();
        if (screen != null) {
            painter.setGraphics(g);
            screen.paint(painter, false);
        }
    }

    protected void keyPressed(int keyCode) {
        Screen screen = currentScreen();
        int key = toAppKey(keyCode);
        // Keys that map to 0 are dropped, and so is every key while no screen is shown.
        if (screen != null && key != 0) {
            screen.keyPressed(key);
        }
    }

    protected void keyRepeated(int keyCode) {
        int key = toAppKey(keyCode);
        // Only the four direction keys repeat; fire, soft keys, digits, '*' and '#' act once per
        // press. The raw code is passed on so keyPressed maps it again.
        if (key == -1 || key == -2 || key == -4 || key == -8) {
            keyPressed(keyCode);
        }
    }

    /**
     * Navigator.getInstance is null until a Navigator has been constructed, so no screen exists
     * before then.
     */
    private static Screen currentScreen() {
        Navigator navigator = Navigator.getInstance();
        return navigator == null ? null : navigator.getScreen();
    }

    /**
     * Up -1, down -2, left -4, right -8, fire -16, soft keys -32 and -64, digit d -(512 << d),
     * '*' -128 and '#' -256; 0 for any other key.
     */
    private int toAppKey(int keyCode) {
        // Each digit gets its own bit: '0' gives -512 and '5' gives -(512 << 5) = -16384.
        if (keyCode >= '0' && keyCode <= '9') {
            return -(512 << (keyCode - '0'));
        }
        // These codes are matched before getGameAction, so they never become game actions; the raw
        // codes -6 and -7 become -32 and -64.
        switch (keyCode) {
        case '*':
            return -128;
        case '#':
            return -256;
        case -6:
            return -32;
        case -7:
            return -64;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // action then stays 0 and the method returns 0.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
        case UP:
            return -1;
        case DOWN:
            return -2;
        case LEFT:
            return -4;
        case RIGHT:
            return -8;
        case FIRE:
            return -16;
        }
        return 0;
    }
}
