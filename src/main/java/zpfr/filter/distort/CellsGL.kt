/*
 * Configures a GL cell-pattern distortion filter on one input: completeProgram derives seven float
 * values from the argument map, some defaulting to getDefaultIntensity() and one built from
 * another value, and adds them in a fixed order. Three create overloads chain, the four-argument
 * one building the instance and the longer ones calling it and adding further arguments, and all
 * instances share one program uid.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class CellsGL : ImageGeomTransformGL() {

    override fun getProgramUid( args: HashMap< String, Value > ) : Long = uid

    override fun getProgramFileName() : String = StringDecoder2.decode("")

    override fun isIntensityBlendable() : Boolean = true
    override fun getName() : String = StringDecoder2.decode("")
    override fun supplyInverseModelTransform( ) : Boolean = true

    override fun copy() : Filter = CellsGL().apply {
        this@CellsGL.copyChildren(this)
    }

    @Throws(EvalException::class)
    override fun completeProgram (
            p: GLFrameBufferWorker.DefaultProgram,
            desc: HashMap<String, Value>,
            reqOutWidth: Float,
            reqOutHeight: Float) {

        val freq = getFloat( StringDecoder2.decode(""), desc, getDefaultIntensity())
        // The stored value is subtracted from 100, so the default 100f gives 0f and a stored 30f
        // gives 70f.
        val perturb = 100f - getFloat( StringDecoder2.decode(""), desc, 100f )
        // When its own key is absent, uniformity falls back to that perturb value instead of a
        // constant.
        val uniformity = getFloat( StringDecoder2.decode(""), desc, perturb )

        val sw = getFloat( StringDecoder2.decode(""), desc, getDefaultIntensity() )

        val sa = getFloat( StringDecoder2.decode(""), desc, 0f )
        val sp = getFloat( StringDecoder2.decode(""), desc, 0f )

        // The first value is always 0f, whatever desc holds.
        p.add( StringDecoder2.decode(""), 21, 0f )
        p.add( StringDecoder2.decode(""), 21, uniformity )
        p.add( StringDecoder2.decode(""), 21, freq )
        p.add( StringDecoder2.decode(""), 21, sw )
        p.add( StringDecoder2.decode(""), 21, sa )
        p.add( StringDecoder2.decode(""), 21, sp )
        // The seventh value is read inline, also defaulting to getDefaultIntensity().
        p.add( StringDecoder2.decode(""), 21, getFloat( StringDecoder2.decode(""), desc, getDefaultIntensity() ))

    }

    companion object {
        val TAG = CellsGL::class.java.toString()

        @JvmStatic fun  create(
                in1: zpfr.filter.Filter,
                regularity		: Float,
                intensity		: Float,
                scale			: Float,
                perturbation	: Float,
                radiusVariability: Float,
                balance			: Float ) : zpfr.filter.Filter {

            // Delegates to the five-argument overload, then adds balance and radiusVariability, so
            // all arguments of the shorter chain are set first.
            val l = create(in1, regularity, intensity, scale, perturbation)
            l.setArg(StringDecoder2.decode(""), balance)
            l.setArg(StringDecoder2.decode(""), radiusVariability)
            return l
        }

        @JvmStatic fun  create(
                in1: zpfr.filter.Filter,
                regularity: Float,
                intensity: Float,
                scale: Float,
                perturbation: Float ) : zpfr.filter.Filter {

            val l = create(in1, regularity, intensity, scale )
            l.setArg(StringDecoder2.decode(""), perturbation)
            // An Int 3, not a float, is stored here on every call through this overload or the
            // longer one.
            l.setArg(StringDecoder2.decode(""), 3)
            return l
        }

        @JvmStatic fun  create(
                in1: zpfr.filter.Filter,
                regularity: Float,
                intensity: Float,
                scale: Float ) : zpfr.filter.Filter {

            // Base of the chain: stores the input, regularity, intensity and scale, and fills the
            // other eight argument slots with 0f.
            val l = CellsGL()
            l.setArg(StringDecoder2.decode(""), in1)
            l.setArg(StringDecoder2.decode(""), regularity)
            l.setArg(StringDecoder2.decode(""), intensity)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), scale)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            l.setArg(StringDecoder2.decode(""), 0f)
            return l
        }

        /**
         * Set once per companion and shared by every instance.
         */
        internal var uid = GLUtilities.generateUid()

    }
}
