/*
 * Extends the pausable button with an access badge. PRO or GOLD draws a bitmap in the top-right
 * corner over whatever the parent drew, and NONE draws no badge. Both bitmaps are decoded once at
 * construction, and each change of access type triggers a redraw.
 */
package cyberen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import zpfr.R;
import zpfr.model.AccessType;

public class PausableProButton extends PausableButton {

    protected AccessType accessType = AccessType.NONE;
    protected Paint paint = new Paint();
    protected Bitmap proBmp;
    protected Bitmap goldBmp;

    public PausableProButton(Context context) {
        super(context);
        initBmp(context);
    }

    public PausableProButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBmp(context);
    }

    public PausableProButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBmp(context);
    }

    public void setAccessType(AccessType accessType) {
        this.accessType = accessType;
        postInvalidate();
    }

    public void setGoldAccess() {
        setAccessType(AccessType.GOLD);
    }

    public void setProAccess() {
        setAccessType(AccessType.PRO);
    }

    /**
     * Clears only a PRO badge; a GOLD badge is left as it is.
     */
    public void removeProAccess() {
        if (accessType == AccessType.PRO) {
            setAccessType(AccessType.NONE);
        }
    }

    protected void initBmp(Context context) {
        proBmp = BitmapFactory.decodeResource(getResources(), R.drawable.access_pro);
        goldBmp = BitmapFactory.decodeResource(getResources(), R.drawable.access_gold_small);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The parent draws first so the badge sits on top. The x value puts the bitmap's right
        // edge at the canvas edge: a 96 px canvas and a 24 px badge give x = 72.
        super.onDraw(canvas);
        if (accessType == AccessType.PRO) {
            canvas.drawBitmap(proBmp, canvas.getWidth() - proBmp.getWidth(), 0, paint);
        } else if (accessType == AccessType.GOLD) {
            canvas.drawBitmap(goldBmp, canvas.getWidth() - goldBmp.getWidth(), 0, paint);
        }
    }
}
