/*
 * Shows a bitmap through an explicit image matrix and lets the user pan with one finger and
 * pinch-zoom with two, with inertia after release, optional holding at registered scale steps, and
 * listener callbacks. The whole transform is kept as currentScale plus currentTranslationX/Y, and
 * every change goes through setMatrixToCurrentTranslationAndScale, which rebuilds the matrix and
 * notifies listeners. onTouch recomputes the zoom limits, moves or scales, clamps with
 * keepImageInBounds and then applies the matrix; on release inertialDrag or inertialZoom start
 * background threads that decay the speed and post matrix updates to the UI thread through the
 * Activity context. The fit and zoom-in introduction need the view's size, so before layout they
 * set deferredFit and the layout listener redoes the fit. With delegateTouchMotion set, drags and
 * pinches are only reported to listeners and the image does not move.
 */
package cyberen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import zenderex.Dimensions;
import zenderex.Log;
import zenderex.SizeCappedList;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.StringDecoder2;

/**
 * Registers itself as its own touch listener in init, so onTouch sees every touch on the view; the
 * background animations cast getContext() to Activity, so the view must be created with an
 * Activity context for them to run.
 */
public class PictureView extends ImageView implements View.OnTouchListener {

    private static final String TAG = PictureView.class.toString();

    /**
     * Gesture modes kept in mode: NONE between gestures, DRAG from the first finger down, ZOOM
     * once a second finger is placed far enough away.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Number of recent move deltas averaged to get the starting speed of inertial panning.
     */
    private static final int SPEED_HISTORY_SIZE = 5;
    private static final float DEZOOMED_BORDER = 0;
    /**
     * Minimum move delta for a flick, in dp; init converts it to pixels in flickSpeedInPixels.
     */
    private static final float FLICK_SPEED = 30; //dp
    /**
     * Factor by which the accumulated zoom must pass a scale step before the scale is let go:
     * above 1.5 when zooming in, below 1/1.5 (about 0.667) when zooming out.
     */
    private static final float STEP_SCALE = 1.5f;
    /**
     * Inertia only starts if the last move event came at most 30 ms before the release, so a
     * finger that stopped before lifting gives no glide.
     */
    private static final int MAX_DELAY_FOR_INERTIA_IN_MS = 30;

    /**
     * Callbacks for gestures and transform changes; relX/relY are bitmap pixel coordinates, and
     * widthRelX/widthRelY are those divided by the bitmap width on both axes.
     */
    public static interface Listener {

        // x, y: position in the view
        // relX, relY: position in the bitmap
        void onTouchDown(float x, float y, float relX, float relY, float widthRelX, float widthRelY, int imageWidth, int imageHeight);
        void onTouchUp(float x, float y, float relX, float relY, float widthRelX, float widthRelY, int imageWidth, int imageHeight);
        void onTranslation(float x, float y, float relX, float relY, float widthRelX, float widthRelY,
                           float deltaX, float deltaY, float deltaRelX, float deltaRelY, float deltaWidthRelX, float deltaWidthRelY,
                           int imageWidth, int imageHeight);
        void onScale(float x, float y, float scale, float scaleX, float scaleY);
        void onClick();
        void onNonConsumedMouseUp();
        void onTripleTouch();
        void onMatrixChange(Matrix matrix);

    }

    /**
     * Empty implementations of every callback, so a subclass overrides only the ones it needs.
     */
    public static abstract class DefaultListener implements Listener {
        public void onClick() {
        }

        public void onMatrixChange(Matrix matrix) {
        }

        public void onNonConsumedMouseUp() {
        }

        public void onScale(float x, float y, float scale, float scaleX, float scaleY) {
        }

        public void onTouchDown(float x, float y, float relX, float relY, float widthRelX, float widthRelY, int imageWidth, int imageHeight) {
        }

        public void onTouchUp(float x, float y, float relX, float relY, float widthRelX, float widthRelY, int imageWidth, int imageHeight) {
        }

        public void onTranslation(float x, float y, float relX, float relY, float widthRelX, float widthRelY,
                                  float deltaX, float deltaY, float deltaRelX, float deltaRelY, float deltaWidthRelX, float deltaWidthRelY,
                                  int imageWidth, int imageHeight) {
        }

        public void onTripleTouch() {
        }
    }

    protected Bitmap bitmap;
    protected int imageWidth, imageHeight;
    /**
     * Replaced by a new instance each time setMatrixToCurrentTranslationAndScale runs, so a
     * reference kept from an earlier call is not updated afterwards.
     */
    Matrix matrix = new Matrix();
    /**
     * Copied into matrix at each pinch move and reset together with matrix whenever a bitmap is
     * set or the image is fitted or centered.
     */
    Matrix savedMatrix = new Matrix();

    int mode = NONE;
    PointF start = new PointF();
    /**
     * Midpoint of the two fingers when the pinch started; it stays fixed on screen during the
     * pinch and during inertial zoom.
     */
    PointF mid = new PointF();
    float oldDist = 1f;
    protected float maxScale = 100f;
    protected float minScale = 1f;
    protected ArrayList<Float> scaleSteps = new ArrayList<Float>();
    /**
     * 0 means no step is holding the scale; NaN is set on touch down and clears to 0 on the next
     * update; otherwise it is the product of zoom ratios received while held at a step.
     */
    protected float stepScale = 0; // 0 means we're not along a step-based scale change
    /**
     * Horizontal stretch applied to the bitmap; only the x scale is multiplied by it, so a bitmap
     * pixel is shown pixelAspectRatio times wider than tall.
     */
    protected float pixelAspectRatio = 1;

    /**
     * currentScale maps bitmap pixels to view pixels vertically; the translation is the view
     * position of the bitmap's top-left corner.
     */
    protected float currentScale = 0;
    protected float currentTranslationX = 0, currentTranslationY = 0;
    /**
     * Per-event move deltas in view pixels during a drag, and per-frame displacement during
     * inertial panning.
     */
    protected float currentSpeedX = 0, currentSpeedY = 0;
    /**
     * Ratio of finger spacing between consecutive pinch moves; 1 means no zoom, and the X/Y
     * variants use only that axis of the spacing.
     */
    protected float currentZoomSpeed = 1;
    protected float currentZoomSpeedX = 1;
    protected float currentZoomSpeedY = 1;
    protected float flickSpeedInPixels;

    /**
     * Path length of the current gesture in view pixels, reset on touch down and used to tell a
     * tap from a drag.
     */
    protected float touchDragDistance = 0;

    /**
     * Scale the zoom-in introduction grows toward, which is the scale that fits the image in the
     * view.
     */
    protected float zoomIntroductionTargetScale = 0;
    protected long zoomIntroductionStartTime;
    protected float zoomIntroductionDuration;

    /**
     * flicking is set while a dismiss animation runs and zoomIntroducing while the introduction
     * runs; either one blocks user panning and zooming through limitedInteraction.
     */
    protected boolean flicking = false;
    /**
     * Set when a horizontal flick fires so that later moves of the same gesture cannot fire
     * another; cleared on any finger up.
     */
    protected boolean noFlick = false;
    protected boolean zoomIntroducing = false;

    float currentTouchX;
    float currentTouchY;
    protected long dateOfLastMove = 0;
    /**
     * Keeps only the last five samples; speedHistory feeds setCurrentSpeedFromAverageOfHistory.
     */
    protected SizeCappedList<PointF> speedHistory = new SizeCappedList<PointF>(SPEED_HISTORY_SIZE);
    protected SizeCappedList<Float> zoomSpeedHistory = new SizeCappedList<Float>(SPEED_HISTORY_SIZE);
    float lastTouchX;
    float lastTouchY;

    protected float dezoomedBorder;
    float lastSpacing;

    float lastSpacingX;
    float lastSpacingY;

    /**
     * When a fit is requested before the view has a size, these record it so the layout listener
     * can redo it with the same margins, or with none if deferredMargins is null.
     */
    protected boolean deferredFit = false;
    protected RectF deferredMargins = null;
    /**
     * View size at the previous draw, null until the first draw, used by onDraw to detect a size
     * change.
     */
    protected Integer previousWidth = null;
    protected Integer previousHeight = null;
    /**
     * When true, drags and pinches are reported through fireTranslation and fireScaling, and the
     * image matrix is left unchanged.
     */
    protected boolean delegateTouchMotion = false;

    /**
     * A set, so adding the same listener twice has no effect; callbacks run in the set's iteration
     * order, which is not the order of adding.
     */
    protected HashSet<Listener> listeners = new HashSet<Listener>();

    public PictureView(Context context) {
        super(context);
        init();
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PictureView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    /**
     * Shared by all three constructors.
     */
    protected void init() {
        Log.d(TAG, StringDecoder2.decode(""));
        // MATRIX scale type is needed for setImageMatrix to control how the drawable is drawn.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(this);

        // addOnLayoutChangeListener exists only from API level 11; on older levels a deferred fit
        // is never redone automatically.
        if (Build.VERSION.SDK_INT >= 11) {
            this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (deferredFit) {
                        if (deferredMargins != null) {
                            fitImageToViewBounds(deferredMargins.left, deferredMargins.top, deferredMargins.right, deferredMargins.bottom);
                        } else {
                            fitImageToViewBounds();
                        }
                    }
                }
            });
        }

        // Converts dp constants to pixels for the screen density; with DEZOOMED_BORDER at 0 the
        // border is 0 px.
        flickSpeedInPixels = AndroidUtils.dpToPixels(getContext(), FLICK_SPEED);
        dezoomedBorder = AndroidUtils.dpToPixels(getContext(), DEZOOMED_BORDER);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Log.d(TAG, StringDecoder2.decode(""));
        // Wraps the superclass state in a Bundle with the scale and translation;
        // onRestoreInstanceState reads the same keys and unwraps the superclass state.
        Bundle bundle = new Bundle();
        Parcelable p = super.onSaveInstanceState();
        bundle.putParcelable(StringDecoder2.decode(""), p);

        float scale = currentScale;
        bundle.putFloat(StringDecoder2.decode(""), scale);
        float x = currentTranslationX;
        bundle.putFloat(StringDecoder2.decode(""), x);
        float y = currentTranslationY;
        bundle.putFloat(StringDecoder2.decode(""), y);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Log.d(TAG, StringDecoder2.decode(""));
        // State that is not a Bundle is passed unchanged to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            {
                currentScale = bundle.getFloat(StringDecoder2.decode(""));
                currentTranslationX = bundle.getFloat(StringDecoder2.decode(""));
                currentTranslationY = bundle.getFloat(StringDecoder2.decode(""));
                Log.d(TAG, (StringDecoder2.decode("") + currentScale + StringDecoder2.decode("") + currentTranslationX + StringDecoder2.decode("") + currentTranslationY));
                // Rebuilds the matrix right away from the restored values so the image reappears
                // where it was.
                setMatrixToCurrentTranslationAndScale();
            }

            // Replaces the Bundle by the superclass's own saved state, which is what the
            // superclass expects to receive.
            state = bundle.getParcelable(StringDecoder2.decode(""));
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean performClick() {
        Log.d(TAG, StringDecoder2.decode(""));
        // Listeners are told first; super.performClick then runs any OnClickListener and returns
        // whether one handled the click.
        fireOnClick();
        return super.performClick();
    }

    public void setImageBitmap(final Bitmap bm, float pixelAspectRatio, Resources resources) {
        setImageBitmap(bm, pixelAspectRatio, resources, false);
    }

    /**
     * Does not change currentScale or the translation; matrix and savedMatrix take the view's
     * current image matrix. With a null bitmap the previous image size is kept.
     */
    public void setImageBitmap(final Bitmap bm, float pixelAspectRatio, Resources resources, boolean filter) {
        bitmap = bm;
        BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
        bd.setFilterBitmap(filter);
        super.setImageDrawable(bd);
        this.pixelAspectRatio = pixelAspectRatio;
        matrix.set(getImageMatrix());
        savedMatrix.set(getImageMatrix());
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void fitImageToViewBounds() {
        int w = getWidth();
        int h = getHeight();
        // getWidth and getHeight may return zero before the first layout; the fit is then
        // deferred and redone by the layout change listener.
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0) {
            deferredFit = true;
            deferredMargins = null;
            return;
        }
        deferredFit = false;
        // Fit scale is the smaller of the two axis ratios. For a 1080x1920 view and a 320x200
        // bitmap with ratio 1: x gives 3.375, y gives 9.6, so scale is 3.375, translation X is 540
        // - 540 = 0 and Y is 960 - 337.5 = 622.5.
        float currentScaleX = w / (pixelAspectRatio * imageWidth);
        float currentScaleY = (float) h / imageHeight;
        float scale = Math.min(currentScaleX, currentScaleY);
        zoomIntroductionTargetScale = scale;
        // During a zoom-in introduction only the target changes and one frame is applied at once,
        // so the running animation grows toward the new fit.
        if (!zoomIntroducing) {
            currentScale = scale;
            currentTranslationX = w / 2f - pixelAspectRatio * imageWidth * scale / 2;
            currentTranslationY = h / 2f - imageHeight * scale / 2;
            setMatrixToCurrentTranslationAndScale();
            matrix.set(getImageMatrix());
            savedMatrix.set(getImageMatrix());
        } else {
            applyZoomIntroduction();
        }
    }

    /**
     * Keeps the on-screen size when a bitmap is replaced by one of different resolution, by
     * scaling currentScale by the mean of the old/new width and height ratios. Replacing a 100x50
     * bitmap by a 200x100 one gives (0.5 + 0.5) / 2 = 0.5, halving the scale; the translation is
     * kept.
     */
    public void preserveTransform(Dimensions oldImageDimensions, Matrix oldMatrix) {
        if (bitmap == null || oldImageDimensions == null)
            return;
        float scale = ((float)oldImageDimensions.width / (float)bitmap.getWidth()+(float)oldImageDimensions.height / (float)bitmap.getHeight())/2;
        currentScale *= scale;
        setMatrixToCurrentTranslationAndScale();
        matrix.set(getImageMatrix());
        savedMatrix.set(getImageMatrix());
    }

    /**
     * Fits the image inside the view minus margins and centers it in that inner area. For a
     * 1000x800 view, margins of 100 on each side and a 400x400 bitmap with ratio 1: inner area
     * 800x600, scale min(2, 1.5) = 1.5, translation X 100 + 400 - 300 = 200, Y 100 + 300 - 300 =
     * 100.
     */
    public void fitImageToViewBounds(float left, float top, float right, float bottom) {
        int w = getWidth();
        int h = getHeight();
        // getWidth and getHeight may return zero before the first layout; the fit is then
        // deferred and redone by the layout change listener.
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0) {
            deferredFit = true;
            deferredMargins = new RectF(left, top, right, bottom);
            return;
        }
        deferredFit = false;
        float width = w - left - right;
        float height = h - top - bottom;
        float currentScaleX = width / (pixelAspectRatio * imageWidth);
        float currentScaleY = height / (imageHeight);
        float scale = Math.min(currentScaleX, currentScaleY);
        zoomIntroductionTargetScale = scale;
        if (!zoomIntroducing) {
            currentScale = scale;
            currentTranslationX = left + width / 2 - pixelAspectRatio * imageWidth * scale / 2;
            currentTranslationY = top + height / 2 - imageHeight * scale / 2;
            setMatrixToCurrentTranslationAndScale();
            matrix.set(getImageMatrix());
            savedMatrix.set(getImageMatrix());
        } else {
            applyZoomIntroduction();
        }
    }

    /**
     * Recenters the image without zooming out below the fitted scale; a larger current zoom is
     * kept. Before layout it only logs and returns, with no deferred retry.
     */
    public void centerImage() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0) {
            Log.d(TAG, StringDecoder2.decode(""));
            return;
        }
        float currentScaleX = w / (pixelAspectRatio * imageWidth);
        float currentScaleY = (float) h / imageHeight;
        float scale = Math.min(currentScaleX, currentScaleY);
        // never smaller than the fitted scale
        currentScale = Math.max(currentScale, scale);
        Log.d(TAG, StringDecoder2.decode("") + w + " " + h);
        Log.d(TAG, StringDecoder2.decode("") + currentTranslationX + " " + currentTranslationY);
        currentTranslationX = w / 2f - pixelAspectRatio * imageWidth * currentScale / 2;
        currentTranslationY = h / 2f - imageHeight * currentScale / 2;
        Log.d(TAG, StringDecoder2.decode("") + currentTranslationX + " " + currentTranslationY);
        setMatrixToCurrentTranslationAndScale();
        matrix.set(getImageMatrix());
        savedMatrix.set(getImageMatrix());
    }

    /**
     * Starts the image at scale 0 and grows it to the fitted scale over duration seconds on a
     * background thread. Before layout it only marks a deferred plain fit, so the layout listener
     * fits without animation.
     */
    public void zoomIntroduce(float duration) {
        int w = getWidth();
        int h = getHeight();
        // getWidth and getHeight may return zero before the first layout; the fit is then
        // deferred and redone by the layout change listener.
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0) {
            deferredFit = true;
            deferredMargins = null;
            return;
        }
        deferredFit = false;
        zoomIntroducing = true;
        float currentScaleX = w / (pixelAspectRatio * imageWidth);
        float currentScaleY = (float) h / imageHeight;
        float scale = Math.min(currentScaleX, currentScaleY);
        zoomIntroductionTargetScale = scale;
        zoomIntroductionStartTime = System.currentTimeMillis();
        zoomIntroductionDuration = duration;
        // Scale 0 makes the image invisible at first; the translation below is centered for the
        // target, and applyZoomIntroduction recenters it for each frame's scale.
        currentScale = 0;
        currentTranslationX = w / 2f - pixelAspectRatio * imageWidth * zoomIntroductionTargetScale / 2;
        currentTranslationY = h / 2f - imageHeight * zoomIntroductionTargetScale / 2;
        setMatrixToCurrentTranslationAndScale();
        matrix.set(getImageMatrix());
        savedMatrix.set(getImageMatrix());
        // Applies a frame about every 16 ms until the scale reaches the target; since
        // applyZoomIntroduction caps the scale at the target, the loop ends once the time passes
        // duration.
        new Thread() {
            @Override
            public void run() {
                while (currentScale < zoomIntroductionTargetScale) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException ex) {
                    }
                    applyZoomIntroduction();
                }
                zoomIntroducing = false;
            }
        }.start();
    }

    /**
     * Computes the scale for the elapsed time, a linear ramp with duration in seconds, and keeps
     * the image centered. For a target of 2, duration 0.5 and 250 ms elapsed: 2 * 250 * 0.001 /
     * 0.5 = 1.0.
     */
    protected void applyZoomIntroduction() {
        int w = getWidth();
        int h = getHeight();
        long now = System.currentTimeMillis();
        // Same monitor as the synchronized setImageBitmap... methods, so this update does not
        // interleave with a bitmap swap done through them.
        synchronized (this) {
            currentScale = Math.min(zoomIntroductionTargetScale, zoomIntroductionTargetScale * (now-zoomIntroductionStartTime) * 0.001f / zoomIntroductionDuration);
            currentTranslationX = w / 2f - currentScale * (pixelAspectRatio * imageWidth) / 2;
            currentTranslationY = h / 2f - currentScale * imageHeight / 2;
        }
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMatrixToCurrentTranslationAndScale();
            }
        });
    }

    /**
     * Sets the bitmap and fits it; if the view has no size yet the fit is deferred to the next
     * layout.
     */
    public synchronized void setImageBitmapAndFit(final Bitmap bm, float pixelAspectRatio, Resources resources, final boolean filter) {
        setImageBitmap(bm, pixelAspectRatio, resources, filter);
        fitImageToViewBounds();
    }

    public synchronized void setImageBitmapAndFit(Bitmap bm, float pixelAspectRatio, Resources resources) {
        setImageBitmapAndFit(bm, pixelAspectRatio, resources, false);
    }

    /**
     * The old size must be read before setImageBitmap replaces the bitmap; with no previous bitmap
     * there is nothing to preserve and the transform stays as it was.
     */
    public synchronized void setImageBitmapAndPreserveTransform(final Bitmap bm, float pixelAspectRatio, Resources resources, final boolean filter) {
        Dimensions oldImageDimensions = null;
        if (bitmap != null)
            oldImageDimensions = new Dimensions(bitmap.getWidth(), bitmap.getHeight());
        Matrix oldMatrix = new Matrix(matrix);
        setImageBitmap(bm, pixelAspectRatio, resources, filter);
        if (oldImageDimensions != null)
            preserveTransform(oldImageDimensions, oldMatrix);
    }

    public synchronized void setImageBitmapAndPreserveTransform(Bitmap bm, float pixelAspectRatio, Resources resources) {
        setImageBitmapAndPreserveTransform(bm, pixelAspectRatio, resources, false);
    }

    /**
     * Sets the bitmap, then runs the zoom-in introduction from scale 0 to the fitted scale.
     */
    public void zoomIntroduceImageBitmap(Bitmap bitmap, float pixelAspectRatio, Resources resources, float duration) {
        setImageBitmap(bitmap, pixelAspectRatio, resources);
        zoomIntroduce(duration);
    }

    /**
     * Scale then translate, so bitmap point (bx, by) is drawn at (tx + bx * s * ratio, ty + by *
     * s); with s 2, ratio 1 and translation (100, 50), point (10, 10) is drawn at (120, 70).
     */
    protected void setMatrixToCurrentTranslationAndScale() {
        matrix = new Matrix();
        matrix.postScale(currentScale * pixelAspectRatio, currentScale);
        matrix.postTranslate(currentTranslationX, currentTranslationY);
        setImageMatrix(matrix);
        fireMatrixChange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recenters only when both width and height differ from the previous draw, as when the
        // view swaps orientation; the first draw just records the size.
        if (previousWidth != null && previousHeight != null) {
            if (!previousWidth.equals(getWidth())
                    && !previousHeight.equals(getHeight())
            ) {
                centerImage();
            }
        }
        previousWidth = getWidth();
        previousHeight = getHeight();
        super.onDraw(canvas);
    }

    /**
     * minScale is the fit scale after removing the border, so the user cannot zoom out past the
     * fitted size when the border is 0; maxScale is 100 but never below minScale. With a zero size
     * the previous limits are kept.
     */
    public void computeMinMaxScaling() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0)
            return;
        float currentScaleX = w / (pixelAspectRatio * imageWidth);
        float currentScaleY = (float) h / imageHeight;
        float scale = Math.min(currentScaleX, currentScaleY);
        minScale = Math.min((w-dezoomedBorder) / (pixelAspectRatio * imageWidth), (h-dezoomedBorder) / (imageHeight));
        maxScale = Math.max(minScale, 100);
    }

    /**
     * Zoomed in past the fit, an image edge may not move inside the fitted rectangle's edge; at or
     * below the fit the image is centered. For a 1080-wide view whose fit spans x 0..1080, a
     * 2160-wide image keeps translation X between -1080 and 0. Only the fields change; callers
     * must then call setMatrixToCurrentTranslationAndScale.
     */
    public void keepImageInBounds() {
        if (limitedInteraction())
            return;
        int w = getWidth();
        int h = getHeight();
        float currentScaleX = w / (pixelAspectRatio * imageWidth);
        float currentScaleY = (float) h / imageHeight;
        float scale = Math.min(currentScaleX, currentScaleY);
        float fittedLeft = w / 2f - pixelAspectRatio * imageWidth * scale / 2;
        float fittedTop = h / 2f - imageHeight * scale / 2;
        float fittedRight = fittedLeft + imageWidth * pixelAspectRatio * scale;
        float fittedBottom = fittedTop + imageHeight * scale;
        if (currentScale > scale) {
            if (currentTranslationX > fittedLeft)
                currentTranslationX = fittedLeft;
            else if (currentTranslationX + imageWidth * pixelAspectRatio * currentScale < fittedRight)
                currentTranslationX = fittedRight - currentScale * (pixelAspectRatio * imageWidth);
            if (currentTranslationY > fittedTop)
                currentTranslationY = fittedTop;
            else if (currentTranslationY + imageHeight * currentScale < fittedBottom)
                currentTranslationY = fittedBottom - currentScale * imageHeight;
        }
        else {
            currentTranslationX = w / 2f - pixelAspectRatio * imageWidth * currentScale / 2;
            currentTranslationY = h / 2f - imageHeight * currentScale / 2;
        }
    }

    /**
     * Multiplies the scale by currentZoomSpeed, holding it at any registered step it crosses until
     * the zoom since the crossing passes STEP_SCALE, then clamps to [minScale, maxScale]. Step
     * 1.0, scale 0.95, speed 1.1: proposed 1.045 crosses, stepScale 1.1, scale held at 1.0;
     * further 1.1 ratios give 1.21, 1.331, 1.464, then 1.61 > 1.5 and the scale is released to
     * 1.1.
     */
    public void updateCurrentScale(float zoomSpeed) {
        float scale0 = currentScale * currentZoomSpeed;
        boolean stepBased = false;
        // NaN comes from touch down; it resets here, and this one update ignores steps.
        if (Float.isNaN(stepScale)) {
            stepScale = 0;
        }
        else {
            ArrayList oldSteps = null;
            // copied under the lock shared with addScaleStep
            synchronized (this) {
                if (scaleSteps != null)
                    oldSteps = new ArrayList(scaleSteps);
            }
            if (oldSteps != null) {
                for (Float scaleStep : (ArrayList<Float>) oldSteps) {
                    if (scaleStep != null) {
                        // Zooming out across a step: the proposed scale is below it while the
                        // current scale is at or above it.
                        if ((scale0 < scaleStep) && (currentScale >= scaleStep)) {
                            if (stepScale == 0)
                                stepScale = 1;
                            stepScale *= currentZoomSpeed;
                            if (stepScale < 1 / STEP_SCALE) {
                                currentScale = scale0;
                                stepScale = 0;
                            }
                            else {
                                currentScale = scaleStep;
                            }
                            Log.d(TAG, (StringDecoder2.decode("") + scaleStep + StringDecoder2.decode("") + currentScale + StringDecoder2.decode("") + stepScale + StringDecoder2.decode("") + currentZoomSpeed));
                            stepBased = true;
                        }
                        else if ((scale0 > scaleStep) && (currentScale <= scaleStep)) {
                            if (stepScale == 0)
                                stepScale = 1;
                            stepScale *= currentZoomSpeed;
                            if (stepScale > STEP_SCALE) {
                                currentScale = scale0;
                                stepScale = 0;
                            }
                            else {
                                currentScale = scaleStep;
                            }
                            Log.d(TAG, (StringDecoder2.decode("") + scaleStep + StringDecoder2.decode("") + currentScale + StringDecoder2.decode("") + stepScale + StringDecoder2.decode("") + currentZoomSpeed));
                            stepBased = true;
                        }
                    }
                }
            }
        }
        if (!stepBased) {
            currentScale = scale0;
        }
        // Clamping runs last, so a step outside [minScale, maxScale] is never kept as the scale.
        float limitedScale = Math.min(maxScale, currentScale);
        limitedScale = Math.max(minScale, limitedScale);
        currentScale = limitedScale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // The limits depend on the view size, so they are recomputed on each event.
        computeMinMaxScaling();

        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                currentTouchX = event.getX();
                currentTouchY = event.getY();
                fireTouchDown();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                speedHistory.clear();
                touchDragDistance = 0;
                // Makes the next updateCurrentScale start with no step holding the scale.
                stepScale = Float.NaN;
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that moved less than 5 dp also reports onNonConsumedMouseUp, before
                // the shared handling below.
                if (touchDragDistance < AndroidUtils.dpToPixels(getContext(), 5)) {
                    fireOnNonConsumedMouseUp();
                }
                // fall through
            case MotionEvent.ACTION_POINTER_UP:
                noFlick = false;
                if (mode == DRAG) {
                    // Tap threshold of 10, in raw pixels unlike the 5 dp check above; a tap still
                    // calls inertialDrag, which also checks the timing of the last move.
                    if (touchDragDistance < 10)
                        performClick();
                    inertialDrag();
                } else if (mode == ZOOM) {
                    inertialZoom();
                }
                mode = NONE;
                fireTouchUp();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, (StringDecoder2.decode("") + event.getActionIndex()));
                // Action index 2 is the third finger down.
                if (event.getActionIndex() == 2) {
                    fireOnTripleTouch();
                }
                // Spacing uses pointers 0 and 1; the zoom mode needs more than 5 px between them
                // so later ratios are not divided by a tiny spacing.
                lastSpacing = spacing(event);
                lastSpacingX = Math.abs(event.getX(0) - event.getX(1));
                lastSpacingY = Math.abs(event.getY(0) - event.getY(1));
                if (lastSpacing > 5f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                dateOfLastMove = System.currentTimeMillis();
                if (mode == DRAG) {
                    // Delta since the last applied position, also recorded for inertia and path
                    // length.
                    currentSpeedX = event.getX() - lastTouchX;
                    currentSpeedY = event.getY() - lastTouchY;
                    speedHistory.add(new PointF(currentSpeedX, currentSpeedY));
                    touchDragDistance += Math.sqrt(currentSpeedX*currentSpeedX+currentSpeedY*currentSpeedY);
                    // During a flick or introduction, moves still count toward distance and speed
                    // but do not move the image.
                    if (limitedInteraction())
                        return true;
                    // A detected flick consumes the move: the translation and lastTouchX/Y are
                    // left unchanged.
                    if (!handleFlick()) {
                        currentTouchX = event.getX();
                        currentTouchY = event.getY();
                        if (delegateTouchMotion) {
                            fireTranslation();
                        }
                        else {
                            currentTranslationX += currentSpeedX;
                            currentTranslationY += currentSpeedY;
                            keepImageInBounds();
                            setMatrixToCurrentTranslationAndScale();
                        }
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                } else if (mode == ZOOM) {
                    if (limitedInteraction())
                        return true;
                    // lastTouchX/Y are not updated while zooming, so these deltas are measured
                    // from the last drag position and only add to the path length.
                    currentSpeedX = event.getX() - lastTouchX;
                    currentSpeedY = event.getY() - lastTouchY;
                    touchDragDistance += Math.sqrt(currentSpeedX*currentSpeedX+currentSpeedY*currentSpeedY);
                    float newDist = spacing(event);
                    float xSpacing = Math.abs(event.getX(0) - event.getX(1));
                    float ySpacing = Math.abs(event.getY(0) - event.getY(1));
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        float scale0 = currentScale;
                        // Spacing 200 px growing to 220 px gives 1.1; the axis ratios are 0 when
                        // that axis spacing was 0.
                        currentZoomSpeed = newDist / lastSpacing;
                        currentZoomSpeedX = lastSpacingX > 0 ? (xSpacing / lastSpacingX) : 0;
                        currentZoomSpeedY = lastSpacingY > 0 ? (ySpacing / lastSpacingY) : 0;
                        zoomSpeedHistory.add(currentZoomSpeed);
                        if (delegateTouchMotion) {
                            fireScaling();
                        }
                        else {
                            updateCurrentScale(currentZoomSpeed);
                            // Keeps the bitmap point under mid fixed: with mid.x 500, translation
                            // 100, scale 2 to 2.2, the new translation is 500 - 2.2 * 400 / 2 =
                            // 60, and that point, 200 px into the bitmap, is drawn at 60 + 200 *
                            // 2.2 = 500.
                            currentTranslationX = mid.x - currentScale * (mid.x - currentTranslationX) / scale0;
                            currentTranslationY = mid.y - currentScale * (mid.y - currentTranslationY) / scale0;
                            keepImageInBounds();
                            setMatrixToCurrentTranslationAndScale();
                        }
                        lastSpacing = newDist;
                        lastSpacingX = xSpacing;
                        lastSpacingY = ySpacing;
                    }
                }
                break;
        }
        // Applies the matrix after every event, changed or not; returning true consumes the touch
        // so the view keeps getting the whole gesture.
        if (!delegateTouchMotion) {
            view.setImageMatrix(matrix);
            fireMatrixChange();
        }
        return true;
    }

    /**
     * Detects a flick: a move faster than flickSpeedInPixels toward a side whose image edge is
     * already at or inside the view border, with 0.001 px float tolerance. Returns true when a
     * flick hook was called. Only horizontal flicks set noFlick, so vertical flicks can fire on
     * each fast move.
     */
    protected boolean handleFlick() {
        if (noFlick)
            return false;
        if (currentSpeedX < -flickSpeedInPixels && currentTranslationX+pixelAspectRatio*imageWidth*currentScale <= getWidth()+0.001f && !limitedInteraction()) {
            Log.d(TAG, StringDecoder2.decode(""));
            noFlick = true;
            flickLeft();
        }
        else if (currentSpeedX > flickSpeedInPixels && currentTranslationX >= -0.001f && !limitedInteraction()) {
            Log.d(TAG, StringDecoder2.decode(""));
            noFlick = true;
            flickRight();
        }
        else if (currentSpeedY < -flickSpeedInPixels && currentTranslationY+imageHeight*currentScale <= getHeight()+0.001f && !limitedInteraction()) {
            flickTop();
        }
        else if (currentSpeedY > flickSpeedInPixels && currentTranslationY >= -0.001f && !limitedInteraction()) {
            flickBottom();
        }
        else
            return false;
        return true;
    }

    /**
     * Does nothing in this class; a subclass overrides the flick hooks to react.
     */
    protected void flickRight() {

    }

    protected void flickLeft() {

    }

    protected void flickTop() {

    }

    protected void flickBottom() {

    }

    /**
     * Slides the image right at constant speed until its left edge reaches the view's right edge,
     * over duration seconds. From translation 0 in a 1080 px view with duration 0.3 the speed is
     * 3600 px/s, about 58 px per 16 ms frame. A second call during the animation does nothing, and
     * the continuation runs on the animation thread.
     */
    public void dismissRight(float duration, final Runnable continuation) {
        if (flicking)
            return;
        flicking = true;
        final float targetTranslationX = getWidth();
        final float speed = (targetTranslationX - currentTranslationX) / duration;
        new Thread() {
            @Override
            public void run() {
                long lastTime = System.currentTimeMillis();
                while (currentTranslationX < targetTranslationX) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException ex) {
                    }
                    long time = System.currentTimeMillis();
                    currentTranslationX += (time-lastTime) * 0.001f * speed;
                    lastTime = time;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMatrixToCurrentTranslationAndScale();

                        }
                    });
                }
                flicking = false;
                if (continuation != null)
                    continuation.run();
            }
        }.start();
    }

    /**
     * Slides the image left until its right edge reaches x = 0: the target is minus the displayed
     * width. The same guard and threading as dismissRight apply.
     */
    public void dismissLeft(float duration, final Runnable continuation) {
        if (flicking)
            return;
        flicking = true;
        int w = getWidth();
        final float targetTranslationX = -currentScale*imageWidth*pixelAspectRatio;
        final float speed = (targetTranslationX - currentTranslationX) / duration;
        new Thread() {
            @Override
            public void run() {
                long lastTime = System.currentTimeMillis();
                while (currentTranslationX > targetTranslationX) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException ex) {
                    }
                    long time = System.currentTimeMillis();
                    currentTranslationX += (time-lastTime) * 0.001f * speed;
                    lastTime = time;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMatrixToCurrentTranslationAndScale();

                        }
                    });
                }
                flicking = false;
                if (continuation != null)
                    continuation.run();
            }
        }.start();
    }

    /**
     * Implements inertia when panning (with some level of damping).
     */
    protected void inertialDrag() {
        // Starts from the average of the last move deltas and multiplies it by 0.9 each frame of
        // about 16 ms until below 0.01 px. A start of 20 px per frame moves about 20 * 9 = 180 px
        // in total. A new gesture stops the loop, and each frame is clamped to bounds on the UI
        // thread.
        if (delegateTouchMotion)
            return;
        if (System.currentTimeMillis() - dateOfLastMove > MAX_DELAY_FOR_INERTIA_IN_MS)
            return;
        if (limitedInteraction())
            return;
        setCurrentSpeedFromAverageOfHistory();
        new Thread() {
            @Override
            public void run() {
                while (Math.max(Math.abs(currentSpeedX), Math.abs(currentSpeedY)) > 0.01f) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException ex) {
                    }
                    if (mode == DRAG || mode == ZOOM)
                        break;
                    currentSpeedX *= 0.9f;
                    currentSpeedY *= 0.9f;
                    currentTranslationX += currentSpeedX;
                    currentTranslationY += currentSpeedY;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keepImageInBounds();
                            setMatrixToCurrentTranslationAndScale();
                        }
                    });
                }

            }
        }.start();

    }

    /**
     * Continues the zoom after release, damping the zoom speed on a logarithmic scale.
     */

    protected void inertialZoom() {
        // Decays the zoom ratio toward 1 by raising it to the power 0.9 each frame, so 1.2 becomes
        // about 1.178, and stops when the absolute value of its log is at most 0.001. The scale
        // grows around mid as during the pinch, and a new gesture stops the loop.
        if (delegateTouchMotion)
            return;
        if (System.currentTimeMillis() - dateOfLastMove > MAX_DELAY_FOR_INERTIA_IN_MS)
            return;
        // Averages the pan speed history; the zoom ratio itself starts from the last pinch move.
        setCurrentSpeedFromAverageOfHistory();
        new Thread() {
            @Override
            public void run() {
                while (Math.abs(Math.log(currentZoomSpeed)) > 0.001) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException ex) {
                    }
                    if (mode == DRAG || mode == ZOOM)
                        break;
                    float scale0 = currentScale;
                    currentZoomSpeed = (float) Math.exp(0.9*Math.log(currentZoomSpeed));
                    currentZoomSpeedX = (float) Math.exp(0.9*Math.log(currentZoomSpeedX));
                    currentZoomSpeedY = (float) Math.exp(0.9*Math.log(currentZoomSpeedY));

                    updateCurrentScale(currentZoomSpeed);

                    currentTranslationX = mid.x - currentScale * (mid.x - currentTranslationX) / scale0;
                    currentTranslationY = mid.y - currentScale * (mid.y - currentTranslationY) / scale0;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, (StringDecoder2.decode("") + currentZoomSpeed));
                            keepImageInBounds();
                            setMatrixToCurrentTranslationAndScale();
                        }
                    });
                }

            }
        }.start();

    }

    /**
     * Average of the recorded deltas, or zero when empty, which stops inertial panning at once;
     * deltas 10, 20 and 30 give 20.
     */
    private void setCurrentSpeedFromAverageOfHistory() {
        currentSpeedX = 0;
        currentSpeedY = 0;
        if (!speedHistory.isEmpty()) {
            for (PointF p : speedHistory) {
                currentSpeedX += p.x;
                currentSpeedY += p.y;
            }
            currentSpeedX /= speedHistory.size();
            currentSpeedY /= speedHistory.size();
        }
    }

    /**
     * Builds a text description of the action and each pointer's id and position; names is indexed
     * by the masked action code.
     */
    private void dumpEvent(MotionEvent event) {
        String names[] = {
                StringDecoder2.decode(""), "", StringDecoder2.decode(""), StringDecoder2.decode(""),
                StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), "", "", ""
        };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append(StringDecoder2.decode("")).append(
                names[actionCode]);
        String label = StringDecoder2.decode("");
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append(label).append(
                    (action >> MotionEvent.ACTION_POINTER_ID_SHIFT))
                    .append("");
        }
        sb.append("");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("").append(i);
            sb.append(label).append(event.getPointerId(i));
            sb.append("").append((int) event.getX(i));
            sb.append("").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append("");
        }
        sb.append("");
    }

    /**
     * Distance between pointers 0 and 1; the event must have at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint into the given point, so mid is updated in place.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void setDelegateTouchMotion(boolean delegateTouchMotion) {
        this.delegateTouchMotion = delegateTouchMotion;
    }

    public boolean getDelegateTouchMotion() {
        return delegateTouchMotion;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void fireOnClick() {
        for (Listener l : listeners)
            l.onClick();
    }

    public void fireOnTripleTouch() {
        for (Listener l : listeners)
            l.onTripleTouch();
    }

    /**
     * Reports the drag with speeds in view pixels, in bitmap pixels (divided by the scale, without
     * the aspect ratio) and as a fraction of the bitmap width. A 30 px move at scale 3 is 10
     * bitmap pixels, which is 0.02 of a 500 px wide bitmap.
     */
    public void fireTranslation() {
        RelativePositions pos = getCurrentRelativePositions();
        float relSpeedX = currentSpeedX / currentScale;
        float relSpeedY = currentSpeedY / currentScale;
        // both components are relative to the bitmap width
        Bitmap bitmap = getBitmap();
        float widthRelSpeedX;
        float widthRelSpeedY;
        if (bitmap != null && bitmap.getWidth() > 0) {
            widthRelSpeedX = relSpeedX / bitmap.getWidth();
            widthRelSpeedY = relSpeedY / bitmap.getWidth();
        } else {
            widthRelSpeedX = 0;
            widthRelSpeedY = 0;
        }
        for (Listener l : listeners)
            l.onTranslation(pos.x, pos.y, pos.relX, pos.relY, pos.widthRelX, pos.widthRelY,
                    currentSpeedX, currentSpeedY, relSpeedX, relSpeedY, widthRelSpeedX, widthRelSpeedY,
                    imageWidth, imageHeight);
    }

    static public class RelativePositions {
        public float x,y,relX,relY,widthRelX,widthRelY;
    }

    /**
     * Maps the last touch position into bitmap coordinates through the inverse image matrix. With
     * scale 2 and translation (100, 50), touch (300, 250) maps to (100, 100). If the matrix cannot
     * be inverted, as at scale 0 during the introduction, m2 stays identity and the view
     * coordinates are returned.
     */
    public RelativePositions getCurrentRelativePositions() {
        RelativePositions output = new RelativePositions();
        output.x = currentTouchX;
        output.y = currentTouchY;
        float[] coords = new float[]{output.x, output.y};
        Matrix matrix = getImageMatrix();
        Matrix m2 = new Matrix();
        matrix.invert(m2);
        m2.mapPoints(coords);
        output.relX = coords[0];
        output.relY = coords[1];
        // both components are relative to the bitmap width
        Bitmap bitmap = getBitmap();
        output.widthRelX = 0;
        output.widthRelY = 0;
        if (bitmap != null && bitmap.getWidth() > 0) {
            output.widthRelX = output.relX / bitmap.getWidth();
            output.widthRelY = output.relY / bitmap.getWidth();
        }
        return output;
    }

    public void fireTouchDown() {
        RelativePositions pos = getCurrentRelativePositions();
        for (Listener l : listeners)
            l.onTouchDown(pos.x, pos.y, pos.relX, pos.relY, pos.widthRelX, pos.widthRelY, imageWidth, imageHeight);
    }

    public void fireTouchUp() {
        RelativePositions pos = getCurrentRelativePositions();
        for (Listener l : listeners)
            l.onTouchUp(pos.x, pos.y, pos.relX, pos.relY, pos.widthRelX, pos.widthRelY, imageWidth, imageHeight);
    }

    /**
     * Sends the pinch midpoint and the ratios of the latest move, not an absolute scale.
     */
    public void fireScaling() {
        for (Listener l : listeners)
            l.onScale(mid.x, mid.y, currentZoomSpeed, currentZoomSpeedX, currentZoomSpeedY);
    }

    public void fireOnNonConsumedMouseUp() {
        for (Listener l : listeners)
            l.onNonConsumedMouseUp();
    }

    /**
     * Passes the matrix currently set on the view, not a copy.
     */
    public void fireMatrixChange() {
        for (Listener l : listeners)
            l.onMatrixChange(getImageMatrix());
    }

    /**
     * Steps can be added in any order and duplicates are kept, since updateCurrentScale checks
     * every step.
     */
    public void addScaleStep(float scale0) {
        // all accesses are synchronized
        synchronized (this) {
            scaleSteps.add(scale0);
        }
    }


    /**
     * True while a dismiss animation or the zoom-in introduction runs.
     */
    public boolean limitedInteraction() {
        return flicking || zoomIntroducing;
    }

}
