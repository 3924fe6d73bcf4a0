/*
 * Same shape as Generator, and also usable as a lambda target.
 */
package zenderex;

// A typed function taking no argument and returning a value
public interface TypedFunction0<O> {
    abstract public O eval();
}
