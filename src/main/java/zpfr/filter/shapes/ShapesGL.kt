/*
 * Renders one of many procedural shape patterns as a GL image filter. The shape name is read from
 * the arguments, with STRIPES1 as the fallback, and looked up in the shared companion `modes` map.
 * The matching Mode supplies both the shader text and the program uid. completeProgram then turns
 * integer slider arguments into float uniforms and uploads them. Companion factories build
 * ready-configured instances for displacement and colour-adjust uses. The factories all start from
 * createColorAdjust, except the displacement one.
 */
package zpfr.filter.shapes

import android.graphics.Color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.TypedFunction3

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4
import zpfr.filter.shapes.modes.Border
import zpfr.filter.shapes.modes.Circle
import zpfr.filter.shapes.modes.CircleBorder
import zpfr.filter.shapes.modes.CircleInsideBorder
import zpfr.filter.shapes.modes.ConcentricCircles
import zpfr.filter.shapes.modes.ConcentricSquares
import zpfr.filter.shapes.modes.EqTriangle
import zpfr.filter.shapes.modes.EqTriangleBorder
import zpfr.filter.shapes.modes.EqTriangleInsideBorder
import zpfr.filter.shapes.modes.EqTriangleSubDivided
import zpfr.filter.shapes.modes.FalloffCircle
import zpfr.filter.shapes.modes.Flower
import zpfr.filter.shapes.modes.Gear
import zpfr.filter.shapes.modes.GradientCheckerboard
import zpfr.filter.shapes.modes.LineGradient
import zpfr.filter.shapes.modes.Lotus
import zpfr.filter.shapes.modes.Polygon
import zpfr.filter.shapes.modes.PolygonBorder
import zpfr.filter.shapes.modes.QuadraticLineGradient
import zpfr.filter.shapes.modes.Sierpinski
import zpfr.filter.shapes.modes.SmoothStar
import zpfr.filter.shapes.modes.Split
import zpfr.filter.shapes.modes.SquareGrid
import zpfr.filter.shapes.modes.Star
import zpfr.filter.shapes.modes.Stripes1
import zpfr.filter.shapes.modes.TriCircle

/**
 * Holds no fields of its own: all per-filter state lives in the argument map, and the mode table
 * is shared on the companion.
 */
class ShapesGL() : ImageGeomTransformGL() {

    /**
     * Fixed to true for every mode, whichever shape is chosen.
     */
    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * An absent name argument falls back to STRIPES1. A name with no registered Mode (for example
     * a misspelt one) yields an empty program string rather than an error.
     */
    override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext, passHandler: ImageTransformGL.MultiPassHandler): String {
        val modeName = Filter.getString(StringDecoder2.decode(""), args, Shapes.STRIPES1.toString())
        val mode = modes.get(modeName)
        return mode?.getProgramString(args, evalContext) ?: ""
    }

    /**
     * Uses the same lookup as getProgramString, so the uid always names the program that was
     * built; keep the two lookups identical when changing either. An unknown name falls back to
     * the companion `uid`, so all unknown names share one id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        val modeName = Filter.getString(StringDecoder2.decode(""), args, Shapes.STRIPES1.toString())
        val mode = modes.get(modeName)
        return mode?.getUid(args) ?: uid
    }

    override fun completeProgram(glProgram: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Four float arguments with defaults 0, 4, the base class's default intensity and 100.
        val red = Filter.getFloat(StringDecoder2.decode(""),args,0.0f)
        val green = Filter.getFloat(StringDecoder2.decode(""),args,4.0f)
        val blue = Filter.getFloat(StringDecoder2.decode(""),args,getDefaultIntensity())
        val alpha = Filter.getFloat(StringDecoder2.decode(""),args,100.0f)
        // Eight integer arguments, all defaulting to 0, are converted to float so the divisions
        // below are not integer divisions.
        var rotation1 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var rotation2 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var movement1 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var movement2 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var zoom1 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var zoom2 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var scale1 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()
        var scale2 = Filter.getInt(StringDecoder2.decode(""),args,0).toFloat()

        // Rotation is a percentage: 50 becomes 0.5 and -250 becomes -2.5.
        rotation1 /= 100
        rotation2 /= 100

        // Negative movement maps -100..0 linearly onto 0..1 (-50 gives 0.5), and an input below
        // -100 yields a negative factor. Non-negative movement grows by a tenth per step (0 gives
        // 1, 20 gives 3). Both branches give 1 at 0, so the curve has no jump there.
        if(movement1 < 0) {
            movement1 += 100
            movement1 /= 100
        } else {
            movement1 /= 10
            movement1 += 1
        }
        // Same mapping as movement1; e.g. -25 gives 0.75 and 5 gives 1.5.
        if(movement2 < 0) {
            movement2 += 100
            movement2 /= 100
        } else {
            movement2 /= 10
            movement2 += 1
        }
        // Negative zoom uses the same linear 0..1 mapping. Positive zoom is quadratic, so small
        // values change it gently: 10 gives 1.1 and 100 gives 11. Both branches meet at 1 for
        // input 0.
        if(zoom1 < 0) {
            zoom1 += 100
            zoom1 /= 100
        } else {
            zoom1 = zoom1 * zoom1 / 1000
            zoom1 += 1
        }
        // Same mapping as zoom1; e.g. 30 gives 900/1000+1 = 1.9.
        if(zoom2 < 0) {
            zoom2 += 100
            zoom2 /= 100
        } else {
            zoom2 = zoom2 * zoom2 / 1000
            zoom2 += 1
        }

        // uniform type codes: 21 for a single float, 24 for a four-component float vector
        glProgram.add(StringDecoder2.decode(""), 21, red)
        // Uniforms are uploaded in a different order from the reads above; each upload is tied to
        // its own key, not to a position.
        glProgram.add(StringDecoder2.decode(""), 21, blue)
        // Uploaded inverted: the default 100 becomes 0, and 30 becomes 70.
        glProgram.add(StringDecoder2.decode(""), 21, 100.0f-alpha)
        glProgram.add(StringDecoder2.decode(""), 21, green)
        glProgram.add(StringDecoder2.decode(""), 21, rotation1)
        glProgram.add(StringDecoder2.decode(""), 21, rotation2)
        glProgram.add(StringDecoder2.decode(""), 21, movement1)
        glProgram.add(StringDecoder2.decode(""), 21, movement2)
        glProgram.add(StringDecoder2.decode(""), 21, zoom1)
        glProgram.add(StringDecoder2.decode(""), 21, zoom2)
        // scale1 and scale2 are passed through as the raw converted integers, with no remapping.
        glProgram.add(StringDecoder2.decode(""), 21, scale1)
        glProgram.add(StringDecoder2.decode(""), 21, scale2)

        // Four more float arguments are forwarded unchanged, each defaulting to 0.
        glProgram.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""),args,0.0f))
        glProgram.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""),args,0.0f))
        glProgram.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""),args,0.0f))
        glProgram.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""),args,0.0f))

        // The default colour is fully transparent zero. colorToFloat4 turns the packed int into
        // four floats, uploaded with the vector type code.
        val colorDef: Int = Color.argb(0,0,0,0)
        val arr = colorToFloat4(Filter.getInt(StringDecoder2.decode(""),args,colorDef))
        glProgram.add(StringDecoder2.decode(""), 24,arr)
    }

    /**
     * The new instance gets its arguments only through the base class's copyChildren, since this
     * class keeps nothing else per instance.
     */
    override fun copy(): Filter {
        val result = ShapesGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Everything here is shared by every ShapesGL instance, and the mutable members are changed
     * for all of them at once.
     */
    companion object {
        val TAG: String = ShapesGL::class.java.toString()

        /**
         * Marker value that createDisplacement stores in an argument to tag the filters it builds.
         */
        val DISPLACEMENT: String = StringDecoder2.decode("")

        /**
         * Marker value that createColorAdjust stores in an argument, and so do the factories that
         * build on it.
         */
        val COLOR_ADJUST: String = StringDecoder2.decode("")

        /**
         * Maps a shape name, the Shapes entry's toString, to one shared Mode instance; the name
         * argument must hold exactly that string. There are 26 registrations. SPLIT1 to SPLIT4 map
         * to Split, GradientCheckerboard, QuadraticLineGradient and LineGradient. Because the map
         * is a mutable var, adding or replacing an entry changes every filter.
         */
        var modes: HashMap<String,Mode> = HashMap()
        init {
            modes.put(Shapes.STRIPES1.toString(),Stripes1())
            modes.put(Shapes.CONCENTRIC_CIRCLES.toString(),ConcentricCircles())
            modes.put(Shapes.CONCENTRIC_SQUARES.toString(),ConcentricSquares())
            modes.put(Shapes.POLYGON.toString(),Polygon())
            modes.put(Shapes.POLYGON_BORDER.toString(),PolygonBorder())
            modes.put(Shapes.STAR.toString(),Star())
            modes.put(Shapes.SMOOTH_STAR.toString(),SmoothStar())
            modes.put(Shapes.FLOWER.toString(),Flower())
            modes.put(Shapes.LOTUS.toString(),Lotus())
            modes.put(Shapes.GEAR.toString(),Gear())
            modes.put(Shapes.EQ_TRIANGLE.toString(),EqTriangle())
            modes.put(Shapes.EQ_TRIANGLE_BORDER.toString(),EqTriangleBorder())
            modes.put(Shapes.EQ_TRIANGLE_INSIDE_BORDER.toString(),EqTriangleInsideBorder())
            modes.put(Shapes.EQ_TRIANGLE_SUBDIVIDED.toString(),EqTriangleSubDivided())
            modes.put(Shapes.CIRCLE.toString(),Circle())
            modes.put(Shapes.CIRCLE_BORDER.toString(),CircleBorder())
            modes.put(Shapes.CIRCLE_INSIDE_BORDER.toString(),CircleInsideBorder())
            modes.put(Shapes.TRI_CIRCLE.toString(),TriCircle())
            modes.put(Shapes.SIERPINSKI.toString(),Sierpinski())
            modes.put(Shapes.FALLOFF_CIRCLE.toString(),FalloffCircle())
            modes.put(Shapes.SPLIT1.toString(),Split())
            modes.put(Shapes.SPLIT2.toString(),GradientCheckerboard())
            modes.put(Shapes.SPLIT3.toString(),QuadraticLineGradient())
            modes.put(Shapes.SPLIT4.toString(),LineGradient())
            modes.put(Shapes.BORDER.toString(),Border())
            modes.put(Shapes.SQUARE_GRID.toString(),SquareGrid())
        }

        /**
         * Mutable shared string held on the companion; a reassignment is seen by every instance.
         */
        var shapeTransformed: String = StringDecoder2.decode("")

        /**
         * Mutable shared string, like shapeTransformed.
         */
        var shapeColorAdjusted: String = StringDecoder2.decode("")

        /**
         * Splices the three parts into fixed text in the order arg2, arg1, arg3, not in argument
         * order. Swapping the call arguments therefore moves their text in the result.
         */
        var program: TypedFunction3<String,String,String,String> = object: TypedFunction3<String,String,String,String> {
            override fun eval(arg1: String,arg2: String,arg3: String): String {
                return StringDecoder2.decode("") +
                        arg2 + StringDecoder2.decode("") + arg1 + StringDecoder2.decode("") + arg3 +
                        StringDecoder2.decode("")
            }
        }

        /**
         * Sets source, tx and ty as given, plus fixed raw floats (0 and 1), then modelScale, the
         * mode name and the DISPLACEMENT marker. It ends with seven Constant-wrapped values: 0, 0,
         * 100, 0, 10, 30 and 4. Raw floats and Constant objects go through different setArg
         * overloads, so keep each value's form when editing.
         */
        @JvmStatic
        fun createDisplacement(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float): Filter {
            val result = ShapesGL()
            result.setArg(StringDecoder2.decode(""),source)
            result.setArg(StringDecoder2.decode(""),tx)
            result.setArg(StringDecoder2.decode(""),ty)
            result.setArg(StringDecoder2.decode(""),0.0f)
            result.setArg(StringDecoder2.decode(""),1.0f)
            result.setArg(StringDecoder2.decode(""),0.0f)
            result.setArg(StringDecoder2.decode(""),0.0f)
            result.setArg(StringDecoder2.decode(""),0.0f)
            result.setArg(StringDecoder2.decode(""),modelScale)
            result.setArg(StringDecoder2.decode(""),mode)
            result.setArg(StringDecoder2.decode(""),DISPLACEMENT)
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(100.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(10.0f))
            result.setArg(StringDecoder2.decode(""),Constant(30.0f))
            result.setArg(StringDecoder2.decode(""),Constant(4.0f))
            return result
        }

        @JvmStatic
        fun createColorAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float): Filter {
            val result = ShapesGL()
            result.setArg(StringDecoder2.decode(""),source)
            result.setArg(StringDecoder2.decode(""),tx)
            result.setArg(StringDecoder2.decode(""),ty)
            result.setArg(StringDecoder2.decode(""),0.0f)
            result.setArg(StringDecoder2.decode(""),modelScale)
            result.setArg(StringDecoder2.decode(""),mode)
            val nil: Int = Color.argb(0,0,0,0)
            result.setArg(StringDecoder2.decode(""),nil)
            result.setArg(StringDecoder2.decode(""),COLOR_ADJUST)
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(100.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(10.0f))
            result.setArg(StringDecoder2.decode(""),Constant(30.0f))
            result.setArg(StringDecoder2.decode(""),Constant(6.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""), Constant(0.0f))
            result.setArg(StringDecoder2.decode(""), Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""),Constant(0.0f))
            result.setArg(StringDecoder2.decode(""), Constant(0.0f))
            result.setArg(StringDecoder2.decode(""), Constant(50.0f))

            return result
        }

        @JvmStatic
        fun createBrightnessAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, brightnessIn: Float, brightnessOut: Float): Filter {
            // Starts from the colour-adjust configuration and then sets two more arguments from
            // brightnessIn and brightnessOut, in that order.
            val result = createColorAdjust(source,mode,modelScale,tx,ty)
            result.setArg(StringDecoder2.decode(""), brightnessIn)
            result.setArg(StringDecoder2.decode(""), brightnessOut)
            return result
        }
        @JvmStatic
        fun createContrastAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, contrastIn: Float, contrastOut: Float): Filter {
            // Same pattern as the brightness factory, using contrastIn and contrastOut for the two
            // extra arguments.
            val result = createColorAdjust(source,mode,modelScale,tx,ty)
            result.setArg(StringDecoder2.decode(""), contrastIn)
            result.setArg(StringDecoder2.decode(""), contrastOut)
            return result
        }
        @JvmStatic
        fun createSaturationAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, saturationIn: Float, saturationOut: Float): Filter {
            // Same pattern, with saturationIn and saturationOut as the two extra arguments.
            val result = createColorAdjust(source,mode,modelScale,tx,ty)
            result.setArg(StringDecoder2.decode(""), saturationIn)
            result.setArg(StringDecoder2.decode(""), saturationOut)
            return result
        }
        @JvmStatic
        fun createHueAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, hueIn: Float, hueOut: Float): Filter {
            // Same pattern, with hueIn and hueOut as the two extra arguments.
            val result = createColorAdjust(source,mode,modelScale,tx,ty)
            result.setArg(StringDecoder2.decode(""), hueIn)
            result.setArg(StringDecoder2.decode(""), hueOut)
            return result
        }

        /**
         * Generated once when the companion initialises and used by getProgramUid whenever the
         * shape name has no registered Mode.
         */
        internal var uid: Long = GLUtilities.generateUid()
    }
}
