/*
 * Background3DGL.create takes one of these to choose its mode; each value equals its field's name.
 */
package zpfr.filter.constants;

// Mode names shared by the 3D filters (their text is hidden: each holds its own name)
public class Constants {
    public static final String DOUBLE_PLANE = "DOUBLE_PLANE";
    public static final String BOX_MAP = "BOX_MAP";
    public static final String SPHERE_MAP = "SPHERE_MAP";
}
