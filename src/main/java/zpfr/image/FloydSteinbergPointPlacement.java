/*
 * Turns a packed ARGB pixel grid into a list of points using Floyd-Steinberg error diffusion. Each
 * pixel's summed RGB is snapped to a black or a white level, a point is emitted for each pixel
 * snapped to white, and the rounding error is spread to unvisited neighbours. Two row buffers
 * carry the error for the current row and the next, and the diffusion weights are jittered so the
 * pattern looks less regular.
 */
package zpfr.image;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Random;

/**
 * data structures for a bitmap (1layer INT) that is converted to a list of
 * points
 */
public class FloydSteinbergPointPlacement {

  public static final String TAG = FloydSteinbergPointPlacement.class.toString();

  private Random rnd = new Random();

  /**
   * Row-major and read sequentially, so it must hold at least width*height entries.
   */
  private int[] pixels;
  private float[] row1;
  private float[] row2;
  private int width;
  private int height;
  
  /**
   * Scale from the pixel grid to point space; with width 100 and pointSpaceWidth 200, pixel x=3
   * yields a point at x=7.
   */
  private float pointSpaceScaleX;
  private float pointSpaceScaleY;

  protected float kRight  =  7f / 16;
  protected float kBottomLeft = 3f / 16;
  protected float kBottom = 5f / 16;
  protected float kBottomRight = 1f / 16;
  
  /**
   * Share of each weight drawn at random; 0 gives the classic weights.
   */
  private float randomness = 0.1f;
  
  
  public FloydSteinbergPointPlacement(int[] pixels, int width, int height, int pointSpaceWidth, int pointSpaceHeight) {
    this.pixels = pixels;
    this.width = width;
    this.height = height;
    
    pointSpaceScaleX = ((float)pointSpaceWidth)/width; 
    pointSpaceScaleY = ((float)pointSpaceHeight)/height; 
    
    row1 = new float[width];
    row2 = new float[width];
  }
  
  public ArrayList<PointF> getPoints(float blackValue, float whiteValue) {
    ArrayList<PointF> points = new ArrayList<PointF>();
    int x, y, pixel;
    float error, value, rand0, rand1, rand2, rand3, randSum;
    int i = 0;
    for (y = 0; y < height; y++) {
      // exchange row1, row2
      float[] tmp = row1;
      // After the swap, row1 holds the error pushed into this row and row2, cleared next, collects
      // error for the row below. The last row never writes to row2, so a later call starts with
      // zero error.
      row1 = row2;
      row2 = tmp;
      for (x = 0; x < width; x++) 
        row2[x] = 0;
      
      for (x = 0; x < width; x++) {
        pixel = pixels[i++];
        // The sum ranges from 0 to 765 before the carried error is added; alpha is ignored.
        value = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) + row1[x];
      
        // With levels 0 and 765, a grey 128 pixel sums to 384, is nearer 765, gets a point and
        // passes on error -381, about -167 of it to the right before jitter.
        if (Math.abs(blackValue-value) < Math.abs(whiteValue-value)) { // Black
          error = value - blackValue;
        } else { // Not black
          error = value - whiteValue; 
          points.add(new PointF((x+0.5f)*pointSpaceScaleX,(y+0.5f)*pointSpaceScaleY));
        }
        
        rand0 = rnd.nextFloat();
        rand1 = rnd.nextFloat();
        rand2 = rnd.nextFloat();
        rand3 = rnd.nextFloat();
        
        randSum = rand0+rand1+rand2+rand3;
        float _kRight, _kBottomLeft, _kBottom, _kBottomRight;
        if (randSum == 0) {
          _kRight = kRight;
          _kBottomLeft = kBottomLeft;
          _kBottom = kBottom;
          _kBottomRight = kBottomRight;
        } else {        
          // The random shares sum to 1 and so do the classic weights, so the blended weights still
          // sum to 1 and error is conserved away from the edges.
          _kRight = (rand0/randSum)*randomness+(kRight)*(1.0f-randomness);
          _kBottomLeft = (rand1/randSum)*randomness+(kBottomLeft)*(1.0f-randomness);
          _kBottom = (rand2/randSum)*randomness+(kBottom)*(1.0f-randomness);
          _kBottomRight = (rand3/randSum)*randomness+(kBottomRight)*(1.0f-randomness);
        }
        
        // Error that would leave the image at an edge is dropped.
        if (x < width - 1) {
          row1[x + 1] += _kRight * error;
        }
        if (x > 0 && y < height - 1) {
          row2[x - 1] += _kBottomLeft * error;
        }
        if (y < height - 1) {
          row2[x] += _kBottom * error;
          if (x < width - 1) row2[x + 1] += _kBottomRight * error;
        }
      }
    }
    
    return points;
  }
}
