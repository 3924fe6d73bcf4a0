/*
 * Record of one call passed to dispatch listeners. The arrays are stored as passed, not copied, so
 * a change made by the caller or a listener is seen by every holder of the event.
 */
package unnamed;

/**
 * One call at a dispatch point (ExtensionDispatcher): its arguments, its receiver, whether it is static, the number
 * of the point and the parameter and return types.
 */
public class DispatchEvent {
    public final Object[] args;
    public final Object ptThis;
    public final boolean isStatic;
    public final int point;
    public final Class[] parameterTypes;
    public final Class returnType;

    public DispatchEvent(Object[] args, Object ptThis, boolean isStatic, int point, Class[] parameterTypes,
                         Class returnType) {
        this.args = args;
        this.ptThis = ptThis;
        this.isStatic = isStatic;
        this.point = point;
        this.parameterTypes = parameterTypes;
        this.returnType = returnType;
    }
}
