/*
 * Builds a ToggleButton that paints label, icon and pro badge itself, like ToolbarButton, and
 * dispatches check changes to callbacks. One primary ToggleAction is attached through an
 * OnCheckedChangeListener; further actions are kept by string id, and on each change the primary
 * runs first, then the extras in HashMap order, which is unspecified. showPro both shows the badge
 * and is what isPro returns, which the toolbar's selector handlers check before toggling.
 */
package cyberen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.HashMap;

import zpfr.R;

public class ToolbarToggleButton extends ToggleButton {
    protected static Bitmap proBmp;

    public static final String TAG = ToolbarToggleButton.class.toString();

    protected ToggleAction action;

    protected boolean showPro = false;

    protected Paint paint = new Paint();

    protected int textColor = Color.BLACK;

    protected int disabledTextColor = Color.GRAY;

    protected Bitmap image;

    public String label;

    protected int resId;

    /**
     * Keyed by caller-chosen id; putting a second callback under the same id replaces the first.
     */
    protected HashMap<String, ToggleAction> extraActions = new HashMap<String, ToggleAction>();

    public ToolbarToggleButton(Context context) {
        super(context);
        init(context);
    }

    public ToolbarToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolbarToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        if (proBmp == null) {
            proBmp = BitmapFactory.decodeResource(getResources(), R.drawable.access_pro);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.toolbar_size), getResources()
                        .getDimensionPixelSize(R.dimen.toolbar_size));
        setLayoutParams(params);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.standard_button_selector));
    }

    /**
     * The paint is reset to FILL because ToolbarToggleColorButton leaves it in STROKE before
     * calling this method. The icon's top is buttonCenterY - height / 2 in integer math, so a 25
     * px icon on a 48 px canvas starts at row 12.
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
            paint.setStyle(Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(isEnabled() ? textColor : disabledTextColor);
            paint.setAntiAlias(true);

            float textWidth = paint.measureText(label);
            canvas.drawText(label, canvas.getWidth() / 2 - textWidth / 2, centerY + textSize / 2,
                    paint);
        }

        if (image != null) {
            canvas.save();
            paint.setAlpha(isEnabled() ? 0xff : 64);
            canvas.drawBitmap(image, (canvas.getWidth() - image.getWidth()) / 2, buttonCenterY
                    - image.getHeight() / 2, paint);
            canvas.restore();
        }

        if (showPro) {
            canvas.drawBitmap(proBmp, canvas.getWidth() - proBmp.getWidth(), 0, paint);
        }
    }

    /**
     * Also changes isPro, so the toolbar's selector handlers start refusing to check this button.
     */
    public void setShowProRestriction(boolean showProRestriction) {
        showPro = showProRestriction;
        postInvalidate();
    }

    /**
     * Passing null removes the checked-change listener entirely, so registered extra actions also
     * stop running until a non-null action is set again.
     */
    public void setToggleAction(ToggleAction action) {
        this.action = action;
        if (action != null) {
            OnCheckedChangeListener listener = new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    runActionsAndExtras(buttonView, isChecked);
                }
            };
            setOnCheckedChangeListener(listener);
        } else {
            setOnCheckedChangeListener(null);
        }
    }

    /**
     * A null callback removes any action stored under id; removing an unknown id does nothing.
     */
    public void setExtraToggleAction(String id, ToggleAction callback) {
        if (callback != null)
            extraActions.put(id, callback);
        else
            extraActions.remove(id);
    }

    /**
     * Runs only the extra actions, skipping the primary one.
     */
    protected void runExtraActions(CompoundButton button, boolean turningOn) {
        for (ToggleAction cb : extraActions.values()) {
            cb.run(button, turningOn);
        }
    }
    
    /**
     * Reads the field into a local once, so the null check and the call use the same action.
     */
    public void runActionsAndExtras(CompoundButton button, boolean turningOn) {
        ToggleAction action = this.action;
        if (action != null)
            action.run(button, turningOn);
        for (ToggleAction cb : extraActions.values()) {
            cb.run(button, turningOn);
        }
    }

    /**
     * Stores the decoded bitmap for onDraw rather than setting a drawable on the ToggleButton.
     */
    public void setImageResource(int resId) {
        this.resId = resId;
        image = BitmapFactory.decodeResource(getContext().getResources(), resId);
        postInvalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        postInvalidate();
    }

    public void setUppercaseLabel(int stringRes) {
        setUppercaseLabel(getResources().getString(stringRes));
    }

    public void setUppercaseLabel(String label) {
        this.label = label.toUpperCase();
        postInvalidate();
    }

    public void setLabel(int stringRes) {
        setLabel(getResources().getString(stringRes));
    }

    public ToggleAction getToggleAction() {
        return action;
    }

    /**
     * Reports the same flag that draws the pro badge.
     */
    public boolean isPro() {
        return showPro;
    }
}
