/*
 * Null-tolerant equality helpers: two nulls match, one null never matches, and arrays must have
 * the same length and elementwise equal entries. Float helpers compare either by absolute
 * difference or by ratio.
 */
package zenderex;

public class Equality {
    
    public static boolean equal (Object a, Object b) {
        return a==null ? b==null : a.equals(b);
    }

    /**
     * Compares elements by reference identity, not equals, so distinct but equal objects count as
     * different.
     */
    public static <T> boolean equalArrays (T[] a, T[] b) {
        if(a==null)
            return b==null ? true : false;
        if(b==null)
            return false;
        if(a.length != b.length)
            return false;
        for(int i = 0; i < a.length; i++)
            if(a[i] != b[i])
                return false;
        return true;
    }

    public static boolean equalArrays (int[] a, int[] b) {
        if(a==null)
            return b==null ? true : false;
        if(b==null)
            return false;
        if(a.length != b.length)
            return false;
        for(int i = 0; i < a.length; i++)
            if(a[i] != b[i])
                return false;
        return true;
    }

    public static boolean equalArrays (byte[] a, byte[] b) {
        if(a==null)
            return b==null ? true : false;
        if(b==null)
            return false;
        if(a.length != b.length)
            return false;
        for(int i = 0; i < a.length; i++)
            if(a[i] != b[i])
                return false;
        return true;
    }

    /**
     * Absolute test: 1.0 and 1.05 with err 0.1 match.
     */
    public static boolean approxEqual2 (float a, float b, float err) {
        return Math.abs(a-b) < err;
    }

    /**
     * Relative test on the ratio a/b: 105 and 100 with err 0.1 give 1.05, inside (0.9, 1.1), so
     * they match.
     */
    public static boolean approxEqual (float a, float b, float err) {
        return a/b > 1 - err && a/b < 1 + err;
    }

}
