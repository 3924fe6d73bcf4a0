/*
 * Abstract base for bitmap filters. It holds shared static Paints preset with PorterDuff transfer
 * modes and records the last SHA1 seen, kept separately for preview and full evaluation.
 */
package zpfr.filter;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

public abstract class ImageFilter extends Filter{	
	
	/**
	 * These Paints are static and mutable, so a change to one affects every filter that draws with
	 * it. PAINT_NORMAL keeps Paint's default transfer mode.
	 */
	public static Paint PAINT_NORMAL = new Paint();
	public static Paint PAINT_CLEAR = new Paint();
	public static Paint PAINT_MULTIPLY = new Paint();	
	public static Paint PAINT_ADD = new Paint();
	public static Paint PAINT_DST_OUT = new Paint();
	public static Paint PAINT_DST = new Paint();
	public static Paint PAINT_SRC = new Paint();
		
	static{
		// transfer modes are only set on SDK 11 and above
		if(Build.VERSION.SDK_INT >= 11){ 	
			// On older SDKs none of these modes is set, so each paint draws like PAINT_NORMAL.
			PAINT_ADD.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
			PAINT_MULTIPLY.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			PAINT_CLEAR.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			PAINT_DST_OUT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			PAINT_DST.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
			PAINT_SRC.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}
	}
		
	protected String lastPreviewSHA1;
	protected String lastEvaluatedSHA1;
			
	/**
	 * The preview flag on the context decides which of the two fields receives the hash.
	 */
	public void tagLastSHA1(EvalContext context, String sha1){
		if(context.preview)
			lastPreviewSHA1 = sha1;
		else
			lastEvaluatedSHA1 = sha1;
	}
}
