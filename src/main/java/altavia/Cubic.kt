package altavia

import android.graphics.PointF
import unnamed.StringDecoder2

/**
 * A cubic function which takes four pairs of coordinates, represented by PointF objects, to define a cubic equation.
 *
 * @property a the first coordinate point at which the Cubic graph must pass through
 * @property b the second coordinate point the graph passes through
 * @property c the third coordinate point the graph passes through
 * @property d the fourth coordinate point the graph passes through
 */
data class Cubic(
    val a: PointF, // (x, y) coordinates of the first pair
    val b: PointF, // (x, y) coordinates of the second pair
    val c: PointF, // (x, y) coordinates of the third pair
    val d: PointF // (x, y) coordinates of the forth pair
) : MathFun {

    /**
     * Maps each x value to y as a function of f(x), the cubic equation.
     *
     * @param x The input value.
     * @return the y value of the cubic function for the given x input value.
     */
    override fun get(x: Float): Float {
        return a.y * (x - b.x) * (x - c.x) * (x - d.x) /
                ((a.x - b.x) * (a.x - c.x) * (a.x - d.x)) +
                b.y * (x - a.x) * (x - c.x) * (x - d.x) /
                ((b.x - a.x) * (b.x - c.x) * (b.x - d.x)) +
                c.y * (x - a.x) * (x - b.x) * (x - d.x) /
                ((c.x - a.x) * (c.x - b.x) * (c.x - d.x)) +
                d.y * (x - a.x) * (x - b.x) * (x - c.x) /
                ((d.x - a.x) * (d.x - b.x) * (d.x - c.x))
    }

    override fun toString(): String {
        return StringDecoder2.decode("") + a + StringDecoder2.decode("") + b + StringDecoder2.decode("") + c +
                StringDecoder2.decode("") + d + ""
    }

}
