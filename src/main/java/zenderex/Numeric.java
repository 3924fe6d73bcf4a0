package zenderex;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.Random;

/**
 * a collection of random number generators and other functions used in geometry 
 *
 * 
 */
public class Numeric {
@SuppressWarnings("unused")
private static final String TAG = Numeric.class.getSimpleName();
  
  /**
   * multiply-with-carry pseudo random number generator
   *
   */
  public static class Rnd {
    int m_w = 1;
    int m_z = 1;
    
    public Rnd( int seed1, int seed2 ) {
      if ( seed1 == 0 || seed1 == 0x464fffff ) //avoid some bad seeds
        seed1++ ;
      if ( seed2 == 0 || seed2 == 0x9068ffff )
        seed2++ ;

      m_z = seed2;
      m_w = seed1;
    }
    
    public Rnd( int seed ) {
      this( ( seed & 0xffff ), ( seed >> 16 ) );
    }
    
    public Rnd() {
      this((int)System.nanoTime(),(int)System.nanoTime()+1);
    }

    public int next() {
      m_z = 36969 * (m_z & 65535) + (m_z >> 16);
      m_w = 18000 * (m_w & 65535) + (m_w >> 16);
      return (m_z << 16) + m_w;
    }

    public int next(int max) {
      return (next() & 0x7fffffff) % max;
    }

    public int next(int min, int max) {
      return min + next(max-min);
    }

    public float nextFloat() {
      int n = next();
      return n>=0 ?  n/2147483648.f :  n/-2147483648.f ;
    }

    public float nextFloat(float max) {
      return nextFloat() * max;
    }

    public float nextFloat(float min, float max) {
      return min + nextFloat(max-min);
    }

  }
  
  private static final Random RANDOM = new Random();
  
  public static float sqr(float x) {
    return x*x;
  }
  public static double sqr(double x) {
    return x*x;
  }
  public static int sqr(int x) {
    return x*x;
  }
  public static float sqrDistance(float x1, float y1, float x2, float y2) {
    return sqr(x1 - x2) + sqr(y1 - y2);
  }
  public static float distance(float x1, float y1, float x2, float y2) {
    return (float)Math.sqrt(sqr(x1 - x2) + sqr(y2 - y1));
  }
  public static float sqrNorm(float x, float y) {
    return x*x+y*y;
  }
  public static float norm(float x, float y) {
    return (float)Math.sqrt(x*x+y*y);
  }
  static public float counterClockWise( PointF a, PointF b, PointF c ) {
    return ( b.x - a.x ) * ( c.y - a.y ) - ( b.y - a.y ) * ( c.x - a.x );
  }
  
  /**
   * integer random number in [0 max[
   */
  public static int rnd( int max ) {
    return RANDOM.nextInt(max);
  }
  /**
   * integer random number in [min max[
   */
  public static int rndRange( int min, int max ) {
    return min + RANDOM.nextInt(max - min);
  }
  /**
   * float in [0 max[
   */
  public static float rndReal( float max ) {
    return RANDOM.nextFloat() * max;
  }
  /**
   * float in [min max[
   */
  public static float rndRealRange( float min, float max ) {
    return min + RANDOM.nextFloat() * (max - min);
  }
  
  public static boolean randomOccurence(float probability, float dtSec) {
    return rndReal(1f) < probability*dtSec;
  }

  public static int interpolateColor( int ca, int cb, float f ) {
    return Color.argb( 
        Math.round(interpolate( Color.alpha(ca), Color.alpha(cb),f)), 
        Math.round(interpolate( Color.red(ca), Color.red(cb),f)),
        Math.round(interpolate( Color.green(ca), Color.green(cb),f)),
        Math.round(interpolate( Color.blue(ca), Color.blue(cb),f)));
  }
  
  public static float getAngle(float x1, float y1, float x2, float y2) {
    float dx = x2-x1;
    float dy = y2-y1;
    float n  = norm(dx, dy);
    if (n == 0) return 0;
    float a = (float)Math.asin(dy/n);
    if (dx>=0) {
      return a;
    }
    else {
      return (float)Math.PI - a;
    }
  }
  
  /**
   *   apply a blend between min and max according to ratio
   *   the zone [center - dx / 2, center + dx / 2] is translated without being resized to fit
   *   in the rectangle [minboundRect, maxboundRect]
   * @param ratio blend factor, 0 gives the lower bound of the zone and 1 its upper bound
   * @param center center of the zone
   * @param dx width of the zone
   * @param minboundRect lower bound of the rectangle
   * @param maxboundRect must verify maxboundRect-minboundRect >= dx
   */
  public static float valueOfRatioInBoundedRange(float ratio, float center, float dx, float minboundRect, float maxboundRect) {
    float min = center - dx/2;
    float max = center + dx/2;
    if (min < minboundRect) {
      max = Math.min(maxboundRect, dx + minboundRect);
      min = minboundRect;
    }
    else if (max > maxboundRect) {
      min = Math.max(minboundRect, maxboundRect - dx);
      max = maxboundRect;
    }
    return min * (1 - ratio) + max * ratio;
  }
  
  /**
   * s-shaped function
   * @param params in ]-1, 1[
   * @param t in [0,1]
   */
  public static float sCurve(float params, float t) {  
    // returns 0 or 1 at the extremities 
    if (params >= +1) return t < 0.5 ? 0 : 1;
    if (params <= -1) return t <= 0  ? 0 : t >= 1   ? 1 : 0.5f;
    if (params == 0) return t;
    // mapping param in [-1;1[ to [0; infinity[
    params = params / 2 + 0.5f; // remap params in [-1;1] to [0;1]
    params = params / (1 - params); // map [0;1[ to [0; infinity[
    return t<0.5 ? (float)(Math.pow(2*t, params)/2) : (float)(1 - Math.pow(2 - 2 * t, params)/2);
  }
  
  public static float imbalanceCurve(float imbalance, float t) {
    if (imbalance <= -1) return t <= 0  ? 0 : 1;
    if (imbalance ==  1) return t >= 1  ? 1 : 0;
    if (imbalance <=  0) return (float)Math.pow(t, imbalance+1);
    return (float)Math.pow(t, 1.f/(1-imbalance));
  }
  
  /**
   * interpolate sets the transition between a and b clearer.
   * It is defined as : f_a(t) * a + f_b(t) * b with f_a and f_b two functions such as :
   *  - f_a(0) = 1  and f_b(0) = 0
   *  - f_a(1) = 0  and f_b(1) = 1
   *  - f_a ans f_b remains between 0 and 1
   */
  public static float interpolate(float a, float b, float t) {
    if (t<=0) return a;
    if (t>=1) return b;
    return (1-t)*a+t*b;
  }
  
}
