/*
 * Places 500 points along the x axis, each jittered by random offsets. The shared VoronoiGL.rnd is
 * reseeded from the index before drawing.
 */
package zpfr.filter.distort

import android.graphics.PointF

internal class InLine : Distribution() {
    override fun getCount(): Int {
        return 500
    }


    override fun getPos(index: Int, variability: Float): PointF {
        VoronoiGL.rnd.setSeed(Math.round(Math.sin(index * 454454.3) * 100000000))
        // alternates around the origin: 0, -1, 1, -2, 2, ...
        val baseX = (index + 1) / 2 * if (index % 2 == 0) 1 else -1

        val r1 = 1f * variability * (VoronoiGL.rnd.nextFloat() - 0.5f)
        // Drawn even when r2 ignores it, so each call makes two draws.
        val nextFloat = VoronoiGL.rnd.nextFloat()
        // Vertical jitter starts only above 50. For example, variability 80 gives r2 = 30 × (u −
        // 0.5), within ±15.
        val r2 = if (variability < 50) {
            0f
        } else {
            (variability - 50f) * 1f * (nextFloat - 0.5f)
        }

        return PointF(baseX + r1, r2)
    }

}
