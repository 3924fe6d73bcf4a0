/*
 * Pairs a computed object with a hex hash key that identifies it in the cache. createWithSHA1 and
 * fromPreValue take an existing key, while the constructors and createError hash a signature
 * string, or the object's toString, through one shared static digest. createError marks the object
 * as an error message.
 */
package zpfr.filter;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringDecoder2;

public class Value {

    public static Gson GSON = new Gson();

    protected Object x;

    protected String sha1;

    protected boolean error = false;

    /**
     * Takes the key exactly as given, without hashing, which is how the cache rebuilds a Value
     * from a stored entry.
     */
    public static Value createWithSHA1(Object x, String SHA1) {
        Value v = new Value();
        v.x = x;
        v.sha1 = SHA1;
        return v;
    }


    public static Value createWithSig(Object x, String sig) {
        return new Value(x, sig);
    }


    public static Value createError(String message, String sig) {
        Value v = new Value();
        v.x = message;
        v.sha1 = getSHA1(sig);
        v.error = true;
        return v;
    }

    protected Value(Object x, String sig) {
        this.x = x;
        this.sha1 = getSHA1(sig);
    }

    public Value(Object x) {
        this.x = x;
        // Hashes the object's text form, so a null object throws NullPointerException.
        this.sha1 = getSHA1(x.toString());
    }

    private Value() {
    }


    public Object getValue() {
        return x;
    }


    public String getSHA1() {
        return sha1;
    }


    @Override
    public String toString() {
        return toFullString();
    }


    public String toFullString() {
        // Joins the object and its key with no separator text between them.
        return "" + x + "" + sha1 + "";
    }

    public String toJSON() {
        return GSON.toJson(x);
    }


    public static MessageDigest mdSHA1, mdMD5;

    static {
        try {
            mdSHA1 = MessageDigest.getInstance(StringDecoder2.decode(""));
            mdMD5 = MessageDigest.getInstance(StringDecoder2.decode(""));
        } catch (NoSuchAlgorithmException e) {
        }
    }


    /**
     * The digest object is shared by all callers, so the lock stops concurrent updates from mixing
     * inputs; digest() also resets it for the next call.
     */
    public static synchronized String getSHA1(String txt) {
        mdSHA1.update(txt.getBytes());
        return convertToHex(mdSHA1.digest());
    }

    public boolean isError() {
        return error;
    }


    public static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // Splits each byte into two nibbles, high first; masking after the unsigned shift
            // keeps negative bytes correct, so -1 (0xFF) gives "ff".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9)
                        ? (char) ('0' + halfbyte)
                        : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }


    public static Value fromPreValue(PreValue x) {
        return Value.createWithSHA1(x.x, x.sha1);
    }


    /**
     * Converts every entry into a new map under the same keys; the input map is not changed.
     */
    public static HashMap<String, Value> fromPreValue(HashMap<String, PreValue> object) {
        HashMap<String, Value> r = new HashMap<>();
        for (Map.Entry<String, PreValue> e : object.entrySet())
            r.put(e.getKey(), fromPreValue(e.getValue()));
        return r;
    }
}
