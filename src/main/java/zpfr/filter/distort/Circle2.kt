/*
 * Places 36 points with radius i/12, giving rings of radius 0, 1 and 2, each of 12 points spaced
 * π/6 apart.
 */
package zpfr.filter.distort

import android.graphics.PointF

class Circle2 : Distribution() {
    override fun getPos(i: Int): PointF {
        var j = i / 12		//0 1 2
        var tt = i * 6 * Math.PI / getCount()
        var t = j.toDouble()
        return PointF((t * Math.cos(tt)).toFloat(), (t * Math.sin(tt)).toFloat())
    }

    override fun getCount(): Int {
        return 36
    }
}
