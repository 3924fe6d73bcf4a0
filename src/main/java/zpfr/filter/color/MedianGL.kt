/*
 * Defines a per-pixel GL filter on a single source. completeProgram pushes two floats into the
 * program: a radius resolved from two argument keys and a second value that defaults to 20. It
 * also logs vertex figures derived from that radius and the output height. The filter asks for
 * nearest-neighbour handling of texture 0, and all instances share one program uid.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.Log

import java.util.HashMap

import kotlin.jvm.JvmStatic
import kotlin.math.ceil

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class MedianGL : ImagePerPixelTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float) {
        // The second argument falls back to the first one when it is not set
        val radiusValue = getFloat(StringDecoder2.decode(""), args, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, radiusValue)
        // The fallback of 20 matches the value that both factories store.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 
                20f))

        // Only logged: vertex step and count the shader needs for this radius
        val vertexStepPixelCount = 2.0 / outHeight
        // Double arithmetic: with outHeight 1000 the step is 0.002, and a radiusValue of 30 scales
        // by 0.0005 to 0.015. So vertexCount is ceil(7.5) + 1 = 9.0.
        val radius = radiusValue * 0.01 * 0.05
        val vertexCount = ceil(radius / vertexStepPixelCount) + 1
        Log.d(TAG, StringDecoder2.decode("") + vertexStepPixelCount + StringDecoder2.decode("") + radius +
                StringDecoder2.decode("") + vertexCount)
    }

    /**
     * The uid is generated once per class, so all argument sets share one program uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun copy(): Filter = MedianGL().also { copyChildren(it) }

    override fun getName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean = true

    /**
     * Answers true whatever the arguments are.
     */
    override fun useNearestNeighborForTex0() = true

    companion object {
        @JvmStatic
        fun create(source: Filter, radius: Float): Filter = MedianGL().apply {
            setArg(StringDecoder2.decode(""), source)
            setArg(StringDecoder2.decode(""), radius)
            setArg(StringDecoder2.decode(""), 20f)
        }

        @JvmStatic
        fun createWithIntensity(source: Filter, intensity: Float): Filter = MedianGL().apply {
            setArg(StringDecoder2.decode(""), source)
            setArg(StringDecoder2.decode(""), intensity)
            setArg(StringDecoder2.decode(""), 20f)
        }

        val TAG = MedianGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()
    }
}
