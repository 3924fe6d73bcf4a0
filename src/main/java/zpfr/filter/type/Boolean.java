/*
 * Singleton type descriptor for boolean values, named through StringDecoder2.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class Boolean extends Type {

    public final static Boolean INSTANCE = new Boolean();

    public java.lang.String toString() {
        return StringDecoder2.decode("");
    }

}
