/*
 * Overlays editing handles on the picture: callers add Area objects and set the picture's matrix
 * and pixel size, and onDraw maps each area's 0..1 position into picture pixels, then through the
 * matrix onto the view. All areas share one Paint owned by the view, which strokePaint restyles
 * before each stroke. The area list and the matrix are each guarded by their own lock, and every
 * change goes through postInvalidate, so changes can come from any thread while drawing works on a
 * snapshot. Nothing is drawn until setDisabled(false), and while a fade runs the view schedules
 * its own redraws.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent layer above the picture that draws the handles of the effect being edited (circles, boxes,
 * ellipses, colour selections). Positions are relative to the picture (0..1) and mapped to the view through
 * the picture's current transform.
 */
public class ObjectLayerView2 extends View {
    /**
     * Guarded by its own monitor; onDraw copies it before drawing.
     */
    protected final ArrayList<Area> areas = new ArrayList<Area>();
    /**
     * Starts true, so the layer stays blank until it is enabled.
     */
    protected boolean disabled = true;
    /**
     * Its monitor also guards pictureWidth and pictureHeight, which are always written together
     * with it.
     */
    protected final Matrix pictureMatrix = new Matrix();
    protected int pictureWidth = 0, pictureHeight = 0;
    /**
     * Shared by every Area; each draw resets style, width, colour and alpha through strokePaint,
     * so no setting carries over from one handle to the next.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ObjectLayerView2(Context context) {
        super(context);
    }

    public ObjectLayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObjectLayerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        postInvalidate();
    }

    public void add(Area area) {
        synchronized (areas) {
            // An area is kept only once; adding it again just triggers a redraw.
            if (!areas.contains(area)) areas.add(area);
        }
        postInvalidate();
    }

    public void remove(Area area) {
        synchronized (areas) {
            areas.remove(area);
        }
        postInvalidate();
    }

    /** The transform of the picture in the view and its size, to place the relative positions. */
    public void setPictureTransform(Matrix matrix, int width, int height) {
        synchronized (pictureMatrix) {
            pictureMatrix.set(matrix);
            pictureWidth = width;
            pictureHeight = height;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here also ends the fade redraw loop, since the postInvalidateDelayed below is
        // never reached.
        if (disabled) return;
        ArrayList<Area> copy;
        synchronized (areas) {
            // Snapshot taken under the lock, so areas added or removed on another thread during
            // drawing cannot disturb the loop.
            copy = new ArrayList<Area>(areas);
        }
        boolean animating = false;
        canvas.save();
        synchronized (pictureMatrix) {
            // Without a picture size the matrix is not applied, and positions are scaled to the
            // view's own size instead.
            if (pictureWidth > 0 && pictureHeight > 0) {
                canvas.concat(pictureMatrix);
            }
        }
        // Example: a 2000x1500 picture gives w=2000 and h=1500, so x=0.5 lands at 1000 in picture
        // pixels before the matrix maps it onto the view.
        float w = pictureWidth > 0 ? pictureWidth : getWidth();
        float h = pictureHeight > 0 ? pictureHeight : getHeight();
        for (Area area : copy) {
            if (!area.visible) continue;
            float alpha = area.getAlpha();
            // Checked before the alpha test, so an area still at zero alpha at the very start of
            // its fade-in keeps the redraw loop going.
            if (area.isAnimating()) animating = true;
            if (alpha <= 0) continue;
            paint.setAlpha(255);
            // Drawn after the concat, so the picture matrix scales stroke widths as well as
            // positions.
            area.draw(canvas, w, h, alpha);
        }
        canvas.restore();
        // About one frame at 60 per second; redraws continue until no area is mid-fade.
        if (animating) postInvalidateDelayed(16);
    }

    /** A handle drawn on the layer. */
    public abstract class Area {
        /**
         * The position is relative to the picture (0..1); the radius is relative too, and each
         * subclass scales it against the picture's larger or smaller side.
         */
        public float x, y, radius;
        /**
         * Among the shapes here, only EllipticalArea reads scale, rotation (in radians) and
         * aspectRatio.
         */
        public float scale = 1, rotation = 0, aspectRatio = 1;
        public boolean visible = true;
        /**
         * fadeStart 0 means no fade; fadeOutDuration -1 means no fade-out is planned, so the area
         * stays opaque once faded in.
         */
        protected long fadeStart = 0, fadeInDuration = 0, fadeOutDuration = -1;

        protected Area(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        public void setCenter(float x, float y) {
            this.x = x;
            this.y = y;
            postInvalidate();
        }

        public void setRadius(float radius) {
            this.radius = radius;
            postInvalidate();
        }

        public void setScale(float scale) {
            this.scale = scale;
            postInvalidate();
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
            postInvalidate();
        }

        public void setAspectRatio(float aspectRatio) {
            this.aspectRatio = aspectRatio;
            postInvalidate();
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            postInvalidate();
        }

        /** Becomes fully visible within the given time (ms). */
        public void fadeIn(long duration) {
            // Restarting the clock and clearing the fade-out lets a fade-in cancel a pending
            // fade-out.
            fadeStart = System.currentTimeMillis();
            fadeInDuration = duration;
            fadeOutDuration = -1;
            postInvalidate();
        }

        /** After fading in, fades out within the given time (ms). */
        public void fadeOut(long duration) {
            // Keeps the clock of a running fade-in, so the fade-out starts when the fade-in ends;
            // with no fade yet, the fade-out starts now after a zero fade-in. Example: fadeIn(200)
            // followed by fadeOut(400) fades the area out from t=200 to t=600.
            if (fadeStart == 0) fadeStart = System.currentTimeMillis();
            fadeOutDuration = duration;
            postInvalidate();
        }

        protected float getAlpha() {
            if (fadeStart == 0) return 1;
            long t = System.currentTimeMillis() - fadeStart;
            // Example: a fadeInDuration of 200 at t=50 gives 0.25.
            if (t < fadeInDuration) return t / (float) fadeInDuration;
            if (fadeOutDuration < 0) return 1;
            // A zero fade-out hides the area at once, and it keeps the division below from using
            // zero.
            if (fadeOutDuration == 0) return 0;
            // Example: fade-in 200 and fade-out 400 at t=400 give 1 - 200/400 = 0.5; from t=600 on
            // the result stays at 0.
            return Math.max(0, 1 - (t - fadeInDuration) / (float) fadeOutDuration);
        }

        protected boolean isAnimating() {
            if (fadeStart == 0) return false;
            long t = System.currentTimeMillis() - fadeStart;
            // A zero or negative fade-out never counts as animating, so once the fade-in is over
            // no more redraws are scheduled.
            return t < fadeInDuration || (fadeOutDuration > 0 && t < fadeInDuration + fadeOutDuration);
        }

        protected void strokePaint(float alpha, int color) {
            paint.setStyle(Paint.Style.STROKE);
            // The width comes from AndroidUtils.cmToPixels for 0.05 and is drawn in picture space,
            // so the picture matrix scales it.
            paint.setStrokeWidth(AndroidUtils.cmToPixels(getContext(), 0.05f));
            paint.setColor(color);
            // Alpha is set after the colour, because setColor also replaces the paint's alpha.
            paint.setAlpha(Math.round(255 * alpha));
        }

        /**
         * width and height are the picture's pixel size (or the view's when none is set), and
         * alpha is the 0..1 value from getAlpha.
         */
        protected abstract void draw(Canvas canvas, float width, float height, float alpha);
    }

    public class CircularArea extends Area {
        public CircularArea(float x, float y, float radius) {
            super(x, y, radius);
        }

        @Override
        protected void draw(Canvas canvas, float width, float height, float alpha) {
            // Example: a 1000x600 picture with radius 0.1 gives r = 100.
            float r = radius * Math.max(width, height);
            strokePaint(alpha, Color.WHITE);
            canvas.drawCircle(x * width, y * height, r, paint);
            strokePaint(alpha * 0.5f, Color.BLACK);
            // A half-opaque black ring, one stroke width outside the white one, gives the handle
            // an outline against light parts of the picture.
            canvas.drawCircle(x * width, y * height, r + paint.getStrokeWidth(), paint);
        }
    }

    public class BoxArea extends Area {
        public BoxArea(float x, float y, float radius) {
            super(x, y, radius);
        }

        @Override
        protected void draw(Canvas canvas, float width, float height, float alpha) {
            // The half side is relative to the larger side; scale, rotation and aspectRatio are
            // not applied to the box.
            float r = radius * Math.max(width, height);
            strokePaint(alpha, Color.WHITE);
            canvas.drawRect(x * width - r, y * height - r, x * width + r, y * height + r, paint);
        }
    }

    public class EllipticalArea extends Area {
        public EllipticalArea(float x, float y, float radius, float aspectRatio, float rotation) {
            super(x, y, radius);
            this.aspectRatio = aspectRatio;
            this.rotation = rotation;
        }

        @Override
        protected void draw(Canvas canvas, float width, float height, float alpha) {
            // Unlike the other shapes, this one multiplies the radius by scale.
            float r = radius * scale * Math.max(width, height);
            canvas.save();
            // Translating before rotating turns the oval about its own centre; save and restore
            // keep both from affecting the next area.
            canvas.translate(x * width, y * height);
            // rotation is stored in radians, and Canvas.rotate takes degrees.
            canvas.rotate((float) Math.toDegrees(rotation));
            strokePaint(alpha, Color.WHITE);
            // aspectRatio stretches only the horizontal semi-axis: r=50 with aspectRatio 2 gives a
            // 200x100 oval before rotation.
            canvas.drawOval(new RectF(-r * aspectRatio, -r, r * aspectRatio, r), paint);
            canvas.restore();
        }
    }

    /** The colour range that an effect picks, drawn as a ring in the picked colour. */
    public class ColorChangeSelection extends Area {
        /**
         * The ring colour; callers set it directly, without a redraw.
         */
        public int color = Color.WHITE;

        public ColorChangeSelection(float x, float y, float radius) {
            super(x, y, radius);
        }

        @Override
        protected void draw(Canvas canvas, float width, float height, float alpha) {
            // Relative to the smaller side and divided by 10: radius 1 on a 1000x600 picture gives
            // r=60.
            float r = radius * Math.min(width, height) / 10;
            strokePaint(alpha, color);
            canvas.drawCircle(x * width, y * height, r, paint);
            strokePaint(alpha, Color.BLACK);
            // A black inner ring at 80% of r, as opaque as the coloured one.
            canvas.drawCircle(x * width, y * height, r * 0.8f, paint);
        }
    }

    /** The hue that an effect picks, drawn as a ring. */
    public class HueSelection extends ColorChangeSelection {
        public HueSelection(float x, float y, float radius) {
            super(x, y, radius);
        }
    }
}
