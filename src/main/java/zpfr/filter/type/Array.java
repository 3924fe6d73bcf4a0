/*
 * Type descriptor for a list whose elements all share one parameter type.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class Array extends Type {

    private Type paramType;

    public Array( Type paramType ) {
        this.paramType = paramType;
    }

    public java.lang.String toString() {
        return StringDecoder2.decode("")+paramType+"";
    }

    /**
     * The parameter type's own outJSON is nested after the base output, so arrays of arrays
     * serialize recursively and Type.inJSON reads them back through its two-element array form.
     */
    public java.lang.String outJSON() {
        return "" + super.outJSON() + "" + paramType.outJSON() + "";
    }

    public Type getParamType() {
        return paramType;
    }
}
