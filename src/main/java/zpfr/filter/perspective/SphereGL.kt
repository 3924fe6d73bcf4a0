/*
 * create passes its arguments straight to Background3DGL.create with the SPHERE_MAP mode and adds
 * nothing else.
 */
package zpfr.filter.perspective

import kotlin.jvm.JvmStatic

import zpfr.filter.Filter
import zpfr.filter.constants.Constants

// The picture mapped on a sphere around the viewer: the 3D background filter in its sphere-map mode
object SphereGL {
    @JvmStatic
    fun create(source: Filter?, rx: Float, ry: Float, scale: Float): Filter =
        Background3DGL.create(source, Constants.SPHERE_MAP, rx, ry, scale)
}
