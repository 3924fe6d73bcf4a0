/*
 * Binds a circular shape on an object layer to a filter's centre and radius arguments, drawing the
 * radius at half the argument's value. start() shows and enables the layer, syncs the shape and
 * registers a listener that flashes and resyncs it on each change. stop() undoes these steps.
 */
package zpfr.ui.util

import android.app.Activity
import android.view.View
import valdavia.EffectType
import cyberen.ObjectLayerView2
import zpfr.filter.Filter
import zpfr.filter.FilterListener

class CircularManipulatorHalfRadius(
	val objectLayerView2: ObjectLayerView2,
	val effectType: EffectType,
	val filterRef: String,
	val centerX: String,
	val centerY: String,
	val radius: String,
) {
	
	internal var shape: ObjectLayerView2.CircularArea
	init {
		shape = objectLayerView2.CircularArea(0.5f, 0.5f, 0.1f)
	}
	internal var filter: Filter? = null
	internal var listener: FilterListener? = null
	
	fun start() {
		objectLayerView2.add(shape)
		(objectLayerView2.context as Activity).runOnUiThread {
			objectLayerView2.visibility = View.VISIBLE
		}
		objectLayerView2.setDisabled(false)
		filter = effectType.getFilter().getRef(filterRef)
		filter?.let {
			sync(it)
		}
		listener = object: FilterListener {
			override fun onChange(filter: Filter, o: Any?) {
				// Each change shows the circle immediately, fades it out over 1500 ms, and copies
				// the new values.
				shape.fadeIn(0)
				shape.fadeOut(1500)
				sync(filter)
			}
		}
		filter?.addListener(listener)
	}
	
	fun stop() {
		objectLayerView2.remove(shape)
		objectLayerView2.setDisabled(true)
		filter?.removeListener(listener)
	}
	
	fun sync(f: Filter) {
		val x = f.getArgAsFloat(centerX)
		val y = f.getArgAsFloat(centerY)
		// The radius argument must be present, since !! throws when it is null; a stored 0.4
		// becomes 0.2.
		val r = f.getArgAsFloat(radius)!! / 2
		if(x != null && y != null)
			shape.setCenter(x, y)
		shape.setRadius(r)
		objectLayerView2.postInvalidate()
	}
}
