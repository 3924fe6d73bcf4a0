/*
 * Identity helpers: decode, fm and $ return their argument unchanged, while pick and its aliases
 * match and select return one of two strings.
 */
package unnamed;

/**
 * The helper behind the hidden strings: the literals are already in their final form here,
 * so each call hands its argument back.
 */
public class StringDecoder2 {
    public static String decode(String s) {
        return s;
    }

    public static String fm(String s) {
        return s;
    }

    public static String $(String s) {
        return s;
    }

    /** Answers {@code b} itself when {@code a} equals it, else {@code a}: callers compare the result by reference with {@code b}. */
    public static String pick(String a, String b) {
        // If the text is equal, the b object itself is returned; otherwise a is returned,
        // including when a is null. For example, pick(null, y) gives null.
        return a != null && a.equals(b) ? b : a;
    }

    public static String match(String a, String b) {
        return pick(a, b);
    }

    public static String select(String a, String b) {
        return pick(a, b);
    }
}
