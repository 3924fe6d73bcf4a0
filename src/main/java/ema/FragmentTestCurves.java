/*
 * A test screen that draws editable control points inside a unit square and overlays per-point
 * tangents and curves computed by Interpolate. onCreateView creates a CurvesView. CurvesView maps
 * the unit square onto a centered square 90% of the shorter view side, with y pointing up.
 * ACTION_DOWN selects the nearest point, ACTION_MOVE drags it by the touch delta converted to unit
 * coordinates, and every change calls invalidate so onDraw repaints.
 */
package ema;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import altavia.Interpolate;
import altavia.Tangent;

import zpfr.ui.PapActivity;

public class FragmentTestCurves extends Fragment {
	private final static String TAG = FragmentTestCurves.class.toString();
	
	
	protected CurvesView rootView;
	protected PapActivity activity;
	
	protected Random rnd = new Random();
	
	public static FragmentTestCurves newInstance(){
		return new FragmentTestCurves();
	}
	/******************************************************
	 * Android fragment stuff
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// With no container no view is created. The host must be a PapActivity, otherwise the cast
		// throws.
		if (container==null) return null;
		activity = (PapActivity) getActivity();
		rootView = new CurvesView(activity); 
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/***********************************************************
	 * View Stuff
	 */
	 public class CurvesView extends View implements View.OnTouchListener {
		 
			public CurvesView(Context context) {
				super(context);
				init();
			}
			public CurvesView(Context context, AttributeSet attrs) {
				super(context, attrs);
				init();
			}
			 
			public CurvesView(Context context, AttributeSet attrs, int defStyle) {
				super(context, attrs, defStyle);
				init();
			}


			/**
			 * Control points in unit coordinates, changed in place by applyTouch. Drags are not
			 * clamped, so points can leave the unit square or change their x order.
			 */
			PointF[] points = {
					new PointF(0,0),
					new PointF(0.2f,0.5f),
					new PointF(0.4f,0.4f),
					new PointF(0.5f,0.5f),
					new PointF(0.6f,0.6f),
					new PointF(0.8f,0.8f),
					new PointF(1,0),
				};
			/**
			 * Index into points of the point being dragged, or -1 when none is selected.
			 */
			int selectedPoint = -1;
			float lastX, lastY;
			boolean drawSpeed = false;
			public void init(){
				setOnTouchListener(this);
			}
			Paint paint = new Paint();
			
			static final int RES = 200;;
			@Override
			public void onDraw(Canvas c){
				c.save();
				int w = c.getWidth();
				int h = c.getHeight();
				float s = Math.min(w, h)*0.9f;
				Matrix m = new Matrix();
				// Example: for a 1000x600 view s=540, the translation puts the origin at pixel
				// (230,570), and the scale (540,-540) maps unit (1,1) to (770,30), so y grows
				// upward.
				m.preTranslate(w/2-s/2, h/2+s/2);
				m.preScale(s, -s);
				c.concat(m);
				
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setColor(Color.GRAY);
				// Stroke width is measured in unit coordinates after the scale, so 0.005 is about
				// 2.7 px when s=540.
				p.setStrokeWidth(0.005f);
				c.drawRect(0,0,1,1,p);
				p.setColor(Color.BLUE);
				
				for (PointF pf:points)
					c.drawCircle(pf.x, pf.y, 0.02f, p);
				p.setColor(Color.RED);
				// Draw order sets the layering: red tangents first, then the light-grey quadratic
				// curve, then the black quadric2 curve on top.
				drawTangents(c,p);
				p.setColor(Color.LTGRAY);
				drawCurve2(c,p);
				p.setColor(Color.BLACK);
				drawCurve5(c,p);
				c.restore();
			}
			
			// straight lines between the control points
			public void drawCurve1(Canvas c, Paint p){
				for (int i=0;i<points.length-1;i++){
					c.drawLine(points[i].x, points[i].y, points[i+1].x, points[i+1].y, p);
				}
			}
			
			public void drawTangents(Canvas c, Paint p){
				for (int i=0;i<points.length;i++){
					// Each tangent is drawn as a segment from 0.06 left to 0.06 right of its
					// point, with y values taken from tangent.get.
					Tangent tangent = Interpolate.getTangent(points, i);
					float dist = 0.06f;
					float x = points[i].x - dist;
					float y = tangent.get(x);
					float x2 = points[i].x + dist;
					float y2 = tangent.get(x2);
					c.drawLine(x, y, x2, y2, p);
				}
			}
			
			// curve from Interpolate.quadratic
			public void drawCurve2(Canvas c, Paint p){
				// Samples x from 0 to 1 in steps of 0.002, about 500 samples, and joins each
				// sample to the next, so the last segment reaches about x=1.002.
				for (float f=0;f<=1;f+=0.002f){
					for (int i=0;i<points.length-1;i++){
						float x1 = f;
						float x2 = f + 0.002f;
						float y1 = Interpolate.quadratic(points, x1);
						float y2 = Interpolate.quadratic(points, x2);
						c.drawLine(x1, y1, x2, y2, p);
					}
				}
			}
			
			// curve from Interpolate.cubic
			public void drawCurve3(Canvas c, Paint p){
				for (float f=0; f <= 1; f+=0.002f){
					for (int i = 0; i < points.length-1; i++){
						float x1 = f;
						float x2 = f + 0.002f;
						float y1 = Interpolate.cubic(points, x1);
						float y2 = Interpolate.cubic(points, x2);
						c.drawLine(x1, y1, x2, y2, p);
					}
				}
			}
			
			// curve from Interpolate.quadric
			public void drawCurve4(Canvas c, Paint p){
				for (float f=0; f <= 1; f+=0.002f){
					for (int i = 0; i < points.length-1; i++){
						float x1 = f;
						float x2 = f + 0.002f;
						float y1 = Interpolate.quadric(points, x1);
						float y2 = Interpolate.quadric(points, x2);
						c.drawLine(x1, y1, x2, y2, p);
					}
				}
			}
			
			// curve from Interpolate.quadric2
			public void drawCurve5(Canvas c, Paint p){
				for (float f=0; f <= 1; f+=0.002f){
					for (int i = 0; i < points.length-1; i++){
						float x1 = f;
						float x2 = f + 0.002f;
						float y1 = Interpolate.quadric2(points, x1);
						float y2 = Interpolate.quadric2(points, x2);
						c.drawLine(x1, y1, x2, y2, p);
					}
				}
			}
			
			private void drawLine(Canvas canvas, float x, float y, float angle, Paint paint, int color){
				paint.setColor(color);
				paint.setStrokeWidth(2);
				canvas.save();
		        canvas.rotate(angle);
				canvas.drawLine(x - canvas.getWidth(), y, x + canvas.getWidth(), y, paint);
				canvas.restore();
			}
			
			// angle given in radians
			private void drawLineRad(Canvas canvas, float x, float y, float toDegree, Paint paint, int color, float width){
				// Converts radians to degrees because Canvas.rotate takes degrees, e.g. π/2
				// becomes 90.
				drawLine(canvas, x, y, (float) (180 * toDegree / Math.PI), paint, color, width);
			}
			
			/**
			 * Rotates about the canvas origin and draws a horizontal line one canvas width to
			 * either side of x, so it stays long at any angle. save/restore undoes the rotation.
			 */
			private void drawLine(Canvas canvas, float x, float y, float angle, Paint paint, int color, float width){
				paint.setColor(color);
				paint.setStrokeWidth(width);
				canvas.save();
				canvas.rotate(angle);
				canvas.drawLine(x - canvas.getWidth(), y, x + canvas.getWidth(), y, paint);
				canvas.restore();
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer-index bits so multi-touch events match the plain
				// action constants.
				switch (event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					select(event.getX(), event.getY());
					lastX = event.getX();
					lastY = event.getY();
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					// Passes the previous and the current position so the point moves only by the
					// delta since the last event.
					applyTouch(lastX,lastY,event.getX(),event.getY());
					lastX = event.getX();
					lastY = event.getY();
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger, including a secondary pointer, ends the drag.
					selectedPoint = -1;
					lastX = event.getX();
					lastY = event.getY();
					break;
				}
				return true;
			}
			
			public void select(float tx, float ty){
				int w = getWidth();
				int h = getHeight();
				float s = Math.min(w, h)*0.9f;
				Matrix m = new Matrix();
				m.preTranslate(w/2-s/2, h/2+s/2);
				m.preScale(s, -s);
				Matrix mInv = new Matrix();
				// Inverting the same matrix that onDraw builds turns the touch pixel into unit
				// coordinates. If the two transforms differ, touches select the wrong point.
				m.invert(mInv);
				float[] t = {tx,ty};
				mInv.mapPoints(t);
				// Only points within 0.2 units qualify, and minDist shrinks as closer points are
				// found, so the nearest one wins. If none is that close, selectedPoint keeps its
				// previous value, -1 after a lift.
				float minDist = 0.2f;
				for (int i=0;i<points.length;i++){
					float x = t[0]-points[i].x;
					float y = t[1]-points[i].y;
					float dist = (float) Math.sqrt(x*x + y*y);
					if (dist<minDist){
						minDist = dist;
						selectedPoint = i;
					}
				}
			}
			
			public void applyTouch(float tx, float ty, float x, float y){
				// Skips the move when nothing is selected (-1).
				if (points.length>selectedPoint&&selectedPoint>=0){
					float s = Math.min(getWidth(), getHeight())*0.9f;
					points[selectedPoint].x += (x-tx)/s;
					// Dividing by -s flips the screen y delta to match the negative y scale, e.g.
					// a 54 px move up with s=540 raises y by 0.1.
					points[selectedPoint].y += (y-ty)/-s;
				}
			}
	 }

}
