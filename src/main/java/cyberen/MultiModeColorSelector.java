/*
 * Builds a color picker with three switchable panels (a grid of preset colors, red/green/blue
 * sliders and hue/saturation/luminosity sliders) plus alpha rows shown on demand. Every slider and
 * the grid write into one shared DefaultColorModel. That model's listener pushes each change back
 * to the grid selection and to the numeric labels, so all panels show the same color. init must
 * run first, since every other method uses the views it looks up, and the view must live in an
 * Activity because its context is cast to one.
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
import android.widget.ToggleButton;

import zpfr.R;

public class MultiModeColorSelector extends FrameLayout {
    private static final String TAG = MultiModeColorSelector.class.toString();

    protected View rootView;
    protected SelectableColorGrid gridContainer;
    protected View rgbContainer;
    protected View hslContainer;
    protected ToggleButton gridButton;
    protected ToggleButton rgbButton;
    protected ToggleButton hslButton;

    protected ColorComponentSelector redSelector;
    protected ColorComponentSelector greenSelector;
    protected ColorComponentSelector blueSelector;

    protected ColorComponentSelector hueSelector;
    protected ColorComponentSelector saturationSelector;
    protected ColorComponentSelector luminositySelector;


    protected ColorComponentSelector alphaSelector;
    protected ColorComponentSelector alphaSelector2;

    protected TextView redValue;
    protected TextView greenValue;
    protected TextView blueValue;
    
    protected TextView hueValue;
    protected TextView saturationValue;
    protected TextView luminosityValue;
    
    protected TextView alphaValue;
    protected TextView alpha2Value;

    protected View alphaLine2;
    protected View alphaLine;

    /**
     * Starts black; the grid and every component selector read and write this single model, and
     * getColorModel hands the same instance to callers.
     */
    DefaultColorModel colorModel = new DefaultColorModel(Color.BLACK);
    boolean showAlpha = false;

    public MultiModeColorSelector(Context context) {
        super(context);
        init(context);
    }

    public MultiModeColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiModeColorSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // Inflates the layout with this view as parent, so the children found below belong to this
        // FrameLayout; the cast throws ClassCastException unless the context is an Activity.
        rootView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.color_selector, this);

        gridContainer = (SelectableColorGrid) rootView.findViewById(R.id.container_grid);
        // A color picked in the grid goes into the model; the model listener registered at the end
        // of init then refreshes the labels.
        gridContainer.addListener(new SelectableColorGrid.DefaultListener() {
            @Override
            public void colorChanged(int color) {
                colorModel.setColor(color);
            }
        });

        rgbContainer = rootView.findViewById(R.id.container_rgb);
        hslContainer = rootView.findViewById(R.id.container_hsl);

        gridButton = (ToggleButton) rootView.findViewById(R.id.grid_button);
        // Each tab button gets its own ShowListener bound to the panel it reveals.
        gridButton.setOnClickListener(new ShowListener(gridContainer));

        rgbButton = (ToggleButton) rootView.findViewById(R.id.rgb_button);
        rgbButton.setOnClickListener(new ShowListener(rgbContainer));

        hslButton = (ToggleButton) rootView.findViewById(R.id.hsl_button);
        hslButton.setOnClickListener(new ShowListener(hslContainer));

        initComponentSelector(R.id.color_selector_red_selector, ColorComponentSelector.Component.RED);
        initComponentSelector(R.id.color_selector_green_selector, ColorComponentSelector.Component.GREEN);
        initComponentSelector(R.id.color_selector_blue_selector, ColorComponentSelector.Component.BLUE);

        initComponentSelector(R.id.color_selector_hue_selector, ColorComponentSelector.Component.HUE);
        initComponentSelector(R.id.color_selector_saturation_selector, ColorComponentSelector.Component.SATURATION);
        initComponentSelector(R.id.color_selector_luminosity_selector, ColorComponentSelector.Component.LUMINOSITY);

        initComponentSelector(R.id.color_selector_alpha_selector, ColorComponentSelector.Component.ALPHA);

        // The returned selectors are kept so syncCurrentColor can read each one's value; both
        // alpha rows use the ALPHA component of the same model.
        redSelector = initComponentSelector(R.id.color_selector_red_selector, ColorComponentSelector.Component.RED);
        greenSelector = initComponentSelector(R.id.color_selector_green_selector, ColorComponentSelector.Component.GREEN);
        blueSelector = initComponentSelector(R.id.color_selector_blue_selector, ColorComponentSelector.Component.BLUE);

        hueSelector = initComponentSelector(R.id.color_selector_hue_selector, ColorComponentSelector.Component.HUE);
        saturationSelector = initComponentSelector(R.id.color_selector_saturation_selector, ColorComponentSelector.Component.SATURATION);
        luminositySelector = initComponentSelector(R.id.color_selector_luminosity_selector, ColorComponentSelector.Component.LUMINOSITY);

        alphaSelector = initComponentSelector(R.id.color_selector_alpha_selector, ColorComponentSelector.Component.ALPHA);
        alphaSelector2 = initComponentSelector(R.id.color_selector_alpha2_selector, ColorComponentSelector.Component.ALPHA);

        redValue = (TextView) rootView.findViewById(R.id.color_selector_red_value);
        greenValue = (TextView) rootView.findViewById(R.id.color_selector_green_value);
        blueValue = (TextView) rootView.findViewById(R.id.color_selector_blue_value);

        hueValue = (TextView) rootView.findViewById(R.id.color_selector_hue_value);
        saturationValue = (TextView) rootView.findViewById(R.id.color_selector_saturation_value);
        luminosityValue = (TextView) rootView.findViewById(R.id.color_selector_luminosity_value);

        alphaValue = (TextView) rootView.findViewById(R.id.color_selector_alpha_value);
        alpha2Value = (TextView) rootView.findViewById(R.id.color_selector_alpha2_value);
        
        alphaLine = rootView.findViewById(R.id.alpha_line);
        alphaLine2 = rootView.findViewById(R.id.alpha_line2);

        // The grid tab starts checked; panel visibility stays as the layout defines it until a tab
        // is clicked.
        gridButton.setChecked(true);

        // Fills the labels once for the initial black, before any change arrives.
        syncCurrentColor();

        // Registered last, so the callback only runs once every field it touches has been set.
        colorModel.addListener(new ColorModelListener() {
            @Override
            public void colorChanged(int newColor) {
                gridContainer.selectColor(newColor);
                syncCurrentColor();
            }
        });
    }

    /**
     * Posts the label update to the UI thread, so it may be called from any thread. Each
     * selector's value is scaled and rounded: RGB to 0–255, hue to degrees, the rest to percent.
     * For example a red value of 0.5 gives 127.5, shown as 128, and a hue value of 0.25 shows as
     * 90.
     */
    public void syncCurrentColor() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                redValue.setText("" + Math.round(redSelector.getComponentValue() * 255));
                greenValue.setText("" + Math.round(greenSelector.getComponentValue() * 255));
                blueValue.setText("" + Math.round(blueSelector.getComponentValue() * 255));

                hueValue.setText("" + Math.round(hueSelector.getComponentValue() * 360));
                saturationValue.setText("" + Math.round(saturationSelector.getComponentValue() * 100));
                luminosityValue.setText("" + Math.round(luminositySelector.getComponentValue() * 100));

                alphaValue.setText("" + Math.round(alphaSelector.getComponentValue() * 100));
                alpha2Value.setText("" + Math.round(alphaSelector2.getComponentValue() * 100));
            }
        });

    }

    /**
     * Always reports the touch as handled, so touches on empty parts of the selector stop here
     * instead of reaching views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        return true;
    }


    /**
     * Finds a selector in the inflated layout, binds it to the component and the shared model, and
     * returns it; the id must name a ColorComponentSelector or the cast fails.
     */
    protected ColorComponentSelector initComponentSelector(int id, ColorComponentSelector.Component component) {
        ColorComponentSelector selector = (ColorComponentSelector) rootView.findViewById(id);
        selector.setComponent(component);
        selector.setModel(colorModel);
        return selector;
    }


    public DefaultColorModel getColorModel() {
        return colorModel;
    }

    /**
     * Shows or hides both alpha rows together; GONE also removes them from layout instead of
     * leaving blank space.
     */
    public void setShowAlpha(boolean showAlpha) {
        this.showAlpha = showAlpha;
        alphaLine.setVisibility(showAlpha ? VISIBLE : GONE);
        alphaLine2.setVisibility(showAlpha ? VISIBLE : GONE);
        postInvalidate();
    }

    /**
     * Click handler for one tab button, remembering the panel that tab reveals.
     */
    public class ShowListener implements OnClickListener {
        View shown;

        public ShowListener(View shown) {
            this.shown = shown;
        }

        @Override
        public void onClick(View v) {
            // The clicked button is forced checked even if it was already checked, since a
            // ToggleButton flips its own state on click; the other two are cleared.
            gridButton.setChecked(v == gridButton);
            rgbButton.setChecked(v == rgbButton);
            hslButton.setChecked(v == hslButton);
            // Only the remembered panel becomes visible; the other two are set GONE so they take
            // no space.
            gridContainer.setVisibility(shown == gridContainer ? View.VISIBLE : View.GONE);
            rgbContainer.setVisibility(shown == rgbContainer ? View.VISIBLE : View.GONE);
            hslContainer.setVisibility(shown == hslContainer ? View.VISIBLE : View.GONE);
        }
    }
}
