/*
 * Defines the shadowed height-map effect. The superclass gets a decoded label, a generator that
 * builds the filter straight from model.preFilter, nine parameter descriptors and three decoded
 * strings. Unlike the blurred variants, this effect makes and attaches no blur. The init block
 * maps six model actions to a single original key and sets up translation and scaling for three
 * delegation modes. getPreviewFilter returns a copy with four fixed values.
 */
package valdavia.perspective

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zenderex.Generator

class HeightMapShadowedGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
      /**
       * Takes four numeric arguments (0f, 0f, 1f, 5f), one fewer than the other perspective create
       * calls, and builds a new filter on every eval.
       */
      override fun eval(): Filter {
        return zpfr.filter.perspective.HeightMapShadowedGL.create(model.preFilter, 0f, 0f, 1f, 5f)
      }
    },
    Parameters.Utils_2.INTENSITY_RELATIVE,
    Parameters.Utils_2.COLOR_SCHEME,
    Parameters.Utils_2.VIEW_ANGLE,
    Parameters.Utils_2.DEPTH_MAP,
    Parameters.Utils_2.ASPECT_RATIO,
    Parameters.Utils_2.SHADOWS,
    Parameters.Utils_2.LIGHT_SOURCE_DISTANCE,
    Parameters.Utils_2.LIGHT_SOURCE_ANGLE_X,
    Parameters.Utils_2.LIGHT_SOURCE_ANGLE_Y,
    StringDecoder2.decode(""),
    StringDecoder2.decode(""),
    StringDecoder2.decode("")
) {
  // All six applySetRefAction calls pass original as the last argument. There is no separate
  // reference key here, and the block does not end with setPro.
  init {
    val original = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), original)
    applySetRefAction(model, StringDecoder2.decode(""), original)
    applySetRefAction(model, StringDecoder2.decode(""), original)
    applySetRefAction(model, StringDecoder2.decode(""), original)
    applySetRefAction(model, StringDecoder2.decode(""), original)
    applySetRefAction(model, StringDecoder2.decode(""), original)
    add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
    // the same key is scaled in both rotation and shape modes
    val scalingKey = StringDecoder2.decode("")
    addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(scalingKey), true)
    add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
    addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(scalingKey), true)
    // Window mode scales its own key rather than scalingKey. It is the only mode given the extra
    // flag and key arguments.
    add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
    addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
    // same key as the last parameter passed above
    addChecked(StringDecoder2.decode(""))
  }

  // The overrides 0.1f, -0.4f, 2.1f and 20f are set on the result of filter.copy(), not on filter.
  override fun getPreviewFilter(): Filter
    {
      return filter.copy().apply {
        setArg(StringDecoder2.decode(""), 0.1f)
        setArg(StringDecoder2.decode(""), -0.4f)
        setArg(StringDecoder2.decode(""), 2.1f)
        setArg(StringDecoder2.decode(""), 20f)
      }
    }
}
