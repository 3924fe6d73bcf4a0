/*
 * Builds a selector item whose value is the palette array itself, with a 200 by 100 palette
 * preview bitmap, the same size as the asset thumbnails.
 */
package zpfr.ui

import zenderex.Bitmaps
import zpfr.ui.util.SelectorBuilder

object ItemFromPalette {
    operator fun invoke(label: String, palette: IntArray, requiresPro: Boolean = false): SelectorBuilder.Item =
        SelectorBuilder.Item(
            palette,
            label,
            Bitmaps.makePaletteBitmapWithSpecialCases(palette, 200, 100),
            requiresPro
        )
}
