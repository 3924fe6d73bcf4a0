/*
 * Draws animated flake bitmaps and moves them on a worker thread. Each onDraw paints every flake
 * and sends message 233 to a Handler on a HandlerThread. That handler advances each flake by the
 * time since its last pass, reuses flakes that leave the view, and calls postInvalidate, which
 * leads to the next onDraw; drawing and updating therefore alternate in a loop. Flakes are built
 * from the measured size in onMeasure and rebuilt on stop. Detaching from the window cancels
 * pending updates and quits the worker thread.
 */
package view.snow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.mg.photo.creator.pro2020.R;

import java.util.ArrayList;
import java.util.Random;

import unnamed.RandomUtils;
import unnamed.Snowflake;
import unnamed.StringDecoder2;
import unnamed.Utils;

public class SnowfallView extends View implements SensorEventListener {
    private static final String EMPTY_TEXT = "";

    /**
     * Shared by all instances. Each initialize appends the drawable, and entry 0 is read as the
     * fallback when the style attribute names no resource.
     */
    private static ArrayList<Integer> drawableIds = new ArrayList<>();

    private Context context;

    /* Rendering */
    private boolean initialized = false;
    private boolean running;
    private int viewWidth;
    private int viewHeight;
    public long lastUpdateTime = -1;

    public Snowflake[] flakes;

    /* Drawing Tools */
    private Paint paint;

    /* Animation Objects */
    private Matrix matrix;
    private Bitmap flakeBitmap;
    private float bitmapCenterX;
    private float bitmapCenterY;
    /**
     * When true, the next update pass restarts timing at that moment. The elapsed time is then 0
     * instead of the whole gap since the last pass.
     */
    public Boolean resetRequested = false;
    public boolean sensorReady = false;

    /* Worker Thread/Handler, used to update flake positions */

    private Handler handler;
    private HandlerThread thread;
    private long startTime = 0;
    private int flakeCount = 110; //default, see setDEFAULT_SNOWFLAKE_COUNT
    private ArrayList<Bitmap> flakeBitmaps = new ArrayList<>();

    /* Accelerometer */
    private SensorManager sensorManager;
    private Sensor sensor;
    private float tilt;

    private long lastFrame = 0;
    int angle;
    /**
     * Field initializers run after the View superclass constructor, so getContext() is already
     * usable here.
     */
    private float speedScale = getContext().getResources().getDimension(R.dimen.gk)/100;
    private float maxFlakeSize = getContext().getResources().getDimension(R.dimen.gm);

    public SnowfallView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SnowfallView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    public SnowfallView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initialize(context, attributeSet);
    }

    public SnowfallView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        initialize(context, attributeSet);
    }

    /**
     * The order matters: context must be stored before initSensor reads it, and the HandlerThread
     * must be started before createHandler asks for its Looper.
     */
    private void initialize(Context context, AttributeSet attrs) {
        drawableIds.add(R.drawable.bb);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[] { R.attr.a });
        loadBitmaps(typedArray);
        typedArray.recycle();
        this.context = context;
        initSensor();
        startWorker();
        createHandler();
        initMatrix();
        initPaint();
    }

    /**
     * Decodes the same resource twelve times, so each of the twelve list slots holds its own
     * Bitmap. The scaling center comes from the last bitmap decoded.
     */
    private void loadBitmaps(TypedArray typedArray) {
        for (int i = 0; i < 12; i++){
            flakeBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(0, drawableIds.get(0)));
            flakeBitmaps.add(flakeBitmap);
        }
        bitmapCenterX = flakeBitmap.getWidth() / 2.0f;
        bitmapCenterY = flakeBitmap.getHeight() / 2.0f;
    }

    private void initSensor() {
        if (!isInEditMode()) {
            this.sensorManager = (SensorManager) this.context.getSystemService(StringDecoder2.decode(""));
            this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    private void startWorker() {
        thread = new HandlerThread(StringDecoder2.decode(""));
        thread.start();
    }

    private void createHandler() {
        handler = new Handler(thread.getLooper()) {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                now = System.currentTimeMillis();

                // If a reset has been requested, restart timing from now
                // and set sensorReady to false
                if (resetRequested) {
                    lastUpdateTime = now;
                    resetRequested = false;
                    sensorReady = false;
                }

                // We do nothing if this is the very first animation pass that called. We only save the timestamp.
                // If this is not the case, we process all the preparation for the animation.
                if (lastUpdateTime != -1) {
                    // elapsed is in seconds, so speed is in pixels per second. A flake with speed
                    // 150 moves 2.4 px after 16 ms.
                    float elapsed = (now - lastUpdateTime) / 1000.0f;
                    for (Snowflake flake : flakes) {
                        float newX = flake.getX();
                        float newY = flake.getY() + flake.getSpeed() * elapsed;
                        if (newY > flake.getDriftStartY()) {
                            // past this height the flake also drifts sideways
                            flake.updateDrift();
                            // Once the flake is drifting, the vertical step is scaled by the drift
                            // factor. The horizontal step is a tenth of that, positive when
                            // flipped and negative otherwise. For example, speed 150, 16 ms and
                            // factor 0.5 give 1.2 px along y and 0.12 px sideways.
                            newY = flake.getY() + flake.getSpeed() * elapsed * flake.getDriftFactor();
                            newX = flake.getX() + (((flake.getSpeed() * elapsed)
                                    * flake.getDriftFactor()) * (flake.isFlipped() ? 1 : -1)) / 10;
                        }
                        flake.setX(newX);
                        flake.setY(newY);

                        // A flake that leaves the view is reused rather than replaced. It gets a
                        // new position, direction, scale, speed and angle, and its y is a tenth of
                        // a fresh randomY, so it restarts near y 0.
                        if (isOffscreen(newX, newY)) {
                            flake.setX(randomX());
                            flake.setY(randomY() / 10);
                            flake.setDrifting(false);
                            flake.setFlipped(randomFlip());
                            flake.setScale(randomScale());
                            flake.setSpeed(randomSpeed());
                            flake.setAngle(nextAngle());
                            flake.reset();
                        }
                    }
                }
                lastUpdateTime = now;
                // postInvalidate is the form of invalidate meant for calls from threads other than
                // the UI thread. The onDraw it triggers sends the next message.
                postInvalidate();
            }
        };
    }

    /**
     * Drops queued update messages. Only onDraw queues new ones, so updates resume after the next
     * draw.
     */
    private void cancelMessages() {
        handler.removeMessages(233);
    }


    private void initMatrix() {
        matrix = new Matrix();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * flakes is cleared first, so the check always passes. Each call builds a new array of
     * flakeCount flakes, and each flake gets one of the twelve bitmaps.
     */
    private void createFlakes() {
        flakes = null;
        if (this.flakes == null || flakes.length == 0) {

            flakes = new Snowflake[flakeCount];

            for (int i = 0; i < flakes.length; i++) {
                Snowflake.Builder builder = new Snowflake.Builder();
                Snowflake flake = builder
                        .x(randomX())
                        .y(randomY())
                        .speed(randomSpeed())
                        .alpha(randomAlpha())
                        .scale(randomScale())
                        .size(randomSize())
                        .flipped(randomFlip())
                        .build();

                flake.setBitmap(flakeBitmaps.get(new Random().nextInt(12)));
                flake.setAngle(nextAngle());
                flakes[i] = flake;
            }
        }
    }

    private int randomAlpha() {
        // Moves the random value into the top (alpha) byte of an ARGB int; for example, 128
        // becomes 0x80000000.
        return RandomUtils.randomInt(10, 255) << 24;
    }

    private float randomScale() {
        return RandomUtils.randomFloat(0.5f, 1f);
    }

    /**
     * Starts snowing by showing this view.
     */
    public void start() {
        running = true;
        setVisibility(View.VISIBLE);
    }

    /**
     * @param newX
     *            the flake's x-coordinate
     * @param newY
     *            the flake's y-coordinate
     * @return true if the flake's new x,y coordinates are off screen.
     */
    public boolean isOffscreen(float newX, float newY) {
        // Allows a margin of one bitmap width or height beyond each edge before a flake counts as
        // gone.
        return
          newX < -flakeBitmap.getWidth()
          || newX > viewWidth + flakeBitmap.getWidth()
          || newY > viewHeight + flakeBitmap.getHeight()
          || newY < -flakeBitmap.getHeight();
    }

    /**
     * Stops snowing by hiding this view. Also recreates all snowflakes.
     */
    public void stop() {
        running = false;
        setVisibility(View.GONE);
        cancelMessages();
        createFlakes();
    }

    /**
     * @return true if it is currently snowing
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * @return a float value represents a snowflake's start position on the
     *         x-axis.
     */
    public float randomX() {
        // For example, a width of 1000 gives 100 plus randomUpTo(800).
        return viewWidth * 0.1f + RandomUtils.randomUpTo(viewWidth * 0.8f);
    }

    /**
     * @return a float value represents a snowflake's start position on the
     *         y-axis.
     */
    public float randomY() {
        // viewHeight / 10 uses integer division, so a height of 1905 gives 190. With a bitmap
        // height of 20, the result is -20 plus randomUpTo(230).
        return - flakeBitmap.getHeight() + RandomUtils.randomUpTo((viewHeight / 10)
                + flakeBitmap.getHeight() * 2);
    }

    /**
     * @return a random floating point value which represents the speed
     *         of a snowflake.
     */
    public float randomSpeed() {
        return RandomUtils.randomFloat(Utils.dpToPx(context, 40.0f),
                Utils.dpToPx(context, 100.0f));
    }

    /**
     * @return a float value which represents the scale of a snowflake, which
     *         is relative to the original size.
     */
    public float randomSize() {
        // Shifts the value from randomFloat(0, maxFlakeSize) upward by half of maxFlakeSize.
        return RandomUtils.randomFloat(0f, maxFlakeSize) + maxFlakeSize/2;
    }

    /**
     * @return a boolean to determine whether a snowflake is facing left or
     *         right.
     */
    public boolean randomFlip() {
        return RandomUtils.randomBoolean();
    }

    /**
     * Advances a shared angle counter by a step that depends on its range. Starting from 0 it
     * returns 50, 100, 130, 160, 190 and 220, then steps of 5 up to 300, steps of 10 up to 400 and
     * steps of 30 up to 640. After returning 640 the counter wraps to 0, so successive flakes get
     * a repeating sequence.
     */
    public int nextAngle() {
        if (angle < 100) angle += 50;
        else if (angle < 200) angle += 30;
        else if (angle < 300) angle += 5;
        else if (angle < 400) angle += 10;
        else angle += 30;
        int current = angle;
        if (angle >= 640) angle = 0;
        return current;
    }

    public long now = 0;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After the Looper quits, messages sent by later onDraw calls are not handled, and the
        // HandlerThread is created only in initialize.
        this.sensorManager.unregisterListener(this);
        cancelMessages();
        this.thread.quit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Snowflake o : flakes) {
            // setTranslate(0, 0) resets the matrix for each flake. The flake is scaled about the
            // bitmap center and then placed at x and viewHeight - y, so y counts upward from the
            // bottom edge.
            matrix.setTranslate(0.0f, 0.0f);
            matrix.postScale(o.getScale(), o.getScale(), bitmapCenterX,  bitmapCenterY);
            matrix.postTranslate(o.getX(), viewHeight - o.getY());
            // Flakes whose bitmap is missing or recycled are skipped, but the update message is
            // still sent so the loop continues.
            if(o.getBitmap() != null && !o.getBitmap().isRecycled())
                canvas.drawBitmap(o.getBitmap(), matrix, paint);
        }
        this.handler.sendEmptyMessage(233);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Flakes are rebuilt on every measure pass, so their random positions use the new size.
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        createFlakes();
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        // Dividing the x-axis reading by standard gravity (9.81 m/s²) gives tilt as a fraction of
        // g, about -1 to 1 when the device is held still.
        this.tilt = sensorEvent.values[0] / 9.81f;
    }

    public void setDEFAULT_SNOWFLAKE_COUNT(int flakeCount) {
        // Affects only flakes built later, on the next measure pass or on stop.
        this.flakeCount = flakeCount;
    }
}
