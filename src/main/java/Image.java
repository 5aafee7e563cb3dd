import java.io.IOException;

// The game's image: a PNG resource holding imageMode frames side by side.
public final class Image {
    final javax.microedition.lcdui.Image image;
    final int frames;

    private Image(final javax.microedition.lcdui.Image image, final int frames) {
        super();
        this.image = image;
        this.frames = frames;
    }

    // Reads /<name>.png from the game's resources; null where there is none.
    public static Image load(final String name, final int imageMode, final int imageQuality) {
        try {
            return new Image(javax.microedition.lcdui.Image.createImage("/" + name + ".png"), imageMode);
        } catch (IOException ex) {
            return null;
        }
    }

    public final int getWidth() {
        return this.image.getWidth();
    }

    public final int getHeight() {
        return this.image.getHeight();
    }
}
