/*
 * Builds the four-corner gradient Filter from four Int literals and the float 1.5707964f on each
 * eval.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object FourCornerGradientGLGenerator : Generator<Filter> {
  override fun eval() = imaging.filter.generator.FourCornerGradientGL.create(0xFF0000FF.toInt(),0xFFFF0000.toInt(),0xFF00FFFF.toInt(),0xFFFFFF00.toInt(),1.5707964f)
}
