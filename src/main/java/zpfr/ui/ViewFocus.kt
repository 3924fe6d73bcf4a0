/*
 * Draws up to three concentric rings centred on a target view and animates them from a background
 * thread. focus() stores the target and style, then starts one UpdateThread. About every 16 ms
 * that thread calls update() to recompute radius and alpha, then posts a redraw that onDraw
 * paints. The animation ends once duration has passed, or once the target is hidden and its
 * fade-out reaches zero. The thread then clears the target and timing, so the next focus() starts
 * fresh.
 */
package zpfr.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import cyberen.AndroidUtils
import kotlin.math.max
import kotlin.math.min

class ViewFocus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    protected var view: View? = null
    protected var x: Int = 0
    protected var y: Int = 0
    protected var color: Int = 0
    protected var duration: Long = 0
    protected var maxRadius: Float = 0f
    /**
     * Zero means not yet started: update() stamps it on its first call, and the thread resets it
     * to zero when it finishes.
     */
    protected var startTime: Long = 0
	/**
	 * Time the target was first seen hidden (isShown false); stays zero while the target is still
	 * shown.
	 */
	protected var invisibleTime: Long = 0
	
    protected var alpha: Int = 0
    protected var radius: Float = 0f
    
    protected var updateThread: Thread? = null
	
    override fun onDraw(canvas: Canvas) {
        view?.apply {
            val globalViewPos = IntArray(2)
            val globalThisPos = IntArray(2)
            this@ViewFocus.getLocationOnScreen(globalThisPos)
            getLocationOnScreen(globalViewPos)
            // Centre of the target in this view's coordinates: the difference of the two screen
            // positions plus half the target's size.
            val x = globalViewPos[0] - globalThisPos[0] + width / 2
            val y = globalViewPos[1] - globalThisPos[1] + height / 2
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = color
            val strokeWidth = AndroidUtils.cmToPixels(this@ViewFocus.context, 0.05f)
            paint.strokeWidth = strokeWidth
            paint.alpha = this@ViewFocus.alpha
            val f1 = radius - 2.5f * strokeWidth
            val f2 = radius - 5f * strokeWidth
            canvas.drawArc(RectF(x - radius, y - radius, x + radius, y + radius), 0f, 360f, false, paint)
            // The inner rings sit 2.5 and 5 stroke widths inside the outer one. Each is drawn only
            // when the radius keeps it more than half a stroke wide.
            if(radius > 3 * strokeWidth) canvas.drawArc(RectF(x - f1, y - f1, x + f1, y + f1), 0f, 360f, false, paint)
            if(radius > 6 * strokeWidth) canvas.drawArc(RectF(x - f2, y - f2, x + f2, y + f2), 0f, 360f, false, paint)
        }
    }
	
	fun update(): Boolean {
		if(startTime == 0L) {
			startTime = System.currentTimeMillis()
		}
		view?.apply {
			if(invisibleTime == 0L && !isShown) {
				invisibleTime = System.currentTimeMillis()
			}
		}
		val passedTime = System.currentTimeMillis() - startTime
		// the ring grows over each 2 s cycle while its alpha peaks in the middle of the cycle
		val modulo = (passedTime % 2000L).toFloat() / 2000L
		radius = maxRadius * modulo
		// Alpha follows a squared triangle over the cycle: modulo 0.25 gives 0.5² × 255 = 63, 0.5
		// gives 255, and 0.75 gives 63 again.
		alpha = (255f * (if(modulo > 0.5f) (1 - modulo) * 2 else modulo * 2) * (if(modulo > 0.5f) (1 - modulo) * 2 else modulo * 2)).toInt()
		if(invisibleTime != 0L) {
			val passedTimeAfterInvisibility = System.currentTimeMillis() - invisibleTime
			// Once the target is hidden, alpha is capped by a 500 ms squared fade. After 250 ms
			// the cap is 63; at 500 ms it is 0, so update() returns false and the thread stops.
			val fadeOutFactor = 1 - max(0f, passedTimeAfterInvisibility / 500.0f)
			alpha = min(alpha, (255f * fadeOutFactor * fadeOutFactor).toInt())
			return alpha > 0
		} else {
			return passedTime <= duration
		}
	}
	
    fun focus(view: View, color: Int, maxRadius: Float, duration: Long) {
        this.view = view
        this.color = color
		this.duration = duration
        this.maxRadius = maxRadius
		invalidate()
		startUpdatesIfNeeded()
    }
	
	@Synchronized
	fun startUpdatesIfNeeded() {
		if(updateThread == null) {
			updateThread = UpdateThread()
			updateThread!!.start()
		}
	}
	
	
	
	protected inner class UpdateThread: Thread() {
		override fun run() {
			var finished = false
			while(!finished) {
				synchronized(this) {
					finished = !update()
				}
				if(!finished) {
					postInvalidate()
				}
				try { Thread.sleep(16) } catch(e: InterruptedException) {}
			}
			synchronized(this) {
				updateThread = null
				view = null
				startTime = 0
				invisibleTime = 0
			}
			postInvalidate()
		}
	} 
}
