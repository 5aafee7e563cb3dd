/*
 * Holds one Image's screen position, current frame and visibility, and draws it centred on x with
 * its top at y, either as one slice of a frame strip or as the whole image.
 */
import javax.microedition.lcdui.Graphics;

// An Image placed on the screen: x is its horizontal centre, y its top.
public final class Sprite {
    public Image image;
    public int x;
    public int y;
    public int frame;
    public boolean visible;

    public Sprite(final Image image, final int x, final int y) {
        super();
        this.image = image;
        this.x = x;
        this.y = y;
        this.frame = 0;
        this.visible = true;
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public final void placeAt(final int x, final int y) {
        this.setPosition(x, y);
    }

    // Draws the current frame only.
    public final void drawOver(final Graphics g) {
        if (this.image == null) {
            return;
        }
        // Each frame is width / frames pixels wide, so a 64-pixel strip of 2 frames draws frame 1
        // from x 32.
        final int w = this.image.getWidth() / this.image.frames;
        g.drawRegion(this.image.image, this.frame * w, 0, w, this.image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                this.x, this.y, Graphics.HCENTER | Graphics.TOP);
    }

    public final void draw(final Graphics g) {
        if (this.image != null) {
            g.drawImage(this.image.image, this.x, this.y, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Only this method checks visible; drawOver and draw ignore it.
     */
    public final void drawMiss(final Graphics g) {
        if (this.visible) {
            this.draw(g);
        }
    }
}
