/*
 * Filter whose hash is taken from one named argument, the empty string when that argument is
 * absent. Both eval and preEval throw a RuntimeException instead of producing a value.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class Identity extends ImageTransform{
	@Override
	public Bitmap eval(Task task, Bitmap source, float sourceAspect, float previewScale, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException {
		throw new RuntimeException(StringDecoder2.decode(""));
	}
	
	@Override
	public PreValue preEval(HashMap<String, PreValue> args, EvalContext context){
		throw new RuntimeException(StringDecoder2.decode(""));
	}

	@Override
	public Filter copy() {
		Identity out = new Identity();
		copyChildren(out);
		return out;
	}

	@Override
	protected void computeSHA1() {
		Filter root = getArg(StringDecoder2.decode(""));		
		// With a non-null argument, this filter's SHA1 matches that argument filter's SHA1.
		SHA1 = root==null ? "" : root.getSHA1();
	}

	@Override
	public String getName() {
		return "";
	}
}
