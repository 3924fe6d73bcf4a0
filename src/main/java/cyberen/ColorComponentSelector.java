/*
 * Draws a gradient bar for one colour component of a shared DefaultColorModel, with a handle at
 * the current value, and sets that component from the touch position. The static helpers read one
 * component as a float and write one back, going through HSLColor for hue, saturation and
 * luminosity; onDraw and onTouchEvent are built on them. A listener registered with the model
 * repaints the view whenever the colour changes elsewhere.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zenderex.HSLColor;

/** A horizontal slider that shows and sets one component (red, hue, alpha...) of a colour model. */
public class ColorComponentSelector extends View {
    public enum Component {
        RED, GREEN, BLUE, HUE, SATURATION, LUMINOSITY, ALPHA
    }

    protected Component component = Component.HUE;
    protected DefaultColorModel model;
    protected Paint paint = new Paint();
    /**
     * postInvalidate may be called from any thread, so the model can notify from outside the UI
     * thread.
     */
    protected final ColorModelListener listener = new ColorModelListener() {
        @Override
        public void colorChanged(int color) {
            postInvalidate();
        }
    };

    public ColorComponentSelector(Context context) {
        super(context);
    }

    public ColorComponentSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorComponentSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setComponent(Component component) {
        this.component = component;
        postInvalidate();
    }

    public void setModel(DefaultColorModel model) {
        // Detaching from the previous model keeps it from holding and repainting this view after
        // the switch.
        if (this.model != null) this.model.removeListener(listener);
        this.model = model;
        if (model != null) model.addListener(listener);
        postInvalidate();
    }

    /** The value of the component in the model's colour, between 0 and 1. */
    public float getComponentValue() {
        if (model == null) return 0;
        return getComponentValue(model.getColor(), component);
    }

    /**
     * Hue, saturation and luminosity are entries 0, 1 and 2 of HSLColor.fromRGB.
     */
    public static float getComponentValue(int color, Component component) {
        switch (component) {
            case RED: return Color.red(color) / 255f;
            case GREEN: return Color.green(color) / 255f;
            case BLUE: return Color.blue(color) / 255f;
            case ALPHA: return Color.alpha(color) / 255f;
            case HUE: return HSLColor.fromRGB(color)[0];
            case SATURATION: return HSLColor.fromRGB(color)[1];
            default: return HSLColor.fromRGB(color)[2];
        }
    }

    public static int withComponentValue(int color, Component component, float value) {
        value = Math.max(0, Math.min(1, value));
        // RGB and alpha use 8-bit steps: 0.5 gives round(127.5) = 128.
        int v = Math.round(value * 255);
        switch (component) {
            case RED: return Color.argb(Color.alpha(color), v, Color.green(color), Color.blue(color));
            case GREEN: return Color.argb(Color.alpha(color), Color.red(color), v, Color.blue(color));
            case BLUE: return Color.argb(Color.alpha(color), Color.red(color), Color.green(color), v);
            case ALPHA: return Color.argb(v, Color.red(color), Color.green(color), Color.blue(color));
            default:
                float[] hsl = HSLColor.fromRGB(color);
                hsl[component == Component.HUE ? 0 : component == Component.SATURATION ? 1 : 2] = value;
                // The mask keeps only the colour bits of the conversion and takes the alpha byte
                // from the input colour.
                return (HSLColor.toRGB(hsl[0], hsl[1], hsl[2]) & 0x00ffffff) | (color & 0xff000000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || model == null) return;
        int color = model.getColor();
        // Hue goes round the colour wheel, so seven evenly spaced stops (0, 1/6 … 1) follow it;
        // the other components use only their two ends.
        int steps = component == Component.HUE ? 7 : 2;
        int[] colors = new int[steps];
        for (int i = 0; i < steps; i++)
            colors[i] = withComponentValue(color, component, i / (float) (steps - 1)) | (component == Component.ALPHA ? 0 : 0xff000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 4f, w, 3 * h / 4f, paint);
        paint.setShader(null);
        // The handle is centred at value × width and is h/3 wide.
        float x = getComponentValue() * w;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2, h / 12f));
        paint.setColor(Color.WHITE);
        canvas.drawRect(x - h / 6f, h / 8f, x + h / 6f, 7 * h / 8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a model or before layout, touches are ignored, which also avoids dividing by a
        // zero width.
        if (model == null || getWidth() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Touch x is divided by the width and clamped inside withComponentValue, so
                // dragging past either end pins the component at 0 or 1.
                model.setColor(withComponentValue(model.getColor(), component, event.getX() / getWidth()));
                invalidate();
                return true;
        }
        // Other actions, including cancel, are not consumed.
        return false;
    }
}
