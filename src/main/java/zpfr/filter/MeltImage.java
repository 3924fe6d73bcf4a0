package zpfr.filter;

import android.graphics.Bitmap;

import zenderex.Bitmaps;
import zenderex.Log;
import zenderex.Pair;

import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import static unnamed.StringDecoder2.$;

public class MeltImage extends ImageTransform {
	
	public static final String TAG = MeltImage.class.toString();
	
	public String lastSourceSHA1 = null;
	public int lastIterations = 0;
	public String lastSHA1 = null;
	
	public static final Random RND = new Random();
	
	@Override
	public String getName() {
		return $("");
	}
	
	@Override
	public synchronized Bitmap eval(Task task, Bitmap sourceBitmap, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
		int iterations = getInt($(""), args, 1);
		
		Bitmap outBitmap;
		Pair<Bitmap, Boolean> out = createOrReuseResultBitmap(sourceBitmap, args, ec);
		outBitmap = out.left;
		boolean isSameBitmap = out.right;
		if (isSameBitmap && iterations < lastIterations) {
			// fewer iterations than the reused bitmap holds: melt a fresh copy
			outBitmap = Bitmaps.copy(sourceBitmap);
			isSameBitmap = false;
		}
		
		if (isSameBitmap) {
			Log.d(TAG, $("") + lastIterations + $("") + iterations);
		}
		// a reused bitmap only needs the iterations not yet applied
		run(outBitmap, isSameBitmap ? iterations - lastIterations : iterations);
		lastIterations = iterations;
		lastSourceSHA1 = args.get($("")).getSHA1();
		lastSHA1 = Value.getSHA1(getSignatureFromValues(args));
		
		return outBitmap;
	}
	
	protected Pair<Bitmap, Boolean> createOrReuseResultBitmap(Bitmap sourceBitmap, HashMap<String, Value> args, EvalContext ec) {
		boolean isSameBitmap = false;
		Bitmap outBitmap;
		if (lastSourceSHA1 != null && lastSHA1 != null && ec.cache != null) {
			Log.d(TAG, $("") + lastIterations);
			// check if insha1 and lastsourcesha1 are the same
			String inSHA1 = args.get($("")).getSHA1();
			isSameBitmap = inSHA1.equals(lastSourceSHA1);
			if (isSameBitmap) {
				Value v = ec.cache.get(lastSHA1);
				if (v != null && v.getValue() instanceof Bitmap) {
					// verify that we really have the same size
					Bitmap lastBitmap = (Bitmap) v.getValue();
					if (lastBitmap.getWidth() != sourceBitmap.getWidth() || lastBitmap.getHeight() != sourceBitmap.getHeight()) {
						// attempting to melt an image of a different size
						// than the last image, so create a new bitmap
						isSameBitmap = false;
						outBitmap = Bitmaps.copy(sourceBitmap);
					} else {
						
						outBitmap = lastBitmap;
						
						// the last bitmap is reused as the result, so take it out of the cache
						ec.cache.remove(lastSHA1);
					}
				} else {
					isSameBitmap = false;
					outBitmap = Bitmaps.copy(sourceBitmap);
				}
			} else {
				// create new bitmap if not the same
				outBitmap = Bitmaps.copy(sourceBitmap);
			}
		} else {
			// start from a copy of the source bitmap
			outBitmap = Bitmaps.copy(sourceBitmap);
		}
		return new Pair<Bitmap, Boolean>(outBitmap, isSameBitmap);
	}
	
	protected void run(Bitmap outBitmap, int iterations) {
		Log.d(TAG, $("") + iterations + $(""));
		int w = outBitmap.getWidth();
		int h = outBitmap.getHeight();
		
		// shift a random column down by one pixel per iteration
		int[] colorColumn = new int[h];
		for (int i = 0; i < iterations; i++) {
			int col = RND.nextInt(w);
			outBitmap.getPixels(colorColumn, 0, 1, col, 0, 1, h);
			outBitmap.setPixels(colorColumn, 0, 1, col, 1, 1, h - 1);
		}
	}
	
	@Override
	public boolean isPreviewable() {
		return false;
	}
	
	@Override
	public Filter copy() {
		MeltImage f = new MeltImage();
		copyChildren(f);
		return f;
	}
	
}
