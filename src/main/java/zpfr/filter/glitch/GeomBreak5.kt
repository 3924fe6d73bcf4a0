/*
 * Sets up a GPU geometry-transform filter. create stores a source filter, a caller-chosen scale
 * and mode, and a block of constant arguments. At render time, completeProgram reads two values
 * back from the args map, using defaults where a key is absent, and registers them as one float
 * and one int uniform. The program uid is fixed for the class, so all instances share one program
 * whatever their arguments.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class GeomBreak5 : ImageGeomTransformGL() {

	/**
	 * Ignores args and returns the class-wide uid, which GLUtilities generates once when the
	 * companion object initializes.
	 */
	override fun getProgramUid(args: HashMap<String, Value>): Long
			= uid

	override fun copy(): Filter {
		// The new instance starts blank, so any state it gets comes only from copyChildren.
		val res = GeomBreak5() as Filter
		copyChildren(res)
		return res
	}

	override fun mirrorTexture(): Boolean
			= false

	override fun getProgramFileName(): String
			= StringDecoder2.decode("")

	override fun getName(): String
			= StringDecoder2.decode("")

	override fun isIntensityBlendable(): Boolean
			= true


	// 21 is the float uniform type code, 10 the int one
	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
		// If args lacks the key, the float falls back to 10.0f and the int read below falls back
		// to 1.
		val aa = Filter.getFloat(StringDecoder2.decode(""), args, 10.0f)
		program.add(StringDecoder2.decode(""), 21, aa)
		val kind = Filter.getInt(StringDecoder2.decode(""), args, 1)
		program.add(StringDecoder2.decode(""), 10, kind)
	}


	companion object {
		internal var uid = GLUtilities.generateUid()
		val TAG = GeomBreak5::class.java.toString()

		/**
		 * Apart from source, scale and mode are the only caller inputs. The other nine arguments
		 * are constants: 0.5f, 0f, 1f, or the Int 1.
		 */
		@JvmStatic fun create(source: Filter, scale: Float, mode: Float): Filter {
			val lens = GeomBreak5()
			lens.setArg(StringDecoder2.decode(""), source)
			lens.setArg(StringDecoder2.decode(""), 0.5f)
			lens.setArg(StringDecoder2.decode(""), 0.5f)
			lens.setArg(StringDecoder2.decode(""), scale)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 1f)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 1)

			lens.setArg(StringDecoder2.decode(""), mode)

			// Called only after every argument has been stored.
			lens.initLocusFields()

			return lens
		}
	}
}
