/*
 * Tracks weighted progress for a unit of work and relays it, along with errors, to registered
 * listeners. A subclass implements run, declares named items with time-load weights, then reports
 * each item's completion fraction. getOverallProgress combines these fractions into a weighted
 * mean. cancel sets a flag, and reportProgress checks it after notifying listeners, throwing
 * TaskCanceledException to unwind run. Listener-set access and notification are synchronized on
 * the task, while the item map and the lock and cancel flags are accessed without that lock.
 */
package sbzr;

import zenderex.Log;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.StringDecoder2;

public abstract class Task 
{
    public static final String TAG = Task.class.toString();

    /**
     * One declared unit of work: timeLoad is its weight in the overall mean, and progress is its
     * completion fraction, starting at 0.
     */
    protected static class Item
    {
        public Item(float timeLoad2){
            timeLoad = timeLoad2;
            progress = 0;
        }
        public float timeLoad;
        public float progress;
    };
        
    public static interface Listener {
        public void notifyProgress(float progress);
        public void notifyError(String error);
    };
    
    public Task(){
        progressLocked = false;
        priority = 0;
        canceled = false;
    }
    
    public abstract void run();

    /**
     * Declares an item in the task. The item should contain a task item execution time estimate.
     * The more consistent the estimations the more consistent the progress indicator is.
     */
    public void declareTaskItem(String itemName, float timeLoad){
        // While progress is locked, declarations are dropped, so a name declared during that time
        // later hits the unknown-item warning path.
        if(progressLocked == true){
            return;
        }
        // put replaces an earlier item with the same name, resetting its progress to 0.
        taskItems.put(itemName , new Item(timeLoad));
    } 
        
    public void reportProgress(String item, float itemProgress){
        if(progressLocked == true){
            return;
        }
        
        // An unknown name is only logged; overall progress is still recomputed and broadcast.
        Item taskItem = taskItems.get(item);
        if(taskItem != null){
            taskItem.progress = itemProgress;            
        }
        else{
            Log.w(TAG, StringDecoder2.decode("") + item + StringDecoder2.decode(""));
        }
        
        float progress = getOverallProgress();
        
        // Iteration holds the task's monitor, the same one addListener and removeListener take, so
        // the HashSet is not modified mid-loop; listener callbacks run on the reporting thread
        // while that lock is held.
        synchronized(this){
            for(Listener l : listeners){
                l.notifyProgress(progress);
            }
        }
    
        // Cancellation is checked after listeners receive the update, so the last progress value
        // is delivered before the exception unwinds run.
        if(canceled)
            throw new TaskCanceledException();
    } 

    /**
     * Performs the same item update and broadcast as reportProgress, without the cancellation
     * throw.
     */
    public void reportProgressNoException(String item, float itemProgress){
        if(progressLocked == true){
            return;
        }
        
        Item taskItem = taskItems.get(item);
        if(taskItem != null){
            taskItem.progress = itemProgress;            
        }
        else{
            Log.w(TAG, StringDecoder2.decode("") + item + StringDecoder2.decode(""));
        }
        
        float progress = getOverallProgress();
        
        synchronized(this){
            for(Listener l : listeners){
                l.notifyProgress(progress);
            }
        }
    
        if(canceled)
            ;
    } 
    
    /**
     * Errors are broadcast under the same monitor as progress and are not suppressed by
     * lockProgress.
     */
    public synchronized void reportError(String error){
        for(Listener l : listeners){
            l.notifyError(error);
        }
    }
    
    /**
     * While locked, declareTaskItem and both report methods return immediately, so listeners
     * receive no progress.
     */
    public void lockProgress(){
        progressLocked = true;
    }
    
    public void unlockProgress(){
        progressLocked = false;
    }

    /**
     * Returns isCanceled, so true means canceled; when progress is unlocked, a canceled task
     * throws inside reportProgress first, so true comes back only while progress is locked.
     */
    public boolean reportProgressAndContinue(String item, float itemProgress){
        reportProgress(item, itemProgress);
        return isCanceled();
    }
    
    public void onCancel(String reason) {
        //override
    }
    
    public void cancel(){
        canceled = true;
        // The no-argument form passes a null reason to onCancel.
        onCancel(null);
    }
    
    public void cancel(String reason){
        canceled = true;
        onCancel(reason);
    }
    
    public boolean isCanceled()
    {
        return canceled;
    }
    
    /**
     * Weighted mean of item fractions, e.g. A (weight 2, progress 0.5) and B (weight 1, progress
     * 1.0) give (1 + 1) / 3 ≈ 0.667; with no items, 0 / 0 in float arithmetic yields NaN.
     */
    public float getOverallProgress(){
        float progress = 0;
        float timeSum = 0;
        for(Item taskItem : taskItems.values()){
            timeSum += taskItem.timeLoad;
            progress += taskItem.timeLoad*taskItem.progress;
        }
        progress  /= timeSum;
        return progress;
    }
    
    public synchronized void  addListener(Listener l){
        listeners.add(l);
    }
    
    public synchronized void  removeListener(Listener l){
        listeners.remove(l);
    }
    
    public void setPriority(int priority){
        this.priority = priority;
    }
    
    public int getPriority()
    {
        return priority;
    }

    /**
     * Item names map to their Item; these collections are not synchronized themselves.
     */
    protected HashMap<String, Item> taskItems = new HashMap<>();
    protected HashSet<Listener> listeners = new HashSet<>();
    protected boolean progressLocked;
    protected int priority;
    protected boolean canceled;
}
