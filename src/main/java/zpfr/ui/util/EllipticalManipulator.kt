/*
 * Keeps an elliptical area on an ObjectLayerView2 in step with five named filter arguments: the
 * two center coordinates, scale, angle and aspect ratio. start shows and enables the layer,
 * resolves the filter by filterRef, applies its current values and then registers a listener. stop
 * removes the shape, disables the layer and detaches that listener.
 */
package zpfr.ui.util

import android.app.Activity
import android.view.View
import valdavia.EffectType
import cyberen.ObjectLayerView2
import kotlin.math.pow
import zpfr.filter.Filter
import zpfr.filter.FilterListener

class EllipticalManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val scale: String,val angle: String, val aspectRatio: String) {
    internal var shape: ObjectLayerView2.EllipticalArea = objectLayerView2.EllipticalArea(0.5F, 0.5F, 0.1F, 1.0F, 0.0F)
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
        // This sync runs before the listener exists, so the first draw shows the filter's state
        // without the fade flash.
        filter?.let(::sync)
        listener = object : FilterListener {
            // Every change makes the shape appear at once, starts a fade with 1500L, and reapplies
            // all arguments, not just the one that changed.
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

    fun sync(f: Filter) {
        val centerX = f.getArgAsFloat(centerX)
        val centerY = f.getArgAsFloat(centerY)
        val scale = f.getArgAsFloat(scale)
        val angle = f.getArgAsFloat(angle)
        val aspectRatio = f.getArgAsFloat(aspectRatio)
        // Each property is updated only when its argument is present; missing ones keep their
        // previous value.
        if (centerX != null && centerY != null) {
            shape.setCenter(centerX,centerY)
        }
        if (scale != null) {
            shape.setScale(scale.toFloat())
        }
        if (angle != null) {
            shape.setRotation(angle.toFloat())
        }
        if (aspectRatio != null) {
            // the filter stores the aspect ratio as an exponent of 1.05
            val aspectRatio2 = 1.05.pow(aspectRatio.toDouble()).toFloat()
            shape.setAspectRatio(aspectRatio2)
        }
        objectLayerView2.postInvalidate()
    }

    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
    }
}
