/*
 * Builds a tip view from a layout resource, fills its vertical container with text lines and
 * images cut from a content string, and adds it to a caller-supplied container. The one-time
 * variants pass the work through RunOnce under a key, and the press variants set listeners that
 * log an analytics event and then show the tip. closeTipRunnable is the shared state: showTip sets
 * it once a tip is added and closeTip clears it, and while it is set, further showTip calls add
 * nothing. With closeOnTap set, tapping the tip or its scroll view calls closeTip.
 */
package zpfr.ui.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenderex.Log;
import zenderex.RunOnce;

import cyberen.AndroidUtils;
import cyberen.BypassableScrollview;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.ui.PapActivity;

/**
 * Shows a tip inside a container view.
 */
public class TipDisplay {
    /**
     * Used as the log tag in closeTip; Class.toString gives the class name with a 'class ' prefix.
     */
    public static final String TAG = TipDisplay.class.toString();

    // If on, one-time tips are shown every time. Good for testing.
    protected boolean alwaysShowOneTime = false;

    /**
     * The id of the layout to inflate as the tip. Must contain 'tip_container'; 'tip_bypassable_scrollview' is optional.
     */
    protected int tipLayoutId = R.layout.tip;

    /**
     * Supplies the UI thread, inflater, resources and string lookups for every tip.
     */
    protected PapActivity activity;
    /**
     * Receives the inflated tip view and is where closeTip removes it from.
     */
    protected ViewGroup container;

    /**
     * Read only while a tip is built, so changing it does not affect a tip already shown.
     */
    protected boolean closeOnTap = true;

    /**
     * Optional layout params for addView; null means the container's default params are used.
     */
    protected ViewGroup.LayoutParams params = null;

    /**
     * Non-null exactly while a tip added by showTip is in the container; it removes that view and
     * also serves as the shown flag for isTipShown and the guard in showTip.
     */
    protected Runnable closeTipRunnable = null;
    protected int textColor = Color.BLACK;

    /**
     * Delegates with null params, so the tip gets the container's default layout params.
     */
    public TipDisplay(PapActivity activity, ViewGroup container) {
        this(activity, container, null);
    }

    public TipDisplay(PapActivity activity, ViewGroup container, ViewGroup.LayoutParams params) {
        this.activity = activity;
        this.container = container;
        this.params = params;
    }

    /**
     * Splits the content at markers into text lines and images; the images are taken from r in order.
     */
    public void showTip(final String content, final int... r) {
        // All view work is posted to the UI thread, so the tip appears after this method returns,
        // not during it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // A tip is already shown: this call is dropped, not queued, so closeTip must
                    // run before new content can appear.
                    if (closeTipRunnable != null) {
                        return;
                    }

                    // Inflated without a parent so it can be added to container afterwards, with
                    // or without params.
                    final ViewGroup tipView = (ViewGroup) activity.getLayoutInflater().inflate(tipLayoutId, null, false);

                    final LinearLayout verticalLayout = (LinearLayout) tipView.findViewById(R.id.tip_container);
                    // May be null, since the layout only has to contain tip_container; the tap
                    // setup below checks for this.
                    final BypassableScrollview tipScrollView = (BypassableScrollview) tipView.findViewById(R.id.tip_bypassable_scrollview);

                    // Go through the content and insert views with text and drawables.

                    int currentIndex = 0;
                    // imageCount indexes r; j counts calls to the three-argument addLine, and only
                    // the call made with j == 0 asks for bold.
                    int imageCount = 0;
                    int j = 0;

                    // Each pass finds the next marker at or after currentIndex, adds the text
                    // before it, and moves past it; setting currentIndex to -1 ends the loop.
                    do {
                        int imageLocationStart = content.indexOf(StringDecoder2.decode(""), currentIndex);
                        int imageLocationEnd = content.indexOf(StringDecoder2.decode(""), currentIndex);

                        // No marker left: the rest of the content becomes the last line. Content
                        // with no marker at all, such as 'Hello', yields one bold line 'Hello' and
                        // the loop ends.
                        if (imageLocationStart < 0 && imageLocationEnd < 0) {
                            addLine(verticalLayout, content.substring(currentIndex), j == 0);
                            j++;
                            currentIndex = -1;
                            continue;
                        }

                        // The first marker comes first: the text before it is added as a plain,
                        // never bold line, followed by the next image from r.
                        if (imageLocationStart >= 0 && (imageLocationEnd < 0 || imageLocationEnd > imageLocationStart)) {
                            addLine(verticalLayout, content.substring(currentIndex, imageLocationStart));
                            // Markers beyond r.length add no image, so extra markers drop out
                            // instead of indexing past the array.
                            if (imageCount < r.length) {
                                addImage(verticalLayout, r[imageCount]);
                                imageCount++;
                            }
                            // Moves currentIndex three characters past the marker position.
                            currentIndex = imageLocationStart + 3;
                            continue;
                        }

                        // Otherwise the second marker comes first: the text before it is added as
                        // a line, bold only while j is still 0.
                        addLine(verticalLayout, content.substring(currentIndex, imageLocationEnd), j == 0);
                        j++;
                        currentIndex = imageLocationEnd + 3;
                    } while (currentIndex >= 0);

                    // The tip is added to the container only after all its lines and images are
                    // built.
                    if (params == null) {
                        container.addView(tipView);
                    } else {
                        container.addView(tipView, params);
                    }

                    // Captures this tipView so closeTip removes exactly the view added here.
                    closeTipRunnable = new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(tipView);
                        }
                    };

                    if (closeOnTap) {
                        tipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTip();
                            }
                        });

                        // Hooked on the scroll view as well, when the layout has one, so taps on
                        // it close the tip too.
                        if (tipScrollView != null) {
                            tipScrollView.setOnTap(new Runnable() {
                                @Override
                                public void run() {
                                    closeTip();
                                }
                            });
                        }
                    }

                }
            }
        });
    }

    /**
     * Adds content as a left-aligned TextView using the tip gap and margin dimensions; an empty
     * segment, such as text between two adjacent markers, adds nothing.
     */
    private void addLine(LinearLayout verticalLayout, String content) {
        if (content.isEmpty()) {
            return;
        }

        TextView newTextView = new TextView(activity);
        newTextView.setText(content);

        newTextView.setTextColor(textColor);

        AndroidUtils.addToVerticalLinearLayoutWrapLeft(verticalLayout, newTextView,
                (int) activity.getResources().getDimension(R.dimen.tip_content_vertical_gap),
                (int) activity.getResources().getDimension(R.dimen.tip_content_horizontal_margin));
    }

    /**
     * Same as the two-argument version, except that firstLine makes the text bold.
     */
    private void addLine(LinearLayout verticalLayout, String content, boolean firstLine) {
        if (content.isEmpty()) {
            return;
        }

        TextView newTextView = new TextView(activity);
        newTextView.setText(content);

        newTextView.setTextColor(textColor);
        if (firstLine) {
            newTextView.setTypeface(null, Typeface.BOLD);
        }

        AndroidUtils.addToVerticalLinearLayoutWrapLeft(verticalLayout, newTextView,
                (int) activity.getResources().getDimension(R.dimen.tip_content_vertical_gap),
                (int) activity.getResources().getDimension(R.dimen.tip_content_horizontal_margin));
    }

    /**
     * Adds the drawable centred, with the same gap and margin dimensions as the text lines.
     */
    private void addImage(LinearLayout verticalLayout, int imageResourceId) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(imageResourceId);

        AndroidUtils.addToVerticalLinearLayoutWrapCenter(verticalLayout, imageView,
                (int) activity.getResources().getDimension(R.dimen.tip_content_vertical_gap),
                (int) activity.getResources().getDimension(R.dimen.tip_content_horizontal_margin));
    }

    /**
     * Content can contain images just as in {@link #showTip(String, int...)}
     */
    public void showOneTimeTip(final String key, final String content, final int... r) {
        // Wraps showTip so it can either run at once or be handed to RunOnce.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showTip(content, r);
            }
        };

        // alwaysShowOneTime bypasses RunOnce, so the tip shows on every call.
        if (alwaysShowOneTime) {
            runnable.run();
        } else {
            // RunOnce decides, under the prefixed key, whether the runnable runs.
            RunOnce.runAsync(StringDecoder2.decode("") + key, activity, runnable);
        }
    }

    /**
     * tipContentId is resolved to text only when the runnable runs, not at call time.
     */
    public void showOneTimeTip(final String key, final int tipContentId, final int... r) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showTip(activity.getString(tipContentId), r);
            }
        };

        if (alwaysShowOneTime) {
            runnable.run();
        } else {
            RunOnce.runAsync(StringDecoder2.decode("") + key, activity, runnable);
        }
    }

    /**
     * Replaces any long-click listener on view; each long press logs an event and shows the tip,
     * and returning true marks the long press as handled.
     */
    public void addLongPressTip(View view, final String content, final int... r) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");

                showTip(content, r);
                return true;
            }
        });
    }

    public void addLongPressTip(View view, final int tipContentId, final int... r) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The resource entry name, not the text, is sent with the event, so the event
                // identifies the tip by its resource name.
                String stringName = activity.getResources().getResourceEntryName(tipContentId);
                activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), stringName);

                showTip(activity.getString(tipContentId), r);
                return true;
            }
        });
    }

    /**
     * Replaces the view's click listener, so its previous click action no longer runs; each tap
     * logs an event and shows the tip.
     */
    public void addShortPressTip(View view, final int tipContentId, final int... r) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String stringName = activity.getResources().getResourceEntryName(tipContentId);
                activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), stringName);

                showTip(activity.getString(tipContentId), r);
            }
        });
    }

    public void setAlwaysShowOneTime(boolean alwaysShowOneTime) {
        this.alwaysShowOneTime = alwaysShowOneTime;
    }

    /**
     * Returns this for chaining; takes effect on the next showTip, where the layout is inflated.
     */
    public TipDisplay setTipLayoutId(int tipLayoutId) {
        this.tipLayoutId = tipLayoutId;
        return this;
    }

    /**
     * Returns this for chaining; only tips built after this call use the new value.
     */
    public TipDisplay setCloseOnTap(boolean closeOnTap) {
        this.closeOnTap = closeOnTap;
        return this;
    }

    /**
     * closeTipRunnable is set inside the work showTip posts to the UI thread, so this stays false
     * until that work has run.
     */
    public boolean isTipShown() {
        return closeTipRunnable != null;
    }

    /**
     * Does nothing when no tip is shown, so repeated taps cause no extra work; the removal runs on
     * whichever thread calls this.
     */
    public synchronized void closeTip() {
        Log.d(TAG, StringDecoder2.decode("") + closeTipRunnable);

        if (closeTipRunnable == null) {
            return;
        }

        closeTipRunnable.run();
        // Cleared after the removal so the next showTip is accepted.
        closeTipRunnable = null;
    }
}
