/*
 * A fifth block-corruption locus effect. It omits the intensity parameter the other
 * block-corruption effects expose and keeps count, random-seed and locus mode. In init it
 * registers nine reference actions, translation, scaling and a checked entry, and then calls
 * setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BlockCorrupt5(model: Model, main: FragmentMain) :
        LocusEffectType(model, main, StringDecoder2.decode(""), Generator {
            /**
             * These arguments match BlockCorrupt4's filter except for the fifth, .1f in place of
             * .5f. model.preFilter is read whenever the lambda runs.
             */
            zpfr.filter.glitch.BlockCorrupt5.create(model.preFilter,10,5f,30f, .1f,0f,100f,100f)
        }, Parameters.COUNT_1_100, Parameters.RANDOMSEED, Parameters.LOCUS_MODE_WITH_CD,
                StringDecoder2.decode(""), StringDecoder2.decode("")) {

    init {
        // every reference action below shares this target
        val target = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)

        this.add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""))
        super.addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")))
        super.addChecked(StringDecoder2.decode(""))
        // This is the only block-corruption effect that calls setPro, and it does so after all of
        // its other registrations.
        super.setPro()
    }
}
