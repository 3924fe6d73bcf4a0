/*
 * Gives the effect screens one shared table of parameter-group keys, each a String held in an
 * instance field of Group. Every key comes either from a constant read from Filter, so a group and
 * the filter parameter of that name hold the same string, or from StringDecoder2.decode. The
 * nested Group class holds the whole table, and the companion Utils and the objects Utils_2,
 * Utils2 and Names each inherit it, so one key can be read through five paths. No field changes
 * after an instance is built and no key depends on another, so reads need no particular order.
 */
package zpfr.ui

import unnamed.StringDecoder2
import zpfr.filter.Filter

/**
 * Names of the parameter groups (functional view groups) that the effect types show on the main screen.
 * The same set is reached as Parameters.X, Parameters.Utils.X, Parameters.Utils_2.X, Parameters.Utils2.X
 * and Parameters.Names.X.
 */
class Parameters {

    /**
     * Every field is a plain instance val, not const, so each instance runs all of these
     * initializers itself, in declaration order. The four singletons below therefore call
     * StringDecoder2.decode once per decoded field each, and any further `Group()` call, allowed
     * by the open class and its public constructor, repeats that work. These values can't serve
     * where a compile-time constant is required, such as an annotation argument.
     */
    open class Group {
        /**
         * Decoded keys are computed once, when the owning singleton is initialized, not on each
         * read. If decode throws here, that singleton's initialization fails, and later accesses
         * to it fail as well.
         */
        val AMBIENT_COLOR: String = StringDecoder2.decode("")
        val ANGLE: String = StringDecoder2.decode("")
        val ANGLE_PRO: String = StringDecoder2.decode("")
        /**
         * A key taken from Filter holds the reference Filter exposed when this instance was built.
         * Building the first Group therefore forces Filter's own initialization first.
         */
        val ASPECT_RATIO: String = Filter.ASPECT_RATIO
        val BACKGROUND_COLOR: String = StringDecoder2.decode("")
        val BACKGROUND_IMAGE: String = StringDecoder2.decode("")
        val BACKGROUND_MODE: String = Filter.BACKGROUND_MODE
        val BALANCE: String = Filter.BALANCE
        val BLADE_COUNT: String = StringDecoder2.decode("")
        val BLEND: String = Filter.BLEND
        val BLUE: String = Filter.BLUE
        val BLUR: String = Filter.BLUR
        val BLUR_BACKGROUND: String = StringDecoder2.decode("")
        val BLUR_RADIUS: String = StringDecoder2.decode("")
        val BOTTOM: String = Filter.BOTTOM
        val BRIGHTNESS_IN: String = StringDecoder2.decode("")
        val BRIGHTNESS_MUL: String = StringDecoder2.decode("")
        val BRIGHTNESS_OUT: String = StringDecoder2.decode("")
        val COLOR1A: String = StringDecoder2.decode("")
        val COLOR1A_PRO: String = StringDecoder2.decode("")
        val COLOR2A: String = StringDecoder2.decode("")
        val COLOR2A_PRO: String = StringDecoder2.decode("")
        val COLOR3A: String = StringDecoder2.decode("")
        val COLOR4A: String = StringDecoder2.decode("")
        val COLOR_FIELD: String = StringDecoder2.decode("")
        val COLOR_HALFTONE_MODES: String = StringDecoder2.decode("")
        val COLOR_SCHEME: String = Filter.COLOR_SCHEME
        val COLOR_VARIABILITY: String = Filter.COLOR_VARIABILITY
        val CONTRAST: String = Filter.CONTRAST
        val CONTRAST_IN: String = StringDecoder2.decode("")
        val CONTRAST_OUT: String = StringDecoder2.decode("")
        val COUNT_1_10: String = StringDecoder2.decode("")
        val COUNT_1_100: String = StringDecoder2.decode("")
        val COUNT_1_1000: String = StringDecoder2.decode("")
        val COUNT_1_10000: String = StringDecoder2.decode("")
        val COUNT_1_10_PRO: String = StringDecoder2.decode("")
        val COUNT_1_32: String = StringDecoder2.decode("")
        val DAMPENING: String = Filter.DAMPENING
        val DAMPENING_RELATIVE: String = StringDecoder2.decode("")
        val DEPTH_MAP: String = StringDecoder2.decode("")
        val DEPTH_MAP2: String = StringDecoder2.decode("")
        val DETAIL: String = StringDecoder2.decode("")
        val DISPERSION: String = Filter.DISPERSION
        val DISPLACEMENT_FIELD: String = StringDecoder2.decode("")
        val DISTORTION: String = Filter.DISTORTION
        val DITHERING: String = Filter.DITHERING
        val FALLOFF: String = StringDecoder2.decode("")
        val GAMMA: String = Filter.GAMMA
        val GLOW: String = Filter.GLOW
        val GLOW_COLOR: String = StringDecoder2.decode("")
        val GRADIENT_ITEM: String = StringDecoder2.decode("")
        val GREEN: String = Filter.GREEN
        val HARDNESS: String = Filter.HARDNESS
        val HEIGHT: String = Filter.HEIGHT
        val HUE: String = Filter.HUE
        val HUE_MUL: String = StringDecoder2.decode("")
        val HUE_OFFSET: String = Filter.HUE_OFFSET
        val HUE_SHIFT_IN: String = StringDecoder2.decode("")
        val HUE_SHIFT_OUT: String = StringDecoder2.decode("")
        val INTENSITY: String = Filter.INTENSITY
        val INTENSITY1: String = Filter.INTENSITY1
        val INTENSITY2: String = Filter.INTENSITY2
        val INTENSITY3: String = Filter.INTENSITY3
        val INTENSITY4: String = Filter.INTENSITY4
        val INTENSITY5: String = Filter.INTENSITY5
        val INTENSITY_RELATIVE: String = StringDecoder2.decode("")
        val JULIANESS: String = StringDecoder2.decode("")
        val LEFT: String = Filter.LEFT
        val LENGTH: String = Filter.LENGTH
        val LEVELS: String = StringDecoder2.decode("")
        val LIGHT_SOURCE_ANGLE: String = Filter.LIGHT_SOURCE_ANGLE
        val LIGHT_SOURCE_ANGLE_X: String = Filter.LIGHT_SOURCE_ANGLE_X
        val LIGHT_SOURCE_ANGLE_Y: String = Filter.LIGHT_SOURCE_ANGLE_Y
        val LIGHT_SOURCE_DISTANCE: String = Filter.LIGHT_SOURCE_DISTANCE
        val LOCUS_MODE: String = Filter.LOCUS_MODE
        val LOCUS_MODE_WITH_CD: String = StringDecoder2.decode("")
        val MODE: String = Filter.MODE
        /**
         * Fields are kept in character-code order of their names, with digits before letters
         * before underscores, so MODE2_0_3455 sorts ahead of MODEL_ANGLE and MODE_0_10. This order
         * has no effect at run time, because no initializer reads another field.
         */
        val MODE2_0_3455: String = StringDecoder2.decode("")
        val MODEL_ANGLE: String = Filter.MODEL_ANGLE
        val MODEL_ANGLE_NAMED_ANGLE: String = StringDecoder2.decode("")
        val MODE_0_10: String = StringDecoder2.decode("")
        val MODE_0_3455: String = StringDecoder2.decode("")
        val MODE_0_4095: String = StringDecoder2.decode("")
        val MODE_0_8191: String = StringDecoder2.decode("")
        val NORMALIZE: String = Filter.NORMALIZE
        val NORMAL_SMOOTHING: String = Filter.NORMAL_SMOOTHING
        val OBJECT_COLOR: String = StringDecoder2.decode("")
        val OFFSET1D: String = StringDecoder2.decode("")
        val PALETTES: String = StringDecoder2.decode("")
        val PALETTES_8BIT: String = StringDecoder2.decode("")
        val PALETTES_EMPHASIZE: String = StringDecoder2.decode("")
        val PALETTES_EMPHASIZE_GLITCH: String = StringDecoder2.decode("")
        val PERSPECTIVE: String = Filter.PERSPECTIVE
        val PERTURBATION: String = Filter.PERTURBATION
        val PIXELATION: String = StringDecoder2.decode("")
        val POSTERIZE: String = StringDecoder2.decode("")
        val POWER: String = Filter.POWER
        val POWER_RELATIVE: String = StringDecoder2.decode("")
        val RADIUS: String = Filter.RADIUS
        val RADIUS_VARIABILITY: String = Filter.RADIUS_VARIABILITY
        val RANDOMSEED: String = Filter.RANDOMSEED
        val RED: String = Filter.RED
        val REFLECTIVITY: String = Filter.REFLECTIVITY
        val REGULARITY: String = Filter.REGULARITY
        val RESOLUTION_2500: String = StringDecoder2.decode("")
        val RESOLUTION_AS_COUNT: String = StringDecoder2.decode("")
        val RESOLUTION_AS_COUNT_1000: String = StringDecoder2.decode("")
        val RIGHT: String = Filter.RIGHT
        val ROUNDEDNESS: String = Filter.ROUNDEDNESS
        val SATURATION: String = Filter.SATURATION
        val SATURATION_IN: String = StringDecoder2.decode("")
        val SATURATION_MUL: String = StringDecoder2.decode("")
        val SATURATION_OUT: String = StringDecoder2.decode("")
        val SCALE_X: String = StringDecoder2.decode("")
        val SCALE_Y: String = StringDecoder2.decode("")
        val SCATTER: String = Filter.SCATTER
        val SEPARATION: String = Filter.SEPARATION
        val SHADOWS: String = Filter.SHADOWS
        val SMOOTHING: String = Filter.SMOOTHING
        val SOURCE_COLOR: String = StringDecoder2.decode("")
        val SPECULAR: String = Filter.SPECULAR
        val SPIKE_COUNT: String = StringDecoder2.decode("")
        val SUB_ASPECT_RATIO: String = Filter.SUB_ASPECT_RATIO
        val SURFACE_SMOOTHNESS: String = Filter.SURFACE_SMOOTHNESS
        val TEX_ANGLE: String = Filter.TEX_ANGLE
        val THICKNESS: String = Filter.THICKNESS
        val TILE_MODE: String = StringDecoder2.decode("")
        val TOLERANCE: String = Filter.TOLERANCE
        val TOP: String = Filter.TOP
        val VARIABILITY: String = Filter.VARIABILITY
        val VIEW_ANGLE: String = Filter.VIEW_ANGLE
        /**
         * A key added anywhere in Group appears at once under all five access paths, since each
         * object inherits the full set.
         */
        val VIGNETTING: String = Filter.VIGNETTING
    }

    companion object Utils : Group()

    /**
     * Utils_2 is a separate object with its own copy of every Group field. It is initialized on
     * its first access rather than together with Parameters, and its decoded keys are computed
     * again for it.
     */
    object Utils_2 : Group()

    /**
     * Utils2 differs from Utils_2 only by name. The two are distinct singletons, so a reference
     * check such as `===` between them is false.
     */
    object Utils2 : Group()

    /**
     * Names, like the other objects, adds no members of its own, so Parameters.Names.X reads the
     * same Group field as Parameters.Utils_2.X, only on another instance.
     */
    object Names : Group()
}
