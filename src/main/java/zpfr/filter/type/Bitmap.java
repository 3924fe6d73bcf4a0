/*
 * Type descriptor for bitmap values, optionally carrying pixel dimensions.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

/**
 * stands for either Bitmap or ScaledBitmap
 * width and height may be null
 */
public class Bitmap extends Type {

    /**
     * Shared unsized descriptor; sized ones are created per value by Type.getType or Type.inJSON.
     */
    public static Bitmap INSTANCE = new Bitmap();

    private java.lang.Integer width = null;
    private java.lang.Integer height = null;

    public Bitmap() {}
    public Bitmap( int width, int height ) {
        this.width = width;
        this.height = height;
    }

    public java.lang.Integer getWidth() {
        return width;
    }

    public java.lang.Integer getHeight() {
        return height;
    }

    public java.lang.String toString() {
        return StringDecoder2.decode("")+width+""+height+"";
    }

    public java.lang.String outJSON() {
        // Dimensions are written only when both are set, so an unsized descriptor serializes like
        // any plain type, by its class name alone.
        return (width != null) && (height != null)? "" + super.outJSON() + "" + width + "" + height + "" : super.outJSON();
    }
}
