/*
 * Tints the input bitmap by drawing it through a LightingColorFilter that multiplies each RGB
 * channel by a color read from the parameters (default opaque white) and adds 1. The target is a
 * writable bitmap of the same size taken from the evaluation context, chosen by the preview or the
 * final SHA1.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import java.util.HashMap;

import sbzr.Task;

import static unnamed.StringDecoder2.fm;

public class ColorizedImage extends ImageTransform {

	@Override
	public Bitmap eval(Task task, Bitmap arg, float q, float w,HashMap<String, Value> t, String res, EvalContext evc) throws EvalException {
		int c = getInt(fm(""), t, 0xFFFFFFFF);
		int w1 = arg.getWidth();
		int h = arg.getHeight();
		// The bitmap is keyed by the last preview SHA1 while previewing and by the last evaluated
		// SHA1 otherwise, so preview and final results use separate buffers.
		Bitmap altres = evc.getWritableBitmap(evc.preview?this.lastPreviewSHA1:this.lastEvaluatedSHA1, w1, h);
		Canvas canvas = new Canvas(altres);
		Paint p = new Paint(c);
		LightingColorFilter cf = new LightingColorFilter(c, 1);
		p.setColorFilter(cf);
		canvas.drawBitmap(arg, 0,0,p);
		return altres;
	}

	@Override
	public Filter copy() {
		ColorizedImage o = new ColorizedImage();
		copyChildren(o);
		return o;
	}

	@Override
	public String getName() {
		return fm("");
	}
}
