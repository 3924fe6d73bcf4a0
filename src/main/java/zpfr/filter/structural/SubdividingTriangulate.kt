/*
 * Turns a bitmap into a flat-shaded triangle mesh by repeated edge splitting. eval builds an
 * AlgoSmoothEdgeMap, whose base Algo covers the image with two triangles. run then repeatedly
 * splits the highest-measure segment at its midpoint, lets positionCenter move that midpoint, and
 * inserts the new segments into a list kept in descending measure; draw then fills each triangle
 * with a sampled average colour. Segments and triangles link to each other by identity and share
 * PointF vertices, so moving a point moves it everywhere it is used. Cached lengths, areas and
 * measures must be invalidated after a point moves, and all random sampling uses one companion
 * Random.
 */
package zpfr.filter.structural

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import zenderex.Bitmaps
import zenderex.Collections
import zenderex.Log

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Random

import sbzr.Task

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageTransform
import zpfr.filter.Value

class SubdividingTriangulate : ImageTransform() {
  @Throws(EvalException::class)
  override fun eval(task: Task, source: Bitmap, sx: Float, sy: Float, args: HashMap<String, Value>,
      sha1sig: String, evalContext: EvalContext): Bitmap? {

    // The iteration count comes from the filter arguments, with 10 passed as the fallback value;
    // each iteration splits exactly one segment.
    val iterations = getInt(StringDecoder2.decode(""), args, 10)

    // Construction does all the setup: it reads the pixels, builds the two starting triangles and
    // runs each subclass init in order from Algo down. The gradient map passed here is null.
    val algo = AlgoSmoothEdgeMap(source, null, evalContext)

    // run must come before draw because draw paints whatever mesh exists; with zero iterations the
    // range 0..-1 is empty and only the two starting triangles are painted.
    algo.run(iterations)
    algo.draw()

    return algo.result
  }

  override fun copy(): Filter {
    // SubdividingTriangulate declares no fields of its own, so copying the child filters through
    // copyChildren is all the new instance needs.
    val filter: Filter = SubdividingTriangulate()
    copyChildren(filter)
    return filter
  }

  override fun getName(): String {
    return StringDecoder2.decode("")
  }

  /**
   * Holds the mesh for one run. segments is a linked list kept in descending measure so its head
   * is the next to split, triangles holds every current face, and newSegments collects the edges
   * created in one iteration until run inserts them. Being an inner class, it can use the outer
   * filter's hashCode as its progress key.
   */
  open inner class Algo (internal var source: Bitmap, internal var gradientMap: Bitmap?, internal var evalContext: EvalContext) {
    internal var path: Path = Path()
    internal var newSegments: ArrayList<Segment> = ArrayList()
    internal var triangles: HashSet<Triangle> = HashSet()
    internal var segments:  LinkedList<Segment> = LinkedList()

    internal var width:  Int
    internal var height: Int
    internal var pixels: IntArray

    internal var result: Bitmap
    internal var canvas: Canvas
    internal var paint:  Paint

    init {
      // pixels is a row-major copy in which pixel (x, y) sits at index x + y * width; getColorAt
      // reads it this way.
      width  = Math.round(source.width.toFloat())
      height = Math.round(source.height.toFloat())
      pixels = IntArray(width * height)
      source.getPixels(pixels, 0, width, 0, 0, width, height)

      result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      canvas = Canvas(result)
      paint  = Paint()

      triangles = HashSet()
      val topLeft   = PointF(0f, 0f)
      // Corners use width - 1 and height - 1 so every vertex lies on a valid pixel; for a 100 x 50
      // image they are (0,0), (99,0), (99,49) and (0,49).
      val topRight  = PointF((width - 1).toFloat(), 0f)
      val botRight  = PointF((width - 1).toFloat(), (height - 1).toFloat())
      val botLeft   = PointF(0f, (height - 1).toFloat())

      // make the initial two triangles covering the whole image
      val seg1 = Segment(topLeft,   topRight)
      // seg2 is the diagonal from top right to bottom left, the only edge shared by both
      // triangles. Triangle takes vertex c from whichever endpoint of its second segment is not in
      // its first, so consecutive segments must share exactly one PointF object.
      val seg2 = Segment(topRight,  botLeft)
      val seg3 = Segment(botLeft,   topLeft)
      val seg4 = Segment(botLeft,   botRight)
      val seg5 = Segment(botRight,  topRight)
      val triangle1 = Triangle(seg1, seg2, seg3)
      val triangle2 = Triangle(seg2, seg4, seg5)

      // set up the symmetric graph
      seg1.triangles = arrayOf(triangle1)

      // A triangles array has one entry for an edge on the image border and two for an interior
      // edge; split, splitTriangles and the measures choose their case from this size.
      seg2.triangles = arrayOf(triangle1, triangle2)
      seg3.triangles = arrayOf(triangle1)
      seg4.triangles = arrayOf(triangle2)
      seg5.triangles = arrayOf(triangle2)

      triangles.add(triangle1)
      triangles.add(triangle2)

      // The list is filled without computing any measure. The diagonal is placed first so
      // getSplitCandidate returns it on the first iteration; later segments enter only through
      // addSegment, which keeps descending order.
      segments.add(seg2)
      segments.add(seg1)
      segments.add(seg3)
      segments.add(seg4)
      segments.add(seg5)
      // Reseeding the shared companion generator on every construction makes each run start
      // sampling from the same random sequence.
      rnd.setSeed(0)
    }

    /**
     * Each iteration takes the head segment, splits it and its one or two neighbouring triangles
     * at the midpoint, swaps the old triangles for the new ones in the set, lets positionCenter
     * move the midpoint, and then inserts the new segments. Progress is iteration / iterations, so
     * the last report is (iterations - 1) / iterations, not 1.
     */
    fun run(iterations: Int) {
      for (iteration in 0..iterations - 1) {
        newSegments.clear()
        val longest = getSplitCandidate()

        // split the segment
        val allsegs = splitTriangles(longest)
        // splitTriangles leaves longest.triangles pointing at the pre-split triangles, and
        // removeTriangles relies on that to drop them from the set.
        removeTriangles(longest)

        // atris gathers every new triangle around the midpoint: four for an interior edge, two for
        // a border edge.
        val atris = ArrayList<Triangle>()
        for (seg in allsegs) {
          addTriangles(seg)
          for (t in seg.triangles!!)
            atris.add(t)
        }

        // allsegs[0] runs from longest.a to the midpoint, so its b is the midpoint PointF shared
        // by both halves and by every new edge. positionCenter moves that point in place, and
        // longest is passed so it can still reach the original triangles.
        positionCenter(allsegs[0].b, atris, longest)

        // Insertion waits until after positionCenter so each measure is computed at the final
        // midpoint position; only the new segments are placed by measure here.
        for (seg in newSegments)
          addSegment(seg)
        newSegments.clear()

        // The progress key is the outer filter's hash code as a decimal string.
        if (evalContext.task != null)
          evalContext.task.reportProgress(java.lang.Integer.toString(this@SubdividingTriangulate.hashCode()),
              iteration.toFloat()/iterations)

      }
    }

    /**
     * LinkedList.remove compares by equals, which for Segment is identity because it does not
     * override equals.
     */
    fun removeTriangles(longest: Segment) {
      segments.remove(longest)
      for (t in longest.triangles!!) {
        triangles.remove(t)
      }
    }

    /**
     * The base measure is plain length. Subclasses override it, and addSegment orders the list by
     * whatever this returns.
     */
    open fun measure(s: Segment): Float {
      return s.getNorm()
    }

    /**
     * Hook for moving a freshly created midpoint; the base version leaves it at the exact middle
     * of the split edge.
     */
    open fun positionCenter(center: PointF, atris: ArrayList<Triangle>, origSegm: Segment) {
    }

    fun addTriangles(seg: Segment) {
      for (t in seg.triangles!!)
        triangles.add(t)
    }

    /**
     * A linear scan inserts seg before the first element with a strictly smaller measure, so equal
     * measures keep their insertion order. Example: measures 9, 5, 3 and a new 5 give 9, 5, 5, 3.
     * If nothing is smaller, or the list is empty, seg goes last.
     */
    private fun addSegment(seg: Segment) {
      val m = measure(seg)

      // keep the segments sorted by descending measure
      val lit = segments.listIterator()
      var inserted = false
      while (lit.hasNext()) {
        val o2 = lit.next()
        if (m > measure(o2)) {
          // previous() steps back over o2 so that add puts seg in front of it.
          lit.previous()
          lit.add(seg)
          inserted = true
          break
        }
      }
      if (! inserted)
        segments.addLast(seg)
    }

    fun debugSegmentOrder() {
      // Logs each adjacent pair that breaks descending order and stays silent when the list is
      // sorted.
      for (i in 0..segments.size - 1 - 1) {
        val seg1 = segments[i]
        val seg2 = segments[i + 1]
        if (measure(seg1) < measure(seg2))
          Log.d(Filter.TAG, StringDecoder2.decode("") + seg1 + "" + measure(seg1) + StringDecoder2.decode("")
              + seg2 + "" + measure(seg2) + "")
      }
    }

    /**
     * Averages red, green and blue over itCount random points inside the triangle. Alpha is
     * dropped because Color.rgb yields an opaque colour. With itCount 0 each channel is 0/0, which
     * is NaN, and Math.round turns NaN into 0.
     */
    fun getSampleAverageColor(p: Triangle, itCount: Int): Int {
      var r = 0f
      var g = 0f
      var b = 0f

      for (i in 0..itCount - 1) {
        val pp = p.getRandomPointInside()
        val c = getColorAt(pp)
        r += Color.red(c)
        g += Color.green(c)
        b += Color.blue(c)
      }
      r = r / itCount
      g = g / itCount
      b = b / itCount

      return Color.rgb(Math.round(r), Math.round(g), Math.round(b))
    }

    /**
     * Head of the descending list, that is, the segment with the largest measure at the time it
     * was inserted.
     */
    fun getSplitCandidate(): Segment {
      return segments[0]
    }

    /**
     * Cuts tri in two with a new edge from the midpoint (seg1.b) to the vertex opposite sopp. seg1
     * must run from one endpoint of sopp to the midpoint and seg2 from the midpoint to the other,
     * so t1 holds seg1's side and t2 holds seg2's. Each untouched outer edge gets tri replaced by
     * the new triangle in its own triangles array, keeping links symmetric; when index 0 is not
     * tri, index 1 is overwritten without a check.
     */
    fun split(tri: Triangle, sopp: Segment, seg1: Segment,
              seg2: Segment): Array<Triangle> {

      val opppoint = tri.getOpposite(sopp)

      val sedge = Segment(seg1.b, opppoint)
      newSegments.add(sedge)

      // getSegment matches by identity in either direction and falls back to w when neither u nor
      // v matches.
      val seg3 = tri.getSegment(opppoint, seg1.a)
      val seg4 = tri.getSegment(opppoint, seg2.b)

      val t1 = Triangle(sedge, seg3, seg1)
      val t2 = Triangle(sedge, seg4, seg2)

      if (seg3.triangles!![0] === tri)
        seg3.triangles!![0] = t1
      else
        seg3.triangles!![1] = t1

      if (seg4.triangles!![0] === tri)
        seg4.triangles!![0] = t2
      else
        seg4.triangles!![1] = t2

      // The new edge lies inside the old triangle, so it always has exactly two neighbours.
      sedge.triangles = arrayOf(t1, t2)

      return sedge.triangles as Array<Triangle>
    }

    /**
     * Splits longest at its cached centre into two halves that share the midpoint object, then
     * splits each neighbouring triangle with split. For an interior edge each split call returns
     * [t1, t2], so the first half gets both t1 triangles and the second half both t2 triangles.
     * Any other array size leaves the halves' triangles null, and the !! in run then throws. The
     * halves join newSegments after the new inner edges added by split.
     */
    fun splitTriangles(longest: Segment): Array<Segment> {

      val midpoint = longest.getCenter()

      val seg1 = Segment(longest.a, midpoint)
      val seg2 = Segment(midpoint, longest.b)

      if (longest.triangles!!.size == 1) {
        val splittTriangles = split(longest.triangles!![0], longest, seg1, seg2)
        seg1.triangles = arrayOf(splittTriangles[0])
        seg2.triangles = arrayOf(splittTriangles[1])
      }
      if (longest.triangles!!.size == 2) {
        val a = split(
            longest.triangles!![0], longest, seg1, seg2)
        val b = split(
            longest.triangles!![1], longest, seg1, seg2)

        seg1.triangles = arrayOf(a[0], b[0])
        seg2.triangles = arrayOf(a[1], b[1])
      }
      newSegments.add(seg1)
      newSegments.add(seg2)

      return arrayOf(seg1, seg2)
    }

    /**
     * Fills every triangle, each also outlined in black by drawPolygon, then strokes in red only
     * the segments whose measure falls below the threshold. Stroke width is max(1, 100 /
     * sqrt(segment count)): 400 segments give 5 pixels, and 10000 or more give 1.
     */
    fun draw() {
      paint.style = Paint.Style.FILL
      for (t in triangles) {
        drawPolygon(t)
      }

      paint.style = Paint.Style.STROKE
      paint.color = Color.RED
      paint.strokeWidth = Math.max(1.0, 100.0 / Math.sqrt(segments.size.toDouble())).toFloat()
      for (l in segments) {
        if (l.a.x == 1467f && l.a.y == 0f &&
            l.b.x == 1100.25f && l.b.y == 297.75f ||
            l.b.x == 1467f && l.b.y == 0f &&
            l.a.x == 1100.25f && l.a.y == 297.75f
            ) {
          Log.d(Filter.TAG, StringDecoder2.decode("") + l)
        }
        if (measure(l) < -8000) {
          paint.color = Color.RED
          canvas.drawLine(l.a.x, l.a.y, l.b.x, l.b.y, paint)
        }
      }
    }

    /**
     * Fills the path with the sampled colour, then strokes the same path in black. The style is
     * reset to FILL at the end because draw sets FILL only once, before its loop.
     */
    fun drawPolygon(t: Triangle) {
      paint.isAntiAlias = true
      path.reset()
      path.moveTo(t.a.x, t.a.y)
      path.lineTo(t.b.x, t.b.y)
      path.lineTo(t.c.x, t.c.y)
      path.close()

      val fl = getFlatColor(t)
      paint.color = fl
      canvas.drawPath(path, paint)
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = Math.max(1.0, 100.0 / Math.sqrt(segments.size.toDouble())).toFloat()
      paint.color = Color.BLACK
      canvas.drawPath(path, paint)
      paint.style = Paint.Style.FILL
    }

    /**
     * Uses 50 random samples per triangle, so the colour depends on the generator state as well as
     * on the pixels.
     */
    fun getFlatColor(triangle: Triangle): Int {
      return getSampleAverageColor(triangle, 50)
    }


    /**
     * Truncates toward zero and clamps into the image, so (-0.5, 3.9) reads pixel (0, 3) and any x
     * past the right edge reads column width - 1.
     */
    fun getColorAt(p: PointF): Int {
      val ix = Math.max(0, Math.min(width - 1, p.x.toInt()))
      val iy = Math.max(0, Math.min(height - 1, p.y.toInt()))
      return pixels[ix + iy * width]
    }

    /**
     * Largest RGB distance between the colours at the vertices around s. A border edge gives the 3
     * pairs of its single triangle, and an interior edge gives all 6 pairs among the 4 vertices of
     * both triangles. Returns 0 when s has no triangles.
     */
    fun getColorDiffOfTriangleVertices(s: Segment): Float {
      var maxDist = 0f
      if (s.triangles!!.size == 1) {
        val t = s.triangles!![0]
        val a = getColorAt(s.a)
        val b = getColorAt(s.b)
        val c = getColorAt(t.getOpposite(s))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(a, b))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(c, b))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(a, c))
      }
      if (s.triangles!!.size == 2) {
        val t = s.triangles!![0]
        val a = getColorAt(s.a)
        val b = getColorAt(s.b)
        val c = getColorAt(t.getOpposite(s))
        val d = getColorAt(s.triangles!![1].getOpposite(s))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(a, b))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(c, b))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(a, c))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(c, d))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(d, b))
        maxDist = Math.max(maxDist, Bitmaps.rgbDistance(a, d))
      }
      return maxDist
    }

    /**
     * For each neighbouring triangle, estimates its average colour from n samples, then takes the
     * largest distance of n fresh samples from that average. The result is the maximum over both
     * triangles, drawing 2n samples per triangle.
     */
    fun getSampledColorDiffOfTriangles(s: Segment, n: Int): Float {
      var maxDist = 0f
      if (s.triangles!!.size >= 1) {
        val t = s.triangles!![0]
        val col = getSampleAverageColor(t, n)
        for (i in 0..n - 1) {
          val p = t.getRandomPointInside()
          val c = getColorAt(p)

          maxDist = Math.max(Bitmaps.rgbDistance(c, col), maxDist)
        }
      }
      if (s.triangles!!.size == 2) {
        val t = s.triangles!![1]
        val col = getSampleAverageColor(t, n)
        for (i in 0..n - 1) {
          val p = t.getRandomPointInside()
          val c = getColorAt(p)

          maxDist = Math.max(Bitmaps.rgbDistance(c, col), maxDist)
        }
      }

      return maxDist
    }
    /**
     * Like the method above, but it sums mean deviations instead of taking maxima, each weighted
     * by the triangle's share of the image area. Example: a triangle covering a quarter of the
     * image whose samples lie on average 40 from its average colour contributes 40 * 0.25 = 10.
     */
    fun getSampledAvgColorDiffOfTriangles(s: Segment, n: Int): Float {
      var accumulatedDist = 0f
      if (s.triangles!!.size >= 1) {
        val t = s.triangles!![0]
        val area = t.getArea_2() / (width * height)
        val col = getSampleAverageColor(t, n)
        for (i in 0..n - 1) {
          val p = t.getRandomPointInside()
          val c = getColorAt(p)
          accumulatedDist += Bitmaps.rgbDistance(c, col) / n * area
        }
      }
      if (s.triangles!!.size == 2) {
        val t = s.triangles!![1]
        val area = t.getArea_2() / (width * height)
        val col = getSampleAverageColor(t, n)
        for (i in 0..n - 1) {
          val p = t.getRandomPointInside()
          val c = getColorAt(p)
          accumulatedDist += Bitmaps.rgbDistance(c, col) / n * area
        }
      }

      return accumulatedDist
    }

    /**
     * Checks the link invariants. Each triangle's segments must list that triangle, every segment
     * endpoint must be one of its triangle's vertices, and each listed segment's neighbours must
     * contain it and both its endpoints by identity. It only logs the error count and never throws
     * or repairs.
     */
    fun debugValidateModel() {
      var errors = 0
      for (t in triangles) {
        if (! t.u.inTriangle(t)) {
          errors++
          Log.d(Filter.TAG, StringDecoder2.decode("") + t.u + StringDecoder2.decode("") + t)
        }
        if (! t.v.inTriangle(t)) {
          errors++
          Log.d(Filter.TAG, StringDecoder2.decode("") + t.v + StringDecoder2.decode("") + t)
        }
        if (! t.w.inTriangle(t)) {
          errors++
          Log.d(Filter.TAG, StringDecoder2.decode("") + t.w + StringDecoder2.decode("") + t)
        }
        val points = HashSet<PointF>()
        points.add(t.a)
        points.add(t.b)
        points.add(t.c)
        if (! points.contains(t.u.a))
          errors++
        if (! points.contains(t.u.b))
          errors++
        if (! points.contains(t.v.a))
          errors++
        if (! points.contains(t.v.b))
          errors++
        if (! points.contains(t.w.a))
          errors++
        if (! points.contains(t.w.b))
          errors++
      }
      for (s in segments) {
        for (t in s.triangles!!) {
          if (! t.hasSegment(s)) {
            errors++
            Log.d(Filter.TAG, StringDecoder2.decode("") + t + StringDecoder2.decode("") + s)
          }
          if (! t.hasVertex(s.a)) {
            errors++
            Log.d(Filter.TAG, StringDecoder2.decode("") + t + StringDecoder2.decode("") + s.a)
          }
          if (! t.hasVertex(s.b)) {
            errors++
            Log.d(Filter.TAG, StringDecoder2.decode("") + t + StringDecoder2.decode("") + s.b)
          }
        }
      }
      if (errors == 0)
        Log.d(Filter.TAG, StringDecoder2.decode(""))
      else
        Log.d(Filter.TAG, StringDecoder2.decode("") + errors + StringDecoder2.decode(""))
    }
  }

  /**
   * A face defined by three segments. a and b are s1's endpoints and c is the endpoint of s2 not
   * in s1, compared by identity. u, v and w keep the segments in construction order, and area
   * caches getArea_2 until invalidate clears it.
   */
  class Triangle(s1: Segment, s2: Segment, s3: Segment) {
    var area: Float? = null
    var a: PointF
    var b: PointF
    var c: PointF

    var u: Segment
    var v: Segment
    var w: Segment

    init {
      this.u = s1
      this.v = s2
      this.w = s3
      this.a = s1.a
      this.b = s1.b
      this.c = if (s2.a !== s1.a && s2.a !== s1.b) s2.a else s2.b
    }

    /**
     * Swaps a and b when the cross product of (a - b) and (c - b) is negative; only the vertex
     * fields change, never u, v or w.
     */
    fun sortCounterClockwise() {
      val ax = a.x - b.x
      val ay = a.y - b.y
      val bx = c.x - b.x
      val by = c.y - b.y
      val cross = ax * by - ay * bx
      if (cross < 0) {
        val tmp = a
        a = b
        b = tmp
      }
    }

    fun isDelaunay(d: PointF): Boolean {
      val dRcpx = d.x * d.x
      val dRcpy = d.y * d.y
      val bLift = b.x * b.x - dRcpx + b.y * b.y - dRcpy
      val cLift = c.x * c.x - dRcpx + c.y * c.y - dRcpy
      return (a.x - d.x) * ((b.y - d.y) * cLift - (c.y - d.y) * bLift) < 0
    }

    /**
     * Returns the vertex not on s1 by identity. When every check fails it returns c, so a segment
     * outside this triangle quietly yields c.
     */
    fun getOpposite(s1: Segment): PointF {
      if (a !== s1.a && a !== s1.b)
        return a
      if (b !== s1.a && b !== s1.b)
        return b
      return c
    }

    /**
     * Returns the segment of this triangle that does not touch s1, for example the edge from b to
     * c when given vertex a; it falls back to w.
     */
    fun getOpposite(s1: PointF): Segment {
      if (u.a !== s1 && u.b !== s1)
        return u
      if (v.a !== s1 && v.b !== s1)
        return v
      return w
    }

    fun getSegment(op1: PointF, op2: PointF): Segment {
      if (u.a === op1 && u.b === op2)
        return u
      if (u.b === op1 && u.a === op2)
        return u
      if (v.a === op1 && v.b === op2)
        return v
      if (v.b === op1 && v.a === op2)
        return v
      return w
    }

    /**
     * Returns the true area, half the absolute cross product, and caches it; moving a vertex
     * without calling invalidate leaves the old value in place.
     */
    fun getArea_2(): Float {
      if (area == null)
        area = getTriangleArea(a, b, c)
      return area!!
    }

    override fun toString(): String {
      return StringDecoder2.decode("") +
          a.x + "" + a.y + StringDecoder2.decode("") +
          b.x + "" + b.y + StringDecoder2.decode("") +
          c.x + "" + c.y + ""
    }

    /**
     * Both weights come from nextFloat in [0, 1), so the result is a convex combination of a, b
     * and c and lies within the triangle. Each call advances the shared rnd twice.
     */
    fun getRandomPointInside(): PointF {
      // blend b and c, then blend the result with a
      val x1 = rnd.nextFloat()
      val x2 = rnd.nextFloat()

      val bcx = x1 * b.x + (1 - x1) * c.x
      val bcy = x1 * b.y + (1 - x1) * c.y
      val x = x2 * a.x + (1 - x2) * bcx
      val y = x2 * a.y + (1 - x2) * bcy

      return PointF(x, y)
    }

    /**
     * Call this after any vertex moves. It clears this triangle's area and the cached measure and
     * norm of all three segments.
     */
    fun invalidate() {
      u.invalidate()
      v.invalidate()
      w.invalidate()
      area = null
    }

    /**
     * Barycentric test using c - a and b - a as axes. Points on the edges through a count as
     * inside, while points on edge b-c do not, because u + v < 1 is strict. A zero-area triangle
     * makes the denominator 0 and invDenom infinite.
     */
    fun contains(p: PointF): Boolean {
      val v0 = sub(c, a)
      val v1 = sub(b, a)
      val v2 = sub(p, a)

      val dot00 = dot(v0, v0)
      val dot01 = dot(v0, v1)
      val dot02 = dot(v0, v2)
      val dot11 = dot(v1, v1)
      val dot12 = dot(v1, v2)

      val invDenom = 1f / (dot00 * dot11 - dot01 * dot01)
      val u = (dot11 * dot02 - dot01 * dot12) * invDenom
      val v = (dot00 * dot12 - dot01 * dot02) * invDenom

      return u >= 0 && v >= 0 && (u + v < 1)
    }

    fun hasSegment(s: Segment): Boolean {
      return u === s || v === s || w === s
    }

    fun hasVertex(p: PointF): Boolean {
      return a === p || b === p || c === p
    }

    companion object {

      /**
       * Half the absolute cross product of the two edges leaving first; for example (0,0), (4,0)
       * and (0,3) give 6.
       */
      fun getTriangleArea(first: PointF, second: PointF, third: PointF): Float {
        return Math.abs((second.x - first.x) * (third.y - first.y) -
            (second.y - first.y) * (third.x - first.x)) / 2
      }
    }
  }

  /**
   * An edge between two shared PointF vertices. triangles lists its one or two neighbours, and
   * center, measure and norm are lazily filled caches. The Algo measure overrides write measure,
   * and invalidate clears measure and norm.
   */
  class Segment(internal var a: PointF, internal var b: PointF) {


    internal var center: PointF? = null
    internal var triangles: Array<Triangle>? = null
    internal var measure: Float? = null
    internal var norm:    Float? = null

    override fun toString(): String {
      return "" + a.x + "" + a.y + StringDecoder2.decode("") + b.x + "" + b.y + ""
    }

    fun getNorm(): Float {
      if (norm == null) {
        val dx = a.x - b.x
        val dy = a.y - b.y
        norm = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
      }
      return norm!!
    }

    fun invalidate() {
      measure = null
      norm = null
    }

    /**
     * True when the two infinite lines meet at a point whose projection falls within both
     * segments; parallel lines, collinear ones included, return false.
     */
    fun intercepts(s: Segment): Boolean {
      val ints = getLineIntersection(this, s) ?: return false

      return segmentContains(this, ints) && segmentContains(s, ints)
    }

    /**
     * The centre is cached on the first call, and splitTriangles uses this same object as the
     * shared midpoint vertex.
     */
    fun getCenter(): PointF {
      if (center == null) {
        center = PointF((a.x + b.x) / 2, (a.y + b.y) / 2)
      }
      return center as PointF
    }

    fun inTriangle(t: Triangle): Boolean {
      for (t2 in triangles!!) {
        if (t2 === t)
          return true
      }
      return false
    }

    companion object {

      /**
       * Linear interpolation between Ps and Pe at time t of [0, 1].
       * @param Ps Start point
       * @param Pe End point
       * @param t A time between 0(at Ps) and 1(at Pe)
       * @return the point at time t on the specified line
       */
      operator fun get(Ps: PointF, Pe: PointF, t: Float): PointF {
        return PointF((1 - t) * Ps.x + t * Pe.x, (1 - t) * Ps.y + t * Pe.y)
      }
    }
  }

  /**
   * The variant used by eval. measure blends length, area-weighted colour deviation and fattening,
   * and positionCenter tries one step along the edge-map gradient. smoothEdgeMap is read through
   * its red channel, and every read returns 0 while it is null.
   */
  inner class AlgoSmoothEdgeMap(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext) :
      AlgoGaussianDiff(source, gradientMap, evalContext) {
    internal var smoothEdgeMap: Bitmap? = null


    /**
     * Runs after both superclass init blocks, so Algo's mesh and AlgoGaussianDiff's setup already
     * exist.
     */
    init {
      computeBlurredEdgeMap()
    }

    protected fun computeBlurredEdgeMap() {
    }

    /**
     * Lower is better: the value is 0.5 * (255 - red) at the rounded, clamped pixel, so bright
     * edge pixels score low. Red 255 gives 0, and with no map every position gives 127.5. atris is
     * not read.
     */
    fun getFitness(pos: PointF, atris: ArrayList<Triangle>): Float {
      val ix = Math.max(0, Math.min(width - 1, Math.round(pos.x)))
      val iy = Math.max(0, Math.min(height - 1, Math.round(pos.y)))
      val p = 255 - Color.red(if (smoothEdgeMap != null) smoothEdgeMap!!.getPixel(ix, iy) else 0)
      return 1 / 2f * p
    }

    /**
     * Cached in s.measure. Length is normalised by width + height and scaled by 100, so a segment
     * of length (width + height) / 2 contributes 50. The colour term samples 50 points per
     * neighbour, and fattening lowers the measure more the narrower the angles opposite s.
     */
    override fun measure(s: Segment): Float {
      if (s.measure == null) {
        val norm = s.getNorm() / (width + height)
        val irreg  = getFattening(s)
        s.measure =
          100*norm + // length
          getSampledAvgColorDiffOfTriangles(s, 50) + // color diff
              1 * irreg // fattening
      }
      return s.measure!!
    }

    /**
     * An alternative measure that uses colour deviation only, pushed down by 100000 when fattening
     * falls below -40. With at most two neighbours, that requires an opposite angle whose cosine
     * exceeds 0.95.
     */
    fun measure2(s: Segment): Float {
      if (s.measure == null) {
        val norm = s.getNorm() / (width + height)
        val irreg  = getFattening(s)
        val avgColDiff = getSampledAvgColorDiffOfTriangles(s, 50)
        if (irreg < -40) {
          s.measure = -100000f + avgColDiff
        } else {
          s.measure = avgColDiff
        }
      }
      return s.measure!!
    }

    /**
     * Starts from the exact midpoint and takes at most one step of initialStepSize times the raw
     * edge-map gradient, keeping it only if fitness drops. The step size is max(1, sqrt(total
     * area) / 10), so triangles totalling 40000 give 20. newCenter is mutated in place, so every
     * new triangle moves with it. The final assignment restores the best position, and the loop
     * over atris clears their caches.
     */
    override fun positionCenter(newCenter: PointF, atris: ArrayList<Triangle>,
        origSegm: Segment
    ) {
      var trisArea = 0f
      for (t in atris) {
        trisArea += t.getArea_2()
      }
      val initialStepSize =
        Math.max(1.0, Math.sqrt(trisArea.toDouble()) / 10).toFloat()
      var stepSize = initialStepSize

      val currentPoint = getFitness(newCenter, atris)
      var fitFactor = currentPoint

      var tentativeBestPosition = PointF(newCenter.x, newCenter.y)

      var ii = 50
      val baseDir = computeGradient(newCenter)
      if (baseDir.x != 0f || baseDir.y != 0f) {
        // take one step along the gradient
        val np = vecadd(newCenter, stepSize, baseDir)
        newCenter.x = np.x
        newCenter.y = np.y
        isAcceptablePosition(newCenter, origSegm)
        val ff = getFitness(newCenter, atris)
        if (ff < fitFactor) {
          fitFactor = ff
          tentativeBestPosition = PointF(newCenter.x, newCenter.y)
        }
        stepSize = Math.max(1f, stepSize * 0.8f)
        ii++
      }

      newCenter.x = tentativeBestPosition.x
      newCenter.y = tentativeBestPosition.y

      Log.d(Filter.TAG, StringDecoder2.decode("") + ii + StringDecoder2.decode("") + stepSize)
      for (t in atris) {
        t.invalidate()
      }

    }

    /**
     * For an interior edge, rejects q when the line from q to either original endpoint crosses one
     * of the outer edges meeting at the other endpoint; origSegm.triangles still holds the
     * pre-split triangles that own those edges. For a border edge, accepts q when its projection
     * falls within the edge.
     */
    fun isAcceptablePosition(q: PointF, origSegm: Segment): Boolean {
      if (origSegm.triangles!!.size == 2) {
        var sa = Segment(q, origSegm.a)
        var sb = Segment(q, origSegm.b)
        val oa = origSegm.triangles!![0].getOpposite(origSegm.a)
        val ob = origSegm.triangles!![1].getOpposite(origSegm.a)
        val oc = origSegm.triangles!![0].getOpposite(origSegm.b)
        val od = origSegm.triangles!![1].getOpposite(origSegm.b)
        return !(sa.intercepts(oa) || sa.intercepts(ob) || sb.intercepts(oc) || sb.intercepts(od))
      } else {
        return segmentContains(origSegm, q)
      }
    }

    /**
     * Red channel at (x, y), clamped into the image; returns 0 when there is no map.
     */
    fun getVal(x: Int, y: Int): Float {
      val ix = Math.min(width - 1, Math.max(0, x))
      val iy = Math.min(height - 1, Math.max(0, y))
      return Color.red(if (smoothEdgeMap != null) smoothEdgeMap!!.getPixel(ix, iy) else 0).toFloat()
    }

    // central differences on the red channel of the edge map
    fun computeGradient(pos: PointF): PointF {
      val ix = Math.round(pos.x)
      val iy = Math.round(pos.y)
      val gx = getVal(ix + 1, iy) - getVal(ix - 1, iy)
      val gy = getVal(ix, iy + 1) - getVal(ix, iy - 1)
      // Halving gives the slope per pixel: red 100 at x + 1 and 60 at x - 1 give gx = 20.
      return PointF(gx / 2f, gy / 2f)
    }

    /**
     * Returns the gradient at unit length; a zero gradient is returned unchanged instead of being
     * divided by zero.
     */
    fun getNormalizedGradient(pos: PointF): PointF {
      val p = computeGradient(pos)
      val norm = Math.sqrt((p.x * p.x + p.y * p.y).toDouble()).toFloat()
      if (norm != 0f) {
        p.x = p.x / norm
        p.y = p.y / norm
      }
      return p
    }

  }

  /**
   * Base of AlgoSmoothEdgeMap. AlgoSmoothEdgeMap overrides both measure and positionCenter again,
   * so only this class's construction step runs on the eval path. contourMap is read through its
   * red channel and yields 0 while null.
   */
  open inner class AlgoGaussianDiff(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext)
    : Algo(source, gradientMap, evalContext) {
    var contourMap: Bitmap? = null

    init {
      computeGaussianDiff()
    }

    protected fun computeGaussianDiff() {
    }

    /**
     * Random search that tries iters candidate points and keeps the one with the lowest angle
     * irregularity summed over atris plus 0.05 * (255 - contour red). iters is max(100, 5000 /
     * triangle count), so 20 triangles give 250 and 100 give 100. Interior edges draw candidates
     * from one of the two convex-joined triangles at random. Border edges step evenly with m =
     * (iter + 1) / (iters + 1), so neither endpoint is tried.
     */
    override fun positionCenter(newCenter: PointF, atris: ArrayList<Triangle>,
        origSegm: Segment
    ) {
      var tentativeBestPosition = newCenter
      val iters = Math.max(100, 5000 / triangles.size)
      val sx = origSegm.b.x - origSegm.a.x
      val sy = origSegm.b.y - origSegm.a.y

      var jointedTriangles: Array<Triangle> = origSegm.triangles!!
      if (origSegm.triangles!!.size == 2)
        jointedTriangles = getConvexJoinedTriangles(origSegm, origSegm.triangles!![0],
            origSegm.triangles!![1])

      var bestFitFactor = java.lang.Float.MAX_VALUE
      for (iter in 0..iters - 1) {
        val randomPoint: PointF

        if (origSegm.triangles!!.size == 2) {
          val td = jointedTriangles[rnd.nextInt(2)]
          randomPoint = td.getRandomPointInside()
        } else {
          val m = (iter + 1f) / (iters + 1)
          randomPoint = PointF(origSegm.a.x + m * sx, origSegm.a.y + m * sy)
        }

        // The candidate is written into the shared vertex before scoring, so atris are evaluated
        // at that point.
        newCenter.x = randomPoint.x
        newCenter.y = randomPoint.y

        // Clears the lengths and areas cached on atris at the previous position.
        for (t in atris) {
          t.invalidate()
        }
        val ix = Math.max(0, Math.min(width - 1, Math.round(newCenter.x)))
        val iy = Math.max(0, Math.min(height - 1, Math.round(newCenter.y)))
        val p = 0xFF - Color.red(if (contourMap != null) contourMap!!.getPixel(ix, iy) else 0)
        val newFitness = getTrianglesIrregularity2(atris) + p * 0.05f
        if (newFitness < bestFitFactor) {
          bestFitFactor = newFitness
          // randomPoint is a fresh PointF, so later writes to newCenter do not change the stored
          // best.
          tentativeBestPosition = randomPoint
        }
      }
      // Repeats the crossing test of isAcceptablePosition on the winning point and only logs
      // details when a crossing is found.
      if (origSegm.triangles!!.size == 2) {
        var sa = Segment(tentativeBestPosition, origSegm.a)
        var sb = Segment(tentativeBestPosition, origSegm.b)
        val oa = origSegm.triangles!![0].getOpposite(origSegm.a)
        val ob = origSegm.triangles!![1].getOpposite(origSegm.a)
        val oc = origSegm.triangles!![0].getOpposite(origSegm.b)
        val od = origSegm.triangles!![1].getOpposite(origSegm.b)

        if (sa.intercepts(oa) || sa.intercepts(ob)
            || sb.intercepts(oc) || sb.intercepts(od)) {
          Log.d(Filter.TAG, StringDecoder2.decode(""))
          Log.d(Filter.TAG, StringDecoder2.decode("")
              + Collections.arrayList(origSegm.triangles))
          Log.d(Filter.TAG, StringDecoder2.decode("") + Collections.arrayList(jointedTriangles))
          Log.d(Filter.TAG, StringDecoder2.decode("") + tentativeBestPosition)
          if (sa.intercepts(oa))
            Log.d(Filter.TAG, "" + sa + StringDecoder2.decode("") + oa + StringDecoder2.decode("") + getLineIntersection(sa, oa))
          if (sa.intercepts(ob))
            Log.d(Filter.TAG, "" + sa + StringDecoder2.decode("") + ob + StringDecoder2.decode("") + getLineIntersection(sa, ob))
          if (sb.intercepts(oc))
            Log.d(Filter.TAG, "" + sb + StringDecoder2.decode("") + oc + StringDecoder2.decode("") + getLineIntersection(sb, oc))
          if (sb.intercepts(od))
            Log.d(Filter.TAG, "" + sb + StringDecoder2.decode("") + od + StringDecoder2.decode("") + getLineIntersection(sb, od))
        }
      }
      newCenter.x = tentativeBestPosition.x
      newCenter.y = tentativeBestPosition.y

      for (t in atris) {
        t.invalidate()
      }

    }

    /**
     * Cached in s.measure as 0.005 * fattening plus 0.0001 * the vertex colour spread. Example: a
     * border edge facing a right angle has fattening -1, and with a colour spread of 100 it scores
     * -0.005 + 0.01 = 0.005.
     */
    override fun measure(s: Segment): Float {
      if (s.measure == null) {
        val norm = s.getNorm()
        val irreg  = width + height

        val fat = getFattening(s)
        val colVs = getColorDiffOfTriangleVertices(s)
        s.measure = 0.005f * fat + 0.0001f * colVs
      }
      return s.measure!!
    }
  }

  companion object {
    /**
     * Shared by all instances and reseeded to 0 whenever an Algo is constructed.
     */
    var rnd: Random = Random()

    /**
     * Builds a filter whose two arguments are the source filter and a constant iteration count.
     */
    fun create(source: Filter, iterations: Int): SubdividingTriangulate {
      val s = SubdividingTriangulate()
      s.setArg(StringDecoder2.decode(""), source)
      s.setArg(StringDecoder2.decode(""), Constant(iterations))
      return s
    }

    fun sub(a: PointF, b: PointF): PointF {
      return PointF(a.x - b.x, a.y - b.y)
    }

    fun dot(u: PointF, v: PointF): Float {
      return u.x * v.x + u.y * v.y
    }

    /**
     * Sums, over the given triangles, each triangle's longest-to-shortest edge ratio minus one.
     */
    fun getTrianglesIrregularity(atris: ArrayList<Triangle>): Float {
      var irreg = 0f
      for (t in atris) {
        irreg += getTriangleIrregularity(t)
      }
      return irreg
    }

    fun getTrianglesIrregularity(vararg atris: Triangle): Float {
      var irreg = 0f
      for (t in atris) {
        irreg += getTriangleIrregularity(t)
      }
      return irreg
    }

    /**
     * Scores 0 for an equilateral triangle and grows with elongation: edges 3, 4 and 5 give 5/3 -
     * 1, about 0.67. A zero-length edge gives Float.MAX_VALUE. It reads cached segment norms, so
     * triangles must be invalidated after a vertex moves.
     */
    fun getTriangleIrregularity(t: Triangle): Float {
      var irreg: Float

      val norm1 = t.u.getNorm()
      val norm2 = t.v.getNorm()
      val norm3 = t.w.getNorm()

      var maxnorm = Math.max(Math.max(norm1, norm2), norm3)
      var minnorm = Math.min(Math.min(norm1, norm2), norm3)
      if (minnorm == 0f)
        irreg = java.lang.Float.MAX_VALUE
      else
        irreg = maxnorm / minnorm - 1
      return irreg
    }


    fun getTrianglesIrregularity2(atris: ArrayList<Triangle>): Float {
      var irreg = 0f
      for (t in atris) {
        irreg += getTriangleIrregularity2(t)
      }
      return irreg
    }

    fun getTrianglesIrregularity2(vararg atris: Triangle): Float {
      var irreg = 0f
      for (t in atris) {
        irreg += getTriangleIrregularity2(t)
      }
      return irreg
    }

    /**
     * Sums 1 / (1 - cos) over the three corner angles, computed from the vertices instead of
     * cached norms. An equilateral triangle has cos 0.5 at each corner and scores 6, and a right
     * angle adds 1. A zero-length edge or a zero angle (cos >= 1) gives Float.MAX_VALUE.
     */
    fun getTriangleIrregularity2(t: Triangle): Float {
      var irreg: Float
      val v1_2 = sub(t.b, t.a)
      val v1_3 = sub(t.c, t.a)
      val v2_3 = sub(t.c, t.b)

      val norm1 = Math.sqrt((v1_2.x * v1_2.x + v1_2.y * v1_2.y).toDouble()).toFloat()
      val norm2 = Math.sqrt((v1_3.x * v1_3.x + v1_3.y * v1_3.y).toDouble()).toFloat()
      val norm3 = Math.sqrt((v2_3.x * v2_3.x + v2_3.y * v2_3.y).toDouble()).toFloat()

      if (norm1 == 0f || norm2 == 0f || norm3 == 0f) {
        irreg = java.lang.Float.MAX_VALUE
      } else {
        val angFactor = 1
        irreg = 0f
        // cosine of the angle at each vertex
        val cangle1 = dot(v1_2, v1_3) / (norm1 * norm2)
        if (cangle1 >= 1) {
          irreg = java.lang.Float.MAX_VALUE
        } else {
          irreg += angFactor / (1 - cangle1)
          // Angle at b, computed as (a - b) · (c - b) by negating the components of b - a.
          val cangle2 = (-v1_2.x * v2_3.x + -v1_2.y * v2_3.y) / (norm1 * norm3)
          if (cangle2 >= 1) {
            irreg = java.lang.Float.MAX_VALUE
          } else {
            irreg += angFactor / (1 - cangle2)
            // Angle at c, computed as (c - b) · (c - a).
            val cangle3 = dot(v2_3, v1_3) / (norm3 * norm2)
            if (cangle3 >= 1) {
              irreg = java.lang.Float.MAX_VALUE
            } else {
              irreg += angFactor / (1 - cangle3)
            }
          }
        }
      }
      return irreg
    }

    /**
     * For each neighbour, adds -1 / (1 - cos) of the angle at the vertex opposite s. A right angle
     * adds -1, 60 degrees adds -2, and a straight angle approaches -0.5, so wide opposite angles
     * score closer to 0 than narrow ones. A zero-length edge to the opposite vertex or a zero
     * angle returns Float.MIN_VALUE at once, discarding the partial sum.
     */
    fun getFattening(s: Segment): Float {
      var sum = 0f
      for (t in s.triangles!!) {
        val op = t.getOpposite(s)
        val v1 = PointF(s.a.x - op.x, s.a.y - op.y)
        val v2 = PointF(s.b.x - op.x, s.b.y - op.y)

        val sn = Math.sqrt((v1.x * v1.x + v1.y * v1.y).toDouble()).toFloat()
        val en = Math.sqrt((v2.x * v2.x + v2.y * v2.y).toDouble()).toFloat()
        if (sn == 0f || en == 0f)
          return java.lang.Float.MIN_VALUE;

        val angFactor = 1
        val cangle = dot(v1, v2) / (sn * en)
        if (cangle >= 1) { // degenerate: zero angle at the opposite vertex
          return java.lang.Float.MIN_VALUE
        } else {
          sum += -angFactor / (1 - cangle)
        }
      }

      return sum
    }

    /**
     * Given two triangles sharing s, takes each one's two other edges and pairs them so that a and
     * c sit at opposite ends of s, as do b and d. If the lines through a and c meet at a point
     * projecting within a or c, the triangle on that side is replaced by the triangle formed by s
     * and that point; b and d are handled the same way. Replacements are not linked into the graph
     * and only bound where AlgoGaussianDiff.positionCenter samples.
     */
    fun getConvexJoinedTriangles(s: Segment, t1: Triangle, t2: Triangle): Array<Triangle> {
      var a: Segment
      var b: Segment
      if (t1.u === s) {
        a = t1.v
        b = t1.w
      } else if (t1.v === s) {
        a = t1.u
        b = t1.w
      } else {
        a = t1.u
        b = t1.v
      }
      var c: Segment
      var d: Segment
      if (t2.u === s) {
        c = t2.v
        d = t2.w
      } else if (t2.v === s) {
        c = t2.u
        d = t2.w
      } else {
        c = t2.u
        d = t2.v
      }
      // make sure a,c and b,d is in the right places
      if (a.a === c.a || a.b === c.a || a.a === c.b || a.b === c.b) {
        val tmp = c
        c = d
        d = tmp
      }
      var newTriangles = arrayOf(t1, t2)
      val m1 = getLineIntersection(a, c)
      if (m1 != null) {
        if (segmentContains(a, m1)) {
          newTriangles[0] = Triangle(s, Segment(s.a, m1),
              Segment(s.b, m1))
        } else if (segmentContains(c, m1)) {
          newTriangles[1] = Triangle(s, Segment(s.a, m1),
              Segment(s.b, m1))
        }
      }

      val m2 = getLineIntersection(d, b)
      if (m2 != null) {
        if (segmentContains(b, m2)) {
          newTriangles[0] = Triangle(s, Segment(s.a, m2),
              Segment(s.b, m2))
        } else if (segmentContains(d, m2)) {
          newTriangles[1] = Triangle(s, Segment(s.a, m2),
              Segment(s.b, m2))
        }
      }
      return newTriangles
    }


    /**
     * Intersection of the two infinite lines, returned as a point on s2's line; null only when the
     * direction cross product is exactly 0. Example: (0,0)-(2,2) and (0,2)-(2,0) give denom 8, mua
     * 0.5 and the point (1,1).
     */
    fun getLineIntersection(s1: Segment, s2: Segment): PointF? {
      val pa = s1.a
      val da = sub(s1.b, s1.a)
      val pb = s2.a
      val db = sub(s2.b, s2.a)

      val denom = da.y * db.x - da.x * db.y
      if (denom == 0f) // parallel lines
        return null

      val mua = ((pa.x - pb.x) * da.y + (pb.y - pa.y) * da.x) / denom
      return PointF(pb.x + mua * db.x, pb.y + mua * db.y)
    }

    /**
     * Projects q onto s and accepts parameters from 0 to 1 inclusive. Distance from the line is
     * not checked, so (2, 5) counts as on (0,0)-(4,0). A zero-length s gives 0/0 and returns
     * false.
     */
    fun segmentContains(s: Segment, q: PointF): Boolean {
      var lsq = s.getNorm()
      lsq *= lsq
      val dotv = (q.x - s.a.x) * (s.b.x - s.a.x) + (q.y - s.a.y) * (s.b.y - s.a.y)
      val u = dotv / lsq
      return u >= 0 && u <= 1
    }

    /**
     * Adds a 2D vector to a point
     * @param currentPoint The point to add the directed segment to
     * @param multiplier A multiplier of the 2D direction vector
     * @param dir The 2D direction vector
     * @return The new point
     */
    fun vecadd(currentPoint: PointF, multiplier: Float, dir: PointF): PointF {
      return PointF(currentPoint.x + multiplier * dir.x, currentPoint.y + multiplier * dir.y)
    }

    fun test() {
      testConvexJoin();
    }

    /**
     * The lines through s4 (4,0)-(3,1) and s2 (0,0)-(3,3) meet at (2, 2), which equals c, so the
     * first printout can be checked by eye before the joined triangles for the shared edge s3 are
     * printed.
     */
    fun testConvexJoin() {
      val v1 = PointF(0f, 0f);
      val v2 = PointF(3f, 1f);
      val v3 = PointF(3f, 3f);
      val v4 = PointF(4f, 0f);
      val c = PointF(2f, 2f);
      val s1 = Segment(v1, v2)
      val s2 = Segment(v1, v3)
      val s3 = Segment(v3, v2)
      val s4 = Segment(v4, v2)
      val s5 = Segment(v3, v4)
      val inters = getLineIntersection(s4, s2);
      System.err.println(StringDecoder2.decode("") + inters + StringDecoder2.decode("") + c);

      val t1 = Triangle(s1, s2, s3);
      val t2 = Triangle(s3, s5, s4);
      val t = getConvexJoinedTriangles(s3, t1, t2);
      System.err.println(StringDecoder2.decode("") + t[0] + StringDecoder2.decode("") + t[1]);
    }
  }

}
