/*
 * Turns horizontal touches into a value held by a SelectorModel, and lets a Painter draw the strip
 * from the model and the view's size. A gesture that moves past an 8 dp slop is a drag: each move
 * hands the model the finger's increment and fires onValueChanged when the value moves, and the
 * release fires onValueSet. A gesture without such movement goes to onTapAt, which steps, resets
 * or selects. ScaleModel maps a clamped float to scale positions, linear or logarithmic and
 * optionally snapped, while ObjectSetModel scrolls a row of objects drawn by ObjectPainters.
 */
package cyberen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A strip that the user drags or taps to choose a value: either a float on a scale (ScaleModel) or one object
 * of a set (ObjectSetModel), painted by a Painter. Listeners hear the value while it changes and when it is set.
 */
public class FluidSelector extends View {
    /** Number format of the values shown on the scales. */
    public static DecimalFormat format = new DecimalFormat("0.##");

    /** When the user last changed a value (ms), so that the renderers can favour speed while the user drags. */
    public static volatile long timeOfLastValueChange = 0;

    /**
     * Without a model the view draws nothing, ignores touches and measures 48 dp tall.
     */
    protected SelectorModel selectorModel;
    protected Painter painter;
    protected final ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * When false, tapping an object of a set reports the tap but leaves the selection alone.
     */
    protected boolean moveToTap = true;
    /**
     * Null means a tap in the middle of a scale changes nothing and only reports the tap.
     */
    protected Float resetOnTap = null;
    /**
     * Zero disables the - and + zones, since their width then measures 0.
     */
    protected float plusMinusStep = 0;

    /**
     * downX is where the gesture began, checked against the slop; lastX is the previous position,
     * so each move passes only its own increment to the model.
     */
    protected float downX, lastX;
    protected boolean dragging = false;
    protected final float touchSlop;

    public FluidSelector(Context context) {
        super(context);
        touchSlop = AndroidUtils.dpToPixels(context, 8);
    }

    public SelectorModel getModel() {
        return selectorModel;
    }

    public void setModel(SelectorModel model) {
        this.selectorModel = model;
        // A new model can bring a new preferred height, hence a new layout.
        requestLayout();
        postInvalidate();
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        postInvalidate();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMoveToTap(boolean moveToTap) {
        this.moveToTap = moveToTap;
    }

    /** A tap on the scale sets it back to this value. */
    public void setResetOnTap(float value) {
        resetOnTap = value;
    }

    /** Adds - and + zones at both ends of the scale that step the value. */
    public void addPlusMinusFloatButtons(float step) {
        plusMinusStep = step;
        postInvalidate();
    }

    public Object getValue() {
        return selectorModel == null ? null : selectorModel.getValue();
    }

    /** Sets the shown value without telling the listeners (the value came from elsewhere). */
    public void setValue(Object value) {
        if (selectorModel != null && selectorModel.setValue(value)) postInvalidate();
    }

    /**
     * Listeners are iterated over a copy so a callback may add listeners without disturbing the
     * loop.
     */
    protected void fireValueChanged() {
        timeOfLastValueChange = System.currentTimeMillis();
        Object value = getValue();
        for (Listener l : new ArrayList<Listener>(listeners)) l.onValueChanged(value);
    }

    protected void fireValueSet() {
        timeOfLastValueChange = System.currentTimeMillis();
        Object value = getValue();
        for (Listener l : new ArrayList<Listener>(listeners)) l.onValueSet(value);
    }

    protected void fireTap(Object value) {
        for (Listener l : new ArrayList<Listener>(listeners)) l.onTap(value);
    }

    protected float getPlusMinusZoneWidth() {
        // Each zone is 40 dp wide, one at each end, and exists only when a step has been set.
        return plusMinusStep != 0 ? AndroidUtils.dpToPixels(getContext(), 40) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The model's preferred height is used unless the parent imposes an exact one; the width
        // always takes the size offered.
        int height = selectorModel != null ? Math.round(selectorModel.getPreferredHeight()) : Math.round(AndroidUtils.dpToPixels(getContext(), 48));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (painter != null && selectorModel != null) painter.draw(canvas, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectorModel == null) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                // Keeps scrolling parents from taking over the horizontal gesture once it starts
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the slop, the rest of the gesture counts as a drag; the
                // first step then includes the slop distance, because lastX is still downX.
                if (!dragging && Math.abs(x - downX) > touchSlop) dragging = true;
                if (dragging) {
                    // dx is lastX - x, so moving the finger right by 10 px passes -10 and lowers a
                    // scale's value: the scale slides under the fixed centre mark.
                    // ObjectSetModel.drag only scrolls and returns false, so scrolling never fires
                    // here.
                    if (selectorModel.drag(lastX - x, getWidth())) fireValueChanged();
                    lastX = x;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag ends with onValueSet; a release without a drag is a tap.
                if (dragging) {
                    fireValueSet();
                } else {
                    onTapAt(x);
                }
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still settles its value, but a cancel is never treated as a
                // tap.
                if (dragging) fireValueSet();
                dragging = false;
                return true;
        }
        return false;
    }

    protected void onTapAt(float x) {
        float zone = getPlusMinusZoneWidth();
        // The zone checks come first, so with plus/minus zones a reset applies only to taps
        // between them. setFloat clamps and snaps: step 1 at value 9.5 with maximum 10 gives 10.
        if (selectorModel instanceof ScaleModel) {
            ScaleModel scale = (ScaleModel) selectorModel;
            if (zone > 0 && x < zone) {
                scale.setFloat(scale.value - plusMinusStep);
                fireValueSet();
            } else if (zone > 0 && x > getWidth() - zone) {
                scale.setFloat(scale.value + plusMinusStep);
                fireValueSet();
            } else if (resetOnTap != null) {
                scale.setFloat(resetOnTap);
                fireValueSet();
            }
            // The tap is reported with the current value even when it changed nothing.
            fireTap(getValue());
        } else if (selectorModel instanceof ObjectSetModel) {
            ObjectSetModel<?> set = (ObjectSetModel<?>) selectorModel;
            int index = set.indexAt(x, getWidth());
            // Taps past the last object do nothing, not even a tap report.
            if (index < 0) return;
            Object tapped = set.objects[index];
            if (moveToTap) {
                // Both events fire even when the tapped object was already selected.
                set.selected = index;
                fireValueChanged();
                fireValueSet();
            }
            fireTap(tapped);
        }
    }

    /** Hears the values chosen on a selector. */
    public abstract static class Listener {
        public abstract void onValueChanged(Object value);

        public abstract void onValueSet(Object value);

        public void onTap(Object value) {
        }
    }

    /** What a selector chooses among. */
    public abstract static class SelectorModel {
        public abstract Object getValue();

        /** Takes the value if the model holds it; answers whether the shown value changed. */
        public abstract boolean setValue(Object value);

        /** Moves the value by a drag of dx pixels; answers whether it changed. */
        public abstract boolean drag(float dx, float viewWidth);

        public abstract float getPreferredHeight();
    }

    /** A float between a minimum and a maximum, spread over a scale of the given width. */
    public static class ScaleModel extends SelectorModel {
        /**
         * Pixels that the practical range, position 0 to 1, spans on screen.
         */
        public float scaleWidth;
        /**
         * minValue and maxValue bound the value. The practical bounds only set the scale's
         * mapping, so a value outside them lies at a position below 0 or above 1.
         */
        public float minValue, maxValue, minPracticalValue, maxPracticalValue;
        public float value;
        protected float height;
        protected float logModeExponent = 0;
        protected int intModeMultiple = 0;

        public ScaleModel(Context context, float scaleWidthInDp, float minValue, float maxValue,
                float minPracticalValue, float maxPracticalValue) {
            this.scaleWidth = AndroidUtils.dpToPixels(context, scaleWidthInDp);
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.minPracticalValue = minPracticalValue;
            this.maxPracticalValue = maxPracticalValue;
            // Starts at 0, clamped into range: with bounds 1 to 10 it starts at 1.
            this.value = Math.max(minValue, Math.min(maxValue, 0));
            this.height = AndroidUtils.dpToPixels(context, 48);
        }

        /** Spreads the scale logarithmically (exponent > 0). */
        public void setLogModeExponent(float exponent) {
            logModeExponent = exponent;
        }

        /** Keeps the value to multiples of the given integer. */
        public void setIntModeMultiple(int multiple) {
            intModeMultiple = multiple;
            // Re-snaps the current value to the new multiple.
            setFloat(value);
        }

        public void setFloat(float v) {
            v = Math.max(minValue, Math.min(maxValue, v));
            // Snapping follows the clamp: multiple 5 turns 12 into round(2.4) × 5 = 10.
            if (intModeMultiple > 0) v = Math.round(v / intModeMultiple) * (float) intModeMultiple;
            value = v;
        }

        /** Position of a value on the scale, 0 at the practical minimum, 1 at the practical maximum. */
        public float toPosition(float v) {
            float range = maxPracticalValue - minPracticalValue;
            // An empty practical range would divide by zero, so every value then maps to 0.
            if (range == 0) return 0;
            float p = (v - minPracticalValue) / range;
            if (logModeExponent > 0) {
                float sign = Math.signum(p);
                // Maps 0 to 0 and 1 to 1 while giving low values more room: with exponent 1, p =
                // 0.5 becomes ln(5.5)/ln(10) ≈ 0.74. The sign keeps the curve symmetric for values
                // below the practical minimum.
                p = sign * (float) (Math.log1p(Math.abs(p) * 9 * logModeExponent) / Math.log1p(9 * logModeExponent));
            }
            return p;
        }

        public float fromPosition(float p) {
            if (logModeExponent > 0) {
                float sign = Math.signum(p);
                // Inverts toPosition's curve: with exponent 1, 0.74 gives expm1(0.74 × ln 10)/9 ≈
                // 0.5.
                p = sign * (float) (Math.expm1(Math.abs(p) * Math.log1p(9 * logModeExponent)) / (9 * logModeExponent));
            }
            return minPracticalValue + p * (maxPracticalValue - minPracticalValue);
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public boolean setValue(Object v) {
            // Accepts any Number as given, without clamping or snapping; a non-number or an equal
            // value leaves the value unchanged and returns false.
            if (!(v instanceof Number)) return false;
            float f = ((Number) v).floatValue();
            if (f == value) return false;
            value = f;
            return true;
        }

        @Override
        public boolean drag(float dx, float viewWidth) {
            float old = value;
            // Dragging works in scale positions, so a log scale moves evenly on screen. On a
            // linear 0..100 scale 300 px wide, value 50 dragged by 30 px gives position 0.6, i.e.
            // 60.
            float exact = fromPosition(toPosition(value) + dx / scaleWidth);
            value = Math.max(minValue, Math.min(maxValue, exact));
            if (intModeMultiple > 0) value = Math.round(value / intModeMultiple) * (float) intModeMultiple;
            // A change is reported only after clamping and snapping, so small drags that snap back
            // fire nothing.
            return value != old;
        }

        @Override
        public float getPreferredHeight() {
            return height;
        }
    }

    /** Paints one object of a set in a box of the given size. */
    public interface ObjectPainter {
        void paint(Object object, Canvas canvas, float width, float height);
    }

    /** An object painter that keeps the painted boxes in bitmaps. */
    public abstract static class CachedObjectPainter<T> implements ObjectPainter {
        /**
         * Holds one bitmap per object, found by equals and hashCode; the lock guards only map
         * access, and painting happens outside it.
         */
        protected final HashMap<Object, Bitmap> cache = new HashMap<Object, Bitmap>();

        public abstract void paintUncached(T object, Canvas canvas, float width, float height);

        @SuppressWarnings("unchecked")
        @Override
        public void paint(Object object, Canvas canvas, float width, float height) {
            // Sizes are rounded to at least 1 px, since createBitmap needs positive dimensions.
            int w = Math.max(1, Math.round(width)), h = Math.max(1, Math.round(height));
            Bitmap bitmap;
            synchronized (cache) {
                bitmap = cache.get(object);
            }
            // Only the size is checked, so an object whose look changes must be removed with
            // clearFromCache or clearCache before it is repainted.
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                paintUncached((T) object, new Canvas(bitmap), w, h);
                synchronized (cache) {
                    cache.put(object, bitmap);
                }
            }
            // The bitmap is drawn at the origin, so callers translate the canvas to the item's
            // box, as ObjectSetPainter does.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        public void clearFromCache(T object) {
            synchronized (cache) {
                cache.remove(object);
            }
        }

        public void clearCache() {
            synchronized (cache) {
                cache.clear();
            }
        }
    }

    /** Paints an object's picture with its name under it, and the PRO mark when it needs the full version. */
    public abstract static class NamedObjectPainter<T> extends CachedObjectPainter<T> {
        protected float itemWidth, itemHeight;
        protected View view;
        protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public NamedObjectPainter(float itemWidth, float itemHeight, View view) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.view = view;
        }

        public abstract String getName(T object);

        public abstract boolean requiresPro(T object);

        public abstract void paintRepresentation(T object, Canvas canvas, float x, float y, float width, float height);

        @Override
        public void paintUncached(T object, Canvas canvas, float width, float height) {
            // The text is 11 dp tall, and the name band and the PRO mark are sized from it.
            float textSize = AndroidUtils.dpToPixels(view.getContext(), 11);
            paintRepresentation(object, canvas, 0, 0, width, height);
            String name = getName(object);
            if (name != null && name.length() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x80000000);
                // A translucent black band 1.6 text heights tall at the bottom keeps the white
                // name readable over the picture.
                canvas.drawRect(0, height - textSize * 1.6f, width, height, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                float textWidth = paint.measureText(name);
                // The name is centred, but pinned to the left edge when it is wider than the box;
                // its baseline sits 0.45 text height above the bottom.
                canvas.drawText(name, Math.max(0, (width - textWidth) / 2), height - textSize * 0.45f, paint);
            }
            if (requiresPro(object)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffffc107);
                float r = textSize * 0.6f;
                // The PRO mark is an amber dot of radius 0.6 text size, centred 1.5 radii in from
                // the top right corner.
                canvas.drawCircle(width - r * 1.5f, r * 1.5f, r, paint);
            }
        }
    }

    /** A set of objects, shown side by side; one of them is selected. */
    public static class ObjectSetModel<T> extends SelectorModel {
        public Object[] objects;
        public ObjectPainter objectPainter;
        public float itemWidth, itemHeight;
        /**
         * -1 means nothing is selected, and getValue then returns null.
         */
        public int selected = -1;
        /**
         * Pixels scrolled from the left, kept between 0 and the amount by which the row overflows
         * the view.
         */
        public float scroll = 0;
        public final ArrayList<ObjectPainter> decorationPainters = new ArrayList<ObjectPainter>();

        public ObjectSetModel(Context context, ObjectPainter objectPainter, float itemWidthInDp, float itemHeightInDp,
                Object[] objects) {
            this.objectPainter = objectPainter;
            this.itemWidth = AndroidUtils.dpToPixels(context, itemWidthInDp);
            this.itemHeight = AndroidUtils.dpToPixels(context, itemHeightInDp);
            // A null array becomes empty, so the length checks below hold.
            this.objects = objects == null ? new Object[0] : objects;
        }

        /** Paints over each object (marks of the caller). */
        public void addDecorationPainter(ObjectPainter painter) {
            decorationPainters.add(painter);
        }

        public int indexAt(float x, float viewWidth) {
            // Scroll turns a view x into a row x: item width 100, scroll 150 and x 30 give
            // floor(180/100) = 1.
            int index = (int) Math.floor((x + scroll) / itemWidth);
            return index >= 0 && index < objects.length ? index : -1;
        }

        @Override
        public Object getValue() {
            return selected >= 0 && selected < objects.length ? objects[selected] : null;
        }

        @Override
        public boolean setValue(Object value) {
            for (int i = 0; i < objects.length; i++) {
                // Matches by identity or equals; an unknown value keeps the selection and returns
                // false.
                if (objects[i] == value || (objects[i] != null && objects[i].equals(value))) {
                    boolean changed = selected != i;
                    selected = i;
                    return changed;
                }
            }
            return false;
        }

        @Override
        public boolean drag(float dx, float viewWidth) {
            // Five items of 100 px in a 320 px view allow scrolling up to 180 px; a row narrower
            // than the view gets 0 and cannot scroll.
            float max = Math.max(0, objects.length * itemWidth - viewWidth);
            scroll = Math.max(0, Math.min(max, scroll + dx));
            return false;
        }

        @Override
        public float getPreferredHeight() {
            return itemHeight;
        }
    }

    /** Draws a selector. */
    public abstract static class Painter {
        public abstract void draw(Canvas canvas, FluidSelector selector);
    }

    /** Draws a scale: the title on the left, the value on the right, ticks under the centre. */
    public abstract class ScalePainter extends Painter {
        /**
         * ScalePainter has no static modifier, so each instance belongs to an enclosing
         * FluidSelector.
         */
        protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final float textSize;

        public ScalePainter(Context context) {
            textSize = AndroidUtils.dpToPixels(context, 14);
        }

        public abstract String getLeftText(float value);

        public abstract String getRightText(float value);

        @Override
        public void draw(Canvas canvas, FluidSelector selector) {
            // Assumes the selector holds a ScaleModel; the cast fails with any other model.
            ScaleModel scale = (ScaleModel) selector.getModel();
            float w = selector.getWidth(), h = selector.getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xcc000000);
            canvas.drawRect(0, 0, w, h, paint);
            float center = w / 2;
            // The current position sits under the fixed centre line, and the scale is drawn around
            // it.
            float pos = scale.toPosition(scale.value);
            paint.setColor(0x80ffffff);
            paint.setStrokeWidth(AndroidUtils.dpToPixels(selector.getContext(), 1));
            for (int i = 0; i <= 20; i++) {
                // Ticks mark positions 0, 0.05 … 1; with position 0.5 and a scale width of 300 px,
                // tick 0 falls 150 px left of centre. Ticks outside the view are skipped.
                float x = center + (i / 20f - pos) * scale.scaleWidth;
                if (x < 0 || x > w) continue;
                // Every fifth tick is a third of the height tall, the rest a sixth.
                float tick = i % 5 == 0 ? h / 3 : h / 6;
                canvas.drawLine(x, h - tick, x, h, paint);
            }
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(AndroidUtils.dpToPixels(selector.getContext(), 2));
            canvas.drawLine(center, h / 2, center, h, paint);
            paint.setTextSize(textSize);
            float zone = selector.getPlusMinusZoneWidth();
            String left = getLeftText(scale.value);
            // The texts start inside the - and + zones, so they do not overlap them.
            if (left != null) canvas.drawText(left, zone + textSize / 2, textSize * 1.3f, paint);
            String right = getRightText(scale.value);
            if (right != null)
                canvas.drawText(right, w - zone - textSize / 2 - paint.measureText(right), textSize * 1.3f, paint);
            if (zone > 0) {
                canvas.drawText("-", zone / 2 - paint.measureText("-") / 2, h / 2 + textSize / 2, paint);
                canvas.drawText("+", w - zone / 2 - paint.measureText("+") / 2, h / 2 + textSize / 2, paint);
            }
        }
    }

    /** Draws the objects of a set side by side, the selected one framed. */
    public abstract static class ObjectSetPainter extends Painter {
        protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected boolean upscaleSelection;
        protected final float border;

        public ObjectSetPainter(Context context, boolean upscaleSelection) {
            this.upscaleSelection = upscaleSelection;
            border = AndroidUtils.dpToPixels(context, 3);
        }

        public abstract void drawEmptySet(Canvas canvas);

        @Override
        public void draw(Canvas canvas, FluidSelector selector) {
            // Assumes an ObjectSetModel; the cast fails with any other model.
            ObjectSetModel<?> set = (ObjectSetModel<?>) selector.getModel();
            if (set.objects.length == 0) {
                drawEmptySet(canvas);
                return;
            }
            float w = selector.getWidth();
            for (int i = 0; i < set.objects.length; i++) {
                // Items lie side by side from the left, shifted by the scroll; those wholly
                // outside the view are skipped.
                float x = i * set.itemWidth - set.scroll;
                if (x + set.itemWidth < 0 || x > w) continue;
                Object o = set.objects[i];
                canvas.save();
                canvas.translate(x, 0);
                // Translating and clipping give each painter a box at the origin and keep it from
                // drawing into its neighbours.
                canvas.clipRect(0, 0, set.itemWidth, set.itemHeight);
                if (set.objectPainter != null) set.objectPainter.paint(o, canvas, set.itemWidth, set.itemHeight);
                // Decorations are painted after the object, so they lie on top.
                for (ObjectPainter d : set.decorationPainters) d.paint(o, canvas, set.itemWidth, set.itemHeight);
                if (i == set.selected) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(border);
                    paint.setColor(Color.WHITE);
                    // The frame is inset by half the border, so the whole stroke stays inside the
                    // item's box.
                    canvas.drawRect(border / 2, border / 2, set.itemWidth - border / 2, set.itemHeight - border / 2, paint);
                }
                canvas.restore();
            }
        }
    }
}
