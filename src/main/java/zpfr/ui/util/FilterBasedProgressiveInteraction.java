/*
 * Applies a stream of deltas to a Progressive filter's state on one background thread while touch
 * events keep arriving. Callers hand deltas to runProgressiveInteraction, which queues them and
 * starts a minimum-priority worker if none is running; the worker drains the queue, applies each
 * batch with applyProgress, and on exit publishes a bitmap to the activity's model. The queue, the
 * worker reference and the applying of deltas are all guarded by this object's monitor, so a
 * producer waits while a batch is applied. The activity must be stored before deltas arrive, and
 * each worker keeps the state it saw when it was started.
 */
package zpfr.ui.util;

import android.graphics.Bitmap;

import zenderex.Log;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.Filter;
import zpfr.filter.MultithreadedEvaluator;
import zpfr.filter.progressive.Progressive;
import zpfr.filter.progressive.ProgressiveState;
import zpfr.ui.PapActivity;

public class FilterBasedProgressiveInteraction extends ProgressiveInteraction {

    /**
     * Class.toString puts "class " before the name, so that prefix shows in every log tag.
     */
    public final static String TAG = FilterBasedProgressiveInteraction.class.toString();

    public final static int OOM=10001;

    protected PapActivity activity;
    protected Progressive filter;
    protected ProgressiveState state;
    /**
     * Unbounded, so offer always succeeds; producers add under the monitor and the worker polls
     * under it.
     */
    protected BlockingQueue<Object> deltas = new LinkedBlockingQueue<Object>();
    /**
     * Null when no worker is running; the worker clears it itself when it decides to exit, which
     * lets the next delta start a fresh worker.
     */
    protected Thread interactionThread = null;

    /**
     * Only ever set to true here; once set, runProgressiveInteraction drops every later delta and
     * a running worker stops after its current pass.
     */
    protected boolean cancelled = false;

    public boolean preventFlicker = false;

    public FilterBasedProgressiveInteraction(Progressive filter){
        this.filter = filter;
    }

    public FilterBasedProgressiveInteraction(Progressive filter, boolean preventFlicker){
        this.filter = filter;
        this.preventFlicker = preventFlicker;
    }

    @Override
    public void start(PapActivity activity) {
        Log.d(TAG, StringDecoder2.decode(""));
        this.activity = activity;
        activity.computeBitmap((Filter)filter, Filter.PRIORITY_1, this);
    }

    @Override
    public void stop(boolean shouldFinishRemaining){

        // With shouldFinishRemaining true the worker keeps draining queued deltas, and clearing
        // state does not stop it, because the worker works on the state it captured when started.
        if (!shouldFinishRemaining)
            cancelled = true;

        //a convenient place to cleanup

        state = null;
    }

    public Filter getFilter(){
        return (Filter)filter;
    }

    public ProgressiveState getState(){
        return state;
    }

    public void setState(ProgressiveState state){
        this.state = state;
    }

    public void swap(){
        return;
    }

    /**
     * False makes the worker take one delta per pass instead of a batch.
     */
    public boolean hasMergeableArgs(){
        return false;
    }

    /**
     * Null tells the worker to apply each collected delta separately.
     */
    public Object mergeArgs(ArrayList<Object> deltas){
        return null;
    }

    protected void runProgressiveInteractionOnMultithreadedEvaluator(final PapActivity activity,
                                                                     final Object delta){

        // The task given to the default eval context does nothing.
        EvalContext evalContext = activity.getDefaultEvalContext(new Task() {
            @Override
            public void run() {
            }
        });

        // Captured now, so a later setState does not redirect this task.
        final ProgressiveState currentState = state;

        //set the delta in the pipeline and recompute from that point
        MultithreadedEvaluator.EvalTask evalTask = activity.getModel().mEvaluator.new EvalTask(evalContext, null){
            @Override
            public void run(BlockingQueue<MultithreadedEvaluator.EvalTask> queue){
                ((Progressive) FilterBasedProgressiveInteraction.this.getFilter()).applyProgress(currentState, delta, this.evalContext);

                Bitmap result = currentState.result;
                // A null result leaves the model's current result in place.
                if (result != null) {
                    activity.getModel().setResult(result);
                }
            }
        };

        activity.getModel().mEvaluator.runOnQueue(StringDecoder2.decode(""), evalTask);
    }


    protected void runProgressiveInteraction(final PapActivity activity,
                                             final Object delta){

        // After a cancelling stop every new delta is dropped here, before it is queued.
        if (cancelled) return;


        // Used only if this call starts the worker; a worker already running keeps the state,
        // batch list and eval context of the call that started it.
        final ProgressiveState currentState = state;
        final ArrayList currentDeltas;

        if (hasMergeableArgs()){
            ArrayList newDeltas;
            // The 200 slots match the per-pass batch limit; if even that cannot be allocated,
            // currentDeltas is null and the worker takes one delta per pass.
            try {
                newDeltas = new ArrayList(200);
            } catch (OutOfMemoryError memoryError){
                newDeltas = null;
            }
            currentDeltas = newDeltas;
        }
        else currentDeltas = null;

        final EvalContext evalContext= new EvalContext();
        evalContext.memoryManager = activity.getMemoryManager();
        evalContext.interaction = this;

        // Queuing and the null check share the lock the worker takes for its exit decision, so at
        // most one registered worker is started at a time.
        synchronized (this) {

            deltas.offer(delta);

            if (interactionThread == null) {

                interactionThread = new Thread() {
                    @Override
                    public void run() {

                        System.currentTimeMillis();

                        Bitmap debugBitmap = null;
                        Bitmap lastGoodBitmap = null;

                        boolean imageUpdated = false;
                        boolean exitNext;
                        do {
                            synchronized (FilterBasedProgressiveInteraction.this) {
                                // Draining and applying happen while the monitor is held, so
                                // producers calling runProgressiveInteraction block until the pass
                                // ends.
                                if (currentDeltas != null){

                                    currentDeltas.clear();

                                    //get as many deltas as possible, because if we don't clear
                                    //the queue, it will slow us down.
                                    Object delta;
                                    // At most 200 deltas per pass: with 350 queued, one pass
                                    // applies 200, the next 150, and a third finds the queue
                                    // empty.
                                    do {
                                        delta = deltas.poll();
                                        if (delta != null) currentDeltas.add(delta);
                                        else break;
                                    } while (currentDeltas.size() < 200);

                                    if (currentDeltas.isEmpty()) {
                                        imageUpdated = false;
                                    }
                                    else {

                                        Object mergedArgs = null;
                                        try {
                                            // If mergeArgs returns null or runs out of memory, the
                                            // collected deltas are applied one at a time in queue
                                            // order.
                                            mergedArgs = mergeArgs(currentDeltas);
                                        } catch (OutOfMemoryError memoryError){
                                            //fall back to applying the deltas one by one
                                        }

                                        //merge args into one update and then apply.
                                        imageUpdated = false;

                                        if (mergedArgs == null) {
                                            //don't merge args
                                            for (Object pendingDelta : currentDeltas){
                                                ((Progressive) getFilter()).applyProgress(currentState, pendingDelta, evalContext);
                                                imageUpdated = true;
                                            }
                                        }
                                        else {
                                            ((Progressive) getFilter()).applyProgress(currentState, mergedArgs, evalContext);
                                            imageUpdated = true;
                                        }

                                    }
                                } else {
                                    Object delta = deltas.poll();
                                    if (delta == null) imageUpdated = false;
                                    else {
                                        ((Progressive) getFilter()).applyProgress(currentState, delta, evalContext);
                                        imageUpdated = true;
                                    }
                                }
                            }

                            // Remembers the result after each pass that applied something, as a
                            // fallback to publish at exit.
                            if (imageUpdated && currentState != null && currentState.result != null) {
                                lastGoodBitmap = currentState.result;
                            }

                            synchronized (FilterBasedProgressiveInteraction.this) {

                                // The worker stops after a pass that applied nothing, after
                                // cancellation, or once it is no longer the registered worker.
                                if (FilterBasedProgressiveInteraction.this.cancelled || !imageUpdated || this != interactionThread) {
                                    exitNext = true;
                                } else {
                                    exitNext = false;
                                }

                                // Only the registered worker clears the field, so a stale thread
                                // cannot null out a newer one.
                                if (exitNext && this == interactionThread) {
                                    interactionThread = null;
                                }
                            }

                            // An empty pass sleeps 1 ms before the loop ends.
                            if (!imageUpdated) {
                                try {
                                    sleep(1);
                                } catch (InterruptedException e1) {
                                }
                            }

                        } while (!exitNext);

                        if (currentState != null){
                            debugBitmap = currentState.result;
                        }

                        // Without cancellation the state's current result is published; after
                        // cancellation, or if that result is null, the result remembered from the
                        // last applied pass is used, if there is one.
                        if (!FilterBasedProgressiveInteraction.this.cancelled && debugBitmap != null){
                            activity.getModel().setResult(debugBitmap);
                        } else if (lastGoodBitmap != null){
                            activity.getModel().setResult(lastGoodBitmap);
                        }
                    }
                };
                interactionThread.setPriority(Thread.MIN_PRIORITY);

                interactionThread.start();
            }
        }
    }
}
