/*
 * Callers run start once with the arguments to get a ProgressiveState, then hand that state to
 * applyProgress for each step; what progress holds is up to each implementation.
 */
package zpfr.filter.progressive;

import java.util.HashMap;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Value;

// A filter whose result is built step by step: start() makes the state, applyProgress() adds each step to it
public interface Progressive {

    ProgressiveState start(HashMap<String, Value> args, EvalContext context) throws EvalException;

    void applyProgress(ProgressiveState state, Object progress, EvalContext context);
}
