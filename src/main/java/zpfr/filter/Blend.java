/*
 * Builds and evaluates a filter that draws an overlay image over the input bitmap, scaled to cover
 * it and centered, with an opacity percentage and a blend mode chosen by name. create stores
 * background, overlay, blend type and opacity as filter arguments, and eval reads them back
 * through lookAt, draws onto a copy of the input and returns that copy. One blend type works by
 * inverting the input, adding the overlay, and inverting the result.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import zenderex.Bitmaps;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

// Draws an overlay bitmap on top of another with a given opacity and blend mode
public class Blend extends ImageTransform {
  public final static String TAG = Blend.class.toString();
  public final static String NORMAL = "";
  public final static String ADD = "ADD";
  public final static String MUL = "MUL";
  public final static String SUB  = "SUB";

  /**
   * Maps four decoded type names to 1 through 4; any other string, or null, gives 0.
   */
  public final static int blendTypeToInt(String type) {
    if (StringDecoder2.decode("").equals(type)){
      return  1;
    }
    if (StringDecoder2.decode("").equals(type)){
      return  2;
    }
    if (StringDecoder2.decode("").equals(type)){
      return  3;
    }
    if (StringDecoder2.decode("").equals(type)){
      return  4;
    }
    return 0;
  }

  public static Filter create(Filter background, Filter overlay,
                              String blendType) {
    // Defaults opacity to 100, which eval turns into full alpha.
    return create(background, overlay, blendType, 100);
  }

  public static Filter create(Filter background, Filter overlay,
                              String blendType, float blendOpacity) {
    Filter nested = new Blend();
    nested.setArg(StringDecoder2.decode(""), background);
    nested.setArg(StringDecoder2.decode(""), overlay);
    nested.setArg(StringDecoder2.decode(""), blendType);
    nested.setArg(StringDecoder2.decode(""), blendOpacity);
    return nested;
  }

  @Override public Bitmap eval(Task task, Bitmap bitmap, float xc, float yc,
                               HashMap<String, Value> lookAt,
                               String dev, EvalContext context) throws
      EvalException {
    Bitmap overlay =
      getBitmap(StringDecoder2.decode(""), lookAt, null);
    // Opacity is a percentage; eval falls back to 50 when it is unset.
    float opacity = getFloat(StringDecoder2.decode(""), lookAt, 50);
    String blend = getString(StringDecoder2.decode(""), lookAt,
      StringDecoder2.decode(""));
    System.nanoTime();
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix m = new Matrix();
    m.postTranslate(-overlay.getWidth() / 2, -overlay.getHeight() / 2);
    // Cover scaling: a 400x300 input with a 200x200 overlay gives s = max(2, 1.5) = 2, so the
    // 400x400 overlay is centered and 50 px spill past the top and bottom.
    float s = Math.max((float) w / (float) overlay.getWidth(),
      (float) h / (float) overlay.getHeight());
    m.postScale(s, s);
    m.postTranslate(w / 2, h / 2);
    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    Bitmap dstBitmap = Bitmaps.copy(bitmap);
    Canvas c = new Canvas(dstBitmap);
    // Blend type that is drawn on an inverted copy and inverted back afterwards
    String invertBlend = StringDecoder2.decode("");
    ColorMatrixColorFilter mFilter = null;
    if (invertBlend.equals(blend)) {
      ColorMatrix inv = new ColorMatrix();
      // Each color channel becomes 255 minus itself; alpha is kept.
      inv.set(new float[] {
        -1, 0, 0, 0, 255,
        0, -1, 0, 0, 255,
        0, 0, -1, 0, 255,
        0, 0, 0, 1, 0
      });
      mFilter = new ColorMatrixColorFilter(inv);
      paint.setColorFilter(mFilter);
      c.drawBitmap(bitmap, 0, 0, paint);
      paint.setColorFilter(null);
    }
    // Below API 11 no transfer mode is set, and the overlay is drawn with the default source-over.
    if (Build.VERSION.SDK_INT >= 11) {
      PorterDuff.Mode mode = PorterDuff.Mode.OVERLAY;
      if (invertBlend.equals(blend)
          || StringDecoder2.decode("").equals(blend)) {
        mode = PorterDuff.Mode.ADD;
      } else if (StringDecoder2.decode("").equals(blend)) {
        mode = PorterDuff.Mode.MULTIPLY;
      }
      paint.setXfermode(new PorterDuffXfermode(mode));
    }
    // Percent to alpha: 100 gives 255, and 50 gives 127 after truncation.
    paint.setAlpha((int) (opacity * .01f * 255));
    c.drawBitmap(overlay, m, paint);
    // mFilter is non-null here because it was built under the same condition; for opaque pixels at
    // full opacity, inverting, adding and inverting back leaves background minus overlay, floored
    // at zero.
    if (invertBlend.equals(blend)) {
      paint.setColorFilter(mFilter);
      paint.setXfermode(null);
      paint.setAlpha(255);
      Bitmap res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas cres = new Canvas(res);
      cres.drawBitmap(dstBitmap, 0, 0, paint);
      dstBitmap = res;
    }
    return dstBitmap;
  }

  @Override public Filter copy() {
    Blend copy = new Blend();
    copyChildren(copy);
    return copy;
  }

  @Override public String getName() {
    return StringDecoder2.decode("");
  }
}
