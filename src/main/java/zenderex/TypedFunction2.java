package zenderex;

// A typed function taking two arguments and returning a value
public interface TypedFunction2<I1, I2, O> {
    abstract public O eval(I1 i1, I2 i2);
}
