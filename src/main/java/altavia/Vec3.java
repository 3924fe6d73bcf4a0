/*
 * Holds three mutable float coordinates, readable through the public fields or the getters;
 * toString prints them as a parenthesised, comma-separated triple.
 */
package altavia;

// A point or vector in 3D space
public class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
