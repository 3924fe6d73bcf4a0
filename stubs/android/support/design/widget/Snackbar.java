// Stand-in for the design library's android.support.design.widget.Snackbar (served only as an AAR):
// only the members the project calls. A minimal bar with the message and an action button, shown for a
// while at the bottom of the nearest FrameLayout above the given view (e.g. the activity's content).
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new LinearLayout(parent.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xff323232);
        TextView message = new TextView(parent.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        View v = view;
        while (v != null) {
            if (v instanceof FrameLayout) {
                parent = (ViewGroup) v;
                break;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        if (parent == null) {
            parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getRootView();
        }
        return new Snackbar(parent, text, duration);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        Button action = new Button(parent.getContext());
        action.setText(resId);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        bar.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parent.addView(bar, params);
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }

    public void dismiss() {
        if (bar.getParent() == parent) {
            parent.removeView(bar);
        }
    }
}
