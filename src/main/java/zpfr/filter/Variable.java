/*
 * A filter that marks itself as a variable through isVariable. It computes nothing: eval returns
 * null, and preEval returns a PreValue with null contents and a generic Object type.
 */
package zpfr.filter;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class Variable extends Filter {

    public Variable() {

    }


    @Override
    public Value eval(Task task, HashMap<String, Value> table, String environmentSignature, EvalContext evalContext) {
        return null;
    }


    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isVariable() {
        return true;
    }


    @Override
    public String out() {
        return StringDecoder2.decode("");
    }


    @Override
    public String outShort() {
        return StringDecoder2.decode("");
    }



    @Override
    public zpfr.filter.Filter copy() {
        // The filter holds no state, so a new instance is a full copy.
        return new Variable();
    }


    @Override
    public PreValue preEval(HashMap<String, PreValue> table, EvalContext evalContext) {
        // Null contents with the generic Object type, since nothing about the result is known
        // before evaluation.
        return new PreValue(null, null, new zpfr.filter.type.Object(), 0);
    }
}
