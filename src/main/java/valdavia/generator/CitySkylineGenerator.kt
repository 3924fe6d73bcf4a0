package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object CitySkylineGenerator : Generator<Filter> {
  override fun eval() = valdavia.generator.CitySkyline.create(0xFFFFFFFF.toInt(),0xFF000000.toInt(),10f,1)
}
