/*
 * Sets up a GPU geometry-transform filter that takes a source, offsets tx and ty, a scale and an
 * integer count. create stores these alongside fixed constants and returns the filter without
 * further initialization. completeProgram reads an int and a float from args, falling back to 1
 * and 0f, and registers them as uniforms in that order. The program uid comes from the companion
 * object and ignores arguments, so all instances map to one program.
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

class GeomBreakRGB : ImageGeomTransformGL() {

	override fun getProgramUid(args: HashMap<String, Value>): Long
			= uid

	override fun copy(): Filter {
		// A fresh instance whose contents come only from copyChildren, not from this object's
		// arguments.
		val res = GeomBreakRGB() as Filter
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


	// 10 is the int uniform type code, 21 the float one
	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
		// Missing keys fall back to 1 for this int and 0f for the float read below.
		val mode = Filter.getInt(StringDecoder2.decode(""), args, 1)
		program.add(StringDecoder2.decode(""), 10, mode)
		val transparent = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, transparent)
	}


	companion object {
		internal var uid = GLUtilities.generateUid()
		val TAG = GeomBreakRGB::class.java.toString()

		/**
		 * Besides source, only tx, ty, scale and count vary by caller. The value 50f and the 0f
		 * and 1f entries are fixed.
		 */
		@JvmStatic fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Int): Filter {
			val lens = GeomBreakRGB()
			lens.setArg(StringDecoder2.decode(""), source)

			lens.setArg(StringDecoder2.decode(""), 50f)
			lens.setArg(StringDecoder2.decode(""), tx)
			lens.setArg(StringDecoder2.decode(""), ty)
			lens.setArg(StringDecoder2.decode(""), scale)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 0f)
			lens.setArg(StringDecoder2.decode(""), 1f)
			lens.setArg(StringDecoder2.decode(""), 0f)
			// The last argument stored is count, and it is the only Int among them.
			lens.setArg(StringDecoder2.decode(""), count)

			return lens
		}
	}
}
