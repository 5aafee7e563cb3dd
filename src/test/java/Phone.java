/*
 * Runs MicroEmulator headless once per JVM and gives tests black offscreen screens, 24-bit pixel
 * reads and reflective access to private fields.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Test helper: MicroEmulator's phone without a display, as org.microemu.app.Headless sets it up.
final class Phone {
    private static boolean started = false;

    /**
     * Only the first call starts the emulator; later calls, with their arguments, do nothing.
     */
    static synchronized void start(final String... args) {
        if (!started) {
            Headless.main(args);
            started = true;
        }
    }

    static Image screen(final int width, final int height) {
        final Image img = Image.createImage(width, height);
        final Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        return img;
    }

    static int pixel(final Image img, final int x, final int y) {
        final int[] argb = new int[1];
        img.getRGB(argb, 0, 1, x, y, 1, 1);
        // Masking drops alpha, so results compare directly with plain RGB constants.
        return argb[0] & 0xFFFFFF;
    }

    // A private field, static when owner is a Class.
    static Object field(final Object owner, final String name) throws Exception {
        final Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        final Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Field.get takes a null receiver for a static field.
        return f.get(owner instanceof Class ? null : owner);
    }
}
