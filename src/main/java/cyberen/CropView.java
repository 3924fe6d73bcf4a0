/*
 * Overlays a movable crop rectangle, held in the edge fields x1, y1, x2 and y2 in view pixels, on
 * whatever lies beneath the view. A touch-down picks edges or the whole box into the drag bitmask.
 * Each move then shifts those edges, clamped to the view and to bounds, and keepAspectRatio
 * reshapes the box when a ratio is set. onDraw shades everything outside the box and draws its
 * border, a thirds grid and four edge handles. setBounds, setDefaultCrop, setFullImageCrop and
 * setAspectRatio place the box, and getCropBounds reads it back.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image cropping view. Shows a frame with handles in the middle of each edge that can be dragged around.
 */
public class CropView extends View
{
    private static final String TAG = CropView.class.toString();

    /**
     * Drag flags are separate bits so one gesture can combine an X edge with a Y edge. For
     * example, DRAG_X1 | DRAG_Y1 = 5 moves the left and top edges together, while DRAG_BOX is only
     * ever set alone.
     */
    protected static final int DRAG_NONE = 0;

    protected static final int DRAG_X1 = 1;

    protected static final int DRAG_X2 = 2;

    protected static final int DRAG_Y1 = 4;

    protected static final int DRAG_Y2 = 8;

    protected static final int DRAG_BOX = 16;

    /**
     * Limits the crop edges may reach. With the infinite default, only the view size limits the
     * edges, and the size caps in keepAspectRatio never trigger.
     */
    protected RectF bounds = new RectF(Float.NEGATIVE_INFINITY,
                                       Float.NEGATIVE_INFINITY,
                                       Float.POSITIVE_INFINITY,
                                       Float.POSITIVE_INFINITY);

    /** The X coordinate of center of the first handle. */
    protected float x1 = 0;

    /** The X coordinate of center of the second handle. */
    protected float x2 = 0;

    /** The Y coordinate of center of the first handle. */
    protected float y1 = 0;

    /** The Y coordinate of center of the second handle. */
    protected float y2 = 0;

    /**
     * Width divided by height that the box must keep; zero or a negative value turns the
     * constraint off.
     */
    protected float aspectRatio = 0;

    /**
     * Last pointer position, so each move applies only the delta since the previous event.
     */
    protected float lastTouchX = 0;

    protected float lastTouchY = 0;

    /**
     * Set once a crop has been placed, so later size changes do not reset the user's box.
     */
    protected boolean initialized = false;

    /**
     * Bitmask of DRAG_* flags, chosen on touch-down and cleared on touch-up.
     */
    protected int drag = 0;

    /**
     * Touch tolerance in pixels around an edge for grabbing it; it is set larger than the drawn
     * handle.
     */
    protected float handleRadius = 100;

    /**
     * Radius of the translucent outer handle disc; smallRadius is the solid inner dot.
     */
    protected int radius = 20;

    protected int smallRadius = radius / 4;

    protected int thickness = 3;

    protected int thirdsThickness = 2;

    protected Paint paint = new Paint();

    protected Paint paint2 = new Paint();

    public CropView(Context context)
    {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Converts physical sizes to pixels: a 1 cm grab tolerance and 0.3 cm handles, with the other
     * sizes derived by integer division. For example, a radius of 30 px gives smallRadius 7,
     * border thickness max(1, 7/3) = 2 and thirds lines max(1, 7/5) = 1.
     */
    public void init(Context context)
    {
        handleRadius = AndroidUtils.cmToPixels(context, 1);
        radius = (int)AndroidUtils.cmToPixels(context, 0.3f);
        smallRadius = Math.round(radius / 4);
        thickness = Math.round(Math.max(1, (smallRadius / 3)));
        thirdsThickness = Math.round(Math.max(1, (smallRadius / 5)));
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.FILL);

        // The four shade rectangles tile the area outside the box without overlap. Top and bottom
        // span the full width, while left and right span only y1 to y2, so no region gets the
        // half-transparent black twice.
        canvas.drawRect(0, 0, getWidth(), y1, paint); // top
        canvas.drawRect(0, y2, getWidth(), getHeight(), paint); // bot
        canvas.drawRect(0, y1, x1, y2, paint); // left
        canvas.drawRect(x2, y1, getWidth(), y2, paint); // right

        // draw border
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        canvas.drawRect(x1, y1, x2, y2, paint);

        // draw rule of thirds lines
        float w = (x2 - x1) / 3;
        float h = (y2 - y1) / 3;

        // The lines split the box into a 3 by 3 grid at one and two thirds of its width and
        // height. For example, a box from x 0 to 300 gets verticals at 100 and 200.
        paint.setAlpha(192);
        paint.setStrokeWidth(thirdsThickness);

        canvas.drawLine(x1, y1 + h, x2, y1 + h, paint);
        canvas.drawLine(x1, y1 + 2 * h, x2, y1 + 2 * h, paint);

        canvas.drawLine(x1 + w, y1, x1 + w, y2, paint);
        canvas.drawLine(x1 + 2 * w, y1, x1 + 2 * w, y2, paint);

        // draw handles
        paint.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);
        paint2.setAlpha(128);
        paint2.setStyle(Paint.Style.FILL);

        // Each handle sits at the middle of its edge: the X handles at the vertical midpoint m_y,
        // the Y handles at the horizontal midpoint m_x. A translucent disc of radius is drawn
        // first, then a dot of smallRadius over it with paint, which is still white and filled.
        float m_y = (y1 + y2) / 2;
        canvas.drawOval(new RectF(x1 - radius, m_y - radius, x1 + radius, m_y + radius), paint2);
        canvas.drawOval(new RectF(x1 - smallRadius, m_y - smallRadius, x1 + smallRadius, m_y + smallRadius), paint);

        canvas.drawOval(new RectF(x2 - radius, m_y - radius, x2 + radius, m_y + radius), paint2);
        canvas.drawOval(new RectF(x2 - smallRadius, m_y - smallRadius, x2 + smallRadius, m_y + smallRadius), paint);

        float m_x = (x1 + x2) / 2;

        canvas.drawOval(new RectF(m_x - radius, y1 - radius, m_x + radius, y1 + radius), paint2);
        canvas.drawOval(new RectF(m_x - smallRadius, y1 - smallRadius, m_x + smallRadius, y1 + smallRadius), paint);

        canvas.drawOval(new RectF(m_x - radius, y2 - radius, m_x + radius, y2 + radius), paint2);
        canvas.drawOval(new RectF(m_x - smallRadius, y2 - smallRadius, m_x + smallRadius, y2 + smallRadius), paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Only the first size change seeds the crop, since the view has no size before layout;
        // afterwards a resize keeps the existing box.
        if (!initialized)
            setDefaultCrop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        // Ending the gesture clears drag, so a later move without a fresh down changes nothing.
        case MotionEvent.ACTION_UP:
            drag = DRAG_NONE;
            break;

        case MotionEvent.ACTION_MOVE:
            // Deltas are relative to lastTouchX and lastTouchY, which are refreshed at the end of
            // this branch.
            float dx = event.getX() - lastTouchX;
            float dy = event.getY() - lastTouchY;

            // Box size before this move, passed to keepAspectRatio so it can tell whether the box
            // grew or shrank.
            float w = x2 - x1;
            float h = y2 - y1;

            if ((drag & DRAG_X1) != 0)
            {
                // An edge moves only if it stays strictly on its own side of the opposite edge,
                // and is then clamped to the view edge and to bounds. A step that would cross is
                // dropped whole rather than shortened.
                if (x1 + dx < x2)
                    x1 = Math.max(0, Math.max(bounds.left, x1 + dx));
            }
            else if ((drag & DRAG_X2) != 0)
            {
                if (x2 + dx > x1)
                    x2 = Math.min(getWidth(), Math.min(bounds.right, x2 + dx));
            }

            if ((drag & DRAG_Y1) != 0)
            {
                if (y1 + dy < y2)
                    y1 = Math.max(0, Math.max(bounds.top, y1 + dy));
            }
            else if ((drag & DRAG_Y2) != 0)
            {
                if (y2 + dy > y1)
                    y2 = Math.min(getHeight(), Math.min(bounds.bottom, y2 + dy));
            }

            // A whole-box move clamps the delta so no edge leaves the view or bounds. For example,
            // with x1 = 10, bounds.left at minus infinity and dx = -25, the lower limit is
            // max(-10, -inf) = -10, so the box moves only 10 px left and keeps its size.
            if ((drag & DRAG_BOX) != 0)
            {
                dx = Math.min(Math.max(dx,
                                       Math.max(-x1, bounds.left - x1)),
                              Math.min(getWidth() - x2, bounds.right - x2));
                dy = Math.min(Math.max(dy,
                                       Math.max(-y1, bounds.top - y1)),
                              Math.min(getHeight() - y2, bounds.bottom - y2));

                x1 += dx;
                x2 += dx;
                y1 += dy;
                y2 += dy;
            }

            // Also runs for box moves; since the size is then unchanged, it only refits a box
            // whose ratio is off.
            keepAspectRatio(w, h);
            invalidate();

            lastTouchX = event.getX();
            lastTouchY = event.getY();
            break;

        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            lastTouchY = event.getY();

            // Figure out which handles should be moved
            drag = DRAG_NONE;

            // Only the horizontal distance is tested, so a touch anywhere in the band within
            // handleRadius of x1 grabs that edge. x1 wins when both X edges are in reach, and y1
            // likewise beats y2. Getting both an X and a Y flag lets a touch near a corner move
            // two edges at once.
            if (Math.abs(x1 - lastTouchX) <= handleRadius) // near 1st X handle
                drag |= DRAG_X1;
            else if (Math.abs(x2 - lastTouchX) <= handleRadius) // near 2nd X handle
                drag |= DRAG_X2;

            if (Math.abs(y1 - lastTouchY) <= handleRadius) // near 1st Y handle
                drag |= DRAG_Y1;
            else if (Math.abs(y2 - lastTouchY) <= handleRadius) // near 2nd Y handle
                drag |= DRAG_Y2;

            // A touch that grabbed no edge but lands strictly inside the box drags the whole box.
            // Anywhere else, drag stays DRAG_NONE and moves are ignored.
            if (drag == DRAG_NONE && x1 < lastTouchX && lastTouchX < x2 &&
                y1 < lastTouchY && lastTouchY < y2)
                drag = DRAG_BOX;
            break;
        }

        return true;
    }

    /**
     * Fits the box to the view, one pixel in from the right and bottom, further limited by bounds;
     * no redraw is requested.
     */
    public void setDefaultCrop()
    {
        x1 = Math.max(0, bounds.left);
        x2 = Math.min(getWidth() - 1, bounds.right);
        y1 = Math.max(0, bounds.top);
        y2 = Math.min(getHeight() - 1, bounds.bottom);
        initialized = true;
    }

    /**
     * Copies bounds straight into the box without clamping to the view and without requesting a
     * redraw.
     */
    public void setFullImageCrop()
    {
        x1 = bounds.left;
        x2 = bounds.right;
        y1 = bounds.top;
        y2 = bounds.bottom;
        initialized = true;
    }

    /**
     * Keeps the given RectF object itself, so later changes to it affect clamping. Any box edge
     * outside the new bounds is pulled inward, but the aspect ratio is not reapplied and no redraw
     * is requested.
     */
    public void setBounds(RectF bounds)
    {
        this.bounds = bounds;
        x1 = Math.max(bounds.left, x1);
        x2 = Math.min(bounds.right, x2);
        y1 = Math.max(bounds.top, y1);
        y2 = Math.min(bounds.bottom, y2);
    }

    /**
     * Passing the current size as the old size makes keepAspectRatio shrink the box to fit the
     * ratio. postInvalidate allows this to be called off the UI thread.
     */
    public void setAspectRatio(float aspectRatio)
    {
        this.aspectRatio = aspectRatio;
        keepAspectRatio(x2 - x1, y2 - y1);
        postInvalidate();
    }

    /**
     * Called after the box changed, with its size before the change. It reshapes the box to
     * aspectRatio, growing it if either side grew and shrinking it otherwise.
     */
    protected void keepAspectRatio(float oldW, float oldH)
    {
        if (aspectRatio <= 0)
            return;

        float w = (x2 - x1);
        float h = (y2 - y1);
        boolean maximize = w > oldW || h > oldH;

        // The two candidates keep either the current width or the current height. For example,
        // with ratio 2 and a box now 300 by 200 after its width grew from 250, the candidates are
        // 300 by 150 and 400 by 200, and maximize picks 400 by 200. Width and height always come
        // from the same candidate, because the candidates are scaled copies of each other.
        float newW1 = (x2 - x1);
        float newH1 = (x2 - x1) / aspectRatio;
        float newW2 = (y2 - y1) * aspectRatio;
        float newH2 = (y2 - y1);

        float newW = maximize ? Math.max(newW1, newW2) : Math.min(newW1, newW2);
        float newH = maximize ? Math.max(newH1, newH2) : Math.min(newH1, newH2);

        // Caps the size to fit inside bounds while keeping the ratio.
        if (newW > bounds.width())
        {
            newW = bounds.width();
            newH = newW / aspectRatio;
        }
        if (newH > bounds.height())
        {
            newH = bounds.height();
            newW = newH * aspectRatio;
        }

        // dw and dh are how much each side must grow, negative to shrink. A dragged edge absorbs
        // the change; if neither edge on that axis is dragged, both sides share it.
        float dw = newW - (x2 - x1);
        float dh = newH - (y2 - y1);

        boolean mx1 = (drag & DRAG_X1) != 0;
        boolean mx2 = (drag & DRAG_X2) != 0;
        boolean my1 = (drag & DRAG_Y1) != 0;
        boolean my2 = (drag & DRAG_Y2) != 0;

        // Free space between each box edge and the matching bound, used to decide whether the
        // change fits on that side.
        float lw = x1 - bounds.left;
        float th = y1 - bounds.top;
        float rw = bounds.right - x2;
        float bh = bounds.bottom - y2;

        if (mx1)
        {
            // If the left edge has room it moves; otherwise the box is pinned at bounds.left and
            // extended rightward to the new width.
            if (dw <= lw)
                x1 -= dw;
            else
            {
                x1 = bounds.left;
                x2 = x1 + newW;
            }
        }
        else if (mx2)
        {
            if (dw <= rw)
                x2 += dw;
            else
            {
                x2 = bounds.right;
                x1 = x2 - newW;
            }
        }
        else
        {
            // With no X edge dragged, the change is split evenly; if a side lacks room, the box is
            // pinned to that bound instead. Continuing the example, dw = 100 moves each side by 50
            // px when both have at least 50 px of space.
            float dw_2 = dw / 2;
            if (dw_2 <= lw && dw_2 <= rw)
            {
                x1 -= dw_2;
                x2 += dw_2;
            }
            else if (dw_2 > lw)
            {
                x1 = bounds.left;
                x2 = x1 + newW;
            }
            else
            {
                x2 = bounds.right;
                x1 = x2 - newW;
            }
        }

        if (my1)
        {
            if (dh <= th)
                y1 -= dh;
            else
            {
                y1 = bounds.top;
                y2 = y1 + newH;
            }
        }
        else if (my2)
        {
            if (dh <= bh)
                y2 += dh;
            else
            {
                y2 = bounds.bottom;
                y1 = y2 - newH;
            }
        }
        else
        {
            // Same as the horizontal case: dh is split evenly, or the box is pinned to the top or
            // bottom bound when that side lacks room.
            float dh_2 = dh / 2;
            if (dh_2 <= th && dh_2 <= bh)
            {
                y1 -= dh_2;
                y2 += dh_2;
            }
            else if (dh_2 > th)
            {
                y1 = bounds.top;
                y2 = y1 + newH;
            }
            else
            {
                y2 = bounds.bottom;
                y1 = y2 - newH;
            }
        }
    }

    /**
     * @return The region of interest in bounds of the original image.
     */
    public RectF getCropBounds()
    {
        // Returns a new RectF of the current edges, in the same coordinates as touches and bounds,
        // so callers cannot change the view's box through it.
        return new RectF(x1, y1, x2, y2);
    }
}
