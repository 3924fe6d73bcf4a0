package zenderex;

// A typed function taking three arguments and returning a value
public interface TypedFunction3<I1, I2, I3, O> {
    abstract public O eval(I1 i1, I2 i2, I3 i3);
}
