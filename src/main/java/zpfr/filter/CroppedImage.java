/*
 * Crops an image to a rectangle given as four fractions, each multiplied by the image width, so
 * vertical positions are also measured in widths. getOutputSize repeats the same arithmetic and
 * validity test, so its size matches what eval returns.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import zenderex.Dimensions;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class CroppedImage extends ImageTransform
{
	public CroppedImage()
	{
	}

	@Override
	public android.graphics.Bitmap eval(Task task, Bitmap image, float renderSizeScale, float frame, HashMap<String, Value> values,
			String sha1, EvalContext evalContext) throws EvalException
	{
		float sourceWidth = image.getWidth();

		int dx1 = Math.round(getFloat("", values, 0) * sourceWidth);
		int dx2 = Math.round(getFloat("", values, 0) * sourceWidth);
		int dy1 = Math.round(getFloat("", values, 1.0f) * sourceWidth);
		int dy2 = Math.round(getFloat("", values, image.getHeight() / sourceWidth) * sourceWidth);

		// An empty, inverted or out-of-range rectangle returns the input bitmap itself; with all
		// defaults both x values are 0, so the input comes back unchanged. For a 200×100 image,
		// fractions 0.1, 0.5, 0.1 and 0.4 give pixels 20, 100, 20 and 80, and an 80×60 crop.
		if ((dx1 < dx2) && (dy1 < dy2) && (dx1 >= 0) && (dy1 >= 0) && (dx2 <= image.getWidth()) && (dy2 <= image.getHeight()))
		{
			Bitmap crop = Bitmap.createBitmap(dx2 - dx1, dy2 - dy1, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(crop);

			Rect src = new Rect(dx1, dy1, dx2, dy2);
			Rect dst = new Rect(0, 0, crop.getWidth(), crop.getHeight());
			canvas.drawBitmap(image, src, dst, null);

			return crop;
		}
		else
		{
			return image;
		}
	}

	@Override
	public Dimensions getOutputSize(int inputWidth, int inputHeight, int macroblockSize, HashMap<String, PreValue> arguments)
	{
		float sourceWidth = inputWidth;

		int dx1 = Math.round(getPreValue(Float.class, "", arguments, 0f) * sourceWidth);
		int dx2 = Math.round(getPreValue(Float.class, "", arguments, 0f) * sourceWidth);
		int dy1 = Math.round(getPreValue(Float.class, "", arguments, 1f) * sourceWidth);
		int dy2 = Math.round(
				getPreValue(Float.class, "", arguments, inputHeight / sourceWidth) * sourceWidth);

		// Falls back to the input size in exactly the cases where eval returns the input.
		if ((dx1 < dx2) && (dy1 < dy2) && (dx1 >= 0) && (dy1 >= 0) && (dx2 <= inputWidth) && (dy2 <= inputHeight))
		{
			return new Dimensions(dx2 - dx1, dy2 - dy1);
		}
		else
		{
			return new Dimensions(inputWidth, inputHeight);
		}
	}

	@Override
	public Filter copy()
	{
		CroppedImage c = new CroppedImage();
		copyChildren(c);
		return c;
	}

	@Override
	public String getName()
	{
		return StringDecoder2.decode("");
	}
}
