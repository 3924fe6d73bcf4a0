/*
 * Lays out 400 points as a 20-by-20 hexagonal grid centred on the origin, with rows sqrt(3)/2
 * apart.
 */
package zpfr.filter.distort

import android.graphics.PointF

internal class Hex : Distribution() {
    override fun getCount(): Int {
        return 400
    }


    override fun getPos(index: Int): PointF {
        // round(sqrt(400)) = 20. For example, index 21 gives x = 1 − 10 + 0.25 = −8.75 and y = (1
        // − 10) × 0.866 ≈ −7.79.
        val c = Math.round(Math.sqrt(getCount().toDouble())).toInt()
        // every other row is shifted by half a cell
        val x = index % c - c * 0.5 + if (index / c % 2 == 0) -0.25 else 0.25
        val y = (index / c - c * 0.5) * Math.sqrt(3.0) / 2
        return PointF(x.toFloat(), y.toFloat())
    }
}
