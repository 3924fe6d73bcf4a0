/*
 * Renders a series of nested shape cutouts over an image. The source is drawn once as the base.
 * Then, for each step, a shape path is built around the image center at an interpolated size, a
 * scaled and shifted copy of the source is clipped to it through an alpha mask, and the result is
 * layered onto the output, optionally with a drop shadow under the shape. Interpolation is linear
 * in the step index, so the last step reaches the target values exactly.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class ConcentricTransformImage extends ImageTransform
{
	public static final String TAG = ConcentricTransformImage.class.toString();

	public static final String HEART = "";
	public static final String DIAMOND = "";
	public static final String HEXAGON = "";
	public static final String TRIANGLE = "";
	public static final String SUN = "";
	public static final String STAR5 = "";
	public static final String STAR6 = "";
	public static final String PENTAGON = "";
	public static final String STAR4 = "";
	public static final String CIRCLE = "";
	public static final String RECTANGLE = "";

	/**
	 * Shared by all instances and refilled with the same pairs by every constructor; eval reads
	 * the starting mask scale from it by shape type.
	 */
	public static final HashMap<String, Float> scaleFactorByType = new HashMap<String, Float>();

	public ConcentricTransformImage()
	{
		scaleFactorByType.put(StringDecoder2.decode(HEART), 2.4f);
		scaleFactorByType.put(StringDecoder2.decode(DIAMOND), 2.0f);
		scaleFactorByType.put(StringDecoder2.decode(HEXAGON), 1.42f);
		scaleFactorByType.put(StringDecoder2.decode(TRIANGLE), 1.0f);
		scaleFactorByType.put(StringDecoder2.decode(SUN), 2.8f);
		scaleFactorByType.put(StringDecoder2.decode(STAR5), 2.7f);
		scaleFactorByType.put(StringDecoder2.decode(STAR6), 2.1f);
		scaleFactorByType.put(StringDecoder2.decode(PENTAGON), 2.5f);
		scaleFactorByType.put(StringDecoder2.decode(STAR4), 1.7f);
		scaleFactorByType.put(StringDecoder2.decode(CIRCLE), 1.6f);
		scaleFactorByType.put(StringDecoder2.decode(RECTANGLE), 1.5f);
	}

	@Override
	public Bitmap eval(Task task, Bitmap sourceImage, float renderSizeScale, float frame, HashMap<String, Value> values,
			String sha1, EvalContext evalContext) throws EvalException
	{
		final int sourceWidth = sourceImage.getWidth();
		final int sourceHeight = sourceImage.getHeight();

		// Get parameters
		String type = getString(StringDecoder2.decode(""), values, StringDecoder2.decode(""));
		float scale = getFloat(StringDecoder2.decode(""), values, 1.0f);
		float quality = getFloat(StringDecoder2.decode(""), values, 0.0f);
		float rotation = getFloat(StringDecoder2.decode(""), values, 0.75f);
		int steps = getInt(StringDecoder2.decode(""), values, 8);

		float normX = getFloat(StringDecoder2.decode(""), values, 0.0f);
		float dx = normX * sourceWidth;
		float normY = getFloat(StringDecoder2.decode(""), values, 0.0f);
		float dy = normY * sourceWidth;

		float normDx = getFloat("", values, 0.0f);
		float dDx = normDx * sourceWidth;
		float normDy = getFloat("", values, 0.0f);
		float dDy = normDy * sourceWidth;

		int bgWidth = Math.max(sourceWidth, sourceHeight);
		float centerX = sourceWidth / 2;
		float centerY = sourceHeight / 2;

		Bitmap outputImage = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
		Canvas outputCanvas = new Canvas(outputImage);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);

		Bitmap temp = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
		Bitmap mask = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);

		drawImage(outputCanvas, sourceImage, 0, 0, 1, p);

		// The type must be a key put by the constructor; a missing key yields null, and unboxing
		// that to float throws NullPointerException.
		float startScale = scaleFactorByType.get(type);

		// With steps of zero or less the loop is skipped and the output holds only the plain copy
		// drawn above.
		for (int i = 1; i <= steps; i++)
		{
			// Progress runs from 1/steps up to exactly 1, so the last step lands on the target
			// values; with 8 steps, step 2 gives 0.25.
			float progress = i / (float) steps;

			if (task != null)
			{
				task.reportProgress(Integer.toString(hashCode()), progress);
			}

			// Mask scale moves linearly from the per-type start toward the value read with default
			// 0.75; start 2.4 at progress 0.25 gives 2.4 + 0.25 × (0.75 − 2.4) = 1.9875.
			float tScale = startScale + progress * (rotation - startScale);
			float tDx = progress * dx;
			float tDy = progress * dy;
			float tDDx = progress * dDx;
			float tDDy = progress * dDy;
			float tScaleBg = 1 + progress * (scale - 1);

			float offset = tScale * bgWidth / 2;
			Path maskPath = CutoutMirrorImage.makePath(centerX, centerY, offset, type);

			RectF maskBounds = new RectF();
			maskPath.computeBounds(maskBounds, true);
			// The bounds are shifted by the mask offset so the coverage checks below use where the
			// shape is actually drawn.
			maskBounds.offset(tDDx, tDDy);

			// Skipped for a degenerate path, which leaves the interpolated background scale and
			// offset unchanged.
			if ((maskBounds.width() != 0) && (maskBounds.height() != 0))
			{
				// Smallest background scale at which the scaled image is at least as wide and tall
				// as the shape; a 200×100 box on a 100×100 image gives max(2, 1) = 2.
				float fitScale = Math.max(maskBounds.width() / sourceWidth, maskBounds.height() / sourceHeight);

				if (tScaleBg < fitScale)
				{
					tScaleBg = fitScale;
				}

				float bgX = tDx;
				// Left edge of the source after scaling about the center and shifting. If it lies
				// inside the shape, the image moves left to meet the shape's left bound. The
				// right, top and bottom checks below do the same for the other sides, so the image
				// spans the whole shape box.
				float realX = -centerX * tScaleBg + centerX + tDx;

				if (realX > maskBounds.left)
				{
					bgX += maskBounds.left - realX;
				}

				float right = centerX * tScaleBg + centerX + bgX;

				if (right < maskBounds.right)
				{
					bgX += maskBounds.right - right;
				}

				float bgY = tDy;
				float realY = -centerY * tScaleBg + centerY + tDy;

				if (realY > maskBounds.top)
				{
					bgY += maskBounds.top - realY;
				}

				float bottom = centerY * tScaleBg + centerY + bgY;

				if (bottom < maskBounds.bottom)
				{
					bgY += maskBounds.bottom - bottom;
				}

				tDx = bgX;
				tDy = bgY;
			}

			// The mask bitmap is reused across steps, so it is cleared to transparent before the
			// new shape is painted white; only its alpha matters for the later DST_IN pass.
			Canvas tempCanvas = new Canvas(mask);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			tempCanvas.drawRect(0, 0, sourceWidth, sourceHeight, p);
			// CLEAR must be removed before the path is drawn, or the shape would erase pixels
			// instead of painting them.
			p.setXfermode(null);
			p.setColor(Color.WHITE);

			drawMask(tempCanvas, tDDx, tDDy, maskPath, p);

			if (quality > 0)
			{
				Paint shadowPaint = new Paint();
				// Shadow blur grows with quality, image size and mask scale: quality 10 on a
				// 500-pixel short side at scale 2 gives 10 / 500 × 500 × 2 = 20. The shadow is
				// drawn before the clipped image, so only the blur outside the shape stays
				// visible.
				shadowPaint.setShadowLayer(quality / 500 * Math.min(sourceWidth, sourceHeight) * tScale, 0, 0, 0xFF000000);
				drawMask(outputCanvas, tDDx, tDDy, maskPath, shadowPaint);
			}

			drawImage(outputCanvas, sourceImage, temp, tDx, tDy, tScaleBg, mask, p);
		}

		// The scratch bitmaps are released here; only the output bitmap is returned.
		temp.recycle();
		mask.recycle();

		return outputImage;
	}

	/**
	 * Scales the image about its own center, then shifts it by (x, y); for width 100 and scale 2,
	 * x=0 maps to −50 and x=100 maps to 150.
	 */
	public void drawImage(Canvas canvas, Bitmap image, float x, float y, float scale, Paint p)
	{
		int width = image.getWidth();
		int height = image.getHeight();

		Matrix matrix = new Matrix();
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(width / 2, height / 2);
		matrix.postTranslate(x, y);
		canvas.drawBitmap(image, matrix, p);
	}

	/**
	 * Scales about the canvas center rather than the image center; in eval both equal the source
	 * size. The transformed image goes into temp, and DST_IN keeps it only where the mask has
	 * alpha. The xfermode is reset before temp is composited, so the final draw blends normally.
	 */
	public void drawImage(Canvas canvas, Bitmap image, Bitmap temp, float x, float y, float scale, Bitmap mask, Paint p)
	{
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		Matrix matrix = new Matrix();
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(width / 2, height / 2);
		matrix.postTranslate(x, y);

		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		Canvas tempCanvas = new Canvas(temp);
		tempCanvas.drawBitmap(image, matrix, null);
		tempCanvas.drawBitmap(mask, 0, 0, p);
		p.setXfermode(null);

		canvas.drawBitmap(temp, 0, 0, p);
	}

	/**
	 * save and restore keep the translation from carrying over to later draws on the same canvas.
	 */
	public void drawMask(Canvas c, float x, float y, Path maskPath, Paint p)
	{
		c.save();
		c.translate(x, y);
		c.drawPath(maskPath, p);
		c.restore();
	}

	@Override
	public Filter copy()
	{
		ConcentricTransformImage c = new ConcentricTransformImage();
		copyChildren(c);
		return c;
	}

	@Override
	public String getName()
	{
		return StringDecoder2.decode("");
	}
}
