package valdavia.generator

import zenderex.Generator

import zpfr.filter.Filter

object GenHexCubeGenerator : Generator<Filter> {
  override fun eval() = valdavia.generator.GenHexCube.create(0xFF000000.toInt(),0xFFFFFFFF.toInt(),10f,1)
}
