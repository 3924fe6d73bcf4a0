/*
 * Rotates a bitmap about its centre into a new ARGB_8888 bitmap just large enough to hold the
 * turned image, and reports that same size ahead of time from pre-values. eval and getOutputSize
 * follow one recipe: read an angle in degrees, convert it to radians, let a second value override
 * it, then push three corners through growBounds to find the bounding box. The two must stay in
 * step so that the announced size matches the bitmap produced.
 */
package zpfr.filter.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import zenderex.Dimensions;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.PreValue;
import zpfr.filter.Value;

public class Rotate extends ImageTransform {

    @Override
    public Bitmap eval( Task task, Bitmap input, float scaleX, float scaleY, HashMap<String,Value> scalars, String samplingMode, EvalContext ctx ) throws EvalException {
        final float angle = (float) (getFloat(StringDecoder2.decode(""), scalars, 0) * Math.PI / 180);
        // The second scalar falls back to the converted angle, so when it is given it is taken as
        // radians, not degrees.
        final float offset = getFloat(StringDecoder2.decode(""), scalars, angle);
        // The box starts at the origin, which is the fourth corner (0,0), so only the other three
        // corners are rotated; for a 100x50 input at 90 degrees they map to (0,100), (-50,100) and
        // (-50,0), giving a 50x100 output.
        RectF r = new RectF(0f, 0f, 0f, 0f);
        growBounds(r, input.getWidth(), 0, offset);
        growBounds(r, input.getWidth(), input.getHeight(), offset);
        growBounds(r, 0, input.getHeight(), offset);
        int width = Math.round(r.width());
        int height = Math.round(r.height());
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        // Moves the input centre to the origin, rotates by the offset converted back to degrees,
        // then moves the origin to the output centre so the rotated image sits in the middle of
        // the enlarged canvas.
        matrix.postTranslate(-input.getWidth()*0.5f, -input.getHeight()*0.5f);
        matrix.postRotate((float)(offset * 180f / Math.PI));
        matrix.postTranslate(width*0.5f, height*0.5f);
        canvas.drawBitmap(input, matrix, paint);
        return output;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    @Override
    public Filter copy() {
        Rotate f = new Rotate();
        // copyChildren fills the new instance from this one; Rotate declares no fields of its own
        // to copy.
        copyChildren( f );
        return f;
    }

    /**
     * Rotates (x, y) about the origin by angle radians and widens r to include the result; callers
     * reset r to a zero rectangle first.
     */
    protected static void growBounds( RectF r, float x, float y, float angle ) {
        float _cos = (float)Math.cos(angle);
        float _sin = (float)Math.sin(angle);
        float x2 = _cos*x - _sin*y;
        float y2 = _cos*y + _sin*x;
        r.left = Math.min(r.left, x2);
        r.right = Math.max(r.right, x2);
        r.top = Math.min(r.top, y2);
        r.bottom = Math.max(r.bottom, y2);
    }

    @Override
    public Dimensions getOutputSize( int width, int height, int input, HashMap<String,PreValue> userPreValues) {
        // Uses the same angle and override rules as eval, but reads them from user pre-values
        // instead of evaluated scalars.
        final float angle = (float) (getPreValue(Float.class, StringDecoder2.decode(""), userPreValues, 0f) * Math.PI / 180);
        final float offset = getPreValue(Float.class, StringDecoder2.decode(""), userPreValues, angle);
        RectF r = new RectF(0f, 0f, 0f, 0f);
        growBounds(r, width, 0, offset);
        growBounds(r, width, height, offset);
        growBounds(r, 0, height, offset);
        return new Dimensions( Math.round(r.width()), Math.round(r.height()));
    }

}
