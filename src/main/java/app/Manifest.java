/*
 * Holds the custom message permission name as a compile-time string constant.
 */
package app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mg.photo.creator.pro2020.permission.C2D_MESSAGE";
    }

}
