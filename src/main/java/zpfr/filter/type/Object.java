/*
 * Singleton fallback descriptor that Type.getType returns for any value it does not recognise.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class Object extends Type {

    public final static Object INSTANCE = new Object();

    public java.lang.String toString() {
        return StringDecoder2.decode("");
    }

}
