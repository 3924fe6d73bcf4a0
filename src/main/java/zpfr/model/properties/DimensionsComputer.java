/*
 * A property computer for Model.getSourceProperty that answers a bitmap's width and height, and
 * null for anything else.
 */
package zpfr.model.properties;

import android.graphics.Bitmap;

import zenderex.Dimensions;
import zenderex.Function1;

/**
 * Computes the dimensions of a picture.
 */
public class DimensionsComputer implements Function1 {

    @Override
    public Object eval(Object param) {
        if (param instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) param;
            return new Dimensions(bitmap.getWidth(), bitmap.getHeight());
        }
        return null;
    }
}
