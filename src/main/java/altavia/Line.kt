/*
 * Straight line through points a and b, evaluated in two-point Lagrange form.
 */
package altavia

import android.graphics.PointF

data class Line(
        val a: PointF,
        val b: PointF
) : MathFun {
    override fun get(x: Float): Float {
        return a.y * (x - b.x) / (a.x - b.x) +
                b.y * (x - a.x) / (b.x - a.x)
    }
}
