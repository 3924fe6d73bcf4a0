/*
 * Draws a black grid over content shown through a transform matrix, one line at each whole content
 * coordinate, and only once zoom exceeds 10 screen pixels per unit. setMatrix caches the matrix
 * values and its inverse, setBounds limits the grid to a content rectangle, and setDisabled turns
 * drawing off. Each of these requests a redraw.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PixelGridView extends View {
    private static final String TAG = PixelGridView.class.toString();
    protected int thickness = 3;

    protected Matrix matrix;
    protected float maxX = Float.MAX_VALUE;
    protected float maxY = Float.MAX_VALUE;
    protected float minX = Float.MIN_VALUE;
    protected float minY = Float.MIN_VALUE;
    protected Matrix inverseMatrix = new Matrix();
    protected float[] matrixValues = new float[9];
    protected Paint paint = new Paint();
    protected boolean disabled;
    
    public PixelGridView(Context context) {
        super(context);
        init(context);
    }

    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PixelGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // Line width is 0.05 cm converted to pixels, so it keeps the same physical size on any
        // screen density.
        thickness = (int) AndroidUtils.cmToPixels(context, 0.05f);

        setMatrix(new Matrix());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(disabled) {
            return;
        }
        
        // Only the scale and translation entries are read, so a content point x lands at x *
        // xScale + offsetX on screen.
        float xScale = matrixValues[Matrix.MSCALE_X];
        float yScale = matrixValues[Matrix.MSCALE_Y];
        float offsetX = matrixValues[Matrix.MTRANS_X];
        float offsetY = matrixValues[Matrix.MTRANS_Y];


        if (!gridShowable()) {
            return;
        }

        // The view rectangle mapped through the inverse gives the visible content range, so only
        // lines that can appear are drawn. For example, width 100, scale 20 and offset -30 give
        // left 1.5 and right 6.5, so x runs from 1 to 7.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        inverseMatrix.mapRect(rectF);

        paint.setColor(Color.BLACK);
        // Lines thin out at low zoom: at scale 15 the width is the smaller of thickness and 3.
        paint.setStrokeWidth(Math.min(thickness, Math.min(xScale, yScale) / 5));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // The content bounds, mapped to screen and clipped to the view, fix where each line starts
        // and ends.
        float minScreenX = Math.max(0, minX * xScale + offsetX);
        float maxScreenX = Math.min(getWidth(), maxX * xScale + offsetX);
        float minScreenY = Math.max(0, minY * yScale + offsetY);
        float maxScreenY = Math.min(getHeight(), maxY * yScale + offsetY);

        for (float x = Math.max(minX, (float) Math.floor(rectF.left));
             x <= Math.min(maxX, Math.ceil(rectF.right));
             x++) {
            float screenX = x * xScale + offsetX;
            canvas.drawLine(screenX, minScreenY, screenX, maxScreenY, paint);
        }
        for (float y = Math.max(minY, (float) Math.floor(rectF.top));
             y <= Math.min(maxY, Math.ceil(rectF.bottom));
             y++) {
            float screenY = y * yScale + offsetY;
            canvas.drawLine(minScreenX, screenY, maxScreenX, screenY, paint);
        }
    }

    public boolean gridShowable() {
        // Both scales must be above 10; at exactly 10 no grid is drawn.
        return Math.min(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]) > 10;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        matrix.getValues(matrixValues);
        matrix.invert(inverseMatrix);
        postInvalidate();
    }

    public void setBounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        postInvalidate();
    }
    
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

}
