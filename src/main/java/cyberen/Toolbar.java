/*
 * Builds a horizontal bar with three regions: a fixed left LinearLayout and a fixed right
 * LinearLayout pinned to the edges, and between them a HorizontalScrollView holding a horizontal
 * LinearLayout that takes most buttons. Factory methods create buttons, toggle buttons, selectors
 * and separators sized by toolbar resources but do not attach them; callers place them with add,
 * addLeft or addRight, then attach the bar to a parent RelativeLayout with one of the addTo
 * methods. Selector toggles show or hide a given view through togglableViews if set, otherwise
 * viewManager, otherwise plain visibility. The scroll view paints fading arrow hints at an edge
 * while content lies beyond it, unless showScrollHint is false.
 */
package cyberen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zenderex.Function1;
import zenderex.Log;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.ui.FragmentMain;
import zpfr.ui.util.ColorPickListener;

/**
 * A simple class that wraps the basic setup of a toolbar. It can be added
 * programmatically using the addTo methods.
 * 
 * It provides a HorizontalScrollView to fit all of the buttons into one, and to
 * draw little scrollbar hints.
 */
public class Toolbar extends RelativeLayout {
    /**
     * Used as the log tag by the scroll view's onScrollChanged.
     */
    public static final String TAG = Toolbar.class.toString();

    /**
     * Receives every view passed to add and addSeparator; it is created in init, which every
     * constructor calls, so it exists before any add.
     */
    protected LinearLayout container;

    /**
     * Not scrolled; init lays the scroll view out between these two, so views added here stay
     * visible at the edges.
     */
    protected LinearLayout leftContainer, rightContainer;

    protected HorizontalScrollView scrollView;

    /**
     * Read by the scroll view's draw on each frame; change it through setShowScrollHint so a
     * redraw is requested.
     */
    protected boolean showScrollHint = true;

    /**
     * Checked first by the selector click handlers; when non-null, viewManager is ignored.
     */
    protected TogglableViews togglableViews;

    /**
     * Used by selector click handlers only while togglableViews is null; if both are null the
     * selector's visibility is set directly.
     */
    protected ViewManager viewManager;

    public Toolbar(Context context) {
        super(context);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The height comes from R.dimen.toolbar_size and the width fills the parent; these params
     * replace any layout params set earlier on this toolbar.
     */
    public void addToTopOfRelativeLayout(RelativeLayout view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.toolbar_size));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);
        view.addView(this);
    }

    public void addToBottomOfRelativeLayout(RelativeLayout view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.toolbar_size));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        view.addView(this);
    }

    /**
     * bottomPadding is applied as a bottom margin, so the bar sits that many pixels above the
     * parent's bottom edge.
     */
    public void addToBottomOfRelativeLayout(RelativeLayout view, int bottomPadding) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.toolbar_size));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0,0,0,bottomPadding);
        setLayoutParams(params);
        view.addView(this);
    }

    /**
     * Returns a button that is not yet in any container; with a null action no click listener is
     * set and clicks do nothing.
     */
    public ToolbarButton newButton(int icon, final Runnable action) {
        final ToolbarButton button = new ToolbarButton(getContext());
        button.setId(AndroidUtils.getUniqueId());
        button.setImageResource(icon);
        if (action != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
        return button;
    }

    /**
     * Unlike the Runnable variant, the action receives the clicked button itself as its argument.
     */
    public ToolbarButton newButton(int icon, final Function1 action) {
        final ToolbarButton button = new ToolbarButton(getContext());
        button.setId(AndroidUtils.getUniqueId());
        button.setImageResource(icon);
        if (action != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.eval(button);
                }
            });
        }
        return button;
    }

    /**
     * No click listener is set here; the ToggleAction runs from the checked-change listener that
     * setToggleAction installs.
     */
    public ToolbarToggleButton newToggleButton(int icon, ToggleAction action) {
        final ToolbarToggleButton button = new ToolbarToggleButton(getContext());
        button.setId(AndroidUtils.getUniqueId());
        button.setImageResource(icon);
        button.setToggleAction(action);
        return button;
    }

    /**
     * Empty on and off texts keep ToggleButton from showing its default text. A ToggleButton flips
     * its checked state before onClick runs, so isChecked here is already the new state.
     */
    public ToolbarToggleButton newToggleSelector(int icon, final View selector) {
        final ToolbarToggleButton button = new ToolbarToggleButton(getContext());
        button.setId(AndroidUtils.getUniqueId());
        button.setTextOn("");
        button.setTextOff("");
        button.setImageResource(icon);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pro-marked button is forced back to unchecked and the selector is left as it
                // was; only onPro runs.
                if (button.isPro()) {
                    button.setChecked(false);
                    Toolbar.this.onPro();
                } else {
                    if (button.isChecked()) {
                        if (Toolbar.this.togglableViews != null) {
                            Toolbar.this.togglableViews.makeVisible(selector);
                        } else if (Toolbar.this.viewManager != null) {
                            // This selector uses showInPage, while the color selectors use show.
                            Toolbar.this.viewManager.showInPage(selector);
                        } else {
                            selector.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (Toolbar.this.togglableViews != null) {
                            Toolbar.this.togglableViews.makeInvisible(selector);
                        } else if (Toolbar.this.viewManager != null) {
                            Toolbar.this.viewManager.hide(selector);
                        } else {
                            selector.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        return button;
    }

    /**
     * Same routing as newToggleSelector but with a color swatch button and no icon; in the
     * viewManager case it calls show rather than showInPage.
     */
    public ToolbarToggleColorButton newToggleColorSelector(final View selector) {
        final ToolbarToggleColorButton button = new ToolbarToggleColorButton(getContext());
        button.setId(AndroidUtils.getUniqueId());
        button.setTextOn("");
        button.setTextOff("");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.isPro()) {
                    button.setChecked(false);
                    Toolbar.this.onPro();
                } else {
                    if (button.isChecked()) {
                        if (Toolbar.this.togglableViews != null) {
                            Toolbar.this.togglableViews.makeVisible(selector);
                        } else if (Toolbar.this.viewManager != null) {
                            Toolbar.this.viewManager.show(selector);
                        } else {
                            selector.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (Toolbar.this.togglableViews != null) {
                            Toolbar.this.togglableViews.makeInvisible(selector);
                        } else if (Toolbar.this.viewManager != null) {
                            Toolbar.this.viewManager.hide(selector);
                        } else {
                            selector.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        return button;
    }

    /**
     * When checked, also puts main into ColorPick delegation mode and installs listener;
     * unchecking hides the selector but leaves main's mode and listener as they are.
     */
    public ToolbarToggleColorButton newToggleColorSelector(final View selector,
            final FragmentMain main, final ColorPickListener listener) {
        final ToolbarToggleColorButton button = new ToolbarToggleColorButton(getContext());
        button.setId(AndroidUtils.getUniqueId());
        button.setTextOn("");
        button.setTextOff("");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.isPro()) {
                    button.setChecked(false);
                    Toolbar.this.onPro();
                    return;
                } else {
                    if (button.isChecked()) {
                        if (Toolbar.this.togglableViews != null) {
                            Toolbar.this.togglableViews.makeVisible(selector);
                        } else if (Toolbar.this.viewManager != null) {
                            Toolbar.this.viewManager.show(selector);
                        } else {
                            selector.setVisibility(View.VISIBLE);
                        }
                        // The value returned by setDelegationMode is run at once, before the color
                        // pick listener is registered.
                        main.setDelegationMode(FragmentMain.DelegationMode.ColorPick).run();
                        main.setColorPickListener(listener);
                    } else {
                        if (Toolbar.this.togglableViews != null) {
                            Toolbar.this.togglableViews.makeInvisible(selector);
                        } else if (Toolbar.this.viewManager != null) {
                            Toolbar.this.viewManager.hide(selector);
                        } else {
                            selector.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        return button;
    }

    /**
     * The separator is returned unattached; addSeparator builds one and adds it to the scrolling
     * container.
     */
    public ToolbarSeparator newSeparator() {
        return new ToolbarSeparator(getContext());
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void add(View v) {
        container.addView(v);
    }

    /**
     * Views are appended in argument order, so the first argument ends up leftmost.
     */
    public void add(View... views) {
        for (View v : views) {
            add(v);
        }
    }

    /**
     * The view gets exactly the given size and is centred in the horizontal container's row.
     */
    public void add(View v, int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        container.addView(v, params);
    }

    public void addLeft(View v) {
        leftContainer.addView(v);
    }

    public void addRight(View v) {
        rightContainer.addView(v);
    }

    public void addSeparator() {
        container.addView(newSeparator());
    }

    /**
     * Order matters here: the left and right containers receive ids and are added before the
     * scroll view, whose RIGHT_OF and LEFT_OF rules refer to those ids.
     */
    protected void init(Context context) {
        setBackgroundColor(getResources().getColor(R.color.toolbar_background));
    
        // Subclassed inline to keep leftFade and rightFade, the strength of the left and right
        // scroll hints, current after every layout and scroll.
        scrollView = new HorizontalScrollView(context) {
            float leftFade = 0, rightFade = 0;
    
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Layout can change both the view width and the content width, so the fades are
                // recomputed here as well as on scroll.
                updateFadeStrength();
            }
    
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                updateFadeStrength();
    
                // Logs both fade values, the new horizontal scroll position and the width of the
                // scrolled content.
                Log.d(Toolbar.TAG, StringDecoder2.decode("") + leftFade + StringDecoder2.decode("")
                        + rightFade + StringDecoder2.decode("") + l + StringDecoder2.decode("")
                        + getChildAt(0).getWidth());
            }
    
            // Each fade is the distance still scrollable on that side divided by
            // huge_horizontal_margin, capped at 1. Example with a 40 px margin: scrollX 10 gives
            // leftFade 0.25; content 500 px wide in a 300 px view gives rightFade min(1, (500 -
            // 310) / 40) = 1. Content narrower than the view makes rightFade negative, which draw
            // treats like zero.
            protected void updateFadeStrength() {
                final float left = getScrollX();
                final float scrollerWidth = getResources().getDimension(
                        R.dimen.huge_horizontal_margin);
                leftFade = Math.min(1.0f, left / scrollerWidth);
                rightFade = Math.min(1.0f, (getChildAt(0).getWidth() - (left + getWidth()))
                        / scrollerWidth);
            }
    
            // The hints are painted after super.draw so they lie over the buttons, and each arrow
            // appears only while its fade is above zero.
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                if (!showScrollHint)
                    return;
    
                if (leftFade > 0) {
                    drawArrow(leftFade, canvas, 1);
                }
                if (rightFade > 0) {
                    drawArrow(rightFade, canvas, -1);
                }
            }
    
            // scaleX is 1 for the left arrow and -1 for the right one. The first translate cancels
            // the scroll offset so the arrow stays at the visible edge instead of moving with the
            // content. Scaling around the centre and then translating by -centerX puts the origin
            // at the left edge at mid-height, or at the right edge when mirrored; the y offset
            // centerY - centerY is zero.
            protected void drawArrow(float fade, Canvas canvas, float scaleX) {
                canvas.save();
    
                canvas.translate(getScrollX(), 0);
                float centerX, centerY;
                centerX = canvas.getWidth() / 2.0f;
                centerY = canvas.getHeight() / 2.0f;
                canvas.translate(centerX, centerY);
                // mirror horizontally for the right-hand arrow
                canvas.scale(scaleX, 1);
                float unit = getResources().getDimension(R.dimen.scrollbar_arrow_unit);
                canvas.translate(-centerX, centerY - centerY);
                Paint arrowPaint = new Paint();
                int textColor = -1;
                arrowPaint.setAntiAlias(true);
                arrowPaint.setColor(textColor);
                // Opaque white (-1 as an ARGB int) scaled by fade; for example, fade 0.5 gives
                // alpha 110 for the circle and 128 for the arrow below.
                arrowPaint.setAlpha(Math.round(220 * fade));
    
                // A circle of radius equal to the full height, centred half a height outside the
                // edge, so only a rounded cap shows inside the view.
                canvas.drawCircle(-canvas.getHeight() / 2, 0, canvas.getHeight(), arrowPaint);
    
                // Moves the arrow 1.5 units inward from the edge.
                canvas.translate(unit * 1.5f, 0);
                arrowPaint.setMaskFilter(null);
                arrowPaint.setColor(0xff000000);
                arrowPaint.setAlpha(Math.round(fade * 255));
                // A triangle with its tip at -unit/2 and its base at unit/3, so it points toward
                // the edge; the mirror makes the right-hand copy point right.
                Path p = new Path();
                p.moveTo(-unit / 2, 0);
                p.lineTo(unit / 3, -unit / 2);
                p.lineTo(unit / 3, unit / 2);
                p.close();
    
                canvas.drawPath(p, arrowPaint);
    
                canvas.restore();
            }
    
            // Reports an opaque white background, which View uses when drawing fading edges.
            @Override
            public int getSolidColor() {
                return 0xffffffff;
            }
        };
        
        // WRAP_CONTENT lets the container grow wider than the scroll view, which is what gives the
        // scroll view anything to scroll; the params are FrameLayout ones because
        // HorizontalScrollView is a FrameLayout.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        scrollView.addView(container);
        
    
        RelativeLayout.LayoutParams params;
        leftContainer = new LinearLayout(context);
        leftContainer.setId(AndroidUtils.getUniqueId());
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftContainer, params);
        
        rightContainer = new LinearLayout(context);
        rightContainer.setId(AndroidUtils.getUniqueId());
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightContainer, params);
    
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
        params.addRule(RelativeLayout.LEFT_OF, rightContainer.getId());
        addView(scrollView, params);
        
        // A unique id lets a parent RelativeLayout position other views relative to this toolbar.
        setId(AndroidUtils.getUniqueId());
        
        // LayoutTransition is only available from API 11, so older devices add and remove views
        // without animation.
        if (Build.VERSION.SDK_INT >= 11) {
            container.setLayoutTransition(new LayoutTransition());
        }
    }

    public void setTogglableViews(TogglableViews togglableViews) {
        this.togglableViews = togglableViews;
    }

    public void setViewManager(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    /**
     * Stores the flag and requests a redraw so the arrows appear or vanish without waiting for the
     * next scroll.
     */
    public void setShowScrollHint(boolean showScrollHint) {
        this.showScrollHint = showScrollHint;
        postInvalidate();
    }

    /**
     * Called by the selector handlers when a pro-marked button is clicked; empty here, so only the
     * unchecking they do takes effect.
     */
    public void onPro() {
        
    }
}
