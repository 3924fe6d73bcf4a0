/*
 * Declares a one-method function type that callers evaluate point by point through get.
 */
package altavia

/**
 * A real function of one real variable: maps each x to y = f(x).
 */
interface MathFun {
    fun get(x: Float): Float
}
