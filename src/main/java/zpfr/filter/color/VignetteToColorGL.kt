/*
 * Configures a single-input GL vignette filter that tints toward a color: completeProgram reads
 * two floats and one int color from the argument map, falling back to 100f, 50f and Color.GRAY,
 * and adds them to the program. create stores the input filter and its parameters under their
 * keys, and all instances share one program uid.
 */
package zpfr.filter.color

import android.graphics.Color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class VignetteToColorGL : ImageGeomTransformGL() {

    override fun getProgramUid( args: HashMap< String, Value > ) : Long = uid

    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun isIntensityBlendable( ) : Boolean = true
    override fun getName() : String = StringDecoder2.decode("")

    override fun copy() : Filter = VignetteToColorGL().apply { this@VignetteToColorGL.copyChildren(this) }
    override fun doInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram (
            p: GLFrameBufferWorker.DefaultProgram,
            desc: HashMap < String , Value > ,
            reqOutWidth: Float,
            reqOutHeight: Float) {
        p.add( StringDecoder2.decode(""), 21, getFloat( StringDecoder2.decode(""), desc, 100f ))
        p.add( StringDecoder2.decode(""), 21, getFloat( StringDecoder2.decode(""), desc, 50f ))
        // The packed int color goes through colorToFloat4 and is added with code 24, while the
        // plain floats above use 21.
        p.add( StringDecoder2.decode(""), 24, colorToFloat4( getInt( StringDecoder2.decode(""), desc, Color.GRAY )))
    }

    companion object {
        val TAG = VignetteToColorGL::class.java.toString()

        @JvmStatic fun  create(
                in1: zpfr.filter.Filter,
                intensity: Float,
                color: Int,
                scale: Float ) : zpfr.filter.Filter {

            val l = VignetteToColorGL()
            l.setArg(StringDecoder2.decode(""), in1)
            l.setArg(StringDecoder2.decode(""), intensity)
            // This 50f is fixed, and the color below is kept as an Int, the type completeProgram
            // reads back with getInt.
            l.setArg(StringDecoder2.decode(""), 50f)
            l.setArg(StringDecoder2.decode(""), color)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), scale)
            return l
        }

        internal var uid = GLUtilities.generateUid()
    }
}
