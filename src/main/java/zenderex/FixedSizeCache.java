/*
 * Cache that builds missing values with the subclass's newElement and holds at most maxSize
 * entries, ten by default. Eviction is first-in first-out by insertion, since hits do not reorder
 * keyQueue. A maxSize of zero or less disables storage, so newElement runs on every get.
 */
package zenderex;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public abstract class FixedSizeCache<KEY,ELMT> {
    
    private int maxSize = 10;

    private HashMap<KEY,ELMT> data;
    private Queue<KEY> keyQueue;

    public FixedSizeCache() {
        data = new HashMap<KEY,ELMT>();
        keyQueue = new LinkedList<KEY>();
    }

    public FixedSizeCache(int maxSize) {
        this();
        this.maxSize = maxSize;
    }
 
    public ELMT get(KEY key) {
        ELMT v = data.get(key);
        if (v != null)
            return v;
        if (maxSize > 0) {
            // Evicts the oldest keys before inserting; with maxSize 2, getting a, b, then c drops
            // a. A null element is treated as missing and rebuilt on every get.
            while (data.size() >= maxSize) {
                KEY k = keyQueue.poll();
                data.remove(k);
            }
        }
        v = newElement(key);
        if (maxSize > 0) {
            data.put(key, v);
            keyQueue.offer(key);
        }
        return v;
    }
    
    public Collection<ELMT> values() {
    		return data.values();
    }

    public void remove(KEY key) {
        data.remove(key);
        keyQueue.remove(key);
    }

    public boolean containsKey(KEY key) {
        return data.containsKey(key);
    }

    public void clear() {
        data.clear();
        keyQueue.clear();
    }

    public abstract ELMT newElement(KEY key);
    
}
