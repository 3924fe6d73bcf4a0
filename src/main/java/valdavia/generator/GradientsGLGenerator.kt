/*
 * Builds the gradients Filter through GradientsGL.create(0xFF888888.toInt(), 0f, 5f) on each eval.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object GradientsGLGenerator : Generator<Filter> {
  /**
   * 0xFF888888 is a Long literal, so toInt() keeps only the low 32 bits and gives -7829368.
   */
  override fun eval() = imaging.filter.generator.GradientsGL.create(0xFF888888.toInt(),0f,5f)
}
