package zenderex;

// A typed procedure taking two arguments and returning nothing
public interface TypedThunk2<I1, I2> {
    abstract public void eval(I1 i1, I2 i2);
}
