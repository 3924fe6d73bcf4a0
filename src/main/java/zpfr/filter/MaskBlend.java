/*
 * Composites an overlay onto the source through a grayscale mask, at the source's size. Overlay
 * and mask are each scaled to cover the output and centered. The mask is rendered twice, as
 * grayscale and as inverted grayscale, and the invert flag chooses which one weights the overlay.
 * Each image is multiplied into its weight buffer, and the weighted source is then added onto the
 * weighted overlay. The overlay's buffer becomes the result.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import zenderex.Bitmaps;

import java.util.HashMap;

import sbzr.Task;

import static unnamed.StringDecoder2.$;

public class MaskBlend extends ImageTransform {
	
	public static final String TAG = MaskBlend.class.toString();
	
	public final static String NORMAL = "";
	public final static String DARKEN = "";
	public final static String INTENSITY = "";
	public final static String LIGHTEN = "";
	public final static String ADD = "ADD";
	public final static String SUB = "SUB";
	public final static String MUL = "MUL";
	
	@Override
	public String getName() {
		return $("");
	}
	
	@Override
	public Bitmap eval(Task task, Bitmap sourceBitmap, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
		Bitmap overlayBitmap = getBitmap($(""), args, null);
		Bitmap maskBitmap = getBitmap($(""), args, null);
		boolean invert = getBoolean($(""), args, false);
		getString($(""), args, $(""));
		
		System.nanoTime();
		Matrix overlayMat = new Matrix();
		int outWidth = sourceBitmap.getWidth();
		int outHeight = sourceBitmap.getHeight();
		float overlayScale = 1f;
		// Cover scaling about the center: for a 1000x500 output and a 200x200 overlay the scale is
		// max(5, 2.5) = 5, giving 1000x1000 with 250 rows outside at top and bottom. Halves use
		// integer division.
		overlayMat.postTranslate(-overlayBitmap.getWidth() / 2, -overlayBitmap.getHeight() / 2);
		overlayScale = Math.max((float) outWidth / (float) overlayBitmap.getWidth(), (float) outHeight / (float) overlayBitmap.getHeight());
		overlayMat.postScale(overlayScale, overlayScale);
		overlayMat.postTranslate(outWidth / 2, outHeight / 2);
		
		Matrix maskMat = new Matrix();
		maskMat.postTranslate(-maskBitmap.getWidth() / 2, -maskBitmap.getHeight() / 2);
		float maskScale = Math.max((float) outWidth / (float) maskBitmap.getWidth(), (float) outHeight / (float) maskBitmap.getHeight());
		maskMat.postScale(maskScale, maskScale);
		maskMat.postTranslate(outWidth / 2, outHeight / 2);
		// Both mask renders use the same matrix, so their pixels line up; they act as per-pixel
		// weights for the two images.
		Bitmap maskGray = Bitmaps.toGrayscale(maskBitmap, outWidth, outHeight, maskMat);
		Bitmap invertedMaskGray = Bitmaps.toInvertedGrayscale(maskBitmap, outWidth, outHeight, maskMat);
		
		Bitmap overlayGray;
		Bitmap sourceGray;
		// Inverting only swaps which gray buffer weights the overlay and which weights the source.
		if (invert) {
			overlayGray = invertedMaskGray;
			sourceGray = maskGray;
		} else {
			overlayGray = maskGray;
			sourceGray = invertedMaskGray;
		}
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// With MULTIPLY, drawing onto a gray buffer scales each color by the mask gray at that
		// pixel.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		Canvas inCanvas = new Canvas(overlayGray);
		Canvas outCanvas = new Canvas(sourceGray);
		inCanvas.drawBitmap(overlayBitmap, overlayMat, paint);
		// The source already has the output size, so it is drawn at the origin with no matrix.
		outCanvas.drawBitmap(sourceBitmap, 0f, 0f, paint);
		// On API levels below 11 the paint stays in MULTIPLY for the final draw.
		if (Build.VERSION.SDK_INT >= 11) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		}
		// Adding the weighted source onto the weighted overlay gives overlay × m + source × (1 −
		// m) where the two grays sum to white.
		inCanvas.drawBitmap(sourceGray, 0f, 0f, paint);
		
		// Returns the buffer that received the overlay and then the added source.
		return invert ? invertedMaskGray : maskGray;
	}
	
	/**
	 * Maps a blend type name to a numeric code, 1 to 6 or 101; any unmatched name, null included,
	 * gives 0.
	 */
	public final static int blendTypeToInt(String blendType) {
		if ($("").equals(blendType))
			return 1;
		if ($("").equals(blendType))
			return 2;
		if ($("").equals(blendType))
			return 3;
		if ($("").equals(blendType))
			return 4;
		if ($("").equals(blendType))
			return 5;
		if ($("").equals(blendType))
			return 6;
		if ($("").equals(blendType))
			return 101;
		return 0;
	}
	
	@Override
	public Filter copy() {
		MaskBlend f = new MaskBlend();
		copyChildren(f);
		return f;
	}
	
	public static MaskBlend create(Filter sourceImage, Filter overlayImage, Filter maskLayer) {
		return create(sourceImage, overlayImage, maskLayer, false);
	}
	
	/**
	 * Sets the source, overlay and mask arguments, the invert flag boxed as a Boolean, and one
	 * more string argument.
	 */
	public static MaskBlend create(Filter sourceimage, Filter overlayImage, Filter maskLayer, boolean invert) {
		MaskBlend maskBlend = new MaskBlend();
		maskBlend.setArg($(""), sourceimage);
		maskBlend.setArg($(""), overlayImage);
		maskBlend.setArg($(""), maskLayer);
		Boolean invertArg = invert;
		maskBlend.setArg($(""), invertArg);
		maskBlend.setArg($(""), $(""));
		return maskBlend;
	}
	
}
