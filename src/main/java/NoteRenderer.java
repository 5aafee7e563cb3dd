/*
 * Draws the playfield lanes as sprite groups: three note-lane sprites, a row of beat sprites
 * treated as lane 3 (with optional kick-drum end caps), and per-lane target, flash, miss and glow
 * overlays. Each group stays null until its init method runs, and the layout, update and draw
 * methods skip any null group. The layout methods place overlays at a note's or beat's x and raise
 * them by a fixed part of the overlay image height. State changes only set a sprite's frame or
 * visible flag; draw then paints the groups in a fixed back-to-front order.
 */
import javax.microedition.lcdui.Graphics;

public final class NoteRenderer {
    /**
     * One sprite per note lane; setNoteVisible addresses indices 0 to 2, and layout methods pair
     * each lane index with the same index in the overlay arrays.
     */
    private Sprite[] notes;
    private Sprite[] beats;
    private Sprite[] kickDrumEnds;
    private Sprite[] targets;
    /**
     * Half the target image height, subtracted from a note's y so the target is raised by half its
     * height.
     */
    private int targetOffset;
    private Sprite[] flashes;
    private int flashOffset;
    private Sprite[] misses;
    private int missOffset;
    private Sprite[] glows;
    private int glowOffset;

    public NoteRenderer() {
        super();
        this.notes = null;
        this.beats = null;
        this.kickDrumEnds = null;
        this.targets = null;
        this.targetOffset = 0;
        this.flashes = null;
        this.flashOffset = 0;
        this.misses = null;
        this.missOffset = 0;
        this.glows = null;
        this.glowOffset = 0;
    }

    public final void initNotes(final String[] paths, final int[][] coords, final int y, final int imageMode, final int imageQuality) {
        if (paths == null || coords == null) {
            return;
        }
        // Size is the shorter of the two arrays so neither is indexed past its end, e.g. 4 paths
        // and 3 coordinate rows give 3 sprites; each row needs at least 3 entries because column 2
        // is used as x.
        this.notes = new Sprite[(coords.length < paths.length) ? coords.length : paths.length];
        for (int i = 0; i < this.notes.length; ++i) {
            this.notes[i] = new Sprite(Image.load(paths[i], imageMode, imageQuality), coords[i][2], y);
            this.notes[i].frame = 1;
        }
    }

    public final void initBeats(final String[] paths, final int[][] coords, final int y, final int imageMode, final int imageQuality) {
        if (paths == null || coords == null) {
            return;
        }
        this.beats = new Sprite[(coords.length < paths.length) ? coords.length : paths.length];
        for (int i = 0; i < this.beats.length; ++i) {
            this.beats[i] = new Sprite(Image.load(paths[i], imageMode, imageQuality), coords[i][2], y);
            this.beats[i].frame = 1;
        }
        // The end-cap image is loaded with fixed mode 2 and quality 1; if it fails to load,
        // kickDrumEnds stays null and draw skips it. This block needs at least one beat, since
        // beats[0] is read.
        final Image imgEnds = Image.load("kick_drum_ends", 2, 1);
        if (imgEnds != null) {
            this.kickDrumEnds = new Sprite[2];
            // Left cap x = first beat x − half the beat width − a quarter of the cap width, e.g.
            // 40 − 20/2 − 16/4 = 26; both caps share one image, with frame 0 for the left and
            // frame 1 for the right.
            this.kickDrumEnds[0] = new Sprite(imgEnds, this.beats[0].x - this.beats[0].image.getWidth() / 2 - imgEnds.getWidth() / 4, y + imgEnds.getHeight() / 4 + 1);
            this.kickDrumEnds[0].frame = 0;
            // The right cap uses the last beat's x but the first beat's width, so this assumes
            // every beat image has the same width.
            this.kickDrumEnds[1] = new Sprite(imgEnds, this.beats[this.beats.length - 1].x + this.beats[0].image.getWidth() / 2 + this.beats[0].image.getWidth() / 4, y + imgEnds.getHeight() / 4 + 1);
            this.kickDrumEnds[1].frame = 1;
        }
    }

    public final void initTargets(final Image img, final int num) {
        if (img == null) {
            return;
        }
        this.targets = new Sprite[num];
        for (int i = 0; i < this.targets.length; ++i) {
            // Targets start off screen at (−100, −100) until layoutTargets places them.
            this.targets[i] = new Sprite(img, -100, -100);
        }
        this.targetOffset = img.getHeight() / 2;
    }

    public final void initFlashes(final Image img, final int num) {
        if (img == null) {
            return;
        }
        this.flashes = new Sprite[num];
        for (int i = 0; i < this.flashes.length; ++i) {
            this.flashes[i] = new Sprite(img, 100, 100);
        }
        // Full image height, not half, so a flash sits entirely above the beat's y.
        this.flashOffset = img.getHeight();
    }

    public final void initMisses(final Image img, final int num) {
        if (img == null) {
            return;
        }
        this.misses = new Sprite[num];
        for (int i = 0; i < this.misses.length; ++i) {
            (this.misses[i] = new Sprite(img, -100, -100)).visible = false;
        }
        // Misses stay hidden until updateMisses places them and turns them on.
        this.missOffset = img.getHeight() / 2;
    }

    public final void initGlows(final Image img, final int num) {
        if (img == null) {
            return;
        }
        this.glows = new Sprite[num];
        for (int i = 0; i < this.glows.length; ++i) {
            this.glows[i] = new Sprite(img, -100, -100);
        }
        this.glowOffset = img.getHeight() / 2;
    }

    public final void layoutTargets(final LaneFilter filter) {
        if (this.targets == null || filter == null || this.notes == null) {
            return;
        }
        for (int iMax = (this.targets.length < this.notes.length) ? this.targets.length : this.notes.length, i = 0; i < iMax; ++i) {
            // Only active lanes are moved; inactive lanes keep their previous target positions.
            if (filter.isActive(i)) {
                this.targets[i].setPosition(this.notes[i].x, this.notes[i].y - this.targetOffset);
            }
        }
        // Lane 3 means the beat row; flash i follows beat i, so flashes must not outnumber beats.
        if (filter.isActive(3)) {
            for (int i = 0; i < this.flashes.length; ++i) {
                this.flashes[i].setPosition(this.beats[i].x, this.beats[i].y - this.flashOffset);
            }
        }
    }

    public final void updateMisses(final LaneFilter filter) {
        if (this.misses == null || filter == null || this.notes == null || this.targets == null) {
            return;
        }
        // Any exception, such as misses or notes being shorter than targets, ends the loop; lanes
        // already handled stay shown.
        try {
            for (int i = 0; i < this.targets.length; ++i) {
                if (filter.isActive(i)) {
                    this.misses[i].placeAt(this.notes[i].x, this.notes[i].y - this.missOffset);
                    this.misses[i].visible = true;
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void hideMisses() {
        if (this.misses == null) {
            return;
        }
        for (int i = 0; i < this.misses.length; ++i) {
            this.misses[i].visible = false;
        }
    }

    public final void positionGlow(final int i) {
        if (this.glows == null || this.notes == null) {
            return;
        }
        // The glow is positioned only when i is within both arrays; other indices are ignored.
        if (i < this.glows.length && i < this.notes.length) {
            this.glows[i].setPosition(this.notes[i].x, this.notes[i].y - this.glowOffset);
        }
    }

    public final void setNoteVisible(final int note, final boolean visible) {
        // Indices 0 to 2 toggle one note sprite; 3 toggles every beat, with the frame values
        // reversed compared with notes.
        if (note >= 0 && note < 3 && this.notes != null && note < this.notes.length) {
            this.notes[note].frame = (visible ? 1 : 0);
        }
        if (3 == note && this.beats != null) {
            for (int i = 0; i < this.beats.length; ++i) {
                this.beats[i].frame = (visible ? 0 : 1);
            }
        }
    }

    /**
     * Notes take frame 0 when visible and beats take frame 1, the reverse of the mapping
     * setNoteVisible uses.
     */
    public final void setAllVisible(final boolean visible) {
        if (this.notes != null) {
            for (int i = 0; i < this.notes.length; ++i) {
                this.notes[i].frame = (visible ? 0 : 1);
            }
        }
        if (this.beats != null) {
            for (int i = 0; i < this.beats.length; ++i) {
                this.beats[i].frame = (visible ? 1 : 0);
            }
        }
    }

    /**
     * Later groups paint over earlier ones: beats and caps, flashes, notes, targets, misses, then
     * glows on top.
     */
    public final void draw(final Graphics g, final boolean everythingHidden) {
        if (this.beats != null) {
            for (int i = 0; i < this.beats.length; ++i) {
                this.beats[i].drawOver(g);
            }
            if (this.kickDrumEnds != null) {
                for (int i = 0; i < this.kickDrumEnds.length; ++i) {
                    this.kickDrumEnds[i].drawOver(g);
                }
            }
        }
        if (this.targets != null) {
            for (int i = 0; i < this.flashes.length; ++i) {
                this.flashes[i].draw(g);
            }
        }
        if (this.notes != null) {
            for (int i = 0; i < this.notes.length; ++i) {
                this.notes[i].drawOver(g);
            }
        }
        if (this.targets != null) {
            for (int i = 0; i < this.targets.length; ++i) {
                this.targets[i].draw(g);
            }
        }
        if (this.misses != null) {
            for (int i = 0; i < this.misses.length; ++i) {
                this.misses[i].drawMiss(g);
            }
        }
        if (this.glows != null) {
            for (int i = 0; i < this.glows.length; ++i) {
                this.glows[i].draw(g);
            }
        }
    }
}
