/*
 * Compound view that inflates the hue_selector layout into itself and binds its
 * ColorComponentSelector to a private DefaultColorModel that starts at red. A TextView shows the
 * hue in whole degrees, and a listener on the model refreshes it on every color change. Touches
 * that reach the inflated root are consumed so they do not pass on to views underneath. The
 * context must be an Activity, since inflation and UI-thread posting cast to it.
 */
package cyberen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import zpfr.R;

public class HueSelector extends FrameLayout
{
    @SuppressWarnings("unused")
    private static final String TAG = HueSelector.class.toString();

    protected View rootView;

    protected ColorComponentSelector hueSelector;

    protected TextView hueValue;

    /**
     * Package-visible model shared with the selector; callers observe or drive the hue through
     * getColorModel.
     */
    DefaultColorModel colorModel = new DefaultColorModel(Color.RED);

    public HueSelector(Context context)
    {
        super(context);
        init(context);
    }

    public HueSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public HueSelector(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context)
    {
        // Inflating with this as the root attaches the layout as the FrameLayout's child, and the
        // returned view is this view itself.
        rootView = ((Activity)getContext()).getLayoutInflater()
                                           .inflate(R.layout.hue_selector, this);

        initComponentSelector(R.id.selector_hue_selector, ColorComponentSelector.Component.HUE);

        this.hueSelector = initComponentSelector(R.id.selector_hue_selector, ColorComponentSelector.Component.HUE);

        this.hueValue = (TextView)rootView.findViewById(R.id.selector_hue_value);

        // receive color model events to refresh view
        syncCurrentColor();
        // The label is synced once before the listener is registered, so it shows a value from the
        // start.
        colorModel.addListener(new ColorModelListener()
        {
            @Override
            public void colorChanged(int color)
            {
                syncCurrentColor();
            }
        });

        // stop click events from leaking to parent
        rootView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every touch that no child handled.
                return true;
            }
        });
    }

    public void syncCurrentColor()
    {
        ((Activity)getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Model notifications run on whatever thread called setColor, so the label update
                // is posted to the UI thread. A component value of 0.5 shows as 180.
                hueValue.setText(Math.round(hueSelector.getComponentValue() * 360) + "");
            }
        });
    }

    protected ColorComponentSelector initComponentSelector(int id, ColorComponentSelector.Component component)
    {
        // Finds the selector in the inflated layout, sets which component it edits and attaches
        // this view's model.
        ColorComponentSelector selector = (ColorComponentSelector)rootView.findViewById(id);
        selector.setComponent(component);
        selector.setModel(this.colorModel);
        return selector;
    }

    public DefaultColorModel getColorModel()
    {
        return colorModel;
    }
}
