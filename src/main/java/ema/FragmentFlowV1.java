package ema;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import zpfr.ui.PapActivity;

public class FragmentFlowV1 extends Fragment {
    private static final String TAG = FragmentFlowV1.class.toString();

    @SuppressWarnings("unused")
    public static FragmentFlowV1 newInstance() {
        return new FragmentFlowV1();
    }

    protected FlowView rootView;
    protected PapActivity activity;
    protected volatile Thread thread;
    protected Random rnd = new Random();

    /** Image resolution */
    int width, height;
    /** The ink image */
    Bitmap bitmap;
    /** Ink pixels, the actual image */
    int[] pixels;
    /** Newly calculated ink pixels, in progress */
    volatile int[] newPixels;
    /** Displacement data for each pixel */
    float[] dx, dy;
    /** Displacement data, newly calculated, in progress */
    float[] newDx, newDy;
    /** Temp vector */
    float[] vec = new float[2];

    float copyK = 0.11f;
    float dirK = 0.0f;

    float sqrt2 = (float) Math.sqrt(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        activity = (PapActivity) getActivity();
        // create the view
        rootView = new FlowView(activity);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        thread = new Thread() {
            @Override
            public void run() {
                // Clearing or replacing thread ends this loop after the current pass. Until
                // initBitmap has allocated the arrays, the loop polls every 15 ms.
                while (thread == this) {
                    if (dx == null || dy == null || newPixels == null) {
                        try {
                            sleep(15);
                        } catch (Throwable t) {
                        }
                        continue;
                    }

                    // Iterate all pixels, calculate new differential going in
                    // Run all without borders
                    for (int y = 1; y < height - 1; y++)
                        for (int x = 1; x < width - 1; x++) {
                            incrementNoBorderTest(x, y);
                        }

                    // Now the edges...
                    for (int y = 0; y < height; y++) {
                        increment(0, y);
                        increment(width - 1, y);
                    }
                    for (int x = 1; x < width - 1; x++) {
                        increment(x, 0);
                        increment(x, height - 1);
                    }

                    // Replace the old data
                    float[] t;
                    t = newDx;
                    newDx = dx;
                    dx = t;
                    t = newDy;
                    newDy = dy;
                    dy = t;
                    // From here dx and dy hold the fresh field, and newDx and newDy hold the last
                    // one, which the next pass overwrites.
                    int x, y, newx, newy, pix;

                    // Apply new data
                    pix = 0; // pixel index
                    for (y = 0; y < height; y++)
                        for (x = 0; x < width; x++) {
                            // Calculate neighbouring pixel from which to paint
                            newx = Math.max(0, Math.min(width - 1, Math.round(x
                                    - dx[pix])));
                            newy = Math.max(0, Math.min(height - 1, Math.round(y
                                    - dy[pix])));
                            newPixels[pix] = pixels[newx + newy * width];
                            pix++;
                        }
                    // setPixels runs before the swap, so the bitmap always shows newPixels from
                    // this pass, and the next pass reads from it as pixels.
                    bitmap.setPixels(newPixels, 0, width, 0, 0, width, height);
                    // Swap new and old
                    int[] px = newPixels;
                    newPixels = pixels;
                    pixels = px;
                    // Redraw
                    rootView.postInvalidate();
                }
            }
        };
        // Run at low priority
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Contribute from x + dx, y + dy
     * @param res output
     */
    public final void contrib(int x, int y, int dx, int dy, float k, float[] res) {
        int neighbx = x + dx, neighby = y + dy;
        // Skip neighbours outside the image
        if (neighbx < 0 || neighbx >= this.width || neighby < 0
                || neighby >= this.height) {
            return;
        }
        // The neighbour's displacement
        int index = neighbx + neighby * this.width;
        float vx = this.dx[index], vy = this.dy[index];
        float vlen = (float) Math.sqrt(vx * vx + vy * vy);
        if (vlen == 0) {
            return;
        }

        // Tangent vector left
        float tangx = -vy / vlen, tangy = (vx / vlen);
        // The offset vector between us and the neighbour
        float sidex = dx, sidey = dy;
        // The offset is one of the eight unit steps, so this is 1 for the four sides and sqrt(2)
        // for the diagonals, and it is never zero.
        float sidelen = (float) Math.sqrt(sidex * sidex + sidey * sidey);
        // Project the offset onto the neighbour tangent
        float sdotTang = (tangx * sidex + tangy * sidey) / sidelen;

        // Total vector: the neighbour's direction plus its tangential component
        float totx = tangx * sdotTang * 1.0f + vx;
        float toty = sdotTang * tangy * 1.0f + vy;
        float totlen = (float) Math.sqrt(totx * totx + toty * toty);

        // Dot product of the neighbour direction and the offset, never negative
        float dot = Math.max(0, (tangy * sidex + vy / vlen * sidey) / sidelen);

        if (totlen == 0) {
            return;
        }
        // Add the normalised total vector, scaled by the dot, the factor and the neighbour's speed
        float amount = dot * k * vlen;
        res[0] += totx / totlen * amount;
        res[1] += amount * (toty / totlen);
    }

    public void incrementNoBorderTest(int x, int y) {
        increment(x, y);
    }

    public void increment(int x, int y) {
        int index = x + width * y;
        // The current displacement is kept at about 0.31. Each neighbour is also scaled by this
        // factor, so the field decays once the drag stops.
        float moveK = 0.31246874f;
        // Keep part of the current displacement, then add the neighbours' contributions
        this.vec[0] = dx[index] * moveK;
        this.vec[1] = dy[index] * moveK;
        contrib(x, y, -1, -1, moveK, vec);
        contrib(x, y, -1, 0, moveK, vec);
        contrib(x, y, -1, 1, moveK, vec);
        contrib(x, y, 0, -1, moveK, vec);
        contrib(x, y, 0, 1, moveK, vec);
        contrib(x, y, 1, -1, moveK, vec);
        contrib(x, y, 1, 0, moveK, vec);
        contrib(x, y, 1, 1, moveK, vec);
        newDx[index] = vec[0];
        newDy[index] = vec[1];
    }

    @Override
    public void onPause() {
        // Setting this to null is the only stop signal for the worker loop. onResume starts a
        // fresh thread.
        thread = null;
        super.onPause();
    }

    public class FlowView extends View implements View.OnTouchListener {
        Paint        paint      = new Paint();
        float        lastX, lastY;
        boolean      drawSpeed  = false;
        static final int   RES        = 200;

        public FlowView(Context context) {
            super(context);
            init();
        }

        public FlowView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public FlowView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public void init() {
            this.setOnTouchListener(this);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Draw image
            if (bitmap == null & canvas.getWidth() > 0) {
                if (canvas.getHeight() > 0) {
                    initBitmap();
                }
            }
            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, //
                        new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), //
                        paint);
            }

            if (!drawSpeed || dx == null || dy == null)
                return;
            // Draw the displacement vectors
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.0f);

            int index = 0;
            // This is the size of one grid cell in view pixels, used to centre each vector on its
            // cell.
            float xres = (float) canvas.getWidth() / width;
            float yres = (float) canvas.getHeight() / height;

            for (int y = 0; y < height; y++) {
                float cy = (y + 0.5f) * yres;
                for (int x = 0; x < width; x++) {
                    // A vector is skipped if either component is zero, so purely horizontal and
                    // purely vertical ones are not drawn either.
                    if (dx[index] == 0 || dy[index] == 0) {
                        index++;
                        continue;
                    }
                    float cx = (x + 0.5f) * xres;
                    canvas.drawLine(cx, cy, cx + dx[index], cy + dy[index],
                            paint);
                    index++;
                }
            }
        }

        public void initBitmap() {
            // Fill bitmap with the working model's bitmap
            Bitmap bm = activity.getModel().resultBitmap;
            if (bm == null) {
                return;
            }
            // resample the image
            height = RES;
            // The height is fixed at RES rows, and the width keeps the view's aspect ratio. For
            // example, a 1080x1920 view gives round(1080*200/1920) = 113 columns.
            width = Math.round((float) (this.getWidth() * RES) //
                    / this.getHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            c.drawBitmap(bm, src, new Rect(0, 0, width, height), null);
            // Make new and old speed vector data, old and new bitmap
            dx = new float[width * height];
            dy = new float[width * height];
            newDx = new float[width * height];
            newDy = new float[width * height];
            // The grids are allocated here, and only once. In the worker, newPixels being non-null
            // is the signal to start. pixels is filled from the bitmap below, and newPixels is
            // allocated after it.
            pixels = new int[width * height];
            // Get pixels and store
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            newPixels = new int[width * height];
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // The mask drops the pointer-index bits, so multi-touch downs still compare equal to
            // the plain actions.
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // (re)initialize drag
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Simple drag
                float x1 = ev.getX(), y1 = ev.getY();
                applyTouch(lastX, lastY, x1, y1);
                lastX = x1;
                lastY = y1;
            }
            return true;
        }

        public void applyTouch(float x0, float y0, float x1, float y1) {
            // Calculate pixel in array, set some of the differential velocity
            float xres2 = (float) getWidth() / width;
            float yres2 = (float) getHeight() / height;
            // This maps the view coordinate to the grid cell whose centre is nearest, which is the
            // inverse of (x + 0.5) * xres in onDraw.
            int touchx = Math.round(x0 / xres2 - 0.5f);
            int touchy = Math.round(y0 / yres2 - 0.5f);
            // Within radius r, touch differential with the fall off
            int r = 5;
            float dsqr, f;
            for (int y = touchy - r; y <= touchy + r; y++) {
                for (int x = touchx - r; x <= touchx + r; x++) {
                    dsqr = (x - touchx) * (x - touchx) + (y - touchy)
                            * (y - touchy);
                    // Cells outside the grid or outside the disc of radius r are skipped. The
                    // distance test uses squares, so sqrt only runs for the cells that are kept.
                    if (x < 0 || x >= width || y < 0 || y >= height || dsqr > r * r) {
                        continue;
                    }

                    // The falloff is linear, from 1 at the touched cell to 0 at distance r. The
                    // cells in the disc are overwritten rather than added to.
                    f = 1.0f - (float) Math.sqrt(dsqr) / r;
                    // The drag delta is in view pixels and is stored unscaled as displacement in
                    // grid cells.
                    FragmentFlowV1.this.dx[width * y + x] = f * (x1 - x0);
                    FragmentFlowV1.this.dy[width * y + x] = f * (y1 - y0);
                }
            }

        }
    }

}
