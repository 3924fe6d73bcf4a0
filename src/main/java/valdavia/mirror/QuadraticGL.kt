/*
 * Defines a family of Mandelbrot-based effects, one per iteration count, built on
 * MandelbrotContinuousGL. The name is a decoded prefix followed by the iteration count minus one.
 * The generator passes iterations and fixed starting values to the filter. The init block applies
 * six set-ref actions under one id. It then registers four-dimensional translations for the window
 * and the shape, a plain translation for Offset, scaling for all three modes and a checked entry.
 * setPro is called only when withPro is true.
 */
package valdavia.mirror

import valdavia.DynamicEffectType
import valdavia.EffectType
import valdavia.delegation.Delegation4DTranslation
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import core.filter.fractal.MandelbrotContinuousGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * With iterations = 3 the name suffix is "2", because (3 - 1).toString() is appended.
 */
class QuadraticGL(model: Model, iterations: Int, withPro: Boolean) :
        DynamicEffectType(
                StringDecoder2.decode("") + (iterations - 1).toString(),
                object : Generator<Filter> {
                    /**
                     * iterations goes straight to the filter, followed by 2f, 0f, 0f, 2f, 0f;
                     * preFilter is read from the captured model each time eval runs.
                     */
                    override fun eval(): Filter =
                            MandelbrotContinuousGL.create(
                                    model.preFilter, iterations, 2f, 0f, 0f, 2f, 0f)
                },
                arrayOf(
                        Parameters.Utils.INTENSITY_RELATIVE,
                        Parameters.Utils.JULIANESS,
                        Parameters.Utils.MODEL_ANGLE,
                        Parameters.Utils.PERSPECTIVE,
                        Parameters.Utils.ASPECT_RATIO,
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""))) {
    init {
        val setId = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        // shift is PI/200, about 0.0157, and both Delegation4DTranslation instances below use it.
        val shift = (java.lang.Math.PI / 200).toFloat()
        // factor is used as both translation multipliers, so movement is doubled on each axis.
        val factor = 2f
        // setTranslationMultipliers is followed by a cast to EffectType.Delegation; Kotlin throws
        // ClassCastException here if the returned object is not of that type.
        addTranslation(FragmentMain.DelegationMode.Window,
                Delegation4DTranslation(StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        true,
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        shift, 0f).setTranslationMultipliers(factor, factor) as EffectType.Delegation)
        // This differs from the window delegation only in its last argument: PI/2 (about 1.571)
        // instead of 0f.
        addTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
                Delegation4DTranslation(StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        true,
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        shift, (java.lang.Math.PI / 2.0f).toFloat()).setTranslationMultipliers(factor, factor) as EffectType.Delegation)
        // Offset mode uses the plain four-argument addTranslation overload rather than a
        // Delegation4DTranslation object.
        addTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""),
                StringDecoder2.decode(""),
                true,
                StringDecoder2.decode(""))


        // Scaling is added for each of the three modes that received a translation above.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))
        // The Pro flag depends on the withPro argument, so callers can build variants of this
        // effect both with and without it.
        if (withPro) setPro()
    }
}
