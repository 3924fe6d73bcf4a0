/*
 * Blends f1 and f2 linearly in x: f1 alone at x1, f2 alone at x2.
 */
package altavia

class Mix(
        val f1: MathFun,
        val f2: MathFun,
        val x1: Float,//f1零点
        val x2: Float//f2零点
) : MathFun {
    override fun get(x: Float) = (x - x1) / (x2 - x1) * f2.get(x) +
            (x - x2) / (x1 - x2) * f1.get(x)
}
