/*
 * Applies a color dispersion effect with a single OpenGL program. completeProgram reads three
 * float arguments with defaults and adds each to the program. Every instance reports the one
 * class-wide uid. create sets the source, two zeros and the caller's values as raw floats rather
 * than Constant wrappers.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2.decode
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class ColorDispersion2GL : ImageGeomTransformGL() {
    override fun getName(): String
        = decode("")

    override fun getProgramFileName(): String
        = decode("")

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        val intens = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, intens)
        val rot = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, rot)
        // Falls back to 30 when the argument is absent, unlike the two values above, which default
        // to 0.
        val decay = getFloat(decode(""), args, 30f)
        program.add(decode(""), 21, decay)
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        // Builds a fresh instance and passes it to copyChildren.
        val f: Filter = ColorDispersion2GL()
        copyChildren(f)
        return f
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = ColorDispersion2GL::class.java.toString()
        /**
         * Generated once per class load and shared by every instance.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, dispersion: Float, hardness: Float, scale: Float): Filter {
            val f = ColorDispersion2GL()
            f.setArg(decode(""), source)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), scale)
            f.setArg(decode(""), intensity)
            f.setArg(decode(""), dispersion)
            f.setArg(decode(""), hardness)
            return f
        }
    }
}
