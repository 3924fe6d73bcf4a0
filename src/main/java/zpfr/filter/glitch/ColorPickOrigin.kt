package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class ColorPickOrigin: ImageGeomTransformGL() {

    companion object {
        internal var uid = zenderex.GLUtilities.generateUid()
        val TAG: String = ColorPickOrigin::class.java.toString()

        @JvmStatic
        fun create(source: Filter, mode: Int, count: Int, angle: Float, scale: Float): Filter {
            val t = ColorPickOrigin()
            t.setArg(StringDecoder2.decode(""), source)
            // Constant starting values: 100f and several 0f fill the slots that are not taken from
            // parameters.
            t.setArg(StringDecoder2.decode(""), 100f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), count)
            // The caller's mode goes in here, as an Int.
            t.setArg(StringDecoder2.decode(""), mode)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), angle)
            t.setArg(StringDecoder2.decode(""), scale)

            t.initLocusFields()
            return t
        }
    }

    override fun getName(): String =StringDecoder2.decode("")

    override fun getProgramFileName(): String =StringDecoder2.decode("")

    override fun mirrorTexture(): Boolean =false

    override fun doInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean = true

    override fun getProgramUid(args: HashMap<String, Value>): Long =uid

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // Defaults to 4 when no integer is stored under this key.
        program.add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode(""), args, 4))
        // Defaults to 0 when the integer is absent.
        program.add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode(""), args, 0))
        val mapping = getBitmap(StringDecoder2.decode(""), args, null)
        if(mapping!=null) {
            val w=mapping.width
            val h=mapping.height
            // The bitmap's width/height ratio and the output's ratio drive the fit transform,
            // whose array is sent along with the texture on unit 1. The division is done in float
            // so that ratios below 1 survive.
            program.addTextureRepeat(1, mapping, ImageTransformGL.getFitTransform(w.toFloat()/h, outWidth/outHeight, 0f, 0f, 1f, 0f).getArray())
        }
        else {
            program.add(StringDecoder2.decode(""), 33, FloatArray(9))//dummy
        }
    }

    override fun copy(): Filter {
        val result = ColorPickOrigin()
        // Only copyChildren carries state into the copy, and initLocusFields is not called again.
        copyChildren(result)
        return result
    }
}
