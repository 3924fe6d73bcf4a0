/*
 * Evaluates a curve through sample points at a given x using one of five schemes. All five share
 * the same front end: x is clamped to the end points' y values, then a scan finds the first
 * segment whose right point reaches x. linear joins neighbouring points with straight lines.
 * quadratic, cubic and quadric each blend two local functions built at the segment's two ends with
 * an ease-in-out weight, while quadric2 hands the segment to cubicEval, which mixes overlapping
 * four-point Cubic windows. The scan reads points in array order, so they are expected to rise in
 * x.
 */
package altavia

import android.graphics.PointF
import kotlin.math.pow

class Interpolate {

    companion object {

        @JvmStatic
        fun linear(values: Array<PointF>, x: Float): Float {
            if (values.isEmpty()) return 0f
            if (values.size == 1) return values[0].y
            if (x <= values[0].x) return values[0].y
            if (x >= values[values.size - 1].x) return values[values.size - 1].y
            // The clamps above leave x below the last point's x, so this loop breaks by lowIndex =
            // size-2 at the latest and lowIndex+1 is always a valid index.
            var lowIndex = 0
            while (lowIndex < values.size - 1) {
                if (x <= values[lowIndex + 1].x) break
                lowIndex++//x落到的区间，lowIndex，（lowIndex+1）
            }

            val dx = values[lowIndex + 1].x - values[lowIndex].x
            // Two points sharing an x would make dx zero, so the left point's y is returned
            // instead of dividing.
            return if (values[lowIndex].x == values[lowIndex + 1].x) values[lowIndex].y
            else values[lowIndex].y +
                    (x - values[lowIndex].x) * (values[lowIndex + 1].y - values[lowIndex].y) / dx
        }

        @JvmStatic
        fun quadratic(values: Array<PointF>, x: Float): Float {
            if (values.isEmpty()) return 0f
            if (values.size == 1) return values[0].y
            if (x <= values[0].x) return values[0].y
            if (x >= values[values.size - 1].x) return values[values.size - 1].y
            var lowIndex = 0
            while (lowIndex < values.size - 1) {
                if (x <= values[lowIndex + 1].x) break
                lowIndex++//x落到的区间，lowIndex，（lowIndex+1）
            }

            val dx = values[lowIndex + 1].x - values[lowIndex].x
            if (values[lowIndex].x == values[lowIndex + 1].x) return values[lowIndex].y

            val tangentHead = getTangent(values, lowIndex)
            val tangentTail = getTangent(values, lowIndex + 1)
            // rX is the fraction of the segment covered, 0 to 1; rX=0.25 gives w=4*0.25^3=0.0625
            // and rX=0.5 gives 0.5, so the head function dominates the first half.
            val rX = (x - values[lowIndex].x) / dx
            // cubic ease-in-out weight of the tail function
            val w = if (rX < 0.5) 4 * rX * rX * rX else 1 - 4 * (1 - rX) * (1 - rX) * (1 - rX)
            return (1 - w) * tangentHead.get(x) + w * tangentTail.get(x)
        }

        @JvmStatic
        fun cubic(values: Array<PointF>, x: Float): Float {
            if (values.isEmpty()) return 0f
            if (values.size == 1) return values[0].y
            if (x <= values[0].x) return values[0].y
            if (x >= values[values.size - 1].x) return values[values.size - 1].y
            var lowIndex = 0
            while (lowIndex < values.size - 1) {
                if (x <= values[lowIndex + 1].x) break
                lowIndex++//x落到的区间，lowIndex，（lowIndex+1）
            }

            val dx = values[lowIndex + 1].x - values[lowIndex].x
            if (values[lowIndex].x == values[lowIndex + 1].x) return values[lowIndex].y
            val a = getQuadratic(values, lowIndex)
            val b = getQuadratic(values, lowIndex + 1)
            val rX = (x - values[lowIndex].x) / dx
            // cubic ease-in-out weight of the tail function
            val w = if (rX < 0.5) 4 * rX * rX * rX else 1 - 4 * (1 - rX) * (1 - rX) * (1 - rX)
            return (1 - w) * a.get(x) + w * b.get(x)
        }

        @JvmStatic
        fun quadric(values: Array<PointF>, x: Float): Float {
            if (values.isEmpty()) return 0f
            if (values.size == 1) return values[0].y
            if (x <= values[0].x) return values[0].y
            if (x >= values[values.size - 1].x) return values[values.size - 1].y
            var lowIndex = 0
            while (lowIndex < values.size - 1) {
                if (x <= values[lowIndex + 1].x) break
                lowIndex++//x落到的区间，lowIndex，（lowIndex+1）
            }

            val dx = values[lowIndex + 1].x - values[lowIndex].x
            if (values[lowIndex].x == values[lowIndex + 1].x) return values[lowIndex].y
            val a = getCubic(values, lowIndex)
            val b = getCubic(values, lowIndex + 1)
            val rX = (x - values[lowIndex].x) / dx
            // cubic ease-in-out weight of the tail function
            val w = if (rX < 0.5) 4 * rX * rX * rX else 1 - 4 * (1 - rX) * (1 - rX) * (1 - rX)
            return (1 - w) * a.get(x) + w * b.get(x)
        }

        @JvmStatic
        fun quadric2(values: Array<PointF>, x: Float): Float {
            if (values.isEmpty()) return 0f
            if (values.size == 1) return values[0].y
            if (x <= values[0].x) return values[0].y
            if (x >= values[values.size - 1].x) return values[values.size - 1].y
            var lowIndex = 0
            while (lowIndex < values.size - 1) {
                if (x <= values[lowIndex + 1].x) break
                lowIndex++//x落到的区间，lowIndex，（lowIndex+1）
            }

            if (values[lowIndex].x == values[lowIndex + 1].x) return values[lowIndex].y
            return cubicEval(values, lowIndex, x)
        }

        @JvmStatic
        fun getTangent(values: Array<PointF>, anchorIndex: Int): Tangent {
            if (anchorIndex == 0) return makeTangent(values[0], values[1])
            if (anchorIndex == values.size - 1)
                return makeTangent(values[anchorIndex - 1], values[anchorIndex])

            if ((values[anchorIndex - 1].y >= values[anchorIndex].y &&
                            values[anchorIndex + 1].y >= values[anchorIndex].y) ||
                    (values[anchorIndex - 1].y <= values[anchorIndex].y &&
                            values[anchorIndex + 1].y <= values[anchorIndex].y))
                return Tangent(values[anchorIndex].y, 0f)
            val slope = 0.5f * (values[anchorIndex].y - values[anchorIndex - 1].y) /
                    (values[anchorIndex].x - values[anchorIndex - 1].x) +
                    0.5f * (values[anchorIndex + 1].y - values[anchorIndex].y) /
                    (values[anchorIndex + 1].x - values[anchorIndex].x)
            return makeTangent(values[anchorIndex], slope)
        }

        @JvmStatic
        fun makeTangent(a: PointF, b: PointF) = makeTangent(a, (b.y - a.y) / (b.x - a.x))

        @JvmStatic
        fun makeTangent(anchor: PointF, slope: Float) =
                Tangent(anchor.y - slope * anchor.x, slope)

        /**
         * At either end the middle point is the midpoint of the end pair, which keeps all three
         * collinear, so the parabola traces the straight end segment.
         */
        fun getQuadratic(values: Array<PointF>, anchorIndex: Int): Quadratic {
            if (anchorIndex <= 0)
                return Quadratic(values[0], getCenter(values[0], values[1]), values[1])
            if (anchorIndex >= values.size - 1)
                return Quadratic(values[values.size - 2],
                        getCenter(values[values.size - 2], values[values.size - 1]),
                        values[values.size - 1])

            return Quadratic(values[anchorIndex - 1], values[anchorIndex],
                    values[anchorIndex + 1])
        }

        /**
         * Two or three points give one Line or Quadratic over all of them; otherwise four
         * consecutive points form the Cubic, the window starting one before the anchor and shifted
         * back so it never runs past either end.
         */
        fun getCubic(values: Array<PointF>, anchorIndex: Int): MathFun {
            if (values.size == 2) return Line(values[0], values[values.size - 1])
            if (values.size == 3) return Quadratic(values[0], values[1], values[2])
            if (anchorIndex == 0)
                return Cubic(values[0], values[1], values[2], values[3])
            if (anchorIndex == values.size - 1)
                return Cubic(values[values.size - 4], values[values.size - 3],
                        values[values.size - 2], values[values.size - 1])
            if (anchorIndex + 2 < values.size)
                return Cubic(values[anchorIndex - 1], values[anchorIndex],
                        values[anchorIndex + 1], values[anchorIndex + 2])
            return Cubic(values[anchorIndex - 2], values[anchorIndex - 1],
                    values[anchorIndex], values[anchorIndex + 1])
        }

        /**
         * Arrays of up to four points use one function over all of them. Otherwise the weight r
         * falls from 0.5 to 0 over the segment's first half and rises back to 0.5 over the second,
         * so the mix at rX=1 equals the next segment's mix at rX=0, and the segment's middle uses
         * window anchorIndex-1..anchorIndex+2 alone.
         */
        fun cubicEval(values: Array<PointF>, anchorIndex: Int, x: Float): Float {
            if (values.size == 2) return Line(values[0], values[1]).get(x)
            if (values.size == 3) return Quadratic(values[0], values[1], values[2]).get(x)
            if (values.size == 4)
                return Cubic(values[0], values[1], values[2], values[3]).get(x)

            // Position inside segment anchorIndex..anchorIndex+1, 0 at its left point and 1 at its
            // right.
            val rX = (x - values[anchorIndex].x) / (values[anchorIndex + 1].x - values[anchorIndex].x)
            // Halves that would need points before index 0 or after the last fall back to the
            // first or last four-point window, which keeps anchorIndex-2 and anchorIndex+3 in
            // range below.
            if (anchorIndex == 0 || (anchorIndex == 1 && rX < 0.5f))
                return Cubic(values[0], values[1], values[2], values[3]).get(x)
            if (anchorIndex == values.size - 2 || (anchorIndex == values.size - 3 && rX >= 0.5f))
                return Cubic(values[values.size - 4], values[values.size - 3],
                        values[values.size - 2], values[values.size - 1]).get(x)
            return if (rX < 0.5) {
                // rX=0 gives r=0.5, rX=0.25 gives 0.5*0.5^3=0.0625 and rX=0.5 gives 0; r weights
                // the window shifted one point left.
                val r = 0.5f * (2 * (0.5 - rX)).pow(3.0).toFloat()
                val a = Cubic(values[anchorIndex - 2], values[anchorIndex - 1],
                        values[anchorIndex], values[anchorIndex + 1])
                val b = Cubic(values[anchorIndex - 1], values[anchorIndex],
                        values[anchorIndex + 1], values[anchorIndex + 2])
                MixK(a, b, 1 - r).get(x)
            } else {
                // Mirror of the first half: r weights the window shifted one point right, from 0
                // at rX=0.5 to 0.5 at rX=1.
                val r = 0.5f * (2 * (rX - 0.5f)).pow(3f)
                val a = Cubic(values[anchorIndex - 1], values[anchorIndex],
                        values[anchorIndex + 1], values[anchorIndex + 2])
                val b = Cubic(values[anchorIndex], values[anchorIndex + 1],
                        values[anchorIndex + 2], values[anchorIndex + 3])
                MixK(a, b, r).get(x)
            }
        }

        /**
         * Midpoint of a and b, used by getQuadratic for its end-segment parabolas.
         */
        fun getCenter(a: PointF, b: PointF) = PointF((a.x + b.x) / 2, (a.y + b.y) / 2)
        /**
         * Point one third of the way from a to b, e.g. (0,0) and (3,6) give about (1,2).
         */
        fun getThird(a: PointF, b: PointF) = PointF(
                0.6666666f * a.x + 1 / 3f * b.x,
                0.6666666f * a.y + 1 / 3f * b.y
        )

        /**
         * Point two thirds of the way from a to b, e.g. (0,0) and (3,6) give about (2,4).
         */
        fun get2Thirds(a: PointF, b: PointF) = PointF(
                1 / 3f * a.x + 0.6666666f * b.x,
                1 / 3f * a.y + 0.6666666f * b.y
        )
    }
}
