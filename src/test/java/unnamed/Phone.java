package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the MIDlet in MicroEmulator's Headless mode and presses its keys as a phone does. The
 * MIDlet's classes come from MicroEmulator's own class loader, so their state is read by
 * reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    final MIDlet midlet;
    final DisplayAccess display;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the MIDlet on its logo screen; fresh deletes the record stores first. */
    static Phone start(boolean fresh) {
        if (fresh)
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        if (DeviceFactory.getDevice() != null) // the device outlives a MIDlet: undo a resize
            ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                    .setDisplayRectangle(new Rectangle(0, 0, 176, 220));
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        new Thread(() -> Headless.main(new String[] {"--rms", "file", "Crossword.CrosswordMIDlet"}))
                .start();
        await(true, () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != before && m != null && m.getClass().getName().endsWith("CrosswordMIDlet")
                    && MIDletBridge.getMIDletAccess(m).getDisplayAccess() != null
                    && MIDletBridge.getMIDletAccess(m).getDisplayAccess().getCurrent() != null;
        });
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    Object screen() {
        return display.getCurrent();
    }

    /** Waits until the screen shown is of the named class, and returns it. */
    Object awaitScreen(String simpleName) {
        await(simpleName, () -> screen().getClass().getSimpleName());
        return screen();
    }

    /** A key that acts when pressed: fire, the soft keys and the digits. */
    void press(int key) {
        display.keyPressed(key);
        sleep(50);
        display.keyReleased(key);
        settle();
    }

    /** Waits until the MIDlet has handled the key events sent so far, which queue in order. */
    private void settle() {
        CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(handled::countDown);
        try {
            handled.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sleep(50);
    }

    /** Holds a key until what probe reads changes: held keys act from a polling thread. */
    void hold(int key, Supplier<?> probe) {
        Object before = probe.get();
        display.keyPressed(key);
        long end = System.currentTimeMillis() + 3000;
        while (Objects.equals(before, probe.get()) && System.currentTimeMillis() < end)
            sleep(5);
        display.keyReleased(key);
        sleep(50);
        if (Objects.equals(before, probe.get()))
            fail("holding key " + key + " left " + before + " as it was");
    }

    /** Holds a key until what probe reads has stayed the same for 600 ms, as at an edge. */
    void holdToEnd(int key, Supplier<?> probe) {
        display.keyPressed(key);
        Object last = probe.get();
        long still = System.currentTimeMillis();
        while (System.currentTimeMillis() - still < 600) {
            sleep(10);
            if (!Objects.equals(last, probe.get())) {
                last = probe.get();
                still = System.currentTimeMillis();
            }
        }
        display.keyReleased(key);
        sleep(100);
    }

    Object menu() {
        return get(awaitScreen("MenuCanvas"), "menu");
    }

    /** The title of the menu level shown. */
    Object menuTitle() {
        Object menu = menu();
        return ((Vector<?>) ((Vector<?>) get(menu, "menus")).get((Integer) get(menu, "level"))).get(0);
    }

    int menuIndex() {
        return (Integer) get(menu(), "index");
    }

    /** Moves the menu highlight to item, 1 being the first. */
    void highlight(int item) {
        while (menuIndex() < item)
            hold(DOWN, this::menuIndex);
        while (menuIndex() > item)
            hold(UP, this::menuIndex);
    }

    /** Moves the menu highlight to item and fires it. */
    void choose(int item) {
        highlight(item);
        press(FIRE);
    }

    /** From the logo: Меню, Выбрать, the puzzle (0 is the first), Решить; returns the game. */
    Object solve(int puzzle) {
        press(FIRE);
        choose(1);
        choose(puzzle + 1);
        choose(1);
        return awaitScreen("PuzzleCanvas");
    }

    /** The square of the board under play at column, row. */
    Object cell(Object game, int column, int row) {
        return call(get(game, "board"), "cellAt", column, row);
    }

    char letter(Object game, int column, int row) {
        return (Character) get(cell(game, column, row), "letter");
    }

    static String cursor(Object game) {
        return get(get(game, "cursor"), "position").toString();
    }

    static String viewOrigin(Object game) {
        return get(get(game, "board"), "viewOrigin").toString();
    }

    /** The screen as the phone shows it, one int 0xRRGGBB a pixel. */
    int[] paint() {
        int w = DeviceFactory.getDevice().getDeviceDisplay().getFullWidth();
        int h = DeviceFactory.getDevice().getDeviceDisplay().getFullHeight();
        Image image = Image.createImage(w, h);
        display.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xffffff;
        return rgb;
    }

    /** The screen painted while the cursor blinks on, or off, as lit says. */
    int[] paintCursor(Object game, boolean lit) {
        Object cursor = get(game, "cursor");
        await(lit, () -> get(cursor, "highlighted"));
        return paint();
    }

    /** Resizes the phone's screen, and tells the MIDlet as the host does. */
    void resize(int width, int height) {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                .setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.sizeChanged();
        sleep(200);
    }

    /** How many live threads run the loop of one of the named classes of the MIDlet. */
    static long pollers(String... classes) {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(e -> e.getMethodName().equals("run")
                        && Arrays.asList(classes).contains(e.getClassName().replace("unnamed.", ""))))
                .count();
    }

    static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        throw new AssertionError("no field " + name);
    }

    static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
                try {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
        throw new AssertionError("no method " + name);
    }

    /** Waits up to 5 s for actual to give expected, then asserts it. */
    static void await(Object expected, Supplier<?> actual) {
        long end = System.currentTimeMillis() + 5000;
        while (!Objects.equals(expected, actual.get()) && System.currentTimeMillis() < end)
            sleep(10);
        assertEquals(expected, actual.get());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
