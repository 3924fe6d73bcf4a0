/*
 * Draws animated overlay elements, mainly pulsing focus rings centred on other views, over the
 * layout. Elements are kept in order in a list, and a tag can key an element so that a new one
 * replaces the old element with the same tag. The list and updateThread are only touched while
 * synchronized on the view. Adding an element starts a background thread that about every 16 ms
 * updates each element and posts a redraw while any update returns true. The thread ends when no
 * element wants updates, or when updateThread no longer refers to it, as after detaching.
 */
package zpfr.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import zenderex.Log;

import java.util.ArrayList;
import java.util.HashMap;

import cyberen.AndroidUtils;

import unnamed.StringDecoder;

public class OverlayView
		extends View
{
	private static final String TAG = OverlayView.class.toString();
	
	/**
	 * update returns true while the item is still animating; the default false lets the update
	 * thread stop.
	 */
	protected abstract static class Element
	{
		public abstract void draw (Canvas canvas);
		
		public boolean update ()
		{
			return false;
		}
	}
	
	protected class FocusPoint
			extends Element
	{
		protected long startTime = 0;
		protected int alpha = 0;
		protected int x, y;
		protected float radius;
		protected float maxRadius;
		
		public FocusPoint (int x, int y, float maxRadius)
		{
			Log.d(TAG, StringDecoder.decode("") + x + "" + y + "" + maxRadius + "");
			this.x = x;
			this.y = y;
			this.maxRadius = maxRadius;
		}
		
		@Override
		public void draw (Canvas canvas)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFffffff);
			float strokeWidth = AndroidUtils.cmToPixels(getContext(), 0.05f);
			paint.setStrokeWidth(strokeWidth);
			paint.setAlpha(alpha);
			canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), 0, 360, false, paint);
			// Inner rings are drawn only when the radius leaves room for them, so their radii
			// never go below half a stroke width.
			if (radius > 3 * strokeWidth)
			{
				canvas.drawArc(new RectF(x - (radius - 2.5f * strokeWidth), y - (radius - 2.5f * strokeWidth), x + (radius - 2.5f * strokeWidth), y + (radius - 2.5f * strokeWidth)), 0, 360, false, paint);
			}
			if (radius > 6 * strokeWidth)
			{
				canvas.drawArc(new RectF(x - (radius - 5.5f * strokeWidth), y - (radius - 5.5f * strokeWidth), x + (radius - 5.5f * strokeWidth), y + (radius - 5.5f * strokeWidth)), 0, 360, false, paint);
			}
		}
		
		@Override
		public boolean update ()
		{
			// The cycle starts at the first update, not at construction, so each ring begins at
			// radius zero.
			if (startTime == 0)
			{
				startTime = System.currentTimeMillis();
			}
			
			long currentTime = System.currentTimeMillis();
			long time = currentTime - startTime;
			int duration = 2000;
			
			// For example, at 2500 ms progress is 500/2000 = 0.25, so radius is a quarter of
			// maxRadius, a is 0.5 and alpha is (int)(255*0.25) = 63.
			float progress = (float) (time % duration) / duration;
			
			radius = maxRadius * progress;
			
			// fade in during the first half of the cycle, out during the second
			float a;
			if (progress > 0.5)
			{
				a = (1.0f - progress) * 2;
			}
			else
			{
				a = progress * 2;
			}
			alpha = (int) (255 * a * a);
			
			// Always true, so a focus point keeps the update thread running until it is removed.
			return true;
		}
	}
	
	protected Thread updateThread;
	protected ArrayList<Element> elements = new ArrayList<>();
	protected HashMap<String, Element> tagsToElements = new HashMap<>();
	
	protected Paint paint = new Paint();
	
	public OverlayView (Context context)
	{
		super(context);
	}
	
	public OverlayView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public OverlayView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public void addFocusPoint (View view)
	{
		addFocusPoint(view, null);
	}
	
	public void addFocusPoint (View view, String tag)
	{
		int[] windowLoc = new int[2];
		int[] viewLoc = new int[2];
		getLocationOnScreen(windowLoc);
		view.getLocationOnScreen(viewLoc);
		Log.d(TAG, StringDecoder.decode("") + (viewLoc[0] - windowLoc[0]) + StringDecoder.decode("") + (viewLoc[1] - windowLoc[1]) + StringDecoder.decode("") + view.getWidth() + StringDecoder.decode("") + view.getHeight());
		// Screen coordinates are made relative to this view and aimed at the target view's centre;
		// the rings grow to 1.5 cm in pixels.
		addElement(new FocusPoint(
				viewLoc[0] - windowLoc[0] + view.getWidth() / 2,
				viewLoc[1] - windowLoc[1] + view.getHeight() / 2,
				AndroidUtils.cmToPixels(getContext(), 1.5f)), tag);
	}
	
	/**
	 * A tagged element takes the place of the earlier one with the same tag, while an untagged
	 * element is only appended.
	 */
	public synchronized void addElement (Element element, String tag)
	{
		if (tag != null)
		{
			if (tagsToElements.containsKey(tag))
			{
				elements.remove(tagsToElements.get(tag));
			}
			
			tagsToElements.put(tag, element);
		}
		elements.add(element);
		invalidate();
		startUpdatesIfNeeded();
	}
	
	public synchronized void removeElementByTag (String tag)
	{
		Element element = tagsToElements.get(tag);
		if (element != null)
		{
			elements.remove(element);
			tagsToElements.remove(tag);
			invalidate();
		}
	}
	
	@Override
	public synchronized void onDraw (Canvas canvas)
	{
		for (Element element : elements)
		{
			element.draw(canvas);
		}
	}
	
	public synchronized void startUpdatesIfNeeded ()
	{
		// A null updateThread means no thread is running, so at most one is started.
		if (updateThread == null)
		{
			updateThread = new UpdateThread();
			updateThread.start();
		}
	}
	
	@Override
	protected synchronized void onAttachedToWindow ()
	{
		super.onAttachedToWindow();
		// Detaching cleared updateThread, so reattaching starts updates again if elements remain.
		if (!elements.isEmpty())
		{
			startUpdatesIfNeeded();
		}
	}
	
	// A detached view needs no updates: its thread ends, and attaching starts a new one
	@Override
	protected synchronized void onDetachedFromWindow ()
	{
		super.onDetachedFromWindow();
		updateThread = null;
	}
	
	protected synchronized void clear ()
	{
		elements.clear();
		invalidate();
	}
	
	protected class UpdateThread
			extends Thread
	{
		@Override
		public void run ()
		{
			boolean stopThread = false;
			
			while (!stopThread)
			{
				synchronized (OverlayView.this)
				{
					// A thread that was replaced, or cleared by detach, exits here, so an old
					// thread never runs beside a new one.
					if (updateThread != this)
					{
						break;
					}
					// The thread stops unless some element asks for another frame; with an empty
					// list it stops at once.
					stopThread = true;
					
					for (Element element : elements)
					{
						if (element.update())
						{
							stopThread = false;
						}
					}
					
					if (stopThread)
					{
						updateThread = null;
					}
				}
				
				if (!stopThread)
				{
					Context context = getContext();
					// The redraw is posted to the UI thread, and only when the context is an
					// Activity.
					if (context instanceof Activity)
					{
						((Activity) context).runOnUiThread(new Runnable()
						{
							@Override
							public void run ()
							{
								invalidate();
							}
						});
					}
				}
				
				try
				{
					Thread.sleep(16);
				}
				catch (InterruptedException e)
				{
					
				}
			}
		}
	}
}
