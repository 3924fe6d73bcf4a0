/*
 * Static helpers that draw bounded values from one shared Random.
 */
package unnamed;

import java.util.Random;

// Random values in ranges
public class RandomUtils {

    private static final Random random = new Random();

    /** A random int in [min, max] */
    public static int randomInt(int min, int max) {
        // Both ends are included: randomInt(3, 5) is 3 + nextInt(3), giving 3, 4 or 5. If max is
        // below min, nextInt receives zero or less and throws.
        return min + random.nextInt(max - min + 1);
    }

    /** A random float in [min, max) */
    public static float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /** A random float in [0, max) */
    public static float randomUpTo(float max) {
        return random.nextFloat() * max;
    }

    /** A random int in [0, max) */
    public static int randomUpTo(int max) {
        // A max of zero or less gives 0 instead of throwing.
        return max <= 0 ? 0 : random.nextInt(max);
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }
}
