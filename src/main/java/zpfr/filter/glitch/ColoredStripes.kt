/*
 * Builds a GL geometry-transform filter over a source that sends its shader a colour as four
 * floats and three float uniforms, and it uses no texture. create stores the source, a colour, two
 * offsets, a scale and four 0f starting values, and then calls initLocusFields. Unlike the three
 * colour-pick filters, this one also returns true from supplyInverseModelTransform.
 */
package zpfr.filter.glitch

import android.graphics.Color

import zenderex.GLFrameBufferWorker

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class ColoredStripes: ImageGeomTransformGL() {

    companion object {
        internal var uid = zenderex.GLUtilities.generateUid()
        val TAG: String = ColoredStripes::class.java.toString()

        @JvmStatic
        fun create(source: Filter, scale: Float, tx: Float, ty: Float, color: Int = Color.argb(0,0,0,0) ): Filter {
            val t = ColoredStripes()
            t.setArg(StringDecoder2.decode(""), source)
            t.setArg(StringDecoder2.decode(""), color)
            t.setArg(StringDecoder2.decode(""), tx)
            t.setArg(StringDecoder2.decode(""), ty)
            t.setArg(StringDecoder2.decode(""), scale)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)

            // Runs only after all arguments are in place.
            t.initLocusFields()
            return t
        }
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String =StringDecoder2.decode("")

    override fun mirrorTexture(): Boolean =false

    override fun doInverseModelTransform(): Boolean =true

    override fun supplyInverseModelTransform(): Boolean =true

    override fun isIntensityBlendable(): Boolean = true

    override fun getProgramUid(args: HashMap<String, Value>): Long =uid

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // The packed colour int is converted into four floats for a single vec4-style uniform, and
        // the same all-zero colour is used if none is stored.
        program.add(StringDecoder2.decode(""), 24, zpfr.filter.colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.argb(0,0,0,0))))
        // Sends the complement with respect to 100. A stored 30 becomes 70, and the default 100
        // becomes 0.
        program.add(StringDecoder2.decode(""), 21, 100f-getFloat(StringDecoder2.decode(""), args, 100f))
        // Sends the stored value unchanged, using 100 if it is absent.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
    }

    override fun copy(): Filter {
        val result = ColoredStripes()
        // The copy's state comes only from copyChildren.
        copyChildren(result)
        return result
    }
}
