/*
 * Holds a chain of line segments as consecutive start/end pairs in one PointF array, with segment
 * k using entries 2k and 2k+1. For any segment it builds an affine Matrix that maps the unit x
 * axis onto that segment.
 */
package zpfr.image;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * a segmented line that fills the space
 * 
 * 
 *         ___________
 *         | __   __ |
 *         | __   __ |
 *         | __   __ |
 *         |________ |
 */

public class SpaceFillingCurve {

  public PointF[] points;

  public SpaceFillingCurve() {
  }

  /**
   * Uses the given array directly as start/end pairs, without rebuilding segments from a polyline.
   */
  public static SpaceFillingCurve explicit(PointF... points) {
    SpaceFillingCurve plain = new SpaceFillingCurve();
    plain.points = points;
    return plain;
  }

  /**
   * Splits n polyline points into n-1 segments; the array gets 2n-1 slots and the last stays null,
   * which the integer division in getSegmentCount ignores. No points gives a negative array size
   * and throws.
   */
  public SpaceFillingCurve(PointF... points) {
    this.points = new PointF[2 * points.length - 1];
    for (int i = 0; i < points.length - 1; i++) {
      this.points[2 * i] = points[i];
      this.points[2 * i + 1] = points[i + 1];
    }
  }

  /**
   * Reads x,y pairs, so 6 floats give 3 points and the segments p0-p1 and p1-p2. A trailing odd
   * float is ignored, and fewer than two floats throw on a negative array size.
   */
  public SpaceFillingCurve(float... points) {
    this.points = new PointF[(points.length / 2 - 1) * 2];
    for (int i = 0; i < this.points.length / 2; i++) {
      this.points[2*i] = new PointF(points[2 * i + 0], points[2 * i + 1]);
      this.points[2*i+1] = new PointF(points[2 * i + 2], points[2 * i + 3]);
    }
  }

  public int getSegmentCount() {
    return points.length / 2;
  }

  public void getTransform(Matrix m, int segment) {
    float[] matrixValues = new float[9];
    getTransform(m, matrixValues, segment);
  }

  /**
   * Maps (0,0) to the segment start, (1,0) to its end and (0,1) to the segment direction turned a
   * quarter turn, which is a rotation plus uniform scale; for (0,0)-(0,2), (0,1) lands at (-2,0).
   * Passing matrixValues lets callers reuse the buffer.
   */
  public void getTransform(Matrix m, float[] matrixValues, int segment) {
    float x0 = points[2 * segment].x;
    float y0 = points[2 * segment].y;
    float x1 = points[2 * segment + 1].x;
    float y1 = points[2 * segment + 1].y;
    matrixValues[0] = x1 - x0;
    matrixValues[1] = -(y1 - y0);
    matrixValues[2] = x0;
    matrixValues[3] = y1 - y0;
    matrixValues[4] = x1 - x0;
    matrixValues[5] = y0;
    matrixValues[6] = 0;
    matrixValues[7] = 0;
    matrixValues[8] = 1;

    m.setValues(matrixValues);
  }

  public void getSegment(float[] result, int segment) {
    result[0] = points[2 * segment].x;
    result[1] = points[2 * segment].y;
    result[2] = points[2 * segment + 1].x;
    result[3] = points[2 * segment + 1].y;
  }

  public void getSegment(PointF result0, PointF result1, int segment) {
    result0.x = points[2 * segment].x;
    result0.y = points[2 * segment].y;
    result1.x = points[2 * segment + 1].x;
    result1.y = points[2 * segment + 1].y;
  }

}
