/*
 * Runs the game: startApp loads the five clips into a SoundPlayer, activates it and shows a
 * GameCanvas that shares it as a Playable. Each key press marks a lane in a four-entry array,
 * changes what the NoteRenderer draws and asks the player for the clip whose index equals the
 * lane. A later startApp only resumes the player, pauseApp pauses it and destroyApp deactivates
 * it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Starts the game: the note highway on a full-screen Canvas and the clips of
// its lanes. Keys 1 to 3 play note lanes 0 to 2, 0 the kick drum (lane 3),
// * shows misses over the active lanes, # clears, 9 plays the looping clip.
public final class GameMIDlet extends MIDlet {
    /**
     * Order matters here: lane() results 0 to 3 go straight to play as clip indexes, and LOOP_CLIP
     * is the last entry.
     */
    static final String[] CLIPS = {"/lane0.wav", "/lane1.wav", "/lane2.wav", "/kick.wav", "/loop.wav"};
    static final int LOOP_CLIP = 4;
    private final SoundPlayer sound = new SoundPlayer();
    private GameCanvas canvas = null;

    protected final void startApp() {
        // A later startApp follows pauseApp, so resuming avoids loading the clips again and
        // building a second canvas.
        if (this.canvas != null) {
            this.sound.resume(true);
            return;
        }
        // The clips are loaded and the player activated before the canvas exists, so the first key
        // press already has something to play.
        this.sound.loadClips(CLIPS);
        this.sound.setActive(true);
        this.canvas = new GameCanvas(this.sound);
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected final void pauseApp() {
        this.sound.pause();
    }

    protected final void destroyApp(final boolean unconditional) {
        this.sound.setActive(false);
    }

    static final class GameCanvas extends Canvas implements LaneFilter {
        private final NoteRenderer renderer = new NoteRenderer();
        private final boolean[] active = new boolean[4];
        private final Playable sound;

        GameCanvas(final Playable sound) {
            super();
            this.sound = sound;
            this.setFullScreenMode(true);
            final int w = this.getWidth();
            final int h = this.getHeight();
            // Only entry 2, the x centre, is filled; with w = 176 the lanes sit at 44, 88 and 132.
            final int[][] lanes = new int[3][3];
            for (int i = 0; i < lanes.length; ++i) {
                lanes[i][2] = w * (i + 1) / 4;
            }
            final int[][] kicks = new int[5][3];
            for (int i = 0; i < kicks.length; ++i) {
                // Five beat centres 24 apart around the middle: w = 176 gives 40, 64, 88, 112 and
                // 136.
                kicks[i][2] = w / 2 + (i - 2) * 24;
            }
            this.renderer.initNotes(new String[] {"note_0", "note_1", "note_2"}, lanes, h - 70, 2, 1);
            this.renderer.initBeats(new String[] {"beat", "beat", "beat", "beat", "beat"}, kicks, h - 30, 2, 1);
            // Image.load gives null for a missing PNG, and that part is then left undrawn.
            this.renderer.initTargets(Image.load("target", 1, 1), lanes.length);
            this.renderer.initFlashes(Image.load("flash", 1, 1), kicks.length);
            this.renderer.initMisses(Image.load("miss", 1, 1), lanes.length);
            this.renderer.initGlows(Image.load("glow", 1, 1), lanes.length);
        }

        public final boolean isActive(final int lane) {
            return this.active[lane];
        }

        private static int lane(final int keyCode) {
            if (keyCode == KEY_NUM0) {
                return 3;
            }
            // MIDP key codes for 1 to 3 are consecutive, so KEY_NUM2 maps to lane 1; every other
            // key gives -1.
            return (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM3) ? keyCode - KEY_NUM1 : -1;
        }

        protected final void keyPressed(final int keyCode) {
            final int lane = lane(keyCode);
            if (lane >= 0) {
                // The lane is marked before layoutTargets, so the renderer already counts it when
                // it asks this canvas through LaneFilter.
                this.active[lane] = true;
                this.renderer.setNoteVisible(lane, true);
                this.renderer.positionGlow(lane);
                this.renderer.layoutTargets(this);
                this.sound.play(lane, false);
            } else if (keyCode == KEY_STAR) {
                this.renderer.updateMisses(this);
            } else if (keyCode == KEY_POUND) {
                this.renderer.hideMisses();
                this.renderer.setAllVisible(false);
                // Only # clears lanes; releasing a key leaves its lane active, so * still reports
                // it.
                for (int i = 0; i < this.active.length; ++i) {
                    this.active[i] = false;
                }
            } else if (keyCode == KEY_NUM9) {
                this.sound.play(LOOP_CLIP, true);
            }
            this.repaint();
        }

        protected final void keyReleased(final int keyCode) {
            final int lane = lane(keyCode);
            if (lane >= 0) {
                this.renderer.setNoteVisible(lane, false);
                this.repaint();
            }
        }

        /**
         * The whole background is refilled first because the renderer only draws its sprites over
         * it.
         */
        protected final void paint(final Graphics g) {
            g.setColor(0x101828);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.renderer.draw(g, false);
        }
    }
}
