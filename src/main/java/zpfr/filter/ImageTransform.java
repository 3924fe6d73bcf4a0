/*
 * Base class for filters that turn one source bitmap into a new one. The outer eval unpacks the
 * source argument, which is a plain Bitmap or a ScaledBitmap carrying a larger logical size. It
 * then runs the subclass eval, with a progress thread if the subclass does not report itself. It
 * records the elapsed time in a per-class ComputationTimeModel and wraps the result again. preEval
 * uses the same model and getOutputSize to predict the result type and computation time before
 * anything runs.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Matrix3f;

import zenderex.Bitmaps;
import zenderex.Dimensions;
import zenderex.SetableBoolean;

import java.util.HashMap;

import sbzr.Task;
import sbzr.TaskCanceledException;

import static unnamed.StringDecoder2.$;

import zpfr.filter.type.Type;

public abstract class ImageTransform extends ImageFilter {
	
	/**
	 * Keyed by the concrete subclass, so every instance of one filter class feeds and reads the
	 * same timing model.
	 */
	protected final static HashMap<Class, ComputationTimeModel> computationTimeModels = new HashMap<Class, ComputationTimeModel>();
	
	@Override
	public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
		long t0 = System.nanoTime();
		// One signature serves as the result's signature and, hashed, as the sha1 handed to the
		// subclass eval.
		String sig = getSignatureFromValues(args);
		
		// get source bitmap if there is one
		ScaledBitmap sb = null;
		Bitmap bmp = null;
		float scaleX = 1f;
		float scaleY = 1f;
		String srcName = $("");
		Value v = args.get(srcName);
		// An error value is not evaluated but passed upward unchanged inside a PropagateException.
		if (v != null && v.isError()) {
			throw new PropagateException(v);
		} else if (v != null && v.getValue() instanceof Bitmap) {
			bmp = (Bitmap) v.getValue();
			sb = null;
		} else if (v != null && v.getValue() instanceof ScaledBitmap) {
			sb = (ScaledBitmap) v.getValue();
			bmp = sb.bitmap;
			// Logical size over pixel size: a ScaledBitmap of width 2000 holding a 500-pixel-wide
			// bitmap gives scaleX 4.
			scaleX = ((float) sb.width) / ((float) bmp.getWidth());
			scaleY = ((float) sb.height) / ((float) bmp.getHeight());
		} else if (requiresSourceBitmap()) {
			throw new IncorrectArgumentException(srcName, v);
		}
		
		// launch progress reporting thread if required
		final SetableBoolean isEvaling = new SetableBoolean(true);
		if (!selfReports()) {
			startReportingThread(ec, Integer.toString(hashCode()), isEvaling);
		}
		
		Bitmap resultBitmap;
		try {
			resultBitmap = eval(task, bmp, scaleX, scaleY, args, Value.getSHA1(sig), ec);
		} finally {
			isEvaling.value = false;
		}
		
		long t1 = System.nanoTime();
		
		// The data point uses the size cap whenever one is set (zero included), otherwise the
		// result's pixel count, or 1 when there is no result.
		int V = ec.maxBitmapSize >= 0 ? ec.maxBitmapSize : (resultBitmap != null ? resultBitmap.getWidth() * resultBitmap.getHeight() : 1);
		getComputationTimeModel().addDataPoint(V, t1 - t0);
		
		// The result already exists at this point, so a cancellation seen while reporting the
		// final progress is ignored.
		if (ec.task != null) {
			try {
				ec.task.reportProgress(Integer.toString(hashCode()), 1f);
			} catch (TaskCanceledException e) {}
		}
		
		// Rescales the logical size by the same factors: a 500x300 result with scale 4 becomes a
		// 2000x1200 ScaledBitmap.
		if (sb != null) {
			return Value.createWithSig(new ScaledBitmap(resultBitmap, 
					Math.round(resultBitmap.getWidth() * scaleX),
					Math.round(resultBitmap.getHeight() * scaleY)), sig);
		}
		return Value.createWithSig(resultBitmap, sig);
	}
	
	public abstract Bitmap eval(Task task, Bitmap sourceBitmap, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException;
	
	public boolean requiresSourceBitmap() {
		return true;
	}
	
	/**
	 * Override and return false if the filter does not report its progress
	 * itself; a reporting thread is started then.
	 */
	public boolean selfReports() {
		return true;
	}
	
	@Override
	public PreValue preEval(HashMap<String, PreValue> args, EvalContext ec) {
		// Without a source argument the type stays an unsized Bitmap and the estimate stays 1.
		PreValue srcArg = args.get($(""));
		Type srcType = zpfr.filter.type.Bitmap.INSTANCE;
		double computationTimeEstimate = 1;
		if (srcArg != null) {
			srcType = getResultType(srcArg.getType());
		}
		{
			ComputationTimeModel model = getComputationTimeModel();
			if (srcType instanceof zpfr.filter.type.Bitmap) {
				zpfr.filter.type.Bitmap srcBitmapType = (zpfr.filter.type.Bitmap) srcType;
				if (srcBitmapType.getWidth() != null && srcBitmapType.getHeight() != null) {
					int w = srcBitmapType.getWidth();
					int h = srcBitmapType.getHeight();
					int V = w * h;
					
					// A positive cap bounds the pixel count used for the estimate; for example,
					// 4000x3000 is 12,000,000 pixels, reduced to the cap if the cap is smaller.
					V = ec.maxBitmapSize > 0 ? Math.min(V, ec.maxBitmapSize) : V;
					computationTimeEstimate = model.getComputationTimeEstimate(V);
					
					// A non-null size from getOutputSize replaces the type with a sized Bitmap
					// type.
					Dimensions dim = getOutputSize(w, h, ec.maxBitmapSize, args);
					srcType = dim != null ? new zpfr.filter.type.Bitmap(dim.width, dim.height) : srcType;
				} else if (ec.maxBitmapSize > 0) {
					computationTimeEstimate = model.getComputationTimeEstimate(ec.maxBitmapSize);
				}
			}
		}
		
		return new PreValue(null, null, srcType, computationTimeEstimate);
	}
	
	public Type getResultType(Type srcType) {
		return srcType;
	}
	
	/**
	 * @param maxSize 0 or less if no size cap
	 */
	public Dimensions getOutputSize(int srcWidth, int srcHeight, int maxSize, HashMap<String, PreValue> args) {
		if (maxSize <= 0)
			return new Dimensions(srcWidth, srcHeight);
		// With a positive cap, the size comes from Bitmaps.getDimensions with zero for its two
		// middle arguments and the cap last.
		return Bitmaps.getDimensions(srcWidth, srcHeight, 0, 0, maxSize);
	}
	
	public ComputationTimeModel getComputationTimeModel() {
		// Created lazily on first use for each concrete class and named after it.
		ComputationTimeModel m = computationTimeModels.get(getClass());
		if (m == null) {
			m = new LinearComputationTimeModel(getClass().getName());
			computationTimeModels.put(getClass(), m);
		}
		return m;
	}
	
	protected void startReportingThread(EvalContext ec, String progressKey, final SetableBoolean isEvaling) {
		// With no task there is nothing to report to, so no thread is started.
		if (ec.task == null) {
			return;
		}
		final Task task = ec.task;
		final String progressKey2 = progressKey;
		Thread reporterThread = new Thread() {
			@Override
			public void run() {
				float p = 0;
				while (isEvaling.value) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
					}
					// Each 15 ms tick halves the remaining distance to 1: 0.5, 0.75, 0.875 and so
					// on; it never reaches 1, and the outer eval reports the final 1.
					p = p + (1f - p) / 2f;
					// The flag is checked again after the sleep so that no progress is reported
					// once evaluation has finished or the task was canceled.
					if (!task.isCanceled() && isEvaling.value) {
						task.reportProgressNoException(progressKey2, p);
					}
				}
			}
		};
		reporterThread.start();
	}
	
	/**
	 * Centers a source of size inw x inh in an area of size w x h, scaled to
	 * fit inside it.
	 * 
	 * @param m
	 * @param w area width
	 * @param h area height
	 * @param inw source width
	 * @param inh source height
	 */
	public static void applyCenteredOverfit(Matrix3f m, float w, float h, float inw, float inh) {
		// Uses the smaller ratio, so the source fits inside the area: for a 100x50 area and a
		// 200x200 source the scale is 0.25, giving a centered 50x50.
		float scale = Math.min(w / inw, h / inh);
		m.translate(w / 2f, h / 2f);
		m.scale(scale, scale);
		m.translate(-inw / 2f, -inh / 2f);
	}
	
	/**
	 * Centers a source of size inw x inh in an area of size w x h, scaled to
	 * cover it.
	 */
	public static void applyCenteredOverfit(Matrix m, float w, float h, float inw, float inh) {
		// Uses the larger ratio and post-operations in point order: for a 100x50 area and a
		// 200x200 source the scale is 0.5, so 100x100 is centered and 25 rows are cut at top and
		// bottom.
		float scale = Math.max(w / inw, h / inh);
		m.postTranslate(-inw / 2f, -inh / 2f);
		m.postScale(scale, scale);
		m.postTranslate(w / 2f, h / 2f);
	}
	
}
