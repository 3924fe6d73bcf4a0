package zenderex;

import android.graphics.PointF;

import altavia.Vec3;

/**
 * collection of math utilities
 * 
 */
public class MathUtils {
  
  // note: these functions only work properly if value >=0 and unit > 0
  /**
   * finds the bigest decimultiple of 'unit' that is smaller than 'value'
   * E.g.: getSmallerDecimultiple(450, 20) -> 200
   * @return a smaller decimultiple
   */
  public static double getSmallerDecimultiple(double value, double unit) {
    double k = Math.log(value/unit) / Math.log(10);
    return unit * Math.pow(10, (int) k);
  }
  
  /**
   * finds the smallest decimultiple of 'unit' that is larger or equal to 'value'
   * E.g.: getLargerDecimultiple(450, 20) -> 2000
   * @return a larger decimultiple
   */
  public static double getLargerDecimultiple(double x, double unit) {
    double k = Math.log(x/unit) / Math.log(10);
    return unit * Math.pow(10, (int) Math.ceil(k));
  }
  
  public static double min(double ... ds) {
    double res = Double.POSITIVE_INFINITY;
    for (double d : ds) {
      if (d<res) res = d;
    }
    return res;
  }
  
  public static double max(double ... ds) {
    double res = Double.NEGATIVE_INFINITY;
    for (double d : ds) {
      if (d>res) res = d;
    }
    return res;
  }

  /**
   * Is True if the ratio of the larger to the smaller magnitude is smaller than 1+epsilon
   * (works properly for positive real numbers)
   */
  public static boolean approxEqual(double a, double b, double epsilon) {
    if (a*b<0) return false;
    if (a*b==0) return (a==0) && (b==0);
    
    a = Math.abs(a); b = Math.abs(b);
    double m, M; 
    if (a<b) {
      m = a;
      M = b;
    }
    else {
      m = b;
      M = a;
    }
    return (M / m) < epsilon+1.0;
  }

  public static float clamp(float value, float min, float max) {
    return Math.min(max,Math.max(value,min));
  }
  
  public static double clamp(double value, double min, double max) {
    return Math.min(max,Math.max(value,min));
  }
  
  public static int getGCD(int epsilon1, int epsilon2) {
    return java.math.BigInteger.valueOf(epsilon1).gcd(java.math.BigInteger.valueOf(epsilon2)).intValue();     
  }
  public static int getLCM(int epsilon1, int epsilon2) {
    return (epsilon1*epsilon2)/getGCD(epsilon1,epsilon2);     
  }

  public static float norm(float x, float y) {
    return (float)Math.sqrt(x*x+y*y);
  }
  
  /**
   * Euclidean distance between two points
   * @param p the first point
   * @param q the second point
   * @return the distance between the two points
   */
  public static float distance(PointF p, PointF q) {
    return norm(p.x - q.x, p.y - q.y);
  }
  
  /**
   * Euclidean distance between two points
   * @param p the first point
   * @param x the x coordinate of the second point
   * @param y the y coordinate of the second point
   * @return the distance between the two points
   */
  public static float distance(PointF p, float x, float y) {
    return norm(p.x - x, p.y - y);
  }
  
  /**
   * Euclidean distance between two points
   * @param x1 the x coordinate of the first point
   * @param y1 the y coordinate of the first point
   * @param x2 the x coordinate of the second point
   * @param y2 the y coordinate of the second point
   * @return the distance between the two points
   */
  public static float distance(float x1, float y1, float x2, float y2) {
    return norm(x2 - x1, y2 - y1);
  }
  
  public static float linearEase(float a, float z, float t) {
    return a + t * (z-a);
  }
  
  public static float sineEaseInOut(float a, float z, float t) {
    return a + (float)(1.0 - Math.cos(t * Math.PI)) / 2.f * (z-a);
  }

  /**
   * concatenates several arrays of Vec3
   * @param vs the arrays to concatenate
   * @return a new array holding all elements in order
   */
  public static Vec3[] cat(Vec3[] ... vs) {
    int n = 0;
    for (Vec3[] v : vs) n+=v.length;
    Vec3[] res = new Vec3[n];
    int k = 0;
    for (Vec3[] v : vs) {
      for (Vec3 vec : v) res[k++] = vec;
    }
    return res;
  }
  
  public static Vec3[] circleDistZ(int n, float dist, float r, float a) {
    Vec3[] res = new Vec3[n];
    for (int i=0;i<n;i++) {
      double t = a + 2*Math.PI*i/n;
      res[i] = new Vec3(r*(float)Math.cos(t), r*(float)Math.sin(t), dist);
    }
    return res;
  }

  public static Vec3[] getRegularyDistributedPoints(int n, float r) {

    float r2 = r/2;
    float r2s3o3 = (float)Math.sqrt(3)*r/3;
    float r2s2 = (float)Math.sqrt(2)*r/2;
    float r3s3o2 = (float)Math.sqrt(3)*r/2;
    float r2s3 = (float)Math.sqrt(3)*2*r/3;
    float r5 = (float)(r*Math.sin(Math.PI*4/10));
    switch(n) {
      case 0: return new Vec3[]{};
      case 1: return new Vec3[]{new Vec3(0,0,0)};
      case 2: return new Vec3[]{
        new Vec3(-r,0,0),
        new Vec3(+r,0,0)
      };
      case 3: return new Vec3[]{
        new Vec3(-r,-r2s3o3,0),
        new Vec3(+r,-r2s3o3,0),
        new Vec3(0 ,+r2s3,0)
      };
      case 4: return new Vec3[]{
        new Vec3(-r,-r2s3o3,-r2),
        new Vec3(+r,-r2s3o3,-r2),
        new Vec3(0,+r2s3,-r2),
        new Vec3(0,0,+r)
      };
      case 5: return new Vec3[]{
        new Vec3(-r*(2f/3),-r2s3o3*(2f/3),0),
        new Vec3(+r*(2f/3),-r2s3o3*(2f/3),0),
        new Vec3(0 ,+r2s3*(2f/3),0),
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      };
      case 6: return new Vec3[]{
        new Vec3(-r,0,0),
        new Vec3(+r,0,0),
        new Vec3(0,-r,0),
        new Vec3(0,+r,0),
        new Vec3(0,0,-r),
        new Vec3(0,0,+r),
      };
      case 7: return new Vec3[]{
        new Vec3(0,0,0),
        new Vec3(-r,0,0),
        new Vec3(+r,0,0),
        new Vec3(0,-r,0),
        new Vec3(0,+r,0),
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      };
      case 8: return new Vec3[]{
        new Vec3(-r2s2,-r2s2,-r2s2),
        new Vec3(+r2s2,-r2s2,-r2s2),
        new Vec3(-r2s2,+r2s2,-r2s2),
        new Vec3(+r2s2,+r2s2,-r2s2),
        new Vec3(-r2s2,-r2s2,+r2s2),
        new Vec3(+r2s2,-r2s2,+r2s2),
        new Vec3(-r2s2,+r2s2,+r2s2),
        new Vec3(+r2s2,+r2s2,+r2s2)
      };
      case 9: return new Vec3[]{
        new Vec3(0,0,0),
        new Vec3(-r2s2,-r2s2,-r2s2),
        new Vec3(+r2s2,-r2s2,-r2s2),
        new Vec3(-r2s2,+r2s2,-r2s2),
        new Vec3(+r2s2,+r2s2,-r2s2),
        new Vec3(-r2s2,-r2s2,+r2s2),
        new Vec3(+r2s2,-r2s2,+r2s2),
        new Vec3(-r2s2,+r2s2,+r2s2),
        new Vec3(+r2s2,+r2s2,+r2s2)
      };
      case 10: return cat(new Vec3[]{
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      }, circleDistZ(4, -r2, r3s3o2, 0), circleDistZ(4, r2, r3s3o2, 0));
      case 11: return cat(new Vec3[]{
        new Vec3(0,0,0),
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      }, circleDistZ(4, -r2, r3s3o2, 0), circleDistZ(4, r2, r3s3o2, 0));
      case 12: return cat(new Vec3[]{
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      }, circleDistZ(5, -r5/2, r5, 0), circleDistZ(5,r5/2, r5,(float)Math.sin(2*Math.PI/10)));
      case 13: return cat(new Vec3[]{
        new Vec3(0,0,0),
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      }, circleDistZ(5, -r5/2, r5, 0), circleDistZ(5,r5/2, r5,(float)Math.sin(2*Math.PI/10)));
      case 14: return cat(new Vec3[]{
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      }, circleDistZ(6, -r/2, r, 0), circleDistZ(6, r2, r, 0));
      case 15: return cat(new Vec3[]{
        new Vec3(0,0,0),
        new Vec3(0,0,-r),
        new Vec3(0,0,+r)
      }, circleDistZ(6, -r/2, r, 0), circleDistZ(6, r2, r, 0));
    }
    int k = n - 1;
    double d = 2 * Math.PI / Math.sqrt(n);
    double d2 = (Math.PI-1*d)/k;
    Vec3[] res = new Vec3[n];
    res[0] = new Vec3(0,0,-r);
    for (int i=1; i<k;i++) {
      float y = (float)Math.sin(d2*i + d/2)*r;
      res[i] = new Vec3(y * (float)Math.cos(d*i), y * (float)Math.sin(d*i), r*(float)Math.cos(d2*i + d/2));
    }
    res[k] = new Vec3(0,0,r);
    return res;
  }
  
}
