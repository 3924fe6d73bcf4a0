/*
 * A square toolbar toggle button that paints a pause icon on a colored background while checked,
 * or an inset image while unchecked, and falls back to normal ToggleButton drawing when no image
 * is set. The image comes from the XML image attribute or from setImageResource, and onDraw
 * chooses the branch on each redraw.
 */
package cyberen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import zpfr.R;

public class PausableButton extends ToggleButton {
    private Paint paint = new Paint();
    private int resId;
    private Drawable imageDrawable = null;

    public PausableButton(Context context) {
        super(context);
        init(context);
    }

    public PausableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public PausableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    public void init(Context context) {
        init(null, context);
    }

    /**
     * With attributes, reads the optional image drawable, and the TypedArray is recycled in
     * finally even if reading throws. Both paths then set LinearLayout params of toolbar_size on
     * each side, making the button square.
     */
    public void init(AttributeSet attrs, Context context) {
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.PausableButton,
                    0, 0);

            try {
                imageDrawable = a.getDrawable(R.styleable.PausableButton_image);
            } finally {
                a.recycle();
            }
        }
        setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.toolbar_size),
                getResources().getDimensionPixelSize(R.dimen.toolbar_size)));
    }

    /**
     * Replaces any image from XML and requests a redraw; postInvalidate may be called from any
     * thread.
     */
    public void setImageResource(int resId) {
        this.resId = resId;
        imageDrawable = getResources().getDrawable(resId);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The checked state wins over the image: the whole canvas is filled with pause_on and the
        // pause icon is inset by button_padding on every side. For example, a 48 px canvas with 8
        // px padding gives bounds 8,8 to 40,40.
        if (isChecked()) {
            paint.setColor(getResources().getColor(R.color.pause_on));
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            Drawable pads = getResources().getDrawable(R.drawable.ic_pause);
            int dif =Math.round(getResources().getDimension(R.dimen.button_padding));
            pads.setBounds(dif, 
                    dif, 
                    canvas.getWidth()-dif, 
                    canvas.getHeight()-dif);
            pads.draw(canvas);
        } else if (imageDrawable != null) {
            int dif =Math.round(getResources().getDimension(R.dimen.button_padding));
            imageDrawable.setBounds(dif, 
                    dif, 
                    canvas.getWidth()-dif, 
                    canvas.getHeight()-dif);
            imageDrawable.draw(canvas);
        } else {
            // Without an image the default text drawing is used.
            super.onDraw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }
}
