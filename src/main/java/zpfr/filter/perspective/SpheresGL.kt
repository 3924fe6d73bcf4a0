/*
 * Configures the shader program that draws a cluster of spheres over a source image.
 * completeProgram reads numeric, string and color arguments and builds a model matrix and its
 * inverse. It then computes per-sphere data: a position from
 * MathUtils.getRegularyDistributedPoints plus sine-shaped offsets, and a size. Each result is
 * passed to the program through program.add. create returns an instance with a full default
 * argument set, and every instance reports the same program uid.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.MathUtils

import java.util.HashMap
import java.util.Random

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4
import zpfr.filter.constants.Constants

class SpheresGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        =
            StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float
    ) {
        val dx = getFloat(StringDecoder2.decode(""), args, 0f)
        val dy = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotX = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotY = getFloat(StringDecoder2.decode(""), args, 0f)
        val distance = getFloat(StringDecoder2.decode(""), args, 3f)
        val angle = getFloat(StringDecoder2.decode(""), args, 0f)
        val mat = Matrix4f()
        // Android Matrix4f post-multiplies, so a point is rotated about X first, then about Y,
        // then translated, which pushes the scene along negative Z by distance. Each rotation unit
        // is 60 degrees, e.g. rotX 1.5 turns the model 90 degrees about Y.
        mat.translate(dx, dy, -distance)
        mat.rotate(rotX * 60.0f, 0f, 1f, 0f)
        mat.rotate(-rotY * 60.0f, 1f, 0f, 0f)
        // The inverse is taken on a copy so mat keeps the forward transform for its own upload.
        val invMat = Matrix4f(mat.getArray())
        invMat.inverse()
        program.add(StringDecoder2.decode(""), 34, mat.getArray())
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, invMat.getArray())
        }

        val number = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, number)
        // Maps the argument onto a 100-based scale, e.g. 30 gives 40 and 50 gives 0.
        val cutoff = 100f - 2f * getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, cutoff)
        val matte = 100f - 2f * getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, matte)
        // relSize falls as the argument rises: the default 100 gives 0, and 25 gives 0.75. It
        // scales both the wobble radius and the random size spread.
        val relSize = 1f - 1f * getFloat(StringDecoder2.decode(""), args, 100f) * 0.01f
        val startPhase = getFloat(StringDecoder2.decode(""), args, 0f)
        // Dividing by about the cube root of the sphere count makes spheres smaller as there are
        // more of them, e.g. 10 with 8 spheres gives 10 / 1.986 * 0.2, about 1.007.
        val avg =
            getFloat(StringDecoder2.decode(""), args, 10.0f) / Math.pow(number.toDouble(), 0.33).toFloat() * 0.2f
        // fixed seed keeps the sphere sizes stable between frames
        val random = Random(0L)
        // Four floats per sphere: x, y, z and size. The count is truncated, so 8.7 gives 8
        // spheres, and a count of zero leaves the array empty.
        val datas = FloatArray(4 * number.toInt())
        // Each of dx, dy and dz below is r times a sine, so each stays within plus or minus r;
        // with relSize 0 the spheres sit exactly on the distributed points.
        val r = 0.5f * relSize
        val doubleArray =
            MathUtils.getRegularyDistributedPoints(number.toInt(), 1f)

        var j = 0
        for (i in 0 until number.toInt()) {
            // per-sphere seed gives each sphere its own wobble offsets
            val sphereRandom = Random(i.toLong())
            // The offset is the sine of a random start angle plus startPhase times a per-sphere
            // rate between 1 and 2, so changing startPhase moves each sphere smoothly along a
            // repeatable path.
            val dx =
                (r * Math.sin(sphereRandom.nextDouble() * Math.PI * 2 + (1 + sphereRandom.nextDouble()) * startPhase))
                    .toFloat()
            val dy =
                (r * Math.sin(sphereRandom.nextDouble() * Math.PI * 2 + (1 + sphereRandom.nextDouble()) * startPhase))
                    .toFloat()
            val dz =
                (r * Math.sin(sphereRandom.nextDouble() * Math.PI * 2 + startPhase * (1 + sphereRandom.nextDouble())))
                    .toFloat()
            datas[j++] = (dx + doubleArray.get(i).getX()) 
            datas[j++] = (dy + doubleArray.get(i).getY())
            datas[j++] = (dz + doubleArray.get(i).getZ()) 
            // Size is avg * 0.1 times 1.1 plus a spread in [-relSize/2, relSize/2). With relSize 0
            // every sphere gets 1.1 * avg * 0.1, about 0.111 for avg 1.007.
            datas[j++] = (relSize * 1f * (random.nextFloat() - .5f) + 1.1f) * avg*0.1f // size
        }


        program.add(StringDecoder2.decode(""), 240, datas)
        // The truncated count is sent as an int and matches the number of four-float entries in
        // datas.
        program.add(StringDecoder2.decode(""), 10, number.toInt())

        // The string choice becomes an int: DOUBLE_PLANE, which is also the default, gives 1,
        // BOX_MAP gives 2, and any other value gives 0.
        val sidesArg = getString(StringDecoder2.decode(""), args, Constants.DOUBLE_PLANE)
        val sides =
            if (sidesArg == Constants.DOUBLE_PLANE) {
                1
            } else if (sidesArg == Constants.BOX_MAP) {
                2
            } else {
                0
            }
        program.add(StringDecoder2.decode(""), 10, sides)
        // Three color arguments, each defaulting to gray, are converted with colorToFloat4 and
        // uploaded in this order.
        program.add(
            StringDecoder2.decode(""),
            24,
            colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY))
        )
        program.add(
            StringDecoder2.decode(""),
            24,
            colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY))
        )
        program.add(
            StringDecoder2.decode(""),
            24,
            colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY))
        )
    }

    override fun copy(): Filter {
        val ret = SpheresGL()
        copyChildren(ret)
        return ret
    }

    /**
     * The uid ignores args, so every instance and argument set maps to the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean
        {
            return true
        }

    /**
     * Returning true makes completeProgram also upload the inverse model matrix.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return  true
    }

    companion object {

        /**
         * Assigned once, when the companion object is initialized, from GLUtilities.generateUid.
         */
        internal var uid: Long

        init {
            uid = GLUtilities.generateUid()
        }

        val TAG: String = SpheresGL::class.java.toString()

        /**
         * The source goes in the first slot and DOUBLE_PLANE in the second. rx, ry and scale are
         * wrapped in Constant among fixed zero defaults, while later defaults are passed as raw
         * Int, Float, Double and color values.
         */
        @JvmStatic
        fun create(
            source: Filter,
            rx: Float,
            ry: Float,
            scale: Float
        ): Filter {
            val ret = SpheresGL()
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), Constants.DOUBLE_PLANE)
            ret.setArg(StringDecoder2.decode(""), Constant(3.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(rx))
            ret.setArg(StringDecoder2.decode(""), Constant(ry))
            ret.setArg(StringDecoder2.decode(""), Constant(0.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(scale))
            ret.setArg(StringDecoder2.decode(""), Constant(0.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0.0f))
            ret.setArg(StringDecoder2.decode(""), 8)
            ret.setArg(StringDecoder2.decode(""), 50.0f)
            ret.setArg(StringDecoder2.decode(""), 35.0)
            ret.setArg(StringDecoder2.decode(""), 100.0f)
            ret.setArg(StringDecoder2.decode(""), 0.0f)
            ret.setArg(StringDecoder2.decode(""), 30.0f)
            ret.setArg(StringDecoder2.decode(""), Color.GRAY)
            ret.setArg(StringDecoder2.decode(""), Color.BLACK)
            ret.setArg(StringDecoder2.decode(""), Color.GRAY)
            return ret
        }


    }
}
