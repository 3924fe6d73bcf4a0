/*
 * Builds a displacement-map GPU filter from two image inputs and a few numbers. The create
 * overloads fill eight argument slots under decoded keys. At render time completeProgram turns the
 * stored intensity into a squared scale and passes it and one more float to the shader. When a map
 * bitmap is present, it also binds that bitmap as texture unit 1, fitted to the output's aspect
 * ratio. All instances share one class-wide program uid.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

/** a displacement map OpenGL filter */
class DisplacementMapGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun copy(): Filter {
        val other = DisplacementMapGL()
        copyChildren(other)
        return other
    }

    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float)
    {
        var scale = getDefaultIntensity()
        scale = getFloat(StringDecoder2.decode(""), args, scale)
        // Squares the value and divides by 100, so the effect grows quadratically and the sign is
        // lost: an intensity of 50 gives 50 * 50 * 0.01 = 25, 10 gives 1, and -10 also gives 1.
        scale *= scale * 0.01f
        program.add(StringDecoder2.decode(""), 21, scale)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // The map is optional: when no bitmap is stored under this key, nothing is bound to
        // texture unit 1.
        val mapBm = getBitmap(StringDecoder2.decode(""), args, null)
        if (mapBm != null) {
            val mapAspectRatio = mapBm.width.toFloat() / mapBm.height
            // Fits the map's aspect ratio to the output's. A 200x100 map drawn on a square output
            // compares ratios 2 and 1, and the resulting transform's array is passed along with
            // the texture.
            val mapT = ImageTransformGL.getFitTransform(mapAspectRatio,
                    outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, mapBm, mapT.array)
        }
    }

    override fun isIntensityBlendable(): Boolean
        = true

    companion object {

        internal var uid = GLUtilities.generateUid()
        val TAG = DisplacementMapGL::class.java.toString()

        /**
         * create a DisplacementMapGL that uses the source filter for both of its image inputs
         * @return the new DisplacementMapGl object
         */
        @JvmStatic
        fun create(source: Filter, intensity: Float): Filter {
            // Passes source as both of the first two inputs. The remaining slots get intensity,
            // then 0, 0, 1, 0 and 0.
            val gl = DisplacementMapGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            return gl
        }

        /**
         * create a DisplacementMapGL from a source filter and a second filter
         * @return the new DisplacementMapGl object
         */
        @JvmStatic
        fun create(source: Filter, source2: Filter, intensity: Float): Filter {
            // Uses the same slot layout as the single-source overload, except that the second
            // input is source2.
            val gl = DisplacementMapGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), source2)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            return gl
        }

        /**
         * create a DisplacementMapGL from a source filter and a second filter with a given scale
         * @return the new DisplacementMapGl object
         */
        @JvmStatic
        fun create(source: Filter, source2: Filter, intensity: Float, scale: Float): Filter {
            val gl = DisplacementMapGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), source2)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            // This overload differs from the other two only here: scale takes the slot that they
            // fill with 1.
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            return gl
        }
    }
}
