/*
 * Keeps a hue selection on an ObjectLayerView2 aligned with a filter's center and radius
 * arguments, using the same start, sync and stop cycle as the other manipulators.
 */
package zpfr.ui.util

import android.app.Activity
import android.view.View
import valdavia.EffectType
import cyberen.ObjectLayerView2
import zpfr.filter.Filter
import zpfr.filter.FilterListener

class HueSelectionManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius: String) {
    internal var shape: ObjectLayerView2.HueSelection = objectLayerView2.HueSelection(0F, 0F, 1.0F)
    internal var filter: Filter? = null
    internal var listener: FilterListener? = null

    fun start() {
        objectLayerView2.add(shape)
        (objectLayerView2.context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                objectLayerView2.visibility = View.VISIBLE
            }
        })
        objectLayerView2.isDisabled = false
        filter = effectType.getFilter().getRef(filterRef)
        filter?.let(::sync)
        listener = object : FilterListener {
            override fun onChange(f: Filter, newValue: Any?) {
                shape.fadeIn(0)
                shape.fadeOut(1500L)
                sync(f)
            }
        }
        // filter is null when getRef finds nothing; in that case no listener is attached and stop
        // has nothing to remove.
        filter?.addListener(listener)
    }

    /**
     * stop leaves the filter and listener fields set; a later start assigns new ones.
     */
    fun stop() {
        objectLayerView2.remove(shape)
        objectLayerView2.isDisabled = true
        filter?.removeListener(listener)
    }

    fun sync(f: Filter) {
        val centerX = f.getArgAsFloat(centerX)
        val centerY = f.getArgAsFloat(centerY)
        val radius = f.getArgAsFloat(radius)
        if (centerX != null && centerY != null) {
            shape.setCenter(centerX,centerY)
        }
        if (radius != null) {
            shape.setRadius(radius.toFloat())
        }
        // postInvalidate schedules a redraw even when no argument was present, and it can be
        // called from a non-UI thread.
        objectLayerView2.postInvalidate()
    }

    /**
     * This only toggles the shape; the layer's own visibility and enabled state stay as start or
     * stop left them.
     */
    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
    }
}
