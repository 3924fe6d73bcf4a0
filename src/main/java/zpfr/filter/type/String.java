/*
 * Singleton type descriptor that Type.getType returns for java.lang.String values.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class String extends Type {

    public final static String INSTANCE = new String();

    public java.lang.String toString() {
        return StringDecoder2.decode("");
    }

}
