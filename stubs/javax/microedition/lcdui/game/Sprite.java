/*
 * Stand-in for MicroEmulator 2.0.4's Sprite. The host's pixel-level collidesWith looks a frame up
 * by rows where it needs columns, so for any frame but the first of a frame strip it reads past
 * the image and throws IllegalArgumentException; the game's cars, player car, hurdles and
 * side-road cars are all strips. This one holds only the members the game calls. Its frames are
 * numbered row by row, setTransform keeps the upper-left corner where it is (the game places every
 * sprite after transforming it), and transforms 4 to 7 swap width and height. It goes on the
 * classpath ahead of MicroEmulator, never into the game.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private final int frameCount;
    private int frame;
    private int transform;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        columns = image.getWidth() / frameWidth;
        frameCount = columns * (image.getHeight() / frameHeight);
    }

    /**
     * No range check here; MIDP's Sprite throws IndexOutOfBoundsException for a frame out of
     * range.
     */
    public void setFrame(int index) {
        frame = index;
    }

    public final int getFrame() {
        return frame;
    }

    public void nextFrame() {
        frame = (frame + 1) % frameCount;
    }

    /**
     * The upper-left corner stays put here; MIDP's Sprite keeps the reference pixel fixed instead.
     */
    public void setTransform(int transform) {
        this.transform = transform;
        if (transform >= 4) {
            setSize(frameHeight, frameWidth);
        } else {
            setSize(frameWidth, frameHeight);
        }
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight,
                    transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** True where the two overlap; at pixel level, only where both have an opaque pixel. */
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        int left = Math.max(getX(), other.getX());
        int top = Math.max(getY(), other.getY());
        int right = Math.min(getX() + getWidth(), other.getX() + other.getWidth());
        int bottom = Math.min(getY() + getHeight(), other.getY() + other.getHeight());
        if (!isVisible() || !other.isVisible() || left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = pixels();
        int[] theirs = other.pixels();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (mine[(y - getY()) * getWidth() + x - getX()] >>> 24 != 0
                        && theirs[(y - other.getY()) * other.getWidth() + x - other.getX()] >>> 24 != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The current frame as drawn, transform applied, row by row. */
    private int[] pixels() {
        Image drawn = Image.createImage(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth,
                frameHeight, transform);
        int[] argb = new int[getWidth() * getHeight()];
        drawn.getRGB(argb, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return argb;
    }
}
