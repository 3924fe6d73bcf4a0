/*
 * Type descriptor for enum values; unlike its siblings it offers no shared instance.
 */
package zpfr.filter.type;

import unnamed.StringDecoder2;

public class Enum extends Type {

    public java.lang.String toString() {
        return StringDecoder2.decode("");
    }

}
