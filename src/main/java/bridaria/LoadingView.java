/*
 * Draws a spinner of two pairs of opposing arcs that rotate and pulse in length, redrawing itself
 * every frame while the animating flag is set. Construction reads color, speed, stroke width and
 * offset from XML attributes into a stroked, round-capped paint. onSizeChanged must run before
 * drawing, since it builds the two rectangles the arcs are drawn in. start fades the view in and
 * raises the flag, which makes onDraw advance the angles and invalidate again; stop fades out, and
 * the flag drops only when that fade ends, which ends the redraw loop.
 */
package bridaria;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import unnamed.AppIds;
import unnamed.StringDecoder2;

public class LoadingView extends View {
  private static final int     DEFAULT_STROKE_WIDTH = 6;
  private static final int     DEFAULT_OFFSET       = 2;
  private static final int     DEFAULT_SPEED        = 10;
  /**
   * Order matters: initAttributes reads the TypedArray by index, so 0 is the color, 1 speed, 2
   * stroke width and 3 offset.
   */
  public static final int[]    STYLEABLE_ATTRS      = new int[]{
          AppIds.attr.loadingColor,
          AppIds.attr.speed,
          AppIds.attr.strokeWidth,
          AppIds.attr.offset
  };
  private RectF                innerBounds;
  private RectF                outerBounds;
  private Paint                paint;
  private int                  loadingColor;
  /**
   * The two arcs start 180 degrees apart and both advance by speed each frame, so they stay
   * opposite.
   */
  private int                  startAngle           = 10;
  private int                  secondStartAngle     = 190;
  private float                sweepAngle;
  private int                  strokeWidth;
  private int                  arcOffset;
  private int                  speed;
  /**
   * Degrees added to sweepAngle on each growing frame; shrinking frames remove twice this.
   */
  private float                sweepStep;
  /**
   * Direction of the sweep pulse, flipped in onDraw once the sweep reaches 160 degrees or falls to
   * 10 or below.
   */
  private boolean              growing              = true;
  /**
   * Set by start and cleared only when the fade-out from stop finishes; while false, onDraw draws
   * nothing and stops re-invalidating.
   */
  public boolean               animating            = false;

  public LoadingView(final Context context) {
    super(context);
    initAttributes(context, null);
  }

  public LoadingView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public LoadingView(final Context context, final AttributeSet attrs,
                     final int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs);
  }

  private void initAttributes(final Context context, final AttributeSet attrs) {
    this.loadingColor = Color.WHITE;
    this.strokeWidth = dpToPx(context, DEFAULT_STROKE_WIDTH);
    this.arcOffset = dpToPx(getContext(), DEFAULT_OFFSET);
    this.speed = DEFAULT_SPEED;
    // The defaults above hold when the view is built from code with no attribute set.
    if (attrs != null) {
      final TypedArray attrsArray = context
              .obtainStyledAttributes(attrs, STYLEABLE_ATTRS);
      this.loadingColor = attrsArray.getColor(0, Color.WHITE);
      this.strokeWidth = attrsArray.getDimensionPixelSize(2,
              dpToPx(context, DEFAULT_STROKE_WIDTH));
      // The offset attribute is read as a plain integer and its fallback is the raw
      // DEFAULT_OFFSET, not the density-scaled value used when attrs is null.
      this.arcOffset = attrsArray.getInt(3, DEFAULT_OFFSET);
      this.speed = attrsArray.getInt(1, DEFAULT_SPEED);
      // The TypedArray must be recycled once the reads are done and not touched afterwards.
      attrsArray.recycle();
    }
    // Integer division: the default speed 10 gives a step of 2, and any speed below 4 gives 0.
    this.sweepStep = this.speed / 4;
    this.paint = new Paint();
    this.paint.setColor(this.loadingColor);
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(this.strokeWidth);
    this.paint.setStrokeCap(Paint.Cap.ROUND);
  }

  private void fadeIn() {
    // Two float properties, named by decoded strings, animate from 0 to 1 over 300 ms in parallel.
    ObjectAnimator ani1 = ObjectAnimator
            .ofFloat(this, StringDecoder2.decode(""),
                    0.0f, 1.0f);
    ObjectAnimator ani2 = ObjectAnimator
            .ofFloat(this, StringDecoder2.decode(""),
                    0.0f, 1.0f);
    ani1.setDuration(300);
    ani1.setInterpolator(new LinearInterpolator());
    ani2.setDuration(300);
    ani2.setInterpolator(new LinearInterpolator());
    AnimatorSet set = new AnimatorSet();
    set.playTogether(ani1, ani2);
    set.start();
  }

  private void fadeOut() {
    ObjectAnimator ani1 = ObjectAnimator
            .ofFloat(this, StringDecoder2.decode(""),
                    1.0f, 0.0f);
    ObjectAnimator ani2 = ObjectAnimator
            .ofFloat(this, StringDecoder2.decode(""),
                    1.0f, 0.0f);
    ani1.setDuration(300);
    ani1.setInterpolator(new LinearInterpolator());
    ani2.setDuration(300);
    ani2.setInterpolator(new LinearInterpolator());
    AnimatorSet set = new AnimatorSet();
    set.playTogether(ani1, ani2);
    // The flag is cleared only on end, so the arcs keep spinning while the view fades out; a
    // cancelled fade leaves it set.
    set.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animating = false;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationStart(Animator animation) {
      }
    });
    set.start();
  }

  public int dpToPx(final Context context, final float dp) {
    // The cast truncates: 6 dp at density 2.75 is 16.5 and becomes 16 px.
    return (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                    .getResources().getDisplayMetrics());
  }

  public void start() {
    fadeIn();
    // invalidate starts the onDraw loop, which keeps itself going by invalidating at its end.
    animating = true;
    invalidate();
  }

  public void stop() {
    fadeOut();
    invalidate();
  }

  public boolean isAnimating() {
    return animating;
  }

  public int getLoadingColor() {
    return loadingColor;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (!animating) {
      return;
    }
    // The inner, offset arcs are painted first in a color parsed from a decoded string, so the
    // outer arcs in loadingColor draw over them; restoring the color afterwards lets
    // setLoadingColor take effect on the next frame.
    this.paint.setColor(Color.parseColor(StringDecoder2.decode("")));
    canvas.drawArc(this.innerBounds, startAngle, sweepAngle, false, this.paint);
    canvas.drawArc(this.innerBounds, secondStartAngle, sweepAngle, false,
            this.paint);
    this.paint.setColor(loadingColor);
    canvas.drawArc(this.outerBounds, startAngle, sweepAngle, false, this.paint);
    canvas.drawArc(this.outerBounds, secondStartAngle, sweepAngle, false,
            this.paint);

    startAngle += speed;
    secondStartAngle += speed;
    // Wrap only above 360: an angle of 370 becomes 10, while exactly 360 stays until the next
    // step.
    if (startAngle > 360) {
      startAngle -= 360;
    }
    if (secondStartAngle > 360) {
      secondStartAngle -= 360;
    }
    // With defaults the sweep grows 2 degrees a frame from 10 to 160, taking 75 frames, then
    // shrinks 4 a frame while above speed.
    if ((growing) && (sweepAngle < 160.0F)) {
      sweepAngle += sweepStep;
    }
    if ((!growing) && (sweepAngle > speed)) {
      sweepAngle -= 2.0F * sweepStep;
    }
    // The flip comes after the step, so the following frame moves the other way.
    if ((sweepAngle >= 160.0F) || (sweepAngle <= 10.0F)) {
      growing = !growing;
    }
    // Requesting another draw from inside onDraw runs the animation once per frame.
    invalidate();
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw,
                               final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Resets the pulse to its minimum on every size change.
    sweepAngle = 10.0f;
    // Outer arcs are inset by twice the stroke width on every side: 12 px strokes in a 200 px wide
    // view span 24 to 176.
    outerBounds = new RectF(2 * strokeWidth, 2 * strokeWidth, w - 2
            * strokeWidth, h - 2 * strokeWidth);
    // The inner rectangle is the outer one shifted right and down by arcOffset, not shrunk.
    innerBounds = new RectF(2 * strokeWidth + arcOffset, 2 * strokeWidth
            + arcOffset, w - 2 * strokeWidth + arcOffset, h - 2 * strokeWidth
            + arcOffset);
  }

  public void setLoadingColor(final int loadingColor) {
    // Only stored here; onDraw applies it to the paint each frame.
    this.loadingColor = loadingColor;
  }
}
