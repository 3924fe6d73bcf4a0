/*
 * Converts dp to pixels using the display metrics of the given context.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

// Screen unit conversions
public class Utils {

    /** Converts density-independent pixels to pixels for the display of the context */
    public static float dpToPx(Context context, float dp) {
        // At density 2.0, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
