package zenderex;

// A typed procedure taking one argument and returning nothing
public interface TypedThunk1<I> {
    abstract public void eval(I i1);
}
