/*
 * Holds a pixel width and height as a value: two instances are equal, and hash alike, exactly when
 * both sides match, and the text form is width, multiplication sign, height.
 */
package zenderex;

// Width and height of an image, in pixels
public class Dimensions {
    public int width;
    public int height;

    public Dimensions() {
    }

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Int product, so a 1920 by 1080 image gives 2073600.
     */
    public int getPixelCount() {
        return width * height;
    }

    // e.g. 1920×1080
    public String getMultiplyFormat() {
        return width + "\u00d7" + height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dimensions)) return false;
        Dimensions d = (Dimensions) o;
        return width == d.width && height == d.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return getMultiplyFormat();
    }
}
