/*
 * Builds a metaball surface filter that reads its arguments from the args map and adds the results
 * to the GL program in completeProgram. Those results are a model matrix and its inverse, blob
 * spheres packed as four floats each, several scalar settings and three colors. Blob centers start
 * from MathUtils' regularly distributed points and are offset with seeded random numbers, so the
 * same arguments give the same layout on every call. The companion's create wires a source filter
 * and a full argument set into a new instance.
 */
package zpfr.filter.perspective

import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.MathUtils

import java.util.HashMap
import java.util.Random

import kotlin.math.PI
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4
import zpfr.filter.constants.Constants

class MetaballsGL : ImageGeomTransformGL() {

    /**
     * Every instance and every argument set returns the one companion uid, so all MetaballsGL
     * filters share a single program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Returns a new instance passed through copyChildren; the class holds no instance fields of
     * its own to copy here.
     */
    override fun copy(): Filter {
        val g = MetaballsGL()
        copyChildren(g)
        return g
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Always true, so completeProgram uploads the inverse model matrix as well as the forward one.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Missing arguments fall back to defaults: tx, ty, rx, ry and fill use 0 and scale uses 1.
        val tx = getFloat(StringDecoder2.decode(""), args, 0f)
        val ty = getFloat(StringDecoder2.decode(""), args, 0f)
        val rx = getFloat(StringDecoder2.decode(""), args, 0f)
        val ry = getFloat(StringDecoder2.decode(""), args, 0f)
        val scale = getFloat(StringDecoder2.decode(""), args, 1f)
        val fill = getFloat(StringDecoder2.decode(""), args, 0f)

        val model = Matrix4f()
        // scale moves the model along negative z, so a larger scale pushes it further away. Each
        // unit of rx or ry turns it 60 degrees: rx about the y axis, and ry, negated, about the x
        // axis. For example, rx = 0.5 gives 30 degrees.
        model.translate(tx, ty, -scale)
        model.rotate(rx * 60f, 0f, 1f, 0f)
        model.rotate(-ry * 60f, 1f, 0f, 0f)

        // The inverse is taken only after the translation and both rotations are applied, so it
        // undoes the whole model transform.
        val inverseModel = Matrix4f(model.array)
        inverseModel.inverse()

        program.add(StringDecoder2.decode(""), 34, model.array)
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, inverseModel.array)
        }

        val blobCount = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, blobCount)
        val kX = getFloat(StringDecoder2.decode(""), args, 0f)
        // Counts down from 100: kX = 10 gives 80 and kX = 50 gives 0. The same mapping is used for
        // kY below.
        val ax = (100f - kX * 2f)
        program.add(StringDecoder2.decode(""), 21, ax)
        val kY = getFloat(StringDecoder2.decode(""), args, 0f)
        val ay = (100f - kY * 2f)
        program.add(StringDecoder2.decode(""), 21, ay)

        // Double plane maps to 1, box map to 2, anything else to 0
        val fillMode = getString(StringDecoder2.decode(""), args, Constants.DOUBLE_PLANE)
        val fillModeI = if (fillMode == Constants.DOUBLE_PLANE) {
            1
        } else if (fillMode == Constants.BOX_MAP) {
            2
        } else {
            0
        }
        program.add(StringDecoder2.decode(""), 10, fillModeI)

        // The argument is scaled by 0.01 and subtracted from 1. The default 100 gives 0, so
        // centers get no offset and sizes no variation, while 30 gives 0.7.
        val blobSize = 1f - getFloat(StringDecoder2.decode(""), args, 100f) * 0.01f
        val blobDelta = getFloat(StringDecoder2.decode(""), args, 0f)
        val pointSize = getFloat(StringDecoder2.decode(""), args, 10f)

        // Sizes grow with the fourth root of the blob count. For example, 16 blobs give 2, so with
        // pointSize 10, ch is 10 * 2 * 0.1 = 2.
        val scaleFactor = blobCount.toDouble().pow(0.25).toFloat()
        val ch = pointSize * scaleFactor * 0.1f
        // Seeded with 0 and drawn once per blob in order, so size variation repeats on every call
        // for the same count.
        val rrr = Random(0)
        var kk = 0
        // Truncates toward zero, so 3.7 gives 3 blobs; a count of 0 leaves points empty and skips
        // the loop.
        val blobCountI = blobCount.toInt()

        val points = FloatArray(4 * blobCountI)
        val pos = 0.5f * blobSize
        // Must hold at least blobCountI points, because the loop reads indices up to blobCountI -
        // 1.
        val distributed = MathUtils.getRegularyDistributedPoints(blobCountI, 1f)

        // Offset each evenly distributed point by a per-index seeded jitter
        for (i in 0 until blobCountI) {
            val k = distributed[i]
            // A fresh generator seeded with the blob index, so blob i gets the same offsets
            // whatever the count.
            val rand = Random(kk.toLong())

            // Each coordinate uses a random phase plus blobDelta times a rate in [1, 2), so the
            // blobs drift at different speeds as blobDelta changes. The sine keeps each offset
            // within plus or minus pos.
            val bx = pos * sin(PI * rand.nextDouble() * 2 + (1 + rand.nextDouble()) * blobDelta)
            val by = pos * sin(PI * rand.nextDouble() * 2 + (1 + rand.nextDouble()) * blobDelta)
            val bz = pos * sin(PI * rand.nextDouble() * 2 + (1 + rand.nextDouble()) * blobDelta)

            points[0 + 4 * kk] = k.x + bx.toFloat()
            points[1 + 4 * kk] = k.y + by.toFloat()
            points[2 + 4 * kk] = k.z + bz.toFloat()
            // Size is 1.1 plus blobSize times a value in [-0.5, 0.5), all times ch * 0.1. With
            // blobSize 0 and ch 2, every size is 1.1 * 0.2 = 0.22.
            points[3 + 4 * kk] = (blobSize * 1f * (rrr.nextFloat() - 0.5f) + 1.1f) * ch * 0.1f
            kk++
        }

        program.add(StringDecoder2.decode(""), 240, points)

        // Caps the uploaded count at 27 even though points may hold more; 40 blobs upload 40
        // points but a count of 27.
        val maxCount = min(blobCount.toInt(), 27)
        program.add(StringDecoder2.decode(""), 10, maxCount)

        // Each color is read as a packed int and converted by colorToFloat4 before upload; all
        // three share the same default.
        val color1 = colorToFloat4(getInt(StringDecoder2.decode(""), args, -7829368))
        program.add(StringDecoder2.decode(""), 24, color1)
        val color2 = colorToFloat4(getInt(StringDecoder2.decode(""), args, -7829368))
        program.add(StringDecoder2.decode(""), 24, color2)
        val color3 = colorToFloat4(getInt(StringDecoder2.decode(""), args, -7829368))
        program.add(StringDecoder2.decode(""), 24, color3)

    }

    companion object {

        val TAG = MetaballsGL::class.java.toString()
        /**
         * Generated once when the companion is initialised and returned by getProgramUid for all
         * instances.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float): Filter {
            val f = MetaballsGL()
            f.setArg(StringDecoder2.decode(""), source)

            f.setArg(StringDecoder2.decode(""), Constants.DOUBLE_PLANE)

            f.setArg(StringDecoder2.decode(""), Constant(3f))
            f.setArg(StringDecoder2.decode(""), Constant(rx))
            f.setArg(StringDecoder2.decode(""), Constant(ry))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(scale))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), 6)
            f.setArg(StringDecoder2.decode(""), 50.0)
            f.setArg(StringDecoder2.decode(""), 30.0)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 70f)
            f.setArg(StringDecoder2.decode(""), 35.0)
            f.setArg(StringDecoder2.decode(""), -7829368)
            f.setArg(StringDecoder2.decode(""), -16777216)
            f.setArg(StringDecoder2.decode(""), -7829368)

            return f
        }
    }
}
