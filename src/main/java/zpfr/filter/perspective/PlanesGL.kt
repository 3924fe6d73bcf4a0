/*
 * create hands the source, rotations and scale to Background3DGL.create with the DOUBLE_PLANE
 * mode, then adds the depth as one more constant argument on the returned filter.
 */
package zpfr.filter.perspective

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.constants.Constants

// The picture on two planes in perspective: the 3D background filter in its double-plane mode
object PlanesGL {
    @JvmStatic
    fun create(source: Filter?, rx: Float, ry: Float, scale: Float, depth: Float): Filter =
        Background3DGL.create(source, Constants.DOUBLE_PLANE, rx, ry, scale).apply {
            setArg(StringDecoder2.decode(""), Constant(depth))
        }
}
