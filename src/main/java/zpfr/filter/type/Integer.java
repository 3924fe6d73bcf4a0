/*
 * Singleton type descriptor that Type.getType returns for java.lang.Integer values.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class Integer extends Type {

    public final static Integer INSTANCE = new Integer();

    public java.lang.String toString() {
        return StringDecoder2.decode("");
    }

}
