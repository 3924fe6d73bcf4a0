/*
 * Wraps another filter, kept among this object's own args, and forwards argument count, names,
 * lookup and setting to it, so callers see the referenced filter's arguments. Change notification
 * goes to the reference under a flag that drops calls arriving while one is in progress. The hash
 * is copied from the referenced filter. setRef must come before either setArg overload, since both
 * dereference getRef without a null check.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class FilterRef extends ImageTransform {

    /**
     * True only while fireChangeOnRef is forwarding; a nested call seen in that window returns at
     * once.
     */
    public boolean stopNotifications = false;

    @Override
    public Bitmap eval(Task task,
            Bitmap defaultout,
            float scalewidth,
            float scaleheight,
            HashMap<String,Value> predefinedvalues,
            String callerUID,
            EvalContext context)
            throws EvalException
    {
        throw new RuntimeException(StringDecoder2.decode(""));
    }

    @Override
    public PreValue preEval(HashMap<String,PreValue> predefs, EvalContext context) {
        throw new RuntimeException(StringDecoder2.decode(""));
    }


    @Override public int getArgCount() {
        // With no reference set, this reports zero arguments, and the name and lookup methods
        // return null.
        return getRef()==null? 0 : getRef().getArgCount(); }

    @Override public String getArgName(int index) {
        return getRef()==null? null :  getRef().getArgName(index); }

    @Override public Filter getArg(String name) {
        return getRef()==null? null : getRef().getArg(name); }

    public Filter getRef() { return args.get(StringDecoder2.decode("")); }

    @Override
    public void setArg(String name, Filter v) {
        getRef().setArg(name,v); } 
        
    @Override
    public void setArg(String name, Filter v, Object coord) {
        getRef().setArg(name,v,coord); }

    public void setRef(Filter ref) {
        // super.setArg is needed because this class's own setArg forwards to the reference instead
        // of storing locally.
        super.setArg(StringDecoder2.decode(""),ref); }

    // Guards against the referenced filter notifying back into this one
    public synchronized void fireChangeOnRef(Object emitter) {
        if(stopNotifications)return;
        Filter ref = getRef();
        if(ref!=null) {
            // Raised before the call so a notification that loops back from ref into this method
            // is ignored.
            stopNotifications = true;
            ref.fireChange(emitter);
            stopNotifications = false;
        }
    }

    public void fireChangeOnRefAsync(Object emitter) {
        // Runs on the calling thread; it only delegates to the synchronized method.
        fireChangeOnRef(emitter);
    }

    @Override public Filter copy() {
        FilterRef result = new FilterRef();
        copyChildren(result);
        return result;
    }

    @Override protected void computeSHA1() {
        Filter ref = getRef();
        // Two refs to filters with equal hashes therefore hash equal; an unset ref gives an empty
        // hash.
        SHA1 = ref==null? "" : ref.getSHA1();
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

}
