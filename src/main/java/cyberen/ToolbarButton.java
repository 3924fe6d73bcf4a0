/*
 * Renders an ImageButton entirely in its own onDraw: an optional label near the bottom, a centred
 * icon bitmap, and a shared pro badge in the top-right corner while showPro is set. The
 * constructors set default colors and the paint before init, which loads the badge once for all
 * instances, makes the button a square of toolbar_size and applies the standard button background.
 * Each setter stores its value and calls postInvalidate so the next onDraw shows it.
 */
package cyberen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import zpfr.R;

/**
 * A custom toolbar button with support for drawing text and pro-sign overlays.
 * Use {@code super.init(context)} if you override {@code init(Context)}.
 */
public class ToolbarButton extends ImageButton {
    /**
     * Shared by all instances and decoded only by the first init that finds it null.
     */
    protected static Bitmap proBmp;

    protected int disabledTextColor;

    protected Bitmap image;

    protected String label;

    protected Paint paint;

    protected boolean showPro = false;

    protected int textColor;

    /**
     * The id last passed to setImageResource; the decoded bitmap actually drawn is kept in image.
     */
    protected int resId;

    public ToolbarButton(Context context) {
        super(context);
        disabledTextColor = Color.GRAY;
        textColor = Color.BLACK;
        paint = new Paint();
        init(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disabledTextColor = Color.GRAY;
        textColor = Color.BLACK;
        paint = new Paint();
        init(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        disabledTextColor = Color.GRAY;
        textColor = Color.BLACK;
        paint = new Paint();
        init(context);
    }

    public void setShowProRestriction(boolean showProRestriction) {
        showPro = showProRestriction;
        postInvalidate();
    }

    protected void init(Context context) {
        if (proBmp == null) {
            proBmp = BitmapFactory.decodeResource(getResources(), R.drawable.access_pro);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.toolbar_size), getResources()
                        .getDimensionPixelSize(R.dimen.toolbar_size));
        setLayoutParams(params);

        // The selector drawable supplies the pressed and focused looks, which View.draw still
        // paints even though onDraw does not call super.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.standard_button_selector));
    }

    /**
     * Decodes the bitmap here instead of handing the id to ImageButton; onDraw skips super.onDraw,
     * so this bitmap is the only image drawn.
     */
    @Override
    public void setImageResource(int resId) {
        this.resId = resId;
        image = BitmapFactory.decodeResource(getContext().getResources(), resId);
        postInvalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        postInvalidate();
    }

    public void setLabel(int stringRes) {
        setLabel(getResources().getString(stringRes));
    }

    public void setUppercaseLabel(int stringRes) {
        setUppercaseLabel(getResources().getString(stringRes));
    }

    /**
     * toUpperCase uses the default locale, and a null label throws NullPointerException.
     */
    public void setUppercaseLabel(String label) {
        this.label = label.toUpperCase();
        postInvalidate();
    }

    /**
     * The label baseline sits at height - textSize / 2; for example, textSize 12 on a 48 px canvas
     * puts the baseline at 42, centred horizontally by the measured width. The icon alpha is then
     * set on the shared paint, so the pro badge drawn afterwards inherits 255 or 64 as well; the
     * next label draw resets alpha through setColor.
     */
    @Override
    public void onDraw(Canvas canvas) {
        float centerY;
        final int buttonCenterY = canvas.getHeight() / 2;
        if (label != null) {
            float textSize = getResources().getDimension(R.dimen.toolbar_button_textsize);
            float boxMargin = 2 * textSize;
            float imageHeight = image != null ? image.getHeight() : 0;
            centerY = canvas.getHeight() - boxMargin / 2;
            paint.setTextSize(textSize);
            paint.setColor(isEnabled() ? textColor : disabledTextColor);
            paint.setAntiAlias(true);

            float textWidth = paint.measureText(label);
            canvas.drawText(label, canvas.getWidth() / 2 - textWidth / 2, centerY + textSize / 2,
                    paint);
        }

        if (image != null) {
            canvas.save();
            // Disabled buttons draw the icon at alpha 64 out of 255, about a quarter opacity.
            paint.setAlpha(isEnabled() ? 0xff : 64);
            canvas.drawBitmap(image, (canvas.getWidth() - image.getWidth()) / 2,
                    (canvas.getHeight() - image.getHeight()) / 2, paint);
            canvas.restore();
        }

        if (showPro) {
            canvas.drawBitmap(proBmp, canvas.getWidth() - proBmp.getWidth(), 0, paint);
        }
    }
}
