/*
 * Defines a GL filter with a geometry transform whose program gets five floats, one colour
 * expanded to four floats, and one int. Each is read from the filter's arguments with a fallback.
 * create fills a new instance with a source filter, the caller's intensity and scale, and fixed
 * values for the other keys. completeProgram reads them back by key while the program is
 * completed. Every instance shares the companion's uid, so one program id covers the whole class.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class CausticsGL : ImageGeomTransformGL()
{
    override fun copy() : Filter
    {
        val filter = CausticsGL()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String
    {
        return StringDecoder2.decode("❞ຬ麡ᵸי")
    }

    override fun getProgramUid(args: HashMap<String, Value>) : Long
    {
        return uid
    }

    override fun getProgramFileName(): String
    {
        return StringDecoder2.decode("❙ぴ癧꧔\uEE1B磪뙾輹")
    }

    @Throws(EvalException::class) override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                                               args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
    {
        // The fallback comes from the inherited getDefaultIntensity rather than a literal, so it
        // follows whatever the base class supplies.
        program.add(StringDecoder2.decode("⮦อ\u0B49湨ꈧ޲廮苔"),
                    21, getFloat(StringDecoder2.decode("⨑๬ᗭ浆癆瞇譼㰕"), args, getDefaultIntensity()))
        program.add(StringDecoder2.decode("⤍ใ\u0BF9沐菼哄㗂\uF999ظ"),
                    21, getFloat(StringDecoder2.decode("⌀ใ\u0BF9沐菼哄㗂\uF999ظ"), args, 0.0f))
        // The next two floats fall back to 30 and 10 rather than 0.
        program.add(StringDecoder2.decode("⨿๝㿵䌫ࡗ輴\uEB80ᚧ崡"),
                    21, getFloat(StringDecoder2.decode("✇ๆൾ湚ꍬᘵ祦"), args, 30.0f))
        program.add(StringDecoder2.decode("✳๧㬴沲щ\uDB0C莴コ"),
                    21, getFloat(StringDecoder2.decode("✳๧㬴沲щ\uDB0C莴コ"), args, 10.0f))
        program.add(StringDecoder2.decode("✟ෙ之慪瞈貟\uED95偼歋"),
                    21, getFloat(StringDecoder2.decode("⬬๨佋燬緒ꬃ\uf3ed㧵"), args, 0.0f))
        // A missing colour argument becomes the int -1, which colorToFloat4 expands into the four
        // floats sent with code 24.
        program.add(StringDecoder2.decode("✜ຫ淉汙䘓짋ꈃ殓羽涢"),
                    24, colorToFloat4(getInt(StringDecoder2.decode("✂໹洡ஔ束孚ꊄ哝"), args, -1)))
        // This entry is an int, not a float: getInt supplies 1 when the argument is absent, and it
        // goes in with code 10.
        program.add(StringDecoder2.decode("✛ຬ氭禯䍜쓒謄ﾆ筜"),
                    10, getInt(StringDecoder2.decode("❋໖堭篮楨吨｛\uDED2榧\uE4DF"), args, 1))
    }

    override fun isIntensityBlendable() : Boolean
    {
        return true
    }

    companion object
    {
        val TAG = CausticsGL::class.java.toString()
        internal var uid = zenderex.GLUtilities.generateUid()

        // Only intensity and scale come from the caller. Every other key is set to a fixed number,
        // so all filters this helper builds differ only in those two values and the source.
        @JvmStatic fun create(source: Filter, intensity: Float, scale: Float) : Filter
        {
            val gl = CausticsGL()

            gl.setArg(StringDecoder2.decode("⮔๱木口矾榮ꪝ谋柖"), source)
            gl.setArg(StringDecoder2.decode("⭣๣禁樜糁㳖荒렒桐"), intensity)
            gl.setArg(StringDecoder2.decode("⬕๡ᚰ泥㧐ꗦ\uef52᤹召"), 0f)
            gl.setArg(StringDecoder2.decode("⬕๡ᚰ泥㧐ꗦ\uef52᤹召"), 0f)
            gl.setArg(StringDecoder2.decode("✟ෙ之慪瞈貟\uED95偼歋"), scale)
            gl.setArg(StringDecoder2.decode("✳๧㬴沲щ\uDB0C莴コ"), 0f)
            gl.setArg(StringDecoder2.decode("✳๧㬴沲щ\uDB0C莴コ"), 0f)
            gl.setArg(StringDecoder2.decode("⨿๝㿵䌫ࡗ輴\uEB80ᚧ崡"), 80f)
            // This key is the one completeProgram reads with a fallback of 0, so the stored value
            // matches that fallback.
            gl.setArg(StringDecoder2.decode("⌀ใ\u0BF9沐菼哄㗂\uF999ظ"), 0f)
            gl.setArg(StringDecoder2.decode("⌀ใ\u0BF9沐菼哄㗂\uF999ظ"), 0f)
            gl.setArg(StringDecoder2.decode("✜ຫ淉汙䘓짋ꈃ殓羽涢"), -1)
            gl.setArg(StringDecoder2.decode("✛ຬ氭禯䍜쓒謄ﾆ筜"), 1)

            return gl
        }
    }
}
