/*
 * Keeps computed objects in memory under a hash-string key, each wrapped in a CacheValue that
 * records its estimated size, computation time, last access time and an optional special priority.
 * Reads go through get, which refreshes the access time, or silentGet, which does not. The set
 * overloads copy any special priority already registered for the key onto the new entry. Eviction
 * happens in freeMemory, called directly or every GC_SLEEP_TIME ms by the thread from
 * startGarbageCollection, and drops entries lowest priority first until their summed size fits the
 * limit. Most methods synchronize on the instance, while freeMemory locks only around its snapshot
 * and removal phases.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import zenderex.Counter;
import zenderex.Log;
import zenderex.MinMaxTracker;
import zenderex.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.StringDecoder2;

/**
 *
 * UsageCache is a memory cache (usually for computed values). If the memory limit is reached,
 * old (less needed) values are deleted. Values with a lower priority are deleted first.
 * Garbage collection is not synchronous, but rather
 * old values are deleted by dedicated thread.
 *
 */

public class UsageCache extends Cache {
    public final static String TAG = UsageCache.class.toString();

    @Override
    public synchronized Value get(String SHA1) {
        // Returns a fresh Value that wraps the stored object and its key, or null when the key is
        // absent; the stored entry itself is not handed out.
        CacheValue v = getCachedValue(SHA1);
        Value r = v == null ? null : Value.createWithSHA1(v.value, v.SHA1);
        // Refreshing the access time lowers the idle seconds in getPriority1, so values that are
        // read often rank higher and are evicted later.
        if (v != null) v.lastAccessTimeInMs = System.currentTimeMillis();
        return r;
    }

    /**
     * Same lookup as get but leaves lastAccessTimeInMs untouched, so reading here does not change
     * the entry's eviction order.
     */
    public synchronized Value silentGet(String SHA1) {
        CacheValue v = getCachedValue(SHA1);
        Value r = v == null ? null : Value.createWithSHA1(v.value, v.SHA1);
        return r;
    }

    @Override
    public synchronized void remove(String SHA1) {
        data.remove(SHA1);
    }


    /**
     * With computationTime 0 the score from getPriority1 is only the special priority, so such
     * entries sort first and are evicted before anything that cost time to compute.
     */
    @Override
    public synchronized void set(String SHA1, Object value) {
        set(SHA1, value, 0, estimateMemorySize(value));
    }


    @Override
    public synchronized void set(String SHA1, Object value, double computationTime) {
        set(SHA1, value, computationTime, estimateMemorySize(value));
    }


    @Override
    public synchronized void set(String SHA1, Object value, double computationTime, long memorySize) {
        // Replaces any previous entry for the key, which resets its access time and counters.
        CacheValue v = new CacheValue(SHA1, value, computationTime, memorySize);

        // Special priorities live in their own map, so a priority set before the value exists, or
        // before it is stored again, still reaches the new entry.
        Double sp = specialPriorities.get(SHA1);
        if (sp != null) v.specialPriority = sp.doubleValue();

        data.put(SHA1, v);
    }

    /**
     * Key to special priority; clear() leaves this map intact, so priorities apply again when
     * values are stored later.
     */
    protected HashMap<String, Double> specialPriorities = new HashMap<>();


    /**
     * Stores the priority for future set calls and also patches the live entry if there is one.
     */
    public synchronized void setSpecialPriority(String SHA1, double p) {
        specialPriorities.put(SHA1, Double.valueOf(p));

        CacheValue v = getCachedValue(SHA1);
        if (v != null) {
            v.specialPriority = p;
        }
    }


    public synchronized void removeSpecialPriority(String SHA1) {
        specialPriorities.remove(SHA1);

        // Resetting the live entry to 0 removes the bonus at once instead of waiting for the value
        // to be stored again.
        CacheValue v = getCachedValue(SHA1);
        if (v != null) {
            v.specialPriority = 0;
        }
    }


    public synchronized void clearSpecialPriorities() {
        for (CacheValue v : data.values())
            v.specialPriority = 0;
        specialPriorities.clear();
    }


    public synchronized CacheValue getCachedValue(String SHA1) {
        return data.get(SHA1);
    }


    /**
     * Trida pro objekt, ktery je ulozeny v cache a ktery nese informaci o tom, kdy byla hodnota ulozena a kdy pouzita,
     * aby pri garbage collection bylo mozne vyzkouset hodnoty, ktere muzou byt uvolneny.
     */

    public static class CacheValue {
        Object value;
        String SHA1; // Used for removing
        HashMap<String, String> tags; // Used for debbuging

        /**
         * Added unchanged to the computed score, so a large value keeps an entry ahead of ordinary
         * ones in freeMemory's ascending order.
         */
        double specialPriority = 0;

        // Count of usage
        int accessCount = 1;

        /**
         * freeMemory never removes an entry whose count is above zero, even when the cache is over
         * its limit.
         */
        int refCount;

        /**
         * Compared against the shared currentTimeInMs, not against the clock, when the priority is
         * computed.
         */
        long lastAccessTimeInMs = 0;
        double computationTime;
        /**
         * Bytes as given to set or estimated by estimateMemorySize; 0 switches getPriority1 to the
         * formula without size.
         */
        long memorySize;

        public CacheValue(String SHA1, Object value) {
            this.SHA1 = SHA1;
            this.value = value;
            this.lastAccessTimeInMs = System.currentTimeMillis();
        }

        public CacheValue(String SHA1, Object value, double computationTime) {
            this.SHA1 = SHA1;
            this.value = value;
            this.computationTime = computationTime;
            this.lastAccessTimeInMs = System.currentTimeMillis();
        }


        public CacheValue(String SHA1, Object value, double computationTime, long memorySize) {
            this.SHA1 = SHA1;
            this.value = value;
            this.computationTime = computationTime;
            this.memorySize = memorySize;
            this.lastAccessTimeInMs = System.currentTimeMillis();
        }


        public double getPriority1() {
            // Idle time in seconds, clamped to at least 1 so recently used or never-timed entries
            // don't divide by a tiny or negative number. Example: computationTime 50, accessCount
            // 1, memorySize 400100, idle 10 s gives 50 * 1 * (1000000 / 400100) / 10 ≈ 12.5.
            double ct = (currentTimeInMs - lastAccessTimeInMs) * 0.001;
            if (ct < 1) ct = 1;
            return specialPriority + (memorySize == 0 ? computationTime * accessCount / ct
                    : computationTime * accessCount * (1000000.0 / memorySize) / ct);
        }
    }


    /**
     * Shared by all instances and refreshed only by freeMemory and debugLogContentByTag, so every
     * priority computed after one refresh is measured against the same moment.
     */
    public static long currentTimeInMs;


    /**
     * Orders entries by ascending priority, recomputing it on each comparison from the current
     * value of currentTimeInMs.
     */
    protected Comparator<CacheValue> prioritizor = new Comparator<CacheValue>() {
        @Override
        public int compare(CacheValue lhs, CacheValue rhs) {
            return Double.compare(lhs.getPriority1(), rhs.getPriority1());
        }
    };


    /**
     * Byte budget; the collector thread trims to half of it, and freeMemory(float) scales it by a
     * factor.
     */
    protected long maxMemorySize;

    protected HashMap<String, CacheValue> data = new HashMap<>();
    protected Thread gcThread = null;


    public UsageCache(long maxMemorySize) {
        this.maxMemorySize = maxMemorySize;
    }


    @Override
    public void startGarbageCollection() {
        synchronized (this) {
            if (gcThread == null) {
                // The loop keeps running while the field still points at this thread;
                // stopGarbageCollection clears the field, so the loop ends after the current sleep
                // and one more freeMemory pass.
                gcThread = new Thread() {
                    @Override
                    public void run() {
                        while (gcThread == this) {
                            try {
                                // An interrupt only cuts the sleep short; the pass still runs and
                                // the loop continues.
                                sleep(GC_SLEEP_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Trims to half the budget, leaving room for new values before the
                            // next pass.
                            freeMemory(maxMemorySize / 2);
                        }
                        Log.d(TAG, StringDecoder2.decode(""));
                    }
                };

                gcThread.start();
                Log.d(TAG, StringDecoder2.decode(""));
            }
        }
    }

    @Override
    public void stopGarbageCollection() {
        synchronized (this) {
            // Only detaches the thread; it is not interrupted, so it can still run one more pass.
            gcThread = null;
            Log.d(TAG, StringDecoder2.decode(""));
        }
    }


    protected static final int GC_SLEEP_TIME = 3000;


    @Override
    public void freeMemory(long maxMemory) {

        try {
            // Fixes the reference time once so all priorities in this pass are measured against
            // the same moment.
            currentTimeInMs = System.currentTimeMillis();

            long startTime = System.nanoTime();

            // Priorities are computed once into pairs so the sort outside the lock sees stable
            // keys even while other threads touch the entries.
            ArrayList<Pair<CacheValue, Double>> data2 = new ArrayList<>(data.size());

            synchronized (this) {
                for (CacheValue cv : data.values()) {
                    data2.add(new Pair<>(cv, cv.getPriority1()));
                }
            }

            long start1 = System.nanoTime();

            Collections.sort(data2, new Comparator<Pair<CacheValue, Double>>() {
                @Override
                public int compare(Pair<CacheValue, Double> lhs, Pair<CacheValue, Double> rhs) {
                    return Double.compare(lhs.right, rhs.right);
                }
            });

            long start2 = System.nanoTime();

            // Release memory as required
            long currentMemory = 0;
            // Sums the sizes of the snapshot; entries stored after the snapshot are neither
            // counted nor removed in this pass.
            for (Pair<CacheValue, Double> p : data2) currentMemory += p.left.memorySize;
            int counterRemoved = 0;
            long memoryRemoved = 0;

            int counterSmallBitmaps = 0;
            int counterBitmaps = 0;
            long totalMemoryOfBitmaps = 0;

            synchronized (this) {
                for (Pair<CacheValue, Double> p : data2) {
                    CacheValue cv = p.left;

                    // Walks from lowest priority upward and removes until the total drops to the
                    // limit. Example: sizes 300, 200, 500 in priority order with maxMemory 600:
                    // 1000 → 700 → 500, and the third entry stays.
                    boolean remove = currentMemory > maxMemory && cv.refCount <= 0;

                    if (remove) {
                        data.remove(cv.SHA1);
                        currentMemory = currentMemory - cv.memorySize;
                        memoryRemoved += cv.memorySize;
                        ++counterRemoved;
                    }
                }

                for (CacheValue cv : data.values()) {
                    if (cv.value instanceof Bitmap || cv.value instanceof ScaledBitmap) {
                        ++counterBitmaps;
                        if (cv.memorySize < 100) ++counterSmallBitmaps;
                    }

                    totalMemoryOfBitmaps += cv.memorySize;
                }
            }

            long endTime = System.nanoTime();

            if (counterRemoved > 0) {
                Log.d(TAG, StringDecoder2.decode("") +
                        (endTime - startTime) * 0.000001 + StringDecoder2.decode("") +
                        (start2 - start1) * 0.000001 + StringDecoder2.decode("") +
                        (endTime - start2) * 0.000001 + StringDecoder2.decode(""));

                Log.d(TAG, StringDecoder2.decode("") + counterRemoved +
                        StringDecoder2.decode("") + memoryRemoved +
                        StringDecoder2.decode("") + data.size() +
                        StringDecoder2.decode("") + counterBitmaps +
                        StringDecoder2.decode("") + counterSmallBitmaps +
                        StringDecoder2.decode("") + totalMemoryOfBitmaps);
                // Still over the limit here means the remaining entries all had a positive
                // refCount.
                if (currentMemory > maxMemory)
                    Log.d(TAG, StringDecoder2.decode("") + currentMemory + StringDecoder2.decode("") + maxMemory);
            }
        } catch (OutOfMemoryError err) {
            // On OutOfMemoryError the whole cache and all special priorities are dropped.
            data.clear();
            specialPriorities.clear();
            Log.d(TAG, StringDecoder2.decode(""));
        }
    }


    @Override
    public void freeMemory(float maxMemoryFactor) {
        // Example: maxMemorySize 1000000 and factor 0.5 trim to 500000 bytes.
        freeMemory((long) (maxMemorySize * maxMemoryFactor));
    }


    @Override
    public synchronized void clear() {
        data.clear();
    }


    @Override
    public synchronized void debugLogContent() {
        Log.d(TAG, StringDecoder2.decode("") + data.size());

        for (Map.Entry<String, CacheValue> e : data.entrySet()) {
            CacheValue v = e.getValue();
            Log.d(TAG, StringDecoder2.decode("") + e.getKey() + "" + v.refCount + StringDecoder2.decode("") + v.value);
        }

        long totalMemory = 0l;
        for (Map.Entry<String, CacheValue> e : data.entrySet()) {
            totalMemory += e.getValue().memorySize;
        }
        Log.d(TAG, StringDecoder2.decode("") + totalMemory);
    }


    /**
     * Groups entries by the concatenated values of the requested tags, then logs the count and the
     * lowest and highest priority of each group, sorted by label.
     */
    public synchronized void debugLogContentByTag(String... tags) {
        // getPriority1 reads this shared time, so it is refreshed before any priority is computed.
        currentTimeInMs = System.currentTimeMillis();

        DecimalFormat f = new DecimalFormat(StringDecoder2.decode(""));
        Log.d(TAG, StringDecoder2.decode("") + data.size());

        Counter c = new Counter();
        MinMaxTracker ts = new MinMaxTracker();

        // This local counter hides the field of the same name inside this method.
        int specialPriorities = 0;

        for (Map.Entry<String, CacheValue> e : data.entrySet()) {
            CacheValue v = e.getValue();

            // Get tags for an object
            String tagsStr = "";
            if (v.tags == null) {
                // Entries without any tags are grouped under one fixed label.
                tagsStr = StringDecoder2.decode("");
            } else {
                for (String str : tags) {
                    String st2 = v.tags.get(str);
                    // Tag values are appended with no separator, and requested tags that are
                    // missing add nothing.
                    if (st2 != null) tagsStr += st2 + "";
                }
            }

            c.inc(tagsStr);
            ts.track(tagsStr, v.getPriority1());

            if (v.specialPriority != 0) {
                ++specialPriorities;
                Log.d(TAG, StringDecoder2.decode("") + tagsStr + StringDecoder2.decode("") + v.specialPriority
                        + StringDecoder2.decode("") + v.getPriority1());
            }
        }

        ArrayList<String> labels = c.getLabels();
        Collections.sort(labels);

        for (String s : labels) {
            Log.d(TAG, StringDecoder2.decode("") + s + " " + c.get(s) + StringDecoder2.decode("") + f.format(ts.getMin(s))
                    + "" + f.format(ts.getMax(s)));
        }

        long totalMemory = 0l;
        for (Map.Entry<String, CacheValue> e : data.entrySet()) {
            totalMemory += e.getValue().memorySize;
        }
        Log.d(TAG, StringDecoder2.decode("") + totalMemory + StringDecoder2.decode("") + specialPriorities);
    }


    @Override
    public synchronized void addTag(String SHA1, String tagName, String tagValue) {
        CacheValue v = getCachedValue(SHA1);
        // Tagging a key that is not cached does nothing; the tag map is created on first use.
        if (v == null) return;
        if (v.tags == null) v.tags = new HashMap<>();
        v.tags.put(tagName, tagValue);
    }


    public static long estimateMemorySize(Object obj) {
        // Fixed overhead in bytes added to every bitmap estimate.
        int m = 100;

        if (obj instanceof Bitmap) {
            final Bitmap b = (Bitmap) obj;
            // Example: a 100 x 100 bitmap gives 100 + 10000 * 4 = 40100 bytes.
            return m + (b.getWidth() * b.getHeight()) * 4; // 32bits per pixel = 4b/pixel
        }


        if (obj instanceof ScaledBitmap) {
            final Bitmap b = ((ScaledBitmap) obj).bitmap;
            return m + (b.getWidth() * b.getHeight()) * 4;
        }

        // Every object that is not a bitmap counts as 8 bytes, whatever its real size.
        return 8;
    }

}
