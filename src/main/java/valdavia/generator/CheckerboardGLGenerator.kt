/*
 * Creates the checkerboard Filter by calling CheckerboardGL.create with fixed arguments on each
 * eval.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object CheckerboardGLGenerator : Generator<Filter> {
  /**
   * Kotlin reads 0xFF000000 as a Long, so toInt() keeps only the low 32 bits and gives -16777216,
   * while 0xFFFFFFFF becomes -1.
   */
  override fun eval() = imaging.filter.generator.CheckerboardGL.create(0xFF000000.toInt(),0xFFFFFFFF.toInt(),10f,0f)
}
