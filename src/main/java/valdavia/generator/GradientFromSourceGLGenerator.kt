/*
 * Builds the gradient-from-source Filter from a LoadImage whose argument is a Constant holding the
 * DataProvider key of an Asset. The image goes into GradientFromSourceGL.create(image, 0f, 1f) and
 * is also attached to the result with addRef.
 */
package valdavia.generator

import zenderex.Generator

import sbzr.DataProvider

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.LoadImage

object GradientFromSourceGLGenerator : Generator<Filter> {
  /**
   * The first also returns the LoadImage after setting its argument, and let passes it to create.
   * The inner also returns the created filter after addRef, so eval yields the gradient filter,
   * which uses the same image object both as its input and as a named ref.
   */
  override fun eval() = LoadImage().also { it.setArg(StringDecoder2.decode(""), Constant(DataProvider.getKey(DataProvider.Asset(StringDecoder2.decode(""))))) }
    .let { image -> imaging.filter.generator.GradientFromSourceGL.create(image, 0f, 1f).also { it.addRef(StringDecoder2.decode(""), image) } }
}
