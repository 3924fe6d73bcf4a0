/*
 * Watches the maximum output pixel count in the model's settings and, when it changes after the
 * first check, shows a snackbar whose action clears the cache and recomputes the result.
 */
package zpfr.ui.util;

import android.support.design.widget.Snackbar;
import android.view.View;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.ui.PapActivity;

public class ResolutionHandler {

    protected PapActivity activity;

    /**
     * -1 means no value has been seen yet, so the first check only records the setting; values
     * 1000000 then 2000000 show one snackbar, and 2000000 again shows none.
     */
    protected int currentMaxOutputPixelCount = -1;

    public ResolutionHandler(PapActivity activity){
        this.activity = activity;
    }

    public void checkForResolutionChange() {

        int newOutputPixelCount = activity.getModel().getSettings().maxOutputPixelCount;

        if (currentMaxOutputPixelCount < 0) {
            currentMaxOutputPixelCount = newOutputPixelCount;
        } else if (currentMaxOutputPixelCount != newOutputPixelCount) {
            currentMaxOutputPixelCount = newOutputPixelCount;
            Snackbar.make(activity.getCoordinatorLayout(), StringDecoder2.decode(""), Snackbar.LENGTH_LONG)
                    .setAction(R.string.recompute_snackbar_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.clearCacheAndRecomputeResult();
                        }
                    }).show();
        }
    }
}
