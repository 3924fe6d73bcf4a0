/*
 * Declares a KIFS effect whose generator calls the core KIFS factory with two Int counts and five
 * Float starting values. Nine parameter entries go to the superclass. Init registers nine
 * reference actions that share one decoded value. It then adds translation and scaling for the
 * window, shape and offset modes and a checked entry, and calls setPro last.
 */
package valdavia.fractal

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class KIFS(model: Model) :
    DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The qualified name avoids a clash with this class. The two Int arguments, 5 and 5,
             * come before the floats 1f, 0f, 0f, 2f and 0f.
             */
            override fun eval(): Filter = core.filter.fractal.KIFS.create(model.preFilter, 5, 5, 1f, 0f, 0f, 2f, 0f)
        },
        arrayOf(
            Parameters.Utils.COUNT_1_10,
            Parameters.Utils.VIEW_ANGLE,
            Parameters.Utils.TEX_ANGLE,
            Parameters.Utils.THICKNESS,
            Parameters.Utils.ASPECT_RATIO,
            Parameters.Utils.COLOR1A,
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            StringDecoder2.decode(""))) {

    init {
        // This decoded value is shared by all nine applySetRefAction calls below.
        val refAction = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        // The window translation and scaling pass true, while the shape-mode pair on the next two
        // lines uses the overloads without that flag.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")))
        // Offset mode takes a single-axis addTranslation, and its own scaling follows on the next
        // line.
        addTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        // setPro runs only after every delegation and the checked entry are registered.
        setPro()
    }
}
