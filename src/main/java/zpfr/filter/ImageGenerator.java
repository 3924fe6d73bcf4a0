/*
 * Base for filters that make a bitmap from a requested size rather than from a source image. eval
 * reads the requested width, height and aspect, chooses an output size within
 * context.maxBitmapSize, and runs the abstract size-based eval. Meanwhile it reports progress,
 * records the computation time and wraps the result with a signature. preEval predicts the output
 * bitmap type and its computation time without rendering.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import zenderex.Bitmaps;
import zenderex.Dimensions;
import zenderex.SetableBoolean;

import java.util.HashMap;

import sbzr.Task;
import sbzr.TaskCanceledException;

import unnamed.StringDecoder2;

import zpfr.filter.type.Type;

public abstract class ImageGenerator extends ImageTransform {
	
	/**
	 * w and h are the output pixel size. repeatX and repeatY are output size divided by requested
	 * size, and both are 1 when the size comes from the aspect.
	 */
	public abstract Bitmap eval(Task task, int w, int h, float repeatX, float repeatY, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException;
	@Override
	public Bitmap eval(Task task, Bitmap source, float sourceAspect, float previewScale, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException { 
		// Generators ignore the source-based overload; their work goes through the Value overload
		// below.
		return null; 
	} 
	
	
	
	@Override
	public Value eval(Task task, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException{		
		final long t = System.nanoTime();
		
		// The argsSHA1 passed in is replaced by a signature computed from the argument values.
		argsSHA1 = getSignatureFromValues(args);
		
		int w = getInt(StringDecoder2.decode(""), args, 0);
		int h = getInt(StringDecoder2.decode(""), args, 0);
		Value aspectRatioValue = args.get(StringDecoder2.decode(""));
		float aspect;
		// An error value in the aspect argument is propagated instead of being evaluated.
		if(aspectRatioValue!=null && aspectRatioValue.isError()){
			throw new PropagateException(aspectRatioValue);
		}else{
			if(aspectRatioValue!=null && aspectRatioValue.getValue() instanceof Number){
				aspect = ((Number)aspectRatioValue.getValue()).floatValue();			
			}else{
				Bitmap aspectBitmap = getBitmap(StringDecoder2.decode(""), args, null);
				// The fallback aspect is the bitmap's width over its height, so 640x480 gives
				// about 1.333. A missing bitmap or a zero height gives 1.
				aspect = aspectBitmap!=null && aspectBitmap.getHeight()!=0 ? (float)aspectBitmap.getWidth()/aspectBitmap.getHeight() : 1f;
			}
		}
					
		float previewX, previewY;
		Dimensions imageSize;
		// A zero width or height means the size comes from the aspect within a pixel budget of
		// maxBitmapSize, or 1048576 when that is 0.
		if(w==0 || h==0){ 		
			imageSize = Bitmaps.getDimensions(aspect, context.maxBitmapSize==0 ? 1048576 : context.maxBitmapSize);
			previewX = previewY = 1;			
		}else{
			imageSize = getOutputSize(w, h, context.maxBitmapSize);
			// If getOutputSize turns a 4000x3000 request into 2000x1500, both factors are 0.5.
			previewX = (float)imageSize.width/w;
			previewY = (float)imageSize.height/h;
		}

		SetableBoolean running = new SetableBoolean(true);
		String taskIdent = Integer.toString(hashCode());
		if(!selfReports()) // some filters reports their own progress. This is to update progress of guys who do not.
			startReportingThread(context, taskIdent, running);
		
		Bitmap output;
		try{
			output = eval(task, imageSize.width, imageSize.height, previewX, previewY, args, Value.getSHA1(argsSHA1), context);		
		}finally{
			// The flag is cleared in finally, so it drops even when eval throws.
			running.value=false;
		}

		final long t2 = System.nanoTime();
		
		// The time data point is keyed by the requested w*h, which is 0 when the size came from
		// the aspect, and not by the output pixel count.
		getComputationTimeModel().addDataPoint(w*h, t2-t);		
		
		// A cancellation raised by the final progress report is swallowed, so the finished bitmap
		// is still returned.
		try{
			if(context.task!=null)
				context.task.reportProgress(Integer.toString(hashCode()), 1f);
		}catch(TaskCanceledException e){}
		

		if(context.preview){
			String sha1 = Value.getSHA1(getSignatureFromValues(args));

			// The preview result keeps the requested w and h. Its hash is combined with
			// maxBitmapSize, so previews at different caps get different hashes.
			return Value.createWithSHA1(new ScaledBitmap(output, w, h), MultithreadedEvaluator.getSizeCapSHA1(sha1, context.maxBitmapSize));
		}
		return Value.createWithSig(output, argsSHA1);
	}	
	
	public Dimensions getOutputSize(int width, int height, int maxSize) {
		// A maxSize of zero or less means no cap, and the requested size is returned unchanged.
		if(maxSize<=0)
			return new Dimensions(width, height);
		return Bitmaps.getDimensions(width, height, 0, 0, maxSize);
	}
	
	@Override
	public PreValue preEval(HashMap<String, PreValue> args, EvalContext context) {
		int w = getPreValue(Integer.class, StringDecoder2.decode(""), args, 0);
		int h = getPreValue(Integer.class, StringDecoder2.decode(""), args, 0);
		PreValue aspectRatioValue = args.get(StringDecoder2.decode(""));
		Type returnType = zpfr.filter.type.Bitmap.INSTANCE;
		float aspect=1;
		if(aspectRatioValue!=null){
			// The result type follows the aspect argument's type. When that type is a Bitmap with
			// a known width and height, it also supplies the aspect.
			returnType = getResultType(aspectRatioValue.getType());
			
			if(returnType instanceof zpfr.filter.type.Bitmap){
				zpfr.filter.type.Bitmap imageType = ((zpfr.filter.type.Bitmap)returnType);
				if(imageType.getWidth()!=null && imageType.getHeight()!=null)
					aspect = (float)imageType.getWidth().intValue()/imageType.getHeight().intValue();
			}						
		}
		// The Float pre-value has the final say, with the aspect derived above as its default.
		aspect = getPreValue(Float.class, StringDecoder2.decode(""), args, aspect);
		
		ComputationTimeModel timeModel = getComputationTimeModel();
		
		double time;
		Dimensions size;
		// The time estimate uses the pixel count: 4000x3000 with a cap of 1048576 is estimated at
		// 1048576, and a zero size is estimated at the budget itself.
		if(w*h == 0){
			// get some reasonable size based on aspect ratio
			final int maxGeneratedSize = context.maxBitmapSize==0 ? 1048576 : context.maxBitmapSize;
			size = Bitmaps.getDimensions(aspect, maxGeneratedSize);
			time = timeModel.getComputationTimeEstimate(maxGeneratedSize);
			
		}else{
			// get size, aspect is not used
			int bitmapSizeEstimate = w*h;
			if(context.maxBitmapSize>0)
				size = getOutputSize(w, h, context.maxBitmapSize);
			else
				size = getOutputSize(w, h, 0);	
		
			// get time
			time = timeModel.getComputationTimeEstimate(context.maxBitmapSize>0 ? Math.min(bitmapSizeEstimate, context.maxBitmapSize) : bitmapSizeEstimate);
		}
		
		// The type carries the computed size when one exists, and the type derived from the aspect
		// argument otherwise.
		return new PreValue(null, null, size!=null ? new zpfr.filter.type.Bitmap(size.width, size.height) : returnType, time);		
	}
}
