/*
 * Places 300 points on a logarithmic spiral, 30 per turn, each radius 2% larger than the last.
 */
package zpfr.filter.distort

import android.graphics.PointF

class Spiral : Distribution() {

    override fun getCount(): Int
        = 20 * 60 / 4

    override fun getPos(idx: Int): PointF {

        // Radius is 1.02^idx: 1 at idx 0, about 373 at the last index 299.
        val factor = Math.pow(1.02, idx.toDouble())

        val phi = idx.toDouble() * Math.PI / 15.0


        return PointF(
                (factor * Math.cos(phi)).toFloat(),
                (factor * Math.sin(phi)).toFloat())

    }
}
