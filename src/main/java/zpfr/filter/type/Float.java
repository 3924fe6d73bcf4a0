/*
 * Singleton type descriptor that Type.getType returns for java.lang.Float values.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class Float extends Type {

    public final static Float INSTANCE = new Float();

    public java.lang.String toString() {
        return StringDecoder2.decode("");
    }

}
