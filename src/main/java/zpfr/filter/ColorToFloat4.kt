/*
 * Each channel is divided by 255, e.g. 128 gives about 0.502.
 */
@file:JvmName("ColorToFloat4")
package zpfr.filter

import android.graphics.Color

// A color int as the r, g, b, a floats (0..1) of a vec4 uniform
fun colorToFloat4(color: Int): FloatArray =
    floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)

/**
 * Both functions would compile to a static colorToFloat4(int) in the same class, so the extension
 * takes another JVM name.
 */
@JvmName("colorToFloat4Of")
fun Int.colorToFloat4(): FloatArray = colorToFloat4(this)
