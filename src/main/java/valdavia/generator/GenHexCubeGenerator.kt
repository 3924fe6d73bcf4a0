/*
 * Builds the hex-cube Filter through GenHexCubeGL.create with four Int literals and three floats
 * on each eval.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object GenHexCubeGenerator : Generator<Filter> {
  override fun eval() = imaging.filter.generator.GenHexCubeGL.create(0xFF000000.toInt(),0xFFFFFFFF.toInt(),0xFF000000.toInt(),0xFFFFFFFF.toInt(),1f,10f,0f)
}
