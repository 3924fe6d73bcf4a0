/*
 * Renders a source bitmap through a GL shader program and returns the drawn bitmap. create()
 * assembles an instance whose arguments are the source filter plus each number wrapped in a
 * Constant. eval hands off to evalRipple3, which reads its parameters from args and builds a
 * texture matrix from the source's aspect. It then describes a DefaultProgram (lazily loaded
 * shader text, one texture, three uniforms) and runs it through GLFrameBufferWorker at the
 * source's size. The static framebuffer and the uid are shared by every instance.
 */
package zpfr.filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.renderscript.Matrix3f;

import zenderex.Chrono;
import zenderex.Files;
import zenderex.GLFrameBuffer;
import zenderex.GLFrameBufferWorker;
import zenderex.GLUtilities;
import zenderex.Generator;
import zenderex.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class GLTestlImage extends ImageTransform{
	
	public static final String TAG = GLTestlImage.class.toString();	
	boolean LOG =true;
	
	// framebuffer used for gl-drawing
	static GLFrameBuffer glFrameBuffer;	
		
	/**
	 * Each parameter becomes its own Constant argument on the new filter, so the returned filter
	 * carries its settings without further setup.
	 */
	public static Filter create(Filter source, float size, float angle, float time, float x ,float y){
		Filter out = new GLTestlImage();
		out.setArg(StringDecoder2.decode(""), source);		
		Constant timeConstant= new Constant(time);		
		out.setArg(StringDecoder2.decode(""), timeConstant);
		out.setArg("", new Constant(size));
		out.setArg("", new Constant(angle));
		Constant xConstant= new Constant(x);		
		out.setArg(StringDecoder2.decode(""), xConstant);
		Constant yConstant= new Constant(y);		
		out.setArg(StringDecoder2.decode(""), yConstant);
		return out;
	}
		
	/**
	 * Generated once when the class loads and passed to every program this class builds through
	 * setUid, so all instances share one identifier.
	 */
	static long uid = GLUtilities.generateUid();
	
	// store a reusable gl framebuffer
	static{
		glFrameBuffer = new GLFrameBuffer();
	}
	
	@Override
	public Bitmap eval(Task task, Bitmap source, float sourceAspect, float previewScale, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException {
		return evalRipple3(task, source, sourceAspect, previewScale, args, argsSHA1, context);			
	}	
	
	public Bitmap evalRipple3(Task task, Bitmap source, float sourceAspect, float previewScale, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException {
		if(LOG) Log.d(TAG, StringDecoder2.decode(""));
		Chrono chrono = null;
		if(LOG) chrono	= new Chrono(StringDecoder2.decode(""));
		if(LOG) chrono.setPrefix(StringDecoder2.decode(""));  
		
		// The last argument of getFloat is the value used as the fallback for that argument.
		float size = getFloat(StringDecoder2.decode(""), args, 0.75f);
		float angle = getFloat("", args, 0f);
		float time = getFloat("", args, 0f);
		// The fallback intensity comes from getDefaultIntensity (50 here), so a subclass
		// overriding that method changes the default without touching this code.
		float defaultIntensity = getDefaultIntensity(); 
		float intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity);
		
		int w = source.getWidth();
		int h = source.getHeight();
		// For example, an 800x400 source gives aspect 2.
		float aspect = (float)source.getWidth()/source.getHeight();
				
		// texture matrix. 
		Matrix3f m = new Matrix3f(); 
		
		// map texture onto screen-space x=[-1, 1] and y = [-1, 1]
		m.scale(0.5f/aspect,  0.5f);
		// Matrix3f post-multiplies, so a coordinate is translated first and then scaled: with
		// aspect 2, x=-2 maps to 0 and x=2 maps to 1, while y=-1 maps to 0 and y=1 maps to 1.
		m.translate(aspect, 1f);
			
		
		float ratio = Math.min(1f, aspect/((float)w/h));
		m.scale(ratio, ratio);
		
		float[] texMatrix = m.getArray();		
		
		// read the glsl
		Generator<String> vertexSource = new Generator<String>(){
			@Override
			public String eval(){
				Resources resources = context.context.getResources();
				InputStream ins = resources.openRawResource(context.context.getResources().getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), context.context.getPackageName()));
				try {
					return Files.inputStreamToString(ins);
				} catch (IOException e) {
					// The checked IOException becomes an unchecked exception that carries this
					// filter's name.
					throw new RuntimeException(StringDecoder2.decode("")+GLTestlImage.this.getName());
				}				
			}			
		};	
		
		GLFrameBufferWorker.DefaultProgram program = new GLFrameBufferWorker.DefaultProgram(vertexSource);
		program.setUid(uid);
		// The source is bound to texture unit 0 together with the flattened matrix built above.
		program.addTexture(0, source, texMatrix);
		
		// Angle and time travel together as one two-float uniform, while size and intensity are
		// each sent as a single float.
		float[] c = {angle, time};
		program.add(StringDecoder2.decode(""), 22, c);
			
		program.add(StringDecoder2.decode(""), 21, Float.valueOf(size));
				
		program.add(StringDecoder2.decode(""), 21, Float.valueOf(intensity));
		
		// run program
		if(LOG) chrono.start(StringDecoder2.decode(""));
		// The output has the same width and height as the source, and this object's hashCode
		// serves as the identifier for the work under context.task.
		GLFrameBufferWorker.Result r4 = GLFrameBufferWorker.runProgram(context.task, Integer.toString(hashCode()), program, w, h);
		if(LOG) chrono.start();		
		
		if(LOG) chrono.logAll(TAG);
				
		// Failures come back in the Result rather than being thrown. An EvalException is rethrown
		// as is, and any other throwable is replaced by a new EvalException.
		if(r4.throwable!=null){
			if(r4.throwable instanceof EvalException)
				throw (EvalException)r4.throwable;
			throw new EvalException();
		}
		return r4.bitmap;		
	}
	
	@Override
	public boolean isBlendable(){
		return true;
	}

	public float getDefaultIntensity(){		
		return 50f;
	}
	
	@Override
	public Filter copy() {
		// The copy gets the same argument children, so it evaluates to the same result as this
		// filter.
		GLTestlImage out = new GLTestlImage();
		copyChildren(out);
		return out;
	}


	@Override
	public String getName() {
		return StringDecoder2.decode("");
	}
}
