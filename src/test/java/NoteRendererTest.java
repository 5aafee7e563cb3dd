/*
 * Checks NoteRenderer's drawing on a black 176 by 220 image with note, beat and cap sprites read
 * from test PNGs. It checks where each sprite lands, which frame setNoteVisible selects, and that
 * missing images are skipped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class NoteRendererTest {
    static final int GREEN = 0x30C040, RED = 0xE03030, BLUE = 0x3070E0, GREY = 0x404858;
    static final int ORANGE = 0xF08020, PURPLE = 0x8040C0, TEAL = 0x60A0A0, OLIVE = 0xA0A060;
    /**
     * Only index 2, the x centre, is used, the same layout GameCanvas builds; kicks are 24 apart.
     */
    static final int[][] LANES = {{0, 0, 40}, {0, 0, 88}, {0, 0, 136}};
    static final int[][] KICKS = {{0, 0, 40}, {0, 0, 64}, {0, 0, 88}, {0, 0, 112}, {0, 0, 136}};

    @BeforeClass
    public static void phone() {
        // The emulator must be running before lcdui images can be created.
        Phone.start();
    }

    static NoteRenderer renderer(final String... notes) {
        final NoteRenderer r = new NoteRenderer();
        r.initNotes(notes, LANES, 100, 2, 1);
        r.initBeats(new String[] {"beat", "beat", "beat", "beat", "beat"}, KICKS, 150, 2, 1);
        return r;
    }

    static javax.microedition.lcdui.Image drawn(final NoteRenderer r) {
        final javax.microedition.lcdui.Image img = Phone.screen(176, 220);
        r.draw(img.getGraphics(), false);
        return img;
    }

    @Test
    public void notesBeatsAndCapsAreDrawnAtTheirCoordinates() {
        final javax.microedition.lcdui.Image img = drawn(renderer("note_0", "note_1", "note_2"));
        // notes: 32x16 frames centred on their x, top at y, frame 1 first
        assertEquals(GREEN, Phone.pixel(img, 40 - 15, 100));
        assertEquals(RED, Phone.pixel(img, 88 + 15, 115));
        // x 57 and y 99 lie just outside the note frame centred at 40 with its top at 100, so both
        // stay black.
        assertEquals(0, Phone.pixel(img, 40 + 17, 108));
        assertEquals(0, Phone.pixel(img, 40, 99));
        // beats: 16x12 frames, frame 1
        for (int i = 0; i < KICKS.length; ++i) {
            assertEquals(PURPLE, Phone.pixel(img, KICKS[i][2], 156));
            assertEquals(0, Phone.pixel(img, KICKS[i][2] + 9, 156));
        }
        // caps: 16x8 frames, left (frame 0) centred at 40-16-8, right (frame 1) at 136+16+8, top at 150+2+1
        assertEquals(TEAL, Phone.pixel(img, 9, 153));
        // x 16 is inside the left cap, but y 152 is one row above its top, so the pixel is black.
        assertEquals(0, Phone.pixel(img, 16, 152));
        // The right cap is centred at 160 and spans x 152 to 167 and rows 153 to 160.
        assertEquals(OLIVE, Phone.pixel(img, 167, 160));
    }

    @Test
    public void setNoteVisibleChangesTheFrameALaneShows() {
        final NoteRenderer r = renderer("note_0", "note_1", "note_2");
        // Hiding lane 1 switches it to the grey frame, while lane 3 drives the beat sprites and
        // turns the one at x 64 orange.
        r.setNoteVisible(1, false);
        r.setNoteVisible(3, true);
        javax.microedition.lcdui.Image img = drawn(r);
        assertEquals(GREEN, Phone.pixel(img, 40, 108));
        assertEquals(GREY, Phone.pixel(img, 88, 108));
        assertEquals(ORANGE, Phone.pixel(img, 64, 156));
        r.setNoteVisible(1, true);
        r.setNoteVisible(3, false);
        img = drawn(r);
        assertEquals(RED, Phone.pixel(img, 88, 108));
        assertEquals(PURPLE, Phone.pixel(img, 64, 156));
    }

    @Test
    public void aMissingImageLeavesThatPartUndrawn() {
        final NoteRenderer r = renderer("note_0", "no_such_image", "note_2");
        // Image.load returns null for these; positionGlow must still run, and the remaining notes
        // still draw.
        r.initTargets(Image.load("no_such_image", 1, 1), 3);
        r.initGlows(Image.load("no_such_image", 1, 1), 3);
        r.positionGlow(1);
        final javax.microedition.lcdui.Image img = drawn(r);
        assertEquals(GREEN, Phone.pixel(img, 40, 108));
        assertEquals(0, Phone.pixel(img, 88, 108));
        assertEquals(BLUE, Phone.pixel(img, 136, 108));
    }
}
