/*
 * Keeps a group of views of which at most one is shown. It slides the chosen view in from the
 * bottom and slides any visible ones out, with optional show and hide callbacks and an attached
 * top view that slides from the top alongside it. selectedView records the shown view, and the
 * shared hide animation's end listener spares only that view. Every other view and its top view
 * are set GONE only when that animation ends, so views sliding out stay visible until then.
 */
package cyberen;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import zenderex.Collections;
import zenderex.Log;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.StringDecoder2;

import zpfr.R;

public class TogglableViews {
    private static final String TAG = TogglableViews.class.toString();
    protected ArrayList<View> views;
    protected Animation makeVisibleAnimation, makeInvisibleAnimation, makeVisibleTopAnimation, makeInvisibleTopAnimation;
    protected View selectedView;
    protected HashMap<View, Runnable> viewToOnShow = new HashMap(), viewToOnHide = new HashMap();
    protected HashMap<View, View> attachedTopViews = new HashMap();
    public TogglableViews(Activity activity, View... views) {
        this.views = Collections.arrayList(views);

        // Loads the bottom pair of animations for the views themselves and the top pair for
        // attached top views.
        makeVisibleAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_from_bottom);
        makeInvisibleAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_to_bottom);

        makeVisibleTopAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_from_top);
        makeInvisibleTopAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_to_top);

        makeInvisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for(View view : TogglableViews.this.views) {
                    // The newly shown view is spared here; after makeInvisible or hideAll,
                    // selectedView is null, so every view is hidden.
                    if (view != selectedView) {
                        view.setVisibility(View.GONE);
                        if(attachedTopViews.containsKey(view)) {
                            attachedTopViews.get(view).setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void add(View view) { views.add(view); }
    public void add(View... views) { for(View view : views) add(view); }

    /**
     * These callbacks replace any earlier pair registered for the same view.
     */
    public void addBehavior(View view, Runnable onShow, Runnable onHide) { viewToOnShow.put(view, onShow); viewToOnHide.put(view, onHide); }
    public void attachTopView(View view, View topView) {
        attachedTopViews.put(view, topView);
    }

    /**
     * Only GONE counts as hidden, so a view that is INVISIBLE is treated as shown and gets hidden.
     */
    public void toggle(View view) { boolean shouldShow = view.getVisibility() == View.GONE ? true : false; if(shouldShow) makeVisible(view); else makeInvisible(view); }

    public void makeInvisible(View view) {
        // The view is set GONE before its slide-out starts. Clearing selectedView below makes the
        // end listener also hide the attached top view, since the top animation has no listener of
        // its own.
        view.setVisibility(View.GONE);

        if(viewToOnHide.containsKey(view)) viewToOnHide.get(view).run();
        if(attachedTopViews.containsKey(view)) {
            View topView = attachedTopViews.get(view);
            topView.startAnimation(makeInvisibleTopAnimation);
        }

        view.startAnimation(makeInvisibleAnimation);

        selectedView = null;
    }
    public void makeVisible(View view) {
        // Every visible view slides out and has its hide callback run. This includes the target
        // itself if it is already visible, so its hide callback runs before its show callback.
        for(View view2 : views) {
            if(view2.getVisibility() == View.VISIBLE) {
                view2.startAnimation(makeInvisibleAnimation);
                if(viewToOnHide.containsKey(view2)) viewToOnHide.get(view2).run();
                if(attachedTopViews.containsKey(view2)) attachedTopViews.get(view2).startAnimation(makeInvisibleTopAnimation);
            }
        }

        view.setVisibility(View.VISIBLE);
        Log.d(TAG, StringDecoder2.decode("") + view + StringDecoder2.decode(""));

        if(viewToOnShow.containsKey(view)) viewToOnShow.get(view).run();
        if(attachedTopViews.containsKey(view)) {
            View topView = attachedTopViews.get(view);
            topView.setVisibility(View.VISIBLE);
            topView.startAnimation(makeVisibleTopAnimation);
        }
        // This is set before the slide-in so that the end listener of the slide-outs started above
        // keeps this view visible.
        selectedView = view;
        view.startAnimation(makeVisibleAnimation);
    }
    /**
     * Hides every view at once without waiting for the animations. Hide callbacks run only for
     * views that were VISIBLE, but top views are set GONE for every view.
     */
    public void hideAll() {
        for(View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                view.startAnimation(makeInvisibleAnimation);
                if(viewToOnHide.containsKey(view)) viewToOnHide.get(view).run();
            }
            view.setVisibility(View.GONE);
            if(attachedTopViews.containsKey(view)) attachedTopViews.get(view).setVisibility(View.GONE);
        }
        selectedView = null;
    }
}
