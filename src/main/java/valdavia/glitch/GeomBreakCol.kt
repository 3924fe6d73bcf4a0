/*
 * Defines a locus glitch effect whose filter is a zpfr GeomBreakCol over model.preFilter. It is
 * set up like GeomBreak5, except that its parameter list has INTENSITY_RELATIVE where GeomBreak5
 * has MODE_0_4095. The init block keeps the same sequence: four reference actions sharing one
 * decoded value, ScaleAndPanShape then Window translation and scaling with true, a checked item,
 * then setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GeomBreakCol(model: Model, main: FragmentMain) : LocusEffectType(
        model,
        main,
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The last argument, 10, is an Int literal, while 0f, 0f and 1f are Float, so create
             * takes a mixed argument list; the pre-filter is read when eval runs.
             */
            override fun eval(): Filter =
                    zpfr.filter.glitch.GeomBreakCol.create(model.preFilter, 0f, 0f, 1f, 10)
        },
        arrayOf(
                Parameters.Names.COUNT_1_100,
                Parameters.Names.INTENSITY_RELATIVE,
                Parameters.Names.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.Names.LOCUS_MODE_WITH_CD,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))
) {
    init {
        val refValue = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        // setPro is called only after every control and the checked item are registered.
        setPro()
    }
}
