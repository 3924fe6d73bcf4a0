/*
 * Supplies the extra entries for BookmarkSel: each eval builds a fresh one-element list holding
 * the model's current pre-filter under a decoded label.
 */
package zpfr.ui

import zenderex.TypedFunction0
import unnamed.StringDecoder2
import zpfr.filter.NamedFilter
import zpfr.model.Model

private class CurrentSourceExtraFilters<O>(private val model: Model) : TypedFunction0<java.util.ArrayList<NamedFilter>> {
    override fun eval() = arrayListOf(NamedFilter(StringDecoder2.decode(""), model.preFilter))

}
