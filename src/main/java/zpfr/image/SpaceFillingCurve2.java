/*
 * Describes a recursive turtle-drawn curve as a tree of nodes and draws it into a bitmap. A
 * PATTERN node expands into its child actions until depth reaches zero, where it draws one step;
 * ROTATE turns the heading and FORWARD draws one step at the finest scale. The fill methods paint
 * the bitmap white, pick a start position, heading and radius, then walk the tree depth-first
 * through recurseFill, whose shared xytr array is the pen state, so the order of actions decides
 * the shape. The textured variants set each stroke's width from how dark a second bitmap is at the
 * stroke's end.
 */
package zpfr.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class SpaceFillingCurve2 {

  public static final int PATTERN = 0;
  public static final int ROTATE = 1;
  public static final int FORWARD = 2;


  public float len;  // if type == FORWARD or PATTERN
  public float angDeg;  // if type == ROTATE
  public float scale;  // size factor applied when used as a child action

  /**
   * Children of a PATTERN node, walked in order; they must be set before a PATTERN node is
   * expanded at a depth above zero.
   */
  public SpaceFillingCurve2[] actions;

  /**
   * When null, fill starts at the bitmap centre with heading 0 and a radius of half the larger
   * side.
   */
  public Initializer initializer = null;

  public int type = PATTERN;

  public static SpaceFillingCurve2 rotate(float angDeg) {
    SpaceFillingCurve2 t = new SpaceFillingCurve2();
    t.type = ROTATE;
    t.angDeg = angDeg;
    return t;
  }

  /**
   * Scale 1 keeps r0 unchanged when this node is reached as a child, which matters in the textured
   * walk, where r0 sets the stroke width; the length itself is multiplied by the fully scaled
   * radius.
   */
  public static SpaceFillingCurve2 forward(float len) {
    SpaceFillingCurve2 t = new SpaceFillingCurve2();
    t.type = FORWARD;
    t.len = len;
    t.scale = 1f;
    return t;
  }

  public static SpaceFillingCurve2 pattern(float len, float scale) {
    SpaceFillingCurve2 t = new SpaceFillingCurve2();
    t.type = PATTERN;
    t.len = len;
    t.scale = scale;
    return t;
  }

  /**
   * Numbers become ROTATE nodes turning by that many degrees and nodes are kept as given; any
   * other object leaves its slot null.
   */
  public void setActions(Object... actions) {
    this.actions = new SpaceFillingCurve2[actions.length];
    for (int i = 0; i < actions.length; i++) {
      Object o = actions[i];
      if (o instanceof Number) {
        this.actions[i] = SpaceFillingCurve2.rotate(((Number)o).floatValue());
      } else if (o instanceof SpaceFillingCurve2) {
        this.actions[i] = (SpaceFillingCurve2) o;
      }
    }
  }

  public interface Initializer {

    //  rect defines the image to fill, Returns x, y, angDeg, radius (in pixels)
    float[] initToFill(RectF rect, int depth);
  }

  /**
   * With an 800x600 bitmap and no initializer, the walk starts at (400,300) with heading 0 and
   * radius 400; scale 0.5 at depth 3 gives r = 400*0.125 = 50, so a FORWARD of length 1 draws to
   * (450,300).
   */
  public static void fill(Bitmap bitmap, SpaceFillingCurve2 st, int depth, Runnable progressCallback) {
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(0xffffffff);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

    float[] xytr;
    if (st.initializer != null) {
      xytr = st.initializer.initToFill(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), depth);
    } else {
      xytr = new float[]{
        width / 2,
        height / 2,
        0,
        Math.max(width, height) / 2};
    }
    // _r is the unscaled radius that PATTERN steps shrink by each child's scale on the way down,
    // while r is fixed at the deepest scale for FORWARD steps.
    float _r = xytr[3];
    float r = xytr[3] * (float) Math.pow((double) st.scale, depth);


    paint.setColor(0xff000000);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    float thickness = 4;
    paint.setStrokeWidth(thickness);

    // A one-element array serves as the node counter shared across the whole recursion.
    recurseFill(canvas, st, depth, xytr, _r, r, paint, new int[]{0}, progressCallback);
  }

  /**
   * Works like the plain fill but samples texture to set each stroke's width; sample coordinates
   * are in bitmap space and clamped into texture, so the two bitmaps may differ in size.
   */
  public static void fill(Bitmap texture, Bitmap bitmap, SpaceFillingCurve2 st, int depth, Runnable progressCallback) {
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(0xffffffff);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

    float[] xytr;
    if (st.initializer != null) {
      xytr = st.initializer.initToFill(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), depth);
    } else {
      xytr = new float[]{
        width / 2,
        height / 2,
        0,
        Math.max(width, height) / 2};
    }
    float _r = xytr[3];
    float r = xytr[3] * (float) Math.pow((double) st.scale, depth);


    paint.setColor(0xff000000);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    float thickness = 14;
    paint.setStrokeWidth(thickness);

    recurseFill(texture, canvas, st, depth, xytr, _r, r, paint, new int[]{0}, progressCallback);
  }


  /**
   * Mutates xytr in place: the position advances after every drawn step and ROTATE adds to the
   * heading, so each sibling continues from where the previous one left the pen.
   */
  public static void recurseFill(Canvas canvas, SpaceFillingCurve2 st, int depth, float[] xytr, float r0, float r, Paint paint, int[] nodeCount, Runnable progressCallback) {
    nodeCount[0]++;
    // progressCallback runs on every tenth node visited, so it must be non-null once the walk
    // reaches ten nodes.
    if (nodeCount[0] % 10 == 0) {
      progressCallback.run();
    }

    switch (st.type) {
      case PATTERN:
        if (depth == 0) {
          // At depth zero a PATTERN draws len times its accumulated r0, so its length reflects the
          // scales of every ancestor.
          float dx = (float) (st.len * r0 * Math.cos(xytr[2] * Math.PI / 180));
          float dy = (float) (st.len * r0 * Math.sin(xytr[2] * Math.PI / 180));
          canvas.drawLine(xytr[0], xytr[1], xytr[0]+dx, xytr[1]+dy, paint);
          xytr[0] += dx;
          xytr[1] += dy;
        } else {
          // Each child gets r0 times its own scale; ROTATE nodes built by rotate keep scale 0, but
          // ROTATE never reads r0.
          for (SpaceFillingCurve2 s : st.actions) {
            recurseFill(canvas, s, depth - 1, xytr, r0*s.scale, r, paint, nodeCount, progressCallback);
          }
        }
        break;
      case ROTATE:
        xytr[2] += st.angDeg;
        break;
      case FORWARD:
        {
          float dx = (float) (st.len * r * Math.cos(xytr[2] * Math.PI / 180));
          float dy = (float) (st.len * r * Math.sin(xytr[2] * Math.PI / 180));
        canvas.drawLine(xytr[0], xytr[1], xytr[0] + dx, xytr[1] + dy, paint);
        xytr[0] += dx;
        xytr[1] += dy;
          }
          break;
          }


  }

  /**
   * Textured twin of recurseFill, with the same traversal and pen rules.
   */
  public static void recurseFill(Bitmap texture, Canvas canvas, SpaceFillingCurve2 st, int depth, float[] xytr, float r0, float r, Paint paint, int[] nodeCount, Runnable progressCallback) {
    nodeCount[0]++;
    if (nodeCount[0] % 10 == 0) {
      progressCallback.run();
    }

    switch (st.type) {
      case PATTERN:
        if (depth == 0) {
          float dx = (float) (st.len * r0 * Math.cos(xytr[2] * Math.PI / 180));
          float dy = (float) (st.len * r0 * Math.sin(xytr[2] * Math.PI / 180));
          //  modulate with texture and change line width
          int pixel = texture.getPixel(Math.min(texture.getWidth() - 1, Math.max(0, (int) (xytr[0] + dx))),
                                  Math.min(texture.getHeight() - 1, Math.max(0, (int) (xytr[1] + dy))));
          int intensity = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
          // Darkness runs from 0 to 1, where a black sample gives 1 and a white one 0. With r0 =
          // 10, a black sample gives a 6-pixel stroke and a white one width 0, which Android's
          // Paint treats as a hairline.
          float relativeIntensity = 1.0f - (float)intensity/(float)(3*255);
          float lineWidth = 0.6f * r0 * relativeIntensity;
          paint.setStrokeWidth(lineWidth);
          canvas.drawLine(xytr[0], xytr[1], xytr[0]+dx, xytr[1]+dy, paint);
          xytr[0] += dx;
          xytr[1] += dy;
        } else {
          for (SpaceFillingCurve2 s : st.actions) {
            recurseFill(texture, canvas, s, depth - 1, xytr, r0*s.scale, r, paint, nodeCount, progressCallback);
          }
        }
        break;
      case ROTATE:
        xytr[2] += st.angDeg;
        break;
      case FORWARD:
        {
          float dx = (float) (st.len * r * Math.cos(xytr[2] * Math.PI / 180));
          float dy = (float) (st.len * r * Math.sin(xytr[2] * Math.PI / 180));
          //  modulate with texture and change line width
          int pixel = texture.getPixel(Math.min(texture.getWidth() - 1, Math.max(0, (int) (xytr[0] + dx))),
                                  Math.min(texture.getHeight() - 1, Math.max(0, (int) (xytr[1] + dy))));
          int intensity = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
          float relativeIntensity = 1.0f - (float)intensity/(float)(3*255);
          // FORWARD takes its length from r but its width from r0, the radius accumulated down to
          // this node.
          float lineWidth = 0.6f * r0 * relativeIntensity;
          paint.setStrokeWidth(lineWidth);
        canvas.drawLine(xytr[0], xytr[1], xytr[0] + dx, xytr[1] + dy, paint);
        xytr[0] += dx;
        xytr[1] += dy;
          }
          break;
          }


  }
}
