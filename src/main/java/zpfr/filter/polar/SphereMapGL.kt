/*
 * Sets up a GL transform that places the source image on a tilted and translated plane. `create`
 * fills the argument set. `completeProgram` then reads a translation, two tilt factors and a depth
 * from those args, builds a model matrix and its inverse, and adds both to the shader program
 * along with an intensity. Every instance shares one program id from the companion object, and
 * `copy` gives a fresh instance passed through `copyChildren`.
 */
package zpfr.filter.polar

import android.renderscript.Matrix4f
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class SphereMapGL : ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once when the companion object is initialised. `getProgramUid` returns it
         * whatever the args are, so all `SphereMapGL` filters share one program id.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = SphereMapGL::class.java.toString()
        @JvmStatic
        fun create(source : Filter,
                   rx : Float, ry : Float, scale : Float
        ) : Filter {
            // Makes twelve `setArg` calls, and each key comes from a decoded string, so the key
            // decides which slot a value fills, not the call order. All but the last value are
            // wrapped in `Constant`; the last is the raw Int 1.
            val f = SphereMapGL()
            f.setArg(StringDecoder2.decode(""),source)
            f.setArg(StringDecoder2.decode(""), Constant(1f))
            f.setArg(StringDecoder2.decode(""), Constant(rx))
            f.setArg(StringDecoder2.decode(""), Constant(ry))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(scale))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), 1)
            return f
        }
    }
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName() = StringDecoder2.decode("")

    override fun getName() = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true
    override fun supplyInverseModelTransform() = true
    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        val xTranslation = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val yTranslation = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val ax = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val ay = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // Depth defaults to 1, so if the arg is missing the plane still sits one unit back along
        // -z instead of at the origin.
        val d = Filter.getFloat(StringDecoder2.decode(""), args, 1f)
        Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val objectToClip = Matrix4f()
        // `Matrix4f` post-multiplies, so a vertex is rotated about x first, then about y, then
        // translated. For example, ax = 0.5 gives a 30-degree turn about y, and ay = 0.5 gives a
        // -30-degree turn about x.
        objectToClip.translate(xTranslation, yTranslation, -d)
        objectToClip.rotate(ax * 60f, 0f, 1f, 0f)
        objectToClip.rotate(-ay * 60f, 1f, 0f, 0f)
        // Built as a separate `Matrix4f` from the array, so `inverse()` acts on `clipToObject` and
        // `objectToClip` still gives the forward matrix for `mtx`.
        val clipToObject = Matrix4f(objectToClip.array)
        clipToObject.inverse()
        val mtx = objectToClip.array
        program.add(StringDecoder2.decode(""), 34, mtx)
        // `supplyInverseModelTransform` is always true in this final class, so the inverse matrix
        // is always added after the forward one.
        if(supplyInverseModelTransform()) {
            val inv = clipToObject.array
            program.add(StringDecoder2.decode(""), 34, inv)
        }

        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""),  21, intensity)
    }

    /**
     * Returns a new instance passed through `copyChildren`. The companion `uid` is untouched, so
     * the copy keeps the shared program id.
     */
    override fun copy(): Filter {
        val f: Filter = SphereMapGL()
        copyChildren(f)
        return f
    }
}
