/*
 * Parabola through points a, b and c in Lagrange form: each term vanishes at the other two points'
 * x.
 */
package altavia

import android.graphics.PointF

data class Quadratic(
        val a: PointF,
        val b: PointF,
        val c: PointF
) : MathFun {
    override fun get(x: Float) =
            (a.y * (x - b.x) * (x - c.x)
                    / ((a.x - b.x) * (a.x - c.x)))+
            b.y * (x - a.x) * (x - c.x) /
                    ((b.x - a.x) * (b.x - c.x))+
            c.y * (x - a.x) * (x - b.x)/
                    ((c.x - a.x) * (c.x - b.x))
}
