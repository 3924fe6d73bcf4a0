/*
 * width and height describe the full picture and may differ from the bitmap's own size; all fields
 * are public and mutable.
 */
package zpfr.filter;

import android.graphics.Bitmap;

// A bitmap computed at a smaller size than the picture it stands for (width x height)
public class ScaledBitmap {

    public Bitmap bitmap;
    public int width;
    public int height;

    public ScaledBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }
}
