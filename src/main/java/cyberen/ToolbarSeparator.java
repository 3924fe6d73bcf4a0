/*
 * Draws a vertical divider for the toolbar: a plain View filled with the separator color, as tall
 * as its parent and toolbar_width wide.
 */
package cyberen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import zpfr.R;

public class ToolbarSeparator extends View {
    protected static Bitmap proBmp;

    protected Paint paint;

    protected boolean showPro = false;

    public ToolbarSeparator(Context context) {
        super(context);
        paint = new Paint();
        init(context);
    }

    public ToolbarSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        init(context);
    }

    public ToolbarSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        init(context);
    }

    /**
     * Loads the shared pro badge once, as the button classes do, and gives the divider
     * LinearLayout params so it sizes correctly inside the toolbar's row.
     */
    protected void init(Context context) {
        if (proBmp == null) {
            proBmp = BitmapFactory.decodeResource(getResources(), R.drawable.access_pro);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.toolbar_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setBackgroundColor(getResources().getColor(R.color.toolbar_separator));
    }
}
