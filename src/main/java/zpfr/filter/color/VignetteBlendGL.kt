/*
 * Configures a GL vignette filter that blends two input filters: completeProgram adds three float
 * parameters from the argument map to the shader program and, when a bitmap argument is present,
 * binds it as texture 1 with a transform built from its aspect ratio and the requested output's.
 * The companion's create fills the argument map, and one uid identifies the program for every
 * instance.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class VignetteBlendGL : ImageGeomTransformGL() {

    /**
     * The args map is ignored, so every instance reports the same program id from the companion.
     */
    override fun getProgramUid( args: HashMap< String, Value > ) : Long = uid

    override fun getProgramFileName() : String = StringDecoder2.decode("")

    override fun isIntensityBlendable() : Boolean = true
    override fun getName() : String = StringDecoder2.decode("")

    override fun copy() : Filter = VignetteBlendGL().apply {
        this@VignetteBlendGL.copyChildren( this )
    }

    @Throws(EvalException::class)
    override fun completeProgram (
            p: GLFrameBufferWorker.DefaultProgram,
            desc: HashMap < String , Value > ,
            reqOutWidth: Float,
            reqOutHeight: Float) {
        p.add( StringDecoder2.decode(""), 21, getFloat( StringDecoder2.decode(""), desc, 0f ))
        p.add( StringDecoder2.decode(""), 21, getFloat( StringDecoder2.decode(""), desc, 0f ))
        p.add( StringDecoder2.decode(""), 21, getFloat( StringDecoder2.decode(""), desc, 0f ))

        // With no bitmap in desc the let block is skipped and no texture is bound.
        getBitmap( StringDecoder2.decode(""), desc, null )?.let {
            // toFloat forces float division, so a 300x200 bitmap gives 1.5 rather than a truncated
            // 1, and a 1080x1920 output gives 0.5625 on the next line.
            var aspect1 = it.width / it.height.toFloat()
            var aspect2 = reqOutWidth / reqOutHeight
            var m = ImageTransformGL.getFitTransform(aspect1, aspect2, 0f, 0f, 1f, 0f)
            p.addTexture(1, it, m.array)
        }
    }

    override fun doInverseModelTransform(): Boolean = true

    companion object {
        val TAG = VignetteBlendGL::class.java.toString()

        @JvmStatic fun create( in1: zpfr.filter.Filter, in2: zpfr.filter.Filter, intensity: Float, vignetting: Float, hardness: Float, scale: Float ) : zpfr.filter.Filter {
            val l = VignetteBlendGL()
            l.setArg(StringDecoder2.decode(""), in1)
            l.setArg(StringDecoder2.decode(""), in2)
            l.setArg(StringDecoder2.decode(""), intensity)
            l.setArg(StringDecoder2.decode(""), vignetting)
            l.setArg(StringDecoder2.decode(""), hardness)
            // Three of the stored arguments are fixed at 0f instead of coming from the caller.
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), scale)
            l.setArg(StringDecoder2.decode(""), 0f)
            return l
        }

        /**
         * Generated once when the companion is initialised.
         */
        internal var uid = GLUtilities.generateUid()
    }
}
