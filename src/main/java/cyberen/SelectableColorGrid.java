/*
 * Draws an array of colors as a grid of near-square cells that fills the view, and lets the user
 * pick one by touching or dragging. onDraw recomputes columns, rows and cell sizes on each draw,
 * and onTouch uses those values from the latest draw to map a touch to an index. Selection changes
 * go through selectIndex or selectColor, which redraw and notify every registered Listener.
 * setColors keeps the selected color when the new array still contains it.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zenderex.Colors;

import java.util.HashSet;

public class SelectableColorGrid extends View implements View.OnTouchListener {
    private static final String TAG = SelectableColorGrid.class.toString();
    public static class DefaultListener implements Listener {

        @Override
        public void colorChanged(int selectedColor) {}

        @Override
        public void colorUnselected() {}
    }
    public static interface Listener {
        public void colorChanged(int selectedColor);
        public void colorUnselected();
    }


    protected int selectedIndex = -1;
    protected int[] colors;
    protected int columns, rows;
    protected float cellWidth, cellHeight;
    protected float borderThickness = 3;
    protected Paint paint = new Paint();

    /**
     * A set, so a listener added twice is notified only once, and listeners are called in no fixed
     * order.
     */
    protected HashSet<Listener> listeners = new HashSet();

    public SelectableColorGrid(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context); }
    public SelectableColorGrid(Context context, AttributeSet attrs) { super(context, attrs); init(context); }
    public SelectableColorGrid(Context context) { super(context); init(context); }

    public void init(Context context) {
        borderThickness = AndroidUtils.cmToPixels(context, 0.05f);
        this.colors = Colors.getEvenColors(4, 4, 4);

        setOnTouchListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(colors == null) return;
        if (colors.length == 0) return;
        paint.setAntiAlias(true);

        int width=canvas.getWidth(), height=canvas.getHeight(), numColors=colors.length, index=0;

        // side of a square cell holding the average area per color
        int aveArea = width * height / numColors;
        float aveSide = (float)Math.sqrt(aveArea);
        // Example: a 400x300 canvas with 16 colors gives aveArea 7500 (integer division), aveSide
        // about 86.6, columns round(4.62) = 5 and rows round(3.46) = 3.
        columns = Math.max(1, Math.round(width / aveSide));
        rows = Math.max(1, Math.round(height / aveSide));

        while(rows*columns < numColors) rows++;
        while((rows-1)*columns >= numColors) rows--;

        // The loops above set rows to the fewest that fit every color: in the example, 15 cells is
        // fewer than 16, so rows rises to 4, giving 80x75 cells with one color in the last row.
        cellWidth = (float) width / columns;
        cellHeight = (float) height / rows;
        paint.setStyle(Paint.Style.FILL);
        for(int row=0; row < rows; row++) {
            for(int column=0; column < columns; column++) {
                if (index < numColors) {
                    paint.setColor(colors[index]);
                    canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, paint);

                    if(index == selectedIndex) {
                        paint.setColor(Color.BLACK);
                        paint.setStrokeWidth(borderThickness);
                        paint.setStyle(Paint.Style.STROKE);

                        // The stroke is centered on its rectangle, so insetting by half its width
                        // keeps the whole border inside the cell, where cells drawn later cannot
                        // paint over it.
                        float offset = borderThickness / 2;
                        canvas.drawRect(column * cellWidth + offset, row * cellHeight + offset, (column + 1) * cellWidth - offset, (row + 1) * cellHeight - offset, paint);
                        paint.setStyle(Paint.Style.FILL);
                    }
                }
                index++;
            }
        }

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(borderThickness);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        action = action & MotionEvent.ACTION_MASK;
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX(), y = event.getY();
            int column = (int)(x / cellWidth);
            int row = (int)(y / cellHeight);

            int index = row * columns + column;
            // The column check rejects touches at or past the right edge, which would otherwise
            // wrap into the next row's index. Rows below the grid and empty cells in the last row
            // fail the length check.
            if(column >= 0 && column < columns && index >= 0 && index < colors.length) {
                selectIndex(index);
            }

        }
        // Consuming every event keeps MOVE events coming, so dragging moves the selection.
        return true;
    }

    /**
     * index must lie within colors; colorChanged fires even when that index was already selected.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        postInvalidate();
        fireColorChanged(colors[selectedIndex]);
    }

    /**
     * Does nothing if colors is null or the current selection already has this color. Otherwise
     * the first matching index wins; with no match the selection is cleared and colorUnselected
     * fires, even if nothing was selected before.
     */
    public void selectColor(int color) {
        if(colors != null) {
            if(selectedIndex < 0 || selectedIndex >= colors.length || colors[selectedIndex] != color) {
                for (int i = 0; i < colors.length; i++) {
                    if (colors[i] == color) {
                        selectIndex(i);
                        return;
                    }
                }

                selectedIndex = -1;
                postInvalidate();
                fireColorUnselected();
            }
        }
    }

    public void addListener(Listener listener) { listeners.add(listener); }
    public void removeListener(Listener listener) { listeners.remove(listener); }
    public void fireColorChanged(int value) { for(Listener listener : listeners) listener.colorChanged(value); }
    public void fireColorUnselected() { for(Listener listener : listeners) listener.colorUnselected(); }

    /**
     * The old selected color is read before the swap and searched for in the new array. If it sits
     * at the same index there, selectColor leaves the selection alone and fires nothing.
     */
    public void setColors(int[] colors) {
        int previousSelectedColor = 0;
        if(selectedIndex >= 0 && this.colors != null && selectedIndex < this.colors.length) previousSelectedColor = this.colors[selectedIndex];
        this.colors = colors;
        postInvalidate();
        if(selectedIndex >= 0) selectColor(previousSelectedColor);
    }
}
