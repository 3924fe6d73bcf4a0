/*
 * Straight line y = a + b*x, stored as intercept and slope.
 */
package altavia

data class Tangent(
        val a: Float,//截距
        val b: Float//斜率
) {
    fun get(x: Float) = a + b * x
}
