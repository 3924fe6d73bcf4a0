package zpfr.filter.distort

import android.graphics.PointF

/** provides a number of positions for a specific distribution type */
abstract class Distribution {
    abstract fun getCount(): Int

    /** set i to be < count()  */
    open fun getPos(i: Int): PointF {
        return PointF(0f, 0f)
    }

    /** adds a random offset to the point based on a variability
     * note: this is deterministic  */
    open fun getPos(i: Int, variability: Float): PointF {
        VoronoiGL.rnd.setSeed(Math.round(Math.sin(i * 454454.3) * 100000000))
        val range = 0.1f

        val x = range * variability * (VoronoiGL.rnd.nextFloat() - 0.5f)
        val y = range * variability * (VoronoiGL.rnd.nextFloat() - 0.5f)
        val p = getPos(i)
        return PointF(p.x + x, p.y + y)
    }

    open fun hasDisplacements(): Boolean {
        return false
    }

    open fun getDisplacement(i: Int): PointF {
        return PointF(0f, 0f)
    }

    open fun getDisplacement(i: Int, variability: Float): PointF {
        return getDisplacement(i)
    }
}
