/*
 * Builds the city-skyline Filter by calling CitySkyline.create(1, 10f) on each eval.
 */
package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object CitySkylineGenerator : Generator<Filter> {
  override fun eval() = imaging.filter.generator.CitySkyline.create(1,10f)
}
