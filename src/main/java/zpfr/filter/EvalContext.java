/*
 * Carries the per-evaluation state handed to filters: the cache, task, data provider, progressive
 * state, memory manager, preview flag and bitmap size limit. It also holds counters and timers for
 * how many filters were evaluated, served from cache or resized, and how long compute and
 * transform steps took. Its one piece of logic, getWritableBitmap, lets a filter take over a
 * cached bitmap of the exact size it needs instead of allocating a new one.
 */
package zpfr.filter;

import android.content.Context;
import android.graphics.Bitmap;

import zenderex.Log;

import java.util.ArrayList;

import sbzr.DataProvider;
import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.progressive.ProgressiveState;
import zpfr.memory.MemoryManager;
import zpfr.ui.util.FilterBasedProgressiveInteraction;

public class EvalContext {

    public static final String TAG = EvalContext.class.toString();

    public DataProvider dataProvider;
    public Cache cache;
    public Task task;
    public ProgressiveState progressiveState;
    public MemoryManager memoryManager;
    public String requestedSHA1;
    public int maxBitmapSize = 0;
    public boolean preview = false;
    public int outOfMemoryErrors = 0;
    public FilterBasedProgressiveInteraction interaction = null;
    public int cachedFilters = 0;
    public int evaluatedFilters = 0;
    public int evaluatedIdFilters = 0;
    public int previewCachedFilters = 0;
    public int previewEvaluatedFilters = 0;
    public int previewEvaluatedIdFilters = 0;
    public int previewResizes = 0;
    public int SHA1computed = 0;
    public int SHA1notComputed = 0;

    public long startTime;
    public long endTime;
    public long computeTime;
    public long transformTime;
    public ArrayList<String> evaluatedFilterNames = new ArrayList<>();
    public ArrayList<String> evaluatedFilterSHA1s = new ArrayList<>();
    public Context context;

    @Deprecated
    public EvalContext(Context context) {
        this.context = context;
    }

    public EvalContext() {

    }

    public EvalContext(Context context, Task task) {
        this.context = context;
        this.task = task;
    }

    /**
     * Reuse happens only when a hash is given and the cache is a UsageCache. A cached Bitmap or
     * ScaledBitmap of exactly the requested size is removed from the cache before it is returned,
     * so the cache no longer holds it. Any miss, other value type or size mismatch falls back to a
     * fresh ARGB_8888 bitmap.
     */
    public Bitmap getWritableBitmap(String sha1, int width, int height) {
        if (sha1 != null && cache instanceof UsageCache) {
            Value value = cache.get(sha1);
            Log.d(TAG, StringDecoder2.decode("") + sha1 + StringDecoder2.decode("") + value);
            if (value != null) {
                if (value.getValue() instanceof Bitmap) {
                    Bitmap b = (Bitmap) value.getValue();
                    if (b.getWidth() == width && b.getHeight() == height) {
                        cache.remove(sha1);
                        Log.d(TAG, StringDecoder2.decode("") + b);
                        return b;
                    }
                } else if (value.getValue() instanceof ScaledBitmap) {
                    Bitmap b = ((ScaledBitmap) value.getValue()).bitmap;
                    if (b.getWidth() == width && b.getHeight() == height) {
                        cache.remove(sha1);
                        Log.d(TAG, StringDecoder2.decode("") + b);
                        return b;
                    }
                }
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Nanosecond totals that only grow; nothing in this class resets them.
     */
    public void addComputeTime(long nanos) {
        computeTime += nanos;
    }

    public void addTransformTime(long nanos) {
        transformTime += nanos;
    }
}
