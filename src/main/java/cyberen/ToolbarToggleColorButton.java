/*
 * Draws a toggle button as a color swatch: a square of color_button_box_size centred in the view,
 * filled first with a tiled alpha pattern and then with the chosen color, so translucent colors
 * let the pattern show through, and outlined in black. After that, the parent's onDraw adds any
 * label, icon and pro badge on top. initialize runs after each parent constructor has finished
 * init, building the border width and the pattern shader once per button.
 */
package cyberen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;

import zpfr.R;

public class ToolbarToggleColorButton extends ToolbarToggleButton {
    protected int color;

    protected BitmapShader patternAlphaShader;

    protected float borderThickness;

    public ToolbarToggleColorButton(Context context) {
        super(context);
        initialize(context);
    }

    public ToolbarToggleColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ToolbarToggleColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected void initialize(Context context) {
        // A border 0.05 cm thick, converted to pixels so it looks the same on any screen density.
        borderThickness = AndroidUtils.cmToPixels(context, 0.05f);
        Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_background);
        // REPEAT in both directions tiles the pattern bitmap across the whole swatch, whatever its
        // size.
        patternAlphaShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    /**
     * With a 40 px box on a 48 px canvas the centre is 24 and the swatch spans 4 to 44; boxSize /
     * 2 uses integer division, so an odd size such as 41 is treated as 40.
     */
    @Override
    public void onDraw(Canvas canvas) {
        int boxSize = getResources().getDimensionPixelSize(R.dimen.color_button_box_size);
        paint.setStyle(Style.FILL);

        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        float left = centerX - boxSize / 2;
        float top = centerY - boxSize / 2;
        float right = centerX + boxSize / 2;
        float bottom = centerY + boxSize / 2;

        // Draw black&white alpha background.
        paint.setShader(patternAlphaShader);
        canvas.drawRect(left, top, right, bottom, paint);

        // Draw color.
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);

        // Border.
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        final float brd = borderThickness;
        paint.setStrokeWidth(brd);
        // A stroke is centred on its path, so pulling the outline in by half the stroke width
        // keeps the whole border inside the swatch.
        float b = boxSize / 2 - brd / 2;
        canvas.drawRect(centerX - b, centerY - b, centerX + b, centerY + b, paint);

        // Drawn last so label and badge lie over the swatch; the parent resets the paint to FILL
        // before drawing text.
        super.onDraw(canvas);
    }
}
