/*
 * Configures a GL bump distortion filter on one input: completeProgram reads a scale, defaulting
 * to 0f, and an intensity, defaulting to getDefaultIntensity(), and adds both to the program as
 * floats. create wraps each numeric argument in Constant before storing it, and every instance
 * reports the same program uid.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class BumpGL : ImageGeomTransformGL() {

    override fun getProgramUid( args: HashMap< String, Value > ) : Long = uid

    override fun getProgramFileName() : String = StringDecoder2.decode("")

    override fun isIntensityBlendable() : Boolean = true
    override fun getName() : String = StringDecoder2.decode("")
    override fun supplyInverseModelTransform( ) = true

    override fun copy() : Filter = BumpGL().apply {
        this@BumpGL.copyChildren(this)
    }

    @Throws(EvalException::class)
    override fun completeProgram (
            p: GLFrameBufferWorker.DefaultProgram,
            desc: HashMap<String, Value>,
            reqOutWidth: Float,
            reqOutHeight: Float) {

        val scale = getFloat( StringDecoder2.decode(""), desc, 0f 	)
        // getDefaultIntensity() is inherited, so the fallback intensity comes from the base class.
        val intensity = getFloat( StringDecoder2.decode(""), desc, getDefaultIntensity() 	)

        p.add( StringDecoder2.decode(""), 21, scale )
        p.add( StringDecoder2.decode(""), 21, intensity )
    }

    companion object {
        val TAG = BumpGL::class.java.toString()

        @JvmStatic
        fun create(
                in1: zpfr.filter.Filter,
                tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float ) : zpfr.filter.Filter {
            val l = BumpGL()
            l.setArg( StringDecoder2.decode(""), in1 )
            // Unlike the color filters, these values are stored as Constant filters rather than
            // bare floats.
            l.setArg( StringDecoder2.decode(""), Constant( scale ))
            l.setArg( StringDecoder2.decode(""), Constant( tx ))
            l.setArg( StringDecoder2.decode(""), Constant( ty ))
            l.setArg( StringDecoder2.decode(""), Constant( intensity ))
            l.setArg( StringDecoder2.decode(""), Constant( dampening ))
            return l
        }

        /**
         * Created once per companion initialisation; getProgramUid returns it whatever args hold.
         */
        internal var uid = GLUtilities.generateUid()

    }
}
