/*
 * Defines a GL geometry-transform filter whose shader receives one color uniform. create() stores
 * the source filter, a color, a tx/ty offset, a scale and a zero float as arguments, then calls
 * initLocusFields. At render time, completeProgram turns the stored color int into a four-float
 * uniform. Every instance reports the companion uid as its program id, and copy() yields a fresh
 * instance that carries the children.
 */
package zpfr.filter.glitch

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4
import java.util.HashMap

class BreakRect : ImageGeomTransformGL() {
    /**
     * Ignores args, so every BreakRect shares one program id whatever its parameters.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true

    override fun doInverseModelTransform() = true

    override fun supplyInverseModelTransform() = true

    // 24 is the uniform type code for a four-component float vector
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // When the color argument is unset, this falls back to fully transparent black, the same
        // default that create() uses.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""),
                args, Color.argb(0x0, 0x0, 0x0, 0x0))))
    }

    override fun mirrorTexture() = false

    override fun copy(): Filter {
        val f = BreakRect()
        copyChildren(f)
        return f
    }

    companion object {
        val TAG: String = BreakRect::class.java.toString()
        /**
         * Generated once when the companion initializes; because it is a var, reassigning it
         * changes the id that every instance returns.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, scale: Float, tx: Float, ty: Float,
                   color: Int = Color.argb(0x0, 0x0, 0x0, 0x0)): Filter {

            val f = BreakRect()

            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), color)
            f.setArg(StringDecoder2.decode(""), tx)
            f.setArg(StringDecoder2.decode(""), ty)
            f.setArg(StringDecoder2.decode(""), scale)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.initLocusFields()
            return f
        }
    }
}
