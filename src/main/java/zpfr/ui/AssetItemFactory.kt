/*
 * Builds selector items from app assets; each item carries a data-provider key as its value and a
 * 200 by 100 thumbnail of the asset image.
 */
package zpfr.ui

import android.graphics.Bitmap
import zenderex.AndroidUtils
import zenderex.Bitmaps
import sbzr.DataProvider
import zpfr.ui.util.SelectorBuilder

private class AssetItemFactory(private val fragment: FragmentMain) {
    operator fun invoke(label: String, assetPath: String, requiresPro: Boolean = false): SelectorBuilder.Item {
        // Registers the asset path with the model's data provider, and the returned key, not the
        // path, becomes the item's value.
        val key = fragment.activity.model.dataProvider.putData(DataProvider.Asset(assetPath))
        val bitmap: Bitmap = AndroidUtils.getBitmapFromAsset(fragment.getActivity(), assetPath)
        return SelectorBuilder.Item(
            key,
            label,
            Bitmaps.scale(bitmap, 200, 100),
            requiresPro
        )
    }
}
