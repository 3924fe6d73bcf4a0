/*
 * NamedFilter calls eval on first use to build its filter.
 */
package zenderex;

// A typed generator: produces a new value each time it is evaluated
public interface Generator<T> {
    abstract public T eval();
}
