/*
 * Builds the circle-streaks Filter through CircleStreaksGL.create with fixed arguments whenever
 * eval runs.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object CircleStreaksGLGenerator : Generator<Filter> {
  override fun eval() = imaging.filter.generator.CircleStreaksGL.create(0xFFFFFFFF.toInt(),0xFF000000.toInt(),10f,1)
}
