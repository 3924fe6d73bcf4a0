/*
 * Evaluates a filter tree in two recursive passes. preEval walks the tree bottom-up, collects each
 * node's PreValue and declares a task item with its estimated computation time. doEval then walks
 * the tree again, evaluating arguments first and keying each node by a SHA-1 of a signature built
 * from its argument hashes. It computes a node only on a cache miss. Results and their measured
 * times go into the evaluator's own UsageCache, so later calls can reuse them. eval runs both
 * passes and logs total time against compute-only time.
 */
package zpfr.filter;

import zenderex.Log;
import zenderex.Strings;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class Evaluator {

    public static final String TAG = Evaluator.class.toString();

    protected UsageCache cache = new UsageCache(40000000L);
    protected long evalStartTime = 0;
    protected long evalProperTime = 0;

    public Evaluator() {
    }

    public Value eval(Filter filter, Task task, EvalContext context) {
        evalStartTime = System.nanoTime();
        evalProperTime = 0;
        HashMap<Filter, PreValue> values = new HashMap<Filter, PreValue>();
        preEval(filter, values, task, context);
        getTotalComputationTime(values);
        Value result = doEval(filter, task, context);
        long total = System.nanoTime() - evalStartTime;
        Log.d(TAG, StringDecoder2.decode("") + (total * 1e-6) + StringDecoder2.decode("") + (evalProperTime * 1e-6));
        return result;
    }

    /**
     * The key depends on the arguments only through the hashes passed to getSignature, so
     * evaluating children first is required before the node's own lookup. Progress 1.0 is reported
     * on both a hit and a miss.
     */
    protected Value doEval(Filter v, Task task, EvalContext context) {
        int argCount = v.getArgCount();
        HashMap<String, Value> values = new HashMap<String, Value>();
        HashMap<String, String> argumentSHA1s = new HashMap<String, String>();
        for (int i = 0; i < argCount; i++) {
            String name = v.getArgName(i);
            values.put(name, doEval(v.getArg(name), task, context));
            if (values.get(name) == null) {
                Log.d(TAG, StringDecoder2.decode("") + v.getArg(name).out() + StringDecoder2.decode(""));
            }
            argumentSHA1s.put(name, values.get(name).getSHA1());
        }
        String signature = v.getSignature(argumentSHA1s);
        String sha1 = Value.getSHA1(signature);
        Value result = cache.get(sha1);
        Log.d(TAG, StringDecoder2.decode("") + v.out());
        Log.d(TAG, StringDecoder2.decode("") + signature);
        Log.d(TAG, StringDecoder2.decode("") + sha1);
        Log.d(TAG, StringDecoder2.decode("") + result);
        Log.d(TAG, StringDecoder2.decode(""));
        if (result == null) {
            Log.d(TAG, StringDecoder2.decode("") + v.out() + StringDecoder2.decode("") + Strings.toString(values));
            long nanotime = System.nanoTime();
            // Each failure kind becomes an error Value instead of escaping, so the parent still
            // receives a Value, and that error is cached like any other result. PropagateException
            // carries an error value already built.
            try {
                result = v.eval(task, values, sha1, context);
            } catch (PropagateException e) {
                result = e.errorValue;
            } catch (IncorrectArgumentException e) {
                result = Value.createError(e.value.toString(), signature);
            } catch (EvalException e) {
                result = Value.createError(StringDecoder2.decode(""), signature);
            }
            long time = System.nanoTime() - nanotime;
            evalProperTime += time;
            cache.set(sha1, result.getValue(), time * 1e-9);
            task.reportProgress(sha1, 1.0f);
        } else {
            task.reportProgress(sha1, 1.0f);
        }
        return result;
    }

    /**
     * Post-order: children are pre-evaluated first so the parent's preEval sees their PreValues.
     * Every node is recorded in preValues and declared on the task with its estimated time.
     */
    public PreValue preEval(Filter v, HashMap<Filter, PreValue> preValues, Task task, EvalContext context) {
        int argCount = v.getArgCount();
        HashMap<String, PreValue> values = new HashMap<String, PreValue>();
        for (int i = 0; i < argCount; i++) {
            String name = v.getArgName(i);
            values.put(name, preEval(v.getArg(name), preValues, task, context));
        }
        PreValue value = v.preEval(values, context);
        preValues.put(v, value);
        task.declareTaskItem(value.getSHA1(), (float) value.computationTime);
        return value;
    }

    /**
     * Sums the estimated times of all pre-evaluated nodes; an empty map gives 0.
     */
    public float getTotalComputationTime(HashMap<Filter, PreValue> values) {
        float sum = 0;
        for (PreValue preValue : values.values()) {
            sum += preValue.getComputationTime();
        }
        return sum;
    }

    protected static class ComputationTime {
        public float time = 0;
    }
}
