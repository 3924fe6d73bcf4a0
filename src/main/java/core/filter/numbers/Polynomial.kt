/*
 * Evaluates value + linear * x on the argument's float, e.g. value 2, linear 3 and x 4 give 14;
 * create sets the coefficients before binding the input.
 */
package core.filter.numbers

import kotlin.jvm.JvmStatic

import zpfr.filter.Filter

// value + linear * x, x being the float of its argument
class Polynomial : FloatFunction() {

    var value = 0f
    var linear = 0f

    override fun apply(x: Float): Float = value + linear * x

    /**
     * Copying the coefficients here is what makes copy() keep them.
     */
    override fun newInstance(): FloatFunction = Polynomial().also { it.value = value; it.linear = linear }

    override fun getName(): String = super.getName() + " " + value + " " + linear

    companion object {
        @JvmStatic
        fun create(argName: String, input: Filter, value: Float, linear: Float): Polynomial =
            Polynomial().also { it.value = value; it.linear = linear; it.init(argName, input) }
    }
}
