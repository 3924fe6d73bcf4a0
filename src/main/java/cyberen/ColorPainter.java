/*
 * Paints colour swatches for a FluidSelector: a frame, a tiled background bitmap that shows
 * through translucent colours, the colour on top, and its hex text in black or white for contrast.
 * Integer objects can also get a close icon at the top right; SelectableColor objects get a black
 * frame when selected and a white one otherwise. Other object types draw nothing. Both bitmaps are
 * decoded once in the constructor and reused, as is the one Paint.
 */
package cyberen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import zenderex.Bitmaps;

import zpfr.R;

public class ColorPainter implements FluidSelector.ObjectPainter {

    protected Paint paint = new Paint();
    protected View view; 
    /**
     * Tiled under each swatch so that a translucent colour lets it show.
     */
    protected Bitmap patternBMP;
    protected float width;
    protected float height;
    protected boolean hasCloseButton;
    /**
     * Decoded only when hasCloseButton is true and null otherwise; paint uses it only under the
     * same flag.
     */
    protected Bitmap closeBMP;
    
    
    
    public ColorPainter(View view, float width, float height) {
        this(view, width, height, false);
    }

    public ColorPainter(View view, float width, float height, boolean hasCloseButton) {
        super();
        this.width = width;
        this.height = height;
        this.view = view;
        this.hasCloseButton = hasCloseButton;
        patternBMP = BitmapFactory.decodeResource(view.getResources(), R.drawable.alpha_background);
        closeBMP = null;
        if (hasCloseButton) {
            closeBMP = BitmapFactory.decodeResource(view.getResources(), R.drawable.close); 
        }
        paint.setStyle(Paint.Style.FILL);
    }






    @Override
    public void paint(Object object, Canvas canvas, float maxWidth, float maxHeight) {
        // Drawing order matters: frame, then tiled bitmap, then the colour over it, then the text,
        // so the colour's alpha blends with the bitmap.
        if (object instanceof Integer) {
            Integer color = (Integer)object;
            paint.setAntiAlias(true);

            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, maxWidth, maxHeight, paint);
            
            // The 5 dp inset leaves the frame visible as a border; the text and close icon sit
            // twice that far in.
            float padding = AndroidUtils.dpToPixels(view.getContext(), 5);
            
            Shader shader = new BitmapShader(patternBMP, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            canvas.drawRect(padding, padding, maxWidth-padding, maxHeight - padding, paint);
            // The shader is cleared so the colour fill and text are drawn flat.
            paint.setShader(null);
            paint.setColor(color);

            canvas.drawRect(padding, padding, maxWidth-padding, maxHeight - padding, paint);
            
            // Text starts white and switches to black when luminance is above 150 or alpha is
            // below 128, where the light background shows through.
            boolean whiteText = true;

            // If large luminance or decent transparency
 
            if (Bitmaps.getLuminance(color) > 150) { 
                whiteText = false;
            } else if (Color.alpha(color) < 128) {
                whiteText = false;
            }
 
            int textColor = whiteText ? Color.WHITE : Color.BLACK;

            
            paint.setColor(textColor);
            // Text size 22 is in raw pixels and is not scaled by density.
            paint.setTextSize(22);
            canvas.drawText(Bitmaps.getColorHexString(color), padding*2, maxHeight - padding*2, paint);
            if (hasCloseButton) {
                // Placed twice the padding in from the top-right corner, offset by the bitmap's
                // own width.
                canvas.drawBitmap(closeBMP, maxWidth - padding*2 - closeBMP.getWidth(), padding*2, paint);
            }
        } else if (object instanceof SelectableColor) {
            SelectableColor selectableColor = (SelectableColor)object;
            int color = selectableColor.color;
            paint.setAntiAlias(true);

            // The frame colour shows selection: black when selected, white otherwise.
            paint.setColor(selectableColor.selected ? Color.BLACK : Color.WHITE);
            canvas.drawRect(0, 0, maxWidth, maxHeight, paint);
            
            float padding = AndroidUtils.dpToPixels(view.getContext(), 5);
            
            Shader shader = new BitmapShader(patternBMP, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            canvas.drawRect(padding, padding, maxWidth-padding, maxHeight - padding, paint);
            paint.setShader(null);
            paint.setColor(color);

            canvas.drawRect(padding, padding, maxWidth-padding, maxHeight - padding, paint);
            
            boolean whiteText = true;

            // If large luminance or decent transparency
 
            if (Bitmaps.getLuminance(color) > 150) { 
                whiteText = false;
            } else if (Color.alpha(color) < 128) {
                whiteText = false;
            }
 
            int textColor = whiteText ? Color.WHITE : Color.BLACK;

            
            paint.setColor(textColor);
            paint.setTextSize(22);
            // Selectable swatches never draw a close icon, whatever hasCloseButton is.
            canvas.drawText(Bitmaps.getColorHexString(color), padding*2, maxHeight - padding*2, paint);

            
        }
    }

}
