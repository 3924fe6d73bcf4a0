/*
 * Packs 48 boolean flags into the low bits of a long and keeps a 16-bit check value in the top
 * bits. The check value is derived from the flag bits and a salt through a message digest. Each
 * set restamps the check value, and checkData recomputes it to see whether the stored long still
 * matches. test exercises random sets against a shadow array and logs counts.
 */
package zenderex;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import unnamed.StringDecoder2;

public class Flags {

    protected long data;
    protected long salt;

    /**
     * Calling set once stamps a check value for the all-clear flags, so a new object passes
     * checkData.
     */
    public Flags (long salt) {
        this(0, salt);
        set(0, false);
    }

    public Flags (long d, long s) {
        data = d;
        salt = s;
    }

    public long getData () {
        return data;
    }

    public void set (int n, boolean val) {
        // Keeps only the 48 flag bits; n must be 0..47. When clearing, shift binds tighter than
        // XOR, so the mask is all 48 ones except bit n.
        long d = data & 0xffffffffffffL;
        if(val)
            d |= 1l << n;
        else
            d &= 1l << n ^ 0xffffffffffffL;
        // Only the low 16 bits of the hash survive the shift into bits 48..63.
        d |= (getHash(d, salt)) << 48;
        data = d;
    }

    public boolean get (int n) {
        return (data & 1l << n) != 0;
    }

    public boolean checkData () {
        // Reads the top 16 bits back as a signed short and compares them with the freshly computed
        // hash.
        return getHash(data, salt) == (short)(data >>> 48);
    }

    public static long getHash(long x, long salt) {
        long y = new Long((x & 0xffffffffffffl) ^ salt);
        try {
            MessageDigest m = MessageDigest.getInstance(StringDecoder2.decode(""));
            byte[] digest = m.digest(longToBytes(y));
            long res = 0;
            int i = 0;
            // Folds the digest by XOR, with even-indexed bytes at bit 0 and odd-indexed bytes at
            // bit 8; bytes are sign-extended, so higher bits can also be set.
            for(byte b : digest) {
                res = res ^ (b << (i%2)*8);
                i++;
            }
            return res;
        }
        catch(NoSuchAlgorithmException e) {
            // Without the digest algorithm the hash is zero.
            return 0;
        }
    }

    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }

    public static void test () {
        String banner = StringDecoder2.decode("");
        String tag = StringDecoder2.decode("");
        Log.d(tag, banner);
        Random r = new Random();
        int good = 0;
        int bad = 0;
        String detailTag = StringDecoder2.decode("");
        // 100 runs with random salts, each doing 100 random sets, then checking the stored check
        // value and all 48 bits against the check array.
        for(int run = 0; run < 100; run++) {
            long salt = r.nextLong();
            Flags df = new Flags(salt);
            boolean check[] = new boolean[48];
            for(int i = 0; i < 100; i++) {
                int pos = r.nextInt(48);
                boolean val = r.nextBoolean();
                check[pos] = val;
                df.set(pos, val);
                boolean valid = df.checkData();
                String hexPrefix = StringDecoder2.decode("");
                String prefix = StringDecoder2.decode("");
                if (!valid) {
                    Log.d(detailTag, prefix + run +
                               "" + i + StringDecoder2.decode("") + salt + StringDecoder2.decode("") + getHash(df.getData(), salt) + StringDecoder2.decode("") + (df.getData() >>> 48) + hexPrefix + Long.toHexString(df.getData()));
                    bad++;
                }
		else
                    good++;
                for(int j = 0; j < 48; j++) {
                    if(df.get(j) != check[j]) {
                        Log.d(detailTag, prefix + run + "" + i + StringDecoder2.decode("") + pos + StringDecoder2.decode("") + val + StringDecoder2.decode("") + j + " " + df.get(j) + 
                                   "" + check[j] + StringDecoder2.decode("") + salt + hexPrefix + Long.toHexString(df.getData()));
                        bad++;
                    }
                    else {
                        good++;
                    }
                }
            }
        }
        Log.d(tag, StringDecoder2.decode("") + good + StringDecoder2.decode("") + bad);
        Log.d(tag, banner);
        String valuePrefix = StringDecoder2.decode("");
        Log.d(detailTag, valuePrefix + Long.toHexString(-1l) + " " + Long.toString(-1l));
        Log.d(detailTag, valuePrefix + Long.toHexString(0xffffffffffffffl) + " " + Long.toString(0xffffffffffffffl));
        Log.d(detailTag, valuePrefix + Long.toHexString(0xffff) + " " + Long.toString(0xffff));
        Log.d(detailTag, valuePrefix + Short.toString((short)-1));
        Log.d(detailTag, StringDecoder2.decode("") + Long.toHexString(-3458759754992582624L));
        Log.d(detailTag, StringDecoder2.decode("") + Long.toHexString(281474976709631L));
        Log.d(detailTag, StringDecoder2.decode("") + Long.toHexString(4758827958304L));
    }

}
