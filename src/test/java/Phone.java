/*
 * Runs the MIDlet inside the test JVM on MicroEmulator without a window, then lets tests act as a
 * user and read the game's state. Keys go in through DisplayAccess, and after each one settle
 * queues a marker on the display's serial queue and waits for it, so a test sees a key's effects
 * before its next step. Screens are tracked by polling the midlet's private currentScreenId.
 * Private fields of the midlet, the menu screen and the menu bar are read by reflection, so those
 * field names must stay as they are.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs the MIDlet in MicroEmulator inside the test's JVM and works it like a phone user: keys, soft keys, the screen. */
public class Phone {

    /**
     * Key codes sent to the display for the soft keys, the four directions and Fire; digits are
     * sent as their characters, such as '5'.
     */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    public final GrobeIQTestQuizMidlet midlet;
    private final DisplayAccess display;

    /** Starts the MIDlet; rms is "memory" or "file" (under user.home). */
    public Phone(String rms) {
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // Resources such as the .bmf fonts named in Theme are found through the running
            // MIDlet's class, so they come from the test classpath.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        // --usesystemclassloader loads the MIDlet with the tests' own class loader, and the cast
        // below and the tests' reads of its static fields rely on that.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", rms, "--usesystemclassloader", "--quiet",
                "GrobeIQTestQuizMidlet")), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true,
                false), J2SEDevice.class);
        common.initMIDlet(true);
        midlet = (GrobeIQTestQuizMidlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        settle();
    }

    /** Waits until the display's event thread has handled everything queued so far. */
    public void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once they are
        // handled; after 10 s the wait ends without an error.
        display.getDisplay().callSerially(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void press(int... keys) {
        for (int key : keys) {
            // Press and release are both sent for each key, and each key is settled before the
            // next, so press('2', '2') reaches the game as two separate taps.
            display.keyPressed(key);
            display.keyReleased(key);
            settle();
        }
    }

    /** Types digits and letters as their key codes, a pause after each so a multi-tap letter is taken. */
    public void type(int key, int times) {
        for (int i = 0; i < times; i++) press(key);
        // The pause follows all the presses, not each one, so a call with times 3 makes one letter
        // from three taps.
        sleep(1300);
    }

    public Displayable current() {
        return display.getCurrent();
    }

    public int screen() {
        return ((Number) get("currentScreenId")).intValue();
    }

    /** Waits for the screen id, failing after the timeout. */
    public void waitFor(int screenId, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The screen is checked before the clock, so a screen already shown returns at once; a
        // 3000 ms timeout allows about 60 polls of 50 ms.
        while (screen() != screenId) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screenId + " expected, still on " + screen());
            }
            sleep(50);
        }
        // Lets the new screen finish the events its change queued before the test goes on.
        settle();
    }

    /** Waits until the soft key (0 left, 1 right) shows the label, as a popup's delayed commands come. */
    public void waitForKey(int side, String label) {
        long end = System.currentTimeMillis() + 5000;
        // softKeys is read anew on each poll, so a label that comes after a delay is seen; the
        // limit is a fixed 5 s.
        while (!label.equals(softKeys()[side])) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + label + " on soft key " + side);
            sleep(50);
        }
    }

    /** Waits until the menu screen's popup menu has grown open. */
    public void waitForMenu() {
        try {
            Field f = MenuScreen.class.getDeclaredField("menu");
            f.setAccessible(true);
            // The current displayable must be a MenuScreen for this read to work.
            PopupMenu menu = (PopupMenu) f.get(current());
            long end = System.currentTimeMillis() + 5000;
            while (!(menu.ready && menu.opened)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("menu did not open");
                sleep(50);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks only at fields declared in GrobeIQTestQuizMidlet itself. For a static field the midlet
     * argument is ignored, so the same call reads statics.
     */
    public Object get(String field) {
        try {
            Field f = GrobeIQTestQuizMidlet.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(midlet);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public Command command(String field) {
        return (Command) get(field);
    }

    /** The labels of the soft keys now shown (left, right); null for a key without a command. */
    public String[] softKeys() {
        try {
            MenuBar bar = ((AbstractScreen) current()).menuBar;
            String[] labels = new String[2];
            // The left label comes from the bar's singleCommand field and the right label from
            // rightCommand.
            String[] names = {"singleCommand", "rightCommand"};
            for (int i = 0; i < 2; i++) {
                Field f = MenuBar.class.getDeclaredField(names[i]);
                f.setAccessible(true);
                Command command = (Command) f.get(bar);
                labels[i] = command == null ? null : command.getLabel();
            }
            return labels;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the current screen into an image, saves it under target/screens and returns its pixels. */
    public BufferedImage shot(String name) {
        final Image image = Image.createImage(176, 220);
        CountDownLatch done = new CountDownLatch(1);
        // Painting runs on the display's event thread, so it does not overlap the game's own event
        // handling.
        display.getDisplay().callSerially(() -> {
            display.paint(image.getGraphics());
            done.countDown();
        });
        try {
            done.await(10, TimeUnit.SECONDS);
            BufferedImage picture = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB);
            int[] rgb = new int[176 * 220];
            image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
            picture.setRGB(0, 0, 176, 220, rgb, 0, 176);
            // A shot with the same name overwrites the earlier file.
            new File("target/screens").mkdirs();
            ImageIO.write(picture, "png", new File("target/screens/" + name + ".png"));
            return picture;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** How many pixels of the picture have the colour. */
    public static int count(BufferedImage picture, int rgb) {
        int n = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // The mask drops the alpha byte, so rgb must be a plain 0xRRGGBB value.
                if ((picture.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }

    public void exit() {
        try {
            // With true, MIDP's destroyApp is unconditional, so the MIDlet may not refuse to end.
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
