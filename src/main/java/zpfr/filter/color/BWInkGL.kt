/*
 * Defines a per-pixel GL image filter whose program gets two float values, each read from the
 * filter's arguments with its own fallback when the argument is absent. The static create helper
 * stores a source filter and two float arguments on a new instance. completeProgram later reads
 * floats back by key while the program is completed. All instances report the same program uid
 * from the companion object.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class BWInkGL : ImagePerPixelTransformGL()
{
    /**
     * Builds a fresh instance and passes it to the inherited copyChildren before returning it.
     */
    override fun copy() : Filter
    {
        val filter = BWInkGL()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String
    {
        return StringDecoder2.decode("⁜✲뚠놩뭏뺑푱▅")
    }

    /**
     * Ignores args. The uid is generated once when the companion is initialised, so every instance
     * maps to one program whatever its arguments.
     */
    override fun getProgramUid(args: HashMap<String, Value>) : Long
    {
        return uid
    }

    override fun getProgramFileName(): String
    {
        return StringDecoder2.decode("❣༘ⓧ았놁떝톓ヒ\uF4F4")
    }

    /**
     * The first float falls back to 100 and the second to 0 when the argument is missing.
     */
    @Throws(EvalException::class) override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                                               args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
    {
        program.add(StringDecoder2.decode("⛕๗扡㉑쩻퀩릟遼芮"),
                    21, getFloat(StringDecoder2.decode("⃹烠㳟㌉넾퀤텽瀏擟"), args, 100.0f))
        program.add(StringDecoder2.decode("⦧飜灜灟燯＇節닝☛幇"),
                    21, getFloat(StringDecoder2.decode("懹鹝檵枸靀빌렏覗墈"), args, 0.0f))
    }

    override fun isIntensityBlendable() : Boolean
    {
        return true
    }

    companion object
    {
        val TAG = RGBFilterDesaturationGL::class.java.toString()
        internal var uid = zenderex.GLUtilities.generateUid()

        @JvmStatic fun create(source: Filter, balance: Float, hardness: Float) : Filter
        {
            val gl = BWInkGL()

            gl.setArg(StringDecoder2.decode("⚦์볻臢曵璺輊ꃁ"), source)
            gl.setArg(StringDecoder2.decode("✫๾睭浹碟쥑ᓃ\uFB77"), balance)
            gl.setArg(StringDecoder2.decode("⦘ໃ坿蟏黵\uE3CF\uE463긳"), hardness)

            return gl
        }
    }
}
