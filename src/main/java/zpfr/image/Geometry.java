/*
 * Euclidean distance helpers for PointF; the squared form skips the square root when only
 * comparisons are needed, so points 3 and 4 apart give 25 instead of 5.
 */
package zpfr.image;

import android.graphics.PointF;

public class Geometry {

  public static float squaredDistance(PointF p0, PointF p1){
    float dx = p0.x - p1.x;
    float dy = p0.y - p1.y;
    return (dx*dx+dy*dy);
  }
  
  public static float distance(PointF p0, PointF p1){
    float dx = p0.x - p1.x;
    float dy = p0.y - p1.y;
    return (float) Math.sqrt(dx*dx+dy*dy);
  }
}
