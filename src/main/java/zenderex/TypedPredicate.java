package zenderex;

// A typed predicate on one argument
public interface TypedPredicate<I> {
    abstract public boolean eval(I i1);
}
