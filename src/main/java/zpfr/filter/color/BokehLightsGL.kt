/*
 * Defines a GL filter with a geometry transform whose program gets six float values and a colour
 * expanded to four floats. Each value is read from the filter's arguments with a fallback, and two
 * of the floats are transformed before use. create fills a new instance with a source filter and
 * the caller's radius, count, colour, intensity, regularity and scale. It also sets one fixed
 * value of 50 and four zeros. completeProgram reads values back by key and substitutes defaults
 * for any that are missing. All instances share a single program uid from the companion object.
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

class BokehLightsGL : ImageGeomTransformGL()
{
    override fun copy() : Filter
    {
        val filter = BokehLightsGL()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String
    {
        return StringDecoder2.decode("⬾༏甧迪琌욢围㾭")
    }

    override fun getProgramUid(args: HashMap<String, Value>) : Long
    {
        return uid
    }

    override fun getProgramFileName(): String
    {
        return StringDecoder2.decode("☀ຏ瀢죤㸬처났䜶\uE6F9꿨り䆫ﱀ\uEA91\uDBC3㰂\uEBFAⴄ㍠쿱實廞崬椩횝뾾뺩㖷䵾㤟䛍뎉쉱釧栮얶靀焝")
    }

    /**
     * Answers true for every instance, whatever its arguments.
     */
    override fun doInverseModelTransform() : Boolean
    {
        return true
    }

    @Throws(EvalException::class) override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                                               args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
    {
        program.add(StringDecoder2.decode("⠒໸汴ﮬ谠\uE254툋㓼"),
                    21, getFloat(StringDecoder2.decode("⠰໸찗멭\uE9B0\uF48B̽Ꭻ"), args, 100.0f))
        program.add(StringDecoder2.decode("⠫๝兢쨪䂲躢꽻빭犯"),
                    21, getFloat(StringDecoder2.decode("⢲໿समᨒ鹘鹸亩癜"), args, 100.0f))
        program.add(StringDecoder2.decode("☼ໟ灟ᱮ\uEC95\uDAEB菿崋ꋟ떬"),
                    21, getFloat(StringDecoder2.decode("⮙໰烞﭅縚鼯\uE63Aⶳ䵴"), args, 100.0f))
        // Sends 100 minus the argument, so the default 100 becomes 0 and an argument of 30 becomes
        // 70.
        program.add(StringDecoder2.decode("⛰๽ᇓ᭔コ雋ý\uDC87杄ᄮ"),
                    21, 100 - getFloat(StringDecoder2.decode("⛰๽ᇓ᭔コ歌ƳⲚ⯧"), args, 100.0f))
        // Unlike the neighbouring floats, which fall back to 100, this one falls back to 6.
        program.add(StringDecoder2.decode("✕ຸ映斁蝙꞉\uFAF8⾦"),
                    21, getFloat(StringDecoder2.decode("♆໋扠羠\uDC35㥼闿聾ꎃ"), args, 6.0f))
        // The colour arrives as an int, -1 when absent, and colorToFloat4 turns it into the four
        // floats sent with code 24.
        program.add(StringDecoder2.decode("✂ໟ痈\uED9E뮈\uE9C0轛ꎶ\uDA88솕汴"),
                    24, colorToFloat4(getInt(StringDecoder2.decode("✂ໟ痈\uED9E뮈\uE9C0轛"), args, -1)))
        // The argument is multiplied by 1.8 before it is sent: the default 0 stays 0, while 50
        // becomes 90.
        program.add(StringDecoder2.decode("✖໠昸皦㹵泶\uAA3CᕆＹ𰭣"),
                    21, getFloat(StringDecoder2.decode("⥑໫昃㫀甴꺡\uD952헛ᾲへ"),
                                  args, 0.0f) * 1.8f)
    }

    override fun isIntensityBlendable() : Boolean
    {
        return true
    }

    companion object
    {
        val TAG = BokehLightsGL::class.java.toString()
        internal var uid = zenderex.GLUtilities.generateUid()

        // Radius, count, colour, intensity, regularity and scale come from the caller. The
        // remaining keys are pinned to 50 or 0 on every filter this helper builds.
        @JvmStatic fun create(source: Filter, radius: Float, count: Float, color: Int,
                              intensity: Float, regularity: Float, scale: Float) : Filter
        {
            val gl = BokehLightsGL()

            gl.setArg(StringDecoder2.decode("☎།爠腤舄龯㢌ᴯＥ"), source)
            gl.setArg(StringDecoder2.decode("⥟໶犴君猴ꨨ\uE1BD̹灃"), intensity)
            gl.setArg(StringDecoder2.decode("☤໳焰磙駧▦ꀔ\uDA1C"), count)
            gl.setArg(StringDecoder2.decode("⤺ໟ樌ᚎ\uF4E3﮽엇ꊟ"), radius)
            gl.setArg(StringDecoder2.decode("⛠๝姿姆㬹퇋꥜᫘"), 50f)
            gl.setArg(StringDecoder2.decode("⦴໿区き滑龂뵯⮾"), regularity)
            gl.setArg(StringDecoder2.decode("⤼໩気し獮\uAD50痔㱥½"), color)
            gl.setArg(StringDecoder2.decode("✖๻灷잸\uEBAC摎滐貝\uE914"), 0f)
            gl.setArg(StringDecoder2.decode("⎍ா䜃醟⡍쥿ﱐ\uDAAC\uE2BC"), 0f)
            gl.setArg(StringDecoder2.decode("❊໮醥୫촹ᅥ罛륲삌"), 0f)
            gl.setArg(StringDecoder2.decode("✜ຫ雮㌔淶顱ꂳ㍇"), scale)
            gl.setArg(StringDecoder2.decode("✘ເ牑퍾搖깪᪝溨"), 0f)

            return gl
        }
    }
}
