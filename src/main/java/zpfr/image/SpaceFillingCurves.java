/*
 * Renders a space-filling curve as black antialiased strokes on a new white ARGB bitmap of size w
 * by h. fill scales the canvas so one unit spans the larger bitmap side, shifts it down half a
 * unit, and hands off to recurseFill. recurseFill walks the curve's segments, applies each
 * segment's transform on top of the current one, and either draws a unit line at generation 0 or
 * recurses with g-1. Each segment's save/restore pair keeps the transforms nested per branch.
 */
package zpfr.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import zenderex.Log;

import unnamed.StringDecoder2;

public class SpaceFillingCurves {
	public static Bitmap fill(int w, int h, SpaceFillingCurve c, int g){
    	Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	Paint paint = new Paint();

    	paint.setColor(0xFFFFFFFF);
    	paint.setStyle(Paint.Style.FILL);
    	canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
    	
    	float s = Math.max(canvas.getWidth(), canvas.getHeight());
    	canvas.scale(s, s);
    	canvas.translate(0f, 0.5f);
    	
    	paint.setColor(0xFF000000);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setAntiAlias(true);
    	paint.setStrokeWidth(1f);
    	recurseFill(canvas, c, g, new Matrix(), new float[9], s, paint);
    	
    	return bitmap;
	}
	
	public static void recurseFill(Canvas canvas, SpaceFillingCurve c, int g, Matrix m, float[] values, float l, Paint paint){
		for(int i = 0, n = c.getSegmentCount(); i < n; i++){
        	c.getTransform(m, values, i);
        	// This reads values[0] and values[1] as the matrix's first row (Android getValues
        	// order). For a rotation with uniform scale, their norm is the segment's scale factor.
        	float lf = (float)Math.sqrt(values[0]*values[0] + values[1]*values[1]);
	       	canvas.save();
	       	canvas.concat(m);
	       	Log.d(StringDecoder2.decode(""), i+StringDecoder2.decode("")+g);
	       	if(g <= 0){
	       		// l is the pixels-per-unit at this depth, so 6f/l keeps strokes about 6 pixels
	       		// wide. For example, s=1000 with two levels at scale 0.5 gives l=250, so the width
	       		// is 0.024 units, which is 6 pixels.
	       		paint.setStrokeWidth(6f / l);
	       		canvas.drawLine(0, 0, 1, 0, paint);
	       	}
	       	else{
	       		// m and values are shared scratch space. The canvas already holds m's transform
	       		// before the recursive getTransform calls overwrite it.
	       		recurseFill(canvas, c, g-1, m, values, l*lf, paint);
	       	}
	       	canvas.restore();
		}
	}

}
