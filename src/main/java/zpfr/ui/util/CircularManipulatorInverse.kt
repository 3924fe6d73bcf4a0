/*
 * Shows an inverted circle on an ObjectLayerView2 and keeps it matched to a filter's arguments.
 * start adds the shape and enables the layer, finds the filter by filterRef, syncs once, and then
 * subscribes a listener that flashes the shape and re-syncs on each change. stop reverses these
 * steps.
 */
package zpfr.ui.util

import android.app.Activity
import android.view.View
import valdavia.EffectType
import cyberen.ObjectLayerView2
import zpfr.filter.Filter
import zpfr.filter.FilterListener

class CircularManipulatorInverse(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius: String) {
    internal var shape: ObjectLayerView2.CircularArea = objectLayerView2.CircularArea(0.5F, 0.5F, 0.1F)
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
        // If getRef returns null, the overlay stays shown but is never synced or listened to.
        filter = effectType.getFilter().getRef(filterRef)
        filter?.let(::sync)
        // The listener is kept in a field so stop can remove this same instance.
        listener = object : FilterListener {
            override fun onChange(f: Filter, newValue: Any?) {
                shape.fadeIn(0)
                shape.fadeOut(1500L)
                sync(f)
            }
        }
        filter?.addListener(listener)
    }

    fun stop() {
        objectLayerView2.remove(shape)
        objectLayerView2.isDisabled = true
        filter?.removeListener(listener)
    }

    // The shape is drawn inverted: center and radius are derived from the filter's values.
    fun sync(f: Filter) {
        val centerX = f.getArgAsFloat(centerX)
        val centerY = f.getArgAsFloat(centerY)
        val radius = f.getArgAsFloat(radius)
        // If any argument is missing, the shape keeps its last geometry. For example, centerX 0.2,
        // centerY 0.4 and radius 0.5 give center (-0.4, -0.8) and radius 2.0.
        if (centerX != null && centerY != null && radius != null) {
            shape.setCenter(-centerX / radius, -centerY/ radius)
            shape.setRadius(1.0F / radius)
        }
        objectLayerView2.postInvalidate()
    }

    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
    }
}
