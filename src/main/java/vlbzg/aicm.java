/*
 * Forwards ajww to StringDecoder2.decode, which returns its argument unchanged.
 */
package vlbzg;

import unnamed.StringDecoder2;

/** Another name of {@link StringDecoder2#decode}. */
public class aicm {
    public static String ajww(String s) {
        return StringDecoder2.decode(s);
    }
}
