/*
 * Builds the metaballs Filter through GenMetaballs.create with two Int literals and four floats on
 * each eval.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object GenMetaballsGenerator : Generator<Filter> {
  override fun eval() = imaging.filter.generator.GenMetaballs.create(0xFF000000.toInt(),0xFFFFFFFF.toInt(),0f,4f,50f,50f)
}
