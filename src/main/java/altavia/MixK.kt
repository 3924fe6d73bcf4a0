/*
 * Fixed-weight blend of two functions: k=0 gives f1, k=1 gives f2.
 */
package altavia

class MixK(
        val f1: MathFun,
        val f2: MathFun,
        val k: Float//f2的权重
) : MathFun {
    override fun get(x: Float) =
            k * f2.get(x) + (1 - k) * f1.get(x)
}
