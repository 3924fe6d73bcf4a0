/*
 * Declares a Voronoi distortion effect whose generator wraps the model's preFilter in a VoronoiGL
 * filter for the given mode, and which offers six parameters to the base effect type. After the
 * superclass is built, init registers set-reference actions, a doubled window translation, window
 * scaling and a checked entry.
 */
package valdavia.breaks

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class VoronoiGL(model: Model, name: String, mode: String) :
    DynamicEffectType(
        name,
        object : Generator<Filter> {
            /**
             * The filter class is fully qualified because this class has the same simple name. The
             * anonymous generator reads model.preFilter and mode each time eval runs, not when the
             * effect is built.
             */
            override fun eval(): Filter =
                zpfr.filter.distort.VoronoiGL.create(model.preFilter, mode, 100f, 10f, 4f, 0f, 100f, 100f)
        },
        Parameters.INTENSITY,
        Parameters.DISTORTION,
        Parameters.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.REGULARITY,
        Parameters.PIXELATION,
        Parameters.PERTURBATION,
        vb.fm("")
    ) {
    init {
        // This value is computed once and passed to all eight applySetRefAction calls below, so
        // they share it.
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        add2xTranslation(FragmentMain.DelegationMode.Window, vb.fm(""), vb.fm(""), true, vb.fm(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(vb.fm("")), true)
        addChecked(vb.fm(""))
    }
}
