/*
 * Drives the whole game in MicroEmulator. It waits for the MIDlet's canvas, calls the canvas's
 * protected key and paint methods by reflection, and reads pixels of an offscreen image to check
 * lanes, targets, misses and flashes. Sound checks poll SoundPlayer's static fields until the
 * player thread has taken a request. Every step sits in one test because each relies on the lane
 * state that earlier presses left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Starts GameMIDlet as MicroEmulator does without a display, presses keys on its Canvas and reads what it paints.
public class GameMIDletTest {
    static final int WHITE = 0xFFFFFF, CYAN = 0x00FFFF, MAGENTA = 0xFF00FF, PALE = 0xFFF080;

    MIDlet midlet;
    Canvas canvas;

    /**
     * Picks the parameter type from the argument: Integer means int, Boolean means boolean,
     * anything else Graphics, and null means a method with no parameters.
     */
    void call(final Class<?> type, final Object on, final String name, final Object arg) throws Exception {
        final Method m = arg == null ? type.getDeclaredMethod(name)
                : type.getDeclaredMethod(name, arg instanceof Integer ? int.class : arg instanceof Boolean ? boolean.class : Graphics.class);
        m.setAccessible(true);
        m.invoke(on, arg == null ? new Object[0] : new Object[] {arg});
    }

    Image paint() throws Exception {
        final Image img = Phone.screen(this.canvas.getWidth(), this.canvas.getHeight());
        call(Canvas.class, this.canvas, "paint", img.getGraphics());
        return img;
    }

    void press(final int key) throws Exception {
        call(Canvas.class, this.canvas, "keyPressed", key);
    }

    // Whether the player thread has taken up this clip and is done with the request; then lets a
    // short clip end before another starts (MicroEmulator's list of players is not thread-safe).
    boolean playing(final int clip) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds; the 600 ms sleep afterwards runs
        // whether or not the clip was taken.
        boolean taken = false;
        for (int i = 0; i < 100 && !taken; ++i) {
            Thread.sleep(50);
            taken = Integer.valueOf(clip).equals(sound("currently_playing_index")) && Integer.valueOf(0).equals(sound("the_play_id"));
        }
        Thread.sleep(600);
        return taken;
    }

    Object sound(final String field) throws Exception {
        // Passing a Class makes Phone.field read a static field of that class.
        return Phone.field(Phone.field(this.midlet, "sound").getClass(), field);
    }

    @Test
    public void keysDriveTheHighwayAndTheClips() throws Exception {
        Phone.start("GameMIDlet");
        for (int i = 0; i < 100 && !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Canvas); ++i) {
            Thread.sleep(50);
        }
        this.midlet = MIDletBridge.getCurrentMIDlet();
        this.canvas = (Canvas) Display.getDisplay(this.midlet).getCurrent();
        // Expected positions mirror GameCanvas: note lanes at quarter widths, notes 70 pixels and
        // beats 30 pixels above the bottom.
        final int w = this.canvas.getWidth();
        final int y = this.canvas.getHeight() - 70;
        final int[] x = {w / 4, w / 2, 3 * w / 4};
        final int kick = this.canvas.getHeight() - 30;

        Image img = paint();
        assertEquals(NoteRendererTest.GREEN, Phone.pixel(img, x[0], y + 8));
        assertEquals(NoteRendererTest.PURPLE, Phone.pixel(img, w / 2, kick + 6));
        assertFalse(WHITE == Phone.pixel(img, x[0] - 20, y - 2));

        press(Canvas.KEY_NUM1);
        assertTrue(playing(0));
        press(Canvas.KEY_NUM3);
        assertTrue(playing(2));
        // After 1 and 3 are pressed and 1 is released, targets show on lanes 0 and 2, lane 0's
        // note is grey and lane 2's note, still held, is blue.
        call(Canvas.class, this.canvas, "keyReleased", Canvas.KEY_NUM1);
        img = paint();
        for (int lane = 0; lane < 3; ++lane) {
            assertEquals(lane != 1, WHITE == Phone.pixel(img, x[lane] - 20, y - 2));
            assertEquals(lane != 1, CYAN == Phone.pixel(img, x[lane] - 10, y));
        }
        assertEquals(NoteRendererTest.GREY, Phone.pixel(img, x[0], y + 8));
        assertEquals(NoteRendererTest.BLUE, Phone.pixel(img, x[2], y + 8));

        press(Canvas.KEY_STAR);
        img = paint();
        for (int lane = 0; lane < 3; ++lane) {
            assertEquals(lane != 1, MAGENTA == Phone.pixel(img, x[lane], y - 3));
        }

        // Key 0 plays clip 3, turns the middle beat orange and shows a pale flash just above the
        // beat row.
        press(Canvas.KEY_NUM0);
        assertTrue(playing(3));
        img = paint();
        assertEquals(NoteRendererTest.ORANGE, Phone.pixel(img, w / 2, kick + 6));
        assertEquals(PALE, Phone.pixel(img, w / 2, kick - 5));

        // # clears every active lane, so the following * marks no misses.
        press(Canvas.KEY_POUND);
        press(Canvas.KEY_STAR);
        img = paint();
        assertEquals(NoteRendererTest.GREEN, Phone.pixel(img, x[0], y + 8));
        assertFalse(MAGENTA == Phone.pixel(img, x[0], y - 3));

        press(Canvas.KEY_NUM9);
        assertTrue(playing(GameMIDlet.LOOP_CLIP));
        // While the MIDlet is paused, pressing 1 must not start clip 0.
        call(this.midlet.getClass(), this.midlet, "pauseApp", null);
        press(Canvas.KEY_NUM1);
        assertFalse(playing(0));
        final Object paused = sound("media_player");
        call(this.midlet.getClass(), this.midlet, "startApp", null);
        // Resuming is checked by media_player becoming a new, non-null Player within about 5
        // seconds.
        for (int i = 0; i < 100 && (sound("media_player") == paused || sound("media_player") == null); ++i) {
            Thread.sleep(50);
        }
        assertTrue(sound("media_player") != paused && sound("media_player") != null);
        call(this.midlet.getClass(), this.midlet, "destroyApp", true);
        assertFalse((Boolean) sound("running"));
    }
}
