package net.norvovo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the program as a user starts it (Yupii in MicroEmulator, headless, with the
 * gateway stand-in at the address stubs/hosts gives), presses its keys and reads its state. The app's classes
 * live in MicroEmulator's MIDlet class loader, so they are reached by name.
 */
public final class Phone {
    public static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static Process gateway;
    private ClassLoader loader;

    static {
        // MicroEmulator keeps its file record stores under user.home: one fresh folder a run.
        File home = new File("target/phone-home");
        delete(home);
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** The gateway's address: the one stubs/hosts gives server.example. */
    static String address() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
            if (line.endsWith(" server.example")) {
                return line.split(" ")[0];
            }
        }
        return "127.0.0.1";
    }

    private static boolean gatewayUp() throws Exception {
        try (Socket s = new Socket(address(), 5555)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void startGateway() throws Exception {
        if (gatewayUp()) {
            return;
        }
        gateway = new ProcessBuilder("python3", "stubs/gateway.py", address()).redirectErrorStream(true)
                .redirectOutput(new File("target/gateway.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> gateway.destroy()));
        for (int i = 0; i < 100 && !gatewayUp(); i++) {
            Thread.sleep(100);
        }
    }

    /** Stops the gateway this run started; false when another one serves the port. */
    public static synchronized boolean stopGateway() throws Exception {
        if (gateway == null) {
            return false;
        }
        gateway.destroy();
        gateway.waitFor();
        gateway = null;
        return true;
    }

    /** Starts Yupii and waits for its first screen. */
    public static Phone start() throws Exception {
        final Object previous = MIDletBridge.getCurrentMIDlet();
        new Thread(() -> Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320",
                "net.norvovo.Yupii" })).start();
        Phone phone = new Phone();
        for (int i = 0; i < 200; i++) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != previous) {
                phone.loader = midlet.getClass().getClassLoader();
                if (phone.screen() != null) {
                    return phone;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Ends the MIDlet as the program does, stopping its canvas. */
    public void stop() throws Exception {
        call(cls("net.norvovo.controller.navigation.Navigator"), "exit");
    }

    public Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    public Object screen() throws Exception {
        Object navigator = call(cls("net.norvovo.controller.navigation.Navigator"), "getInstance");
        return navigator == null ? null : call(navigator, "getScreen");
    }

    public String screenName() throws Exception {
        Object s = screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    /** Waits up to 15 s for the named screen with no dialog over it. */
    public Object waitFor(String screenName) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (screenName.equals(screenName()) && get(screen(), "dialog") == null) {
                return screen();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + screenName + " but was " + screenName() + " dialog "
                + get(screen(), "dialog"));
    }

    /** Waits up to 15 s for a painted dialog (one that takes the keys) whose text has the words. */
    public Object waitForDialog(String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            Object dialog = get(screen(), "dialog");
            if (dialog != null && String.valueOf(get(dialog, "lines")).contains(text)
                    && (Boolean) call(dialog, "isPainted")) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + text + " on " + screenName() + ": "
                + get(screen(), "dialog"));
    }

    /** Presses and releases one of MicroEmulator's raw keys, then lets a frame pass. */
    public void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            Thread.sleep(150);
        }
    }

    /** Goes back with the right soft key, through each named screen in turn. */
    public void back(String... screens) throws Exception {
        for (String screen : screens) {
            press(SOFT2);
            waitFor(screen);
        }
    }

    /** Types into the screen's open TextBox and fires its "Ok" command, as the phone's soft key does. */
    public void type(Object screen, String text) throws Exception {
        Object box = get(screen, "textBox");
        call(box, "setString", text);
        Object ok = cls("javax.microedition.lcdui.Command").getConstructor(String.class, int.class, int.class)
                .newInstance("Ok", 4, 2);
        call(screen, "commandAction", ok, box);
    }

    /** Reads a field, static when the target is a Class, from the class or any superclass. */
    public static Object get(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target instanceof Class ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method by name and argument count, static when the target is a Class. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
