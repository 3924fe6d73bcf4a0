/*
 * Filter with no source image that loads a bitmap for a data-provider key. A non-negative frame id
 * selects a frame; otherwise the image is decoded within the min and max size arguments and the
 * context's cap. In preview mode the bitmap is wrapped in a ScaledBitmap whose logical size is
 * computed from the encoded header, under a sha1 tied to the size cap. preEval reads the header
 * dimensions to predict the result type and caches them on the instance per key; copy carries that
 * cache over.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import zenderex.Bitmaps;
import zenderex.Crash;
import zenderex.Dimensions;
import zenderex.Log;
import zenderex.TypedFunction0;

import java.io.InputStream;
import java.util.HashMap;

import sbzr.Task;

import static unnamed.StringDecoder2.$;

public class LoadImage extends ImageFilter {
	
	public static final String TAG = LoadImage.class.toString();
	
	/**
	 * The last key whose header dimensions were read, and those dimensions, so preEval reads the
	 * stream again only when the key changes.
	 */
	public String cachedSourceKey = null;
	public Dimensions cachedDim = null;
	
	@Override
	public String getName() {
		return $("");
	}
	
	@Override
	public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
		Bitmap bmp = null;
		try {
			// get the inputstream generator for source
			String key = getString($(""), args);
			TypedFunction0<InputStream> sourceAsIS = ec.dataProvider.getInputStreamGenerator(key);
			String originalPath = ec.dataProvider.getOriginalPath(key);
			int minSize = getInt($(""), args, 0);
			int maxSize = getInt($(""), args, 0);
			// The default of -1 means the image is not loaded as a frame.
			float frameId = getFloat($(""), args, -1f);
			
			// get the image
			if (frameId >= 0) {
				bmp = ec.dataProvider.loadFrame(key, frameId);
			} else {
				bmp = Bitmaps.loadBitmap(originalPath, sourceAsIS, minSize, maxSize, ec.maxBitmapSize, null);
			}
			
			Log.d(TAG, $("") + key + $("") + bmp);
			
			if (ec.task != null && !ec.task.isCanceled()) {
				// Progress is reported only when the context has a task that is not canceled,
				// though the call goes to the task parameter.
				task.reportProgress(Integer.toString(hashCode()), 1f);
			}
			
			// translate the signature of the arguments into the result sha1
			String sig = getSignatureFromValues(args);
			String resultSha1 = Value.getSHA1(sig);
			if (ec.preview) {
				Dimensions dim;
				try (InputStream input = sourceAsIS.eval()) {
					dim = Bitmaps.getBitmapDimensions(input);
				}
				// The logical size comes from the full header size with a final argument of 0,
				// where preEval passes the context's cap, so the ScaledBitmap can be larger than
				// the bitmap it holds.
				dim = Bitmaps.getDimensions(dim.width, dim.height, minSize, maxSize, 0);
				return Value.createWithSHA1(new ScaledBitmap(bmp, dim.width, dim.height), MultithreadedEvaluator.getSizeCapSHA1(resultSha1, ec.maxBitmapSize));
			}
			return Value.createWithSHA1(bmp, resultSha1);
		} catch (Throwable t) {
			throw new EvalException();
		}
	}
	
	@Override
	public PreValue preEval(HashMap<String, PreValue> args, EvalContext ec) {
		zpfr.filter.type.Bitmap t = zpfr.filter.type.Bitmap.INSTANCE;
		try {
			Integer minSize = getPreValue(Integer.class, $(""), args, 0, null);
			Integer maxSize = getPreValue(Integer.class, $(""), args, 0, null);
			String key = getPreValue(String.class, $(""), args, null);
			// A sized type is produced only when key, minimum and maximum are all known before
			// evaluation; otherwise the unsized Bitmap type is returned.
			if (key != null && minSize != null && maxSize != null) {
				if (key.equals(cachedSourceKey) && cachedDim != null) {
					// done, we already have the dim
				} else {
					InputStream is = ec.dataProvider.getInputStreamGenerator(key).eval();
					cachedDim = Bitmaps.getBitmapDimensions(is);
					cachedSourceKey = key;
				}
				if (cachedDim != null) {
					Dimensions dim = Bitmaps.getDimensions(cachedDim.width, cachedDim.height, minSize, maxSize, ec.maxBitmapSize);
					t = new zpfr.filter.type.Bitmap(dim.width, dim.height);
				}
			}
		} catch (Throwable e) {
			Crash.logException(e);
		}
		return new PreValue(null, null, t, 1);
	}
	
	@Override
	public Filter copy() {
		LoadImage f = new LoadImage();
		f.cachedDim = cachedDim;
		f.cachedSourceKey = cachedSourceKey;
		copyChildren(f);
		return f;
	}
	
	@Override
	public String outShort() {
		Filter imgArg = getArg($(""));
		if (imgArg == null) {
			return getName();
		}
		return getName() + "" + imgArg.outShort() + "";
	}
	
}
