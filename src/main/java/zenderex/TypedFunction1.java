/*
 * VideoEncoder takes one to map a time in [0, 1] to a bitmap.
 */
package zenderex;

// A typed function taking one argument and returning a value
public interface TypedFunction1<I, O> {
    abstract public O eval(I i1);
}
