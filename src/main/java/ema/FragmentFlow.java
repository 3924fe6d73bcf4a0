/*
 * Animates a picture as a fluid-like smear: touch drags write a velocity field over a grid of
 * cells, and a background thread decays that field, spreads it and uses it to move pixels. onDraw
 * builds the grid from the activity model's result bitmap once the view has a size, and that
 * allocates every buffer; until then the thread just waits. In each pass the thread writes decayed
 * velocities into the back buffers, lets propagate add each moving cell's velocity to its
 * downstream neighbours, and swaps the velocity buffers. It then shifts every pixel by its cell's
 * velocity, copies the result into the bitmap and requests a redraw. onResume starts the thread
 * and onPause stops it.
 */
package ema;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import zpfr.ui.PapActivity;

public class FragmentFlow extends Fragment {
	
	private static final String TAG = 
			FragmentFlow.class.toString();
	
	/**
	 * The worker loop keeps going only while this field still points to it, so clearing it in
	 * onPause or replacing it in onResume ends the older loop after its current pass; volatile
	 * makes that change visible to the worker.
	 */
	protected volatile Thread thread;
	protected PapActivity activity;	
	protected Random rnd = new Random();
	protected FlowView rootView;

	Bitmap bitmap;
	/**
	 * All grids are row-major with index j + i * width, and each pair (pixels/newPixels, dx/newDx,
	 * dy/newDy) is a front and back buffer swapped every pass.
	 */
	int[] pixels;
	int[] newPixels;
	float[] dx;
	volatile float[] dy;
	float[] newDx;
	float[] newDy;
	int width, height;
	
	public static FragmentFlow newInstance() {
		
		FragmentFlow fragment = new FragmentFlow();
		
		return fragment;
	}
		
	@Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container,
            Bundle savedInstanceState) {		
        
		// Without a container no view is built.
		if (container == null)
			return null;

		activity = (PapActivity) getActivity();		
		rootView = new FlowView(activity);
		return rootView;
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		
		thread = new Thread() {
				
			@Override
			public void run() {
				
				while (thread == this) {

					// initBitmap allocates dx and dy last, so once both are set every other buffer
					// exists.
					if (dx == null || dy == null) {
						try {
							Thread.sleep(15);
						} catch (Throwable t) {}
						continue;
					}

					// This loop overwrites every cell of newDx and newDy with its current velocity
					// times keepK, which clears what the back buffers held from the pass before.
					// It must run before propagation, which adds into the same cells.
					int k = 0;					
					// RELAXATION				
					for (int i = 0; i < height; i++) {
						for (int j = 0; j < width; j++) {
							
							// dx is for horizontal
							// dy is for vertical														
							newDx[k] = dx[k] == 0 ? 0 : dx[k] * keepK;
							newDy[k] = dy[k] == 0 ? 0 : dy[k] * keepK;
							
							k++;
						}
					}

					k = 0;
					// PROPAGATION
					for (int i = 0; i < height; i++) {						
						for (int j = 0; j < width; j++) {
							
							float ddx, ddy;
							ddx = dx[k];
							ddy = dy[k];
							// Cells slower than 0.1 (0.01 squared) only decay and spread nothing,
							// which also keeps propagate from dividing by a zero speed.
							float sqrMagnitude = ddx * ddx + ddy * ddy; 
							if (sqrMagnitude > 0.01f)
								propagate(j, i, ddx, ddy, sqrMagnitude);
							k++;
						}
					}					

					// SWAP BUFFER
					float[] tmp1, tmp2;				
					
					// SWAP newDx-DX, newDy-DY
					tmp1 = newDx;
					tmp2 = newDy;
					newDx = dx;
					newDy = dy;
					// After the swap, dx and dy hold this pass's field; pixel movement below uses
					// it, and the next pass starts from it.
					dx = tmp1;
					dy = tmp2;



					// Starting from a copy means a cell that no pixel lands on keeps its old
					// colour instead of going blank.
					for (k = 0; k < height * width; k++) {
						newPixels[k] = pixels[k];
					}
					k = 0;
					for (int i = 0; i < height; i++) {
						for (int j = 0; j < width; j++) {
							int ix, iy;
							// Each source pixel goes to its rounded, edge-clamped displaced cell;
							// e.g. j 10, i 5 with velocity (2.4, -0.6) lands at (12, 4). When
							// several pixels land on one cell, the last one in row order wins.
							ix = Math.round(j + dx[k]);
							iy = Math.round(i + dy[k]);
	
							ix = Math.min(width - 1, Math.max(0, ix));
							iy = Math.min(height - 1, Math.max(0, iy));
							newPixels[ix + width * iy] = pixels[k];
							k++;
						}
					}
					
					// SWAP newPixels, pixels
					bitmap.setPixels(newPixels, 0, width, 0, 0, width, height);
					int tmp[] = newPixels;
					newPixels = pixels;
					pixels = tmp;
					
					// postInvalidate queues onDraw on the UI thread from this worker.
					rootView.postInvalidate();
				}
			}
		};
		
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}	

	float copyK = 0.11f;
	float dirK = 0.0f;
	/**
	 * friction is the length of the pull toward a neighbour that addPropagation adds before
	 * rescaling, so larger values bend spread velocity more toward the grid directions.
	 */
	float friction = 50f;
	
	/**
	 * keepK is the share of a cell's velocity kept in place each pass; transferK is the share
	 * passed on to neighbours, split by weight.
	 */
	float keepK = 0.5f;
	float transferK = 0.53f;
	float sqrt2 = (float) Math.sqrt(2);
	
	/**
	 * Adds 0.995 of the velocity to one random neighbour of the eight, then to a second random
	 * one, which may be the same cell; border cells are skipped so every neighbour index stays in
	 * the grid.
	 */
	public void propagate2(int j, int i, float ddx, float ddy, float sqrM) {
		
		float s;
		int ix, iy;
		
		s = (float) Math.sqrt(sqrM);
		int sx = 1, sy = 1;
		
		// Constrain target destination ! 
		if (j == 0 || i == 0 || j == width - 1 || i == height - 1)
			return;
		
		// First random neighbour
		int k;
		switch (rnd.nextInt(8)) {
			case 0:
				// Top continues straight
				iy = i - sy;
				k = j + iy * width;				
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;			
							
			case 1:
				// Top Right diagonal
				ix = j + sx;
				iy = i - sy;
				k = ix + iy * width;				
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;			

			case 2:
				// Right continues straight
				ix = j + sx;
				k = ix + i * width;
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;		

			case 3:
				// Down right diagonal
				ix = j + sx;
				iy = i + sy;
				k = ix + iy * width;				
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;			

			case 4:
				// Down continues straight
				iy = i + sy;
				k = j + iy * width;				
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;			

			case 5:
				// Down left diagonal
				ix = j - sx;
				iy = i + sy;
				k = ix + iy * width;				
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;			
				
			case 6:
				// Left continues straight
				ix = j - sx;
				k = ix + i * width;
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;		
							
			default :		
				// Up left diagonal
				ix = j - sx;
				iy = i - sy;
				k = ix + iy * width;
				newDx[k] += ddx * 0.995f;
				newDy[k] += ddy * 0.995f;				
				break;				
		}
	
		// Second random neighbour
		switch (rnd.nextInt(8)) {
			case 0:
				// Top
				iy = i - sy;
				k = j + iy * width;
				break;			
				
			case 1:
				// Top Right
				ix = j + sx;
				iy = i - sy;
				k = ix + iy * width;
				break;
			
			case 2:
				// Right
				ix = j + sx;
				k = ix + i * width;
				break;		

			case 3:
				// Down right
				ix = j + sx;
				iy = i + sy;
				k = ix + iy * width;
				break;			

			case 4:
				// Down 			
				iy = i + sy;
				k = j + iy * width;
				break;			

			case 5:
				// Down left			
				ix = j - sx;
				iy = i + sy;
				k = ix + iy * width;
				break;			
				
			case 6:
				// Left
				ix = j - sx;
				k = ix + i * width;
				break;		
				
			default :		
				// Up left 		
				ix = j - sx;
				iy = i - sy;
				k = ix + iy * width;
				break;				
		}		

		newDx[k] += ddx * 0.995f;
		newDy[k] += ddy * 0.995f;					
	}	

	/**
	 * Moves the full velocity to the single neighbour nearest its direction: rounding the unit
	 * vector's components gives offsets of -1, 0 or 1, e.g. direction (0.8, 0.6) targets (j+1,
	 * i+1). Border cells are skipped so the index stays in range.
	 */
	public void propagate3(int j, int i, float ddx, float ddy, float sqrM) {

		float s, x, y;

		s = (float) Math.sqrt(sqrM);
		x = ddx / s;
		y = ddy / s;

		// Center continues forward
		int k;

		// Constrain target destination !
		if (j == 0 || i == 0 || j == width - 1 || i == height - 1)
			return;

		k = (j + Math.round(x)) + (i + Math.round(y)) * width;
		newDx[k] += ddx * 1;
		newDy[k] += ddy * 1;
	}
	/**
	 * Splits a moving cell's velocity among its eight neighbours by how well each lies along its
	 * direction. Each weight is the positive projection of the unit direction onto that
	 * neighbour's compass direction, with screen y growing downward. E.g. direction (1, 0) gives
	 * right 1 and both right diagonals 0.707, total 2.414, so right takes 0.414 and each diagonal
	 * 0.293. Neighbours off the grid are skipped, so edge cells pass on less.
	 */
	public void propagate(int j, int i, float ddx, float ddy, float sqrM) {
		
		float x, y, s;
		
		s = (float) Math.sqrt(sqrM);		
		x = ddx / s;
		y = ddy / s;		
		
		float xDiag = sqrt2 / 2 * x;
		float yDiag = sqrt2 / 2 * y;
		
		float weightTop = Math.max(0, -y);
		float weightTopRight = Math.max(0, xDiag - yDiag); 		
		float weightRight = Math.max(0, x);
		float weightBottomRight = Math.max(0, xDiag + yDiag); 		
		float weightBottom = Math.max(0, y);
		float weightBottomLeft = Math.max(0, -xDiag + yDiag);
		float weightLeft = Math.max(0, -x);
		float weightTopLeft = Math.max(0, -xDiag - yDiag);
		
		float totalWeight = weightTop + weightTopRight + weightRight + weightBottomRight +
				weightBottom + weightBottomLeft + weightLeft + weightTopLeft;
		
		if (weightTop > 0 && i > 0) {
			addPropagation(j, i, 0, -1, weightTop / totalWeight, x, y, s);						   
		}
		
		if (weightTopRight > 0 && i > 0 && j < width - 1) {
			addPropagation(j, i, 1, -1, weightTopRight / totalWeight, x, y, s);						   
		}
		
		if (weightRight > 0 && j < width - 1) {			
			addPropagation(j, i, 1, 0, weightRight / totalWeight, x, y, s);						   
		}
		
		if (weightBottomRight > 0 && i < height - 1 && j < width - 1) {
			addPropagation(j, i, 1, 1, weightBottomRight / totalWeight, x, y, s);						   
		}
		
		if (weightBottom > 0 && i < height - 1) {
			addPropagation(j, i, 0, 1, weightBottom / totalWeight, x, y, s);						   
		}
		
		if (weightBottomLeft > 0 && i < height - 1 && j > 0) {
			addPropagation(j, i, -1, 1, weightBottomLeft / totalWeight, x, y, s);						   
		}
		
		if (weightLeft > 0 && j > 0) {
			addPropagation(j, i, -1, 0, weightLeft / totalWeight, x, y, s);						   
		}
		
		if (weightTopLeft > 0 && i > 0 && j > 0) {
			addPropagation(j, i, -1, -1, weightTopLeft / totalWeight, x, y, s);						   
		}
	}
	
	/**
	 * Adds to one neighbour a velocity of length s * transferK * weight. Its direction is the
	 * cell's velocity plus a friction-long vector toward the neighbour; on diagonals each axis is
	 * scaled by sqrt2/2 so that vector still has length friction. E.g. velocity (2, 0), right
	 * neighbour, weight 0.414: xp = 52 and yp = 0, so newDx gains about 0.44.
	 */
	public void addPropagation(int j, int i, int ax, int ay, float weight, float ddx, float ddy, float s) {
		
		int ix, iy, k;
		ix = j + ax;
		iy = i + ay;
		k = ix + iy * width;

		float xp, yp, newSpeed;
		float scalar = 1;
		int coefficients = Math.abs(ax) + Math.abs(ay);
		
		if (coefficients == 2)
			scalar = sqrt2 / 2;
		
		// ddx and ddy arrive as the unit direction, so multiplying by s rebuilds the original
		// velocity.
		xp = ddx * s + ax * friction * scalar;
		yp = ddy * s + ay * friction * scalar;
		
		newSpeed = (float) Math.sqrt(xp * xp + yp * yp);
					
		// Guards the division below when the velocity exactly cancels the pull.
		if (newSpeed == 0)
			return;
					
		newSpeed = s * transferK * weight / newSpeed;
		newDx[k] += xp * newSpeed;
		newDy[k] += yp * newSpeed;		
	}	

	@Override
	public void onPause() {
		// Ends the worker loop; its current pass still finishes.
		thread = null;
		super.onPause();
	}

	public class FlowView extends View implements View.OnTouchListener {
		
		Paint paint = new Paint();
		
		public FlowView(Context context) { 
			super(context); 
			init();
		} 
		
		public FlowView(Context context, AttributeSet attrs) { 
			super(context, attrs);
			init();
		} 

		public FlowView(Context context, AttributeSet attrs, int defStyle) { 
			super(context, attrs, defStyle);
			init();
		} 
		
		public void init() {			 
			setOnTouchListener(this);
		}
		
		@Override
		public void onDraw(Canvas canvas) {		
			
			// The grid is built on the first draw with a nonzero canvas, because its width depends
			// on the view's aspect ratio; if the model has no result bitmap yet, a later draw
			// tries again.
			if (bitmap == null & canvas.getWidth() > 0 && canvas.getHeight() > 0)
				initBitmap();
			
			if (bitmap != null) {
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
						
			// When drawSpeed is set, draws a line from each cell's centre along its velocity,
			// measured in view pixels.
			if (drawSpeed && dx != null && dy != null) {
				
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
			
				paint.setStrokeWidth(1);
				float sx = (float) canvas.getWidth() / width;
				float sy = (float) canvas.getHeight() / height;
				
				int k = 0;					
				
				for (int i = 0; i < height; i++) {
					
					float py = (i + 0.5f) * sy;
					for (int j = 0; j < width; j++) {
						
						if (dx[k] != 0 && dy[k] != 0) {
							float px = (j + 0.5f) * sx;
							canvas.drawLine(px, py, px + dx[k], py + dy[k], paint);
						}
						k++;
					}					
				}
			}
		}		
		
		final static int RES = 400;
		boolean drawSpeed = false;
		
		public void initBitmap() {
						
			Bitmap tmp = activity.getModel().resultBitmap;			
			if (tmp != null) {									
				height = RES;
				// Height is fixed at RES cells and width follows the view's aspect ratio, e.g. a
				// 1080 by 1920 view gives 400 * 1080 / 1920 = 225 columns.
				width = Math.round((float) RES * getWidth() / getHeight());
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Rect src = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
				Rect dst = new Rect(0, 0, width, height);				
				canvas.drawBitmap(tmp, src, dst, null);
				
				newDx = new float[width * height];
				newDy = new float[width * height];
				pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				newPixels = new int[width * height];
				dx = new float[width * height];
				// dx and dy are set last because the worker starts as soon as both are non-null.
				dy = new float[width * height];
			}
		}
		
		float lastX, lastY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
				break;
				
				case MotionEvent.ACTION_UP:
				break;
				
				case MotionEvent.ACTION_MOVE:
					// Each move applies the segment since the previous event, so a stroke is laid
					// down piece by piece.
					applyTouch(lastX, lastY, event.getX(), event.getY());
					lastX = event.getX();
					lastY = event.getY();
				break;
			}
			// Consuming every event, ACTION_DOWN included, keeps the gesture's move events
			// arriving.
			return true;
		}
		
		/**
		 * Radius of the touched disc, in grid cells rather than view pixels.
		 */
		final static int RADIUS = 10;
		
		/**
		 * Sets, not adds, velocity in a disc around the segment's start cell to the segment's
		 * motion in view pixels, fading linearly from full at the centre to zero at the rim. E.g.
		 * a cell 5 cells away gets v = 0.5, so a move of (8, -4) gives it (4, -2).
		 */
		public void applyTouch(float x0, float y0, float x1, float y1) {
			
			float sx = (float) getWidth() / width;
			float sy = (float) getHeight() / height;			
			
			// Inverse of onDraw's cell centre (j + 0.5) * sx, mapping a view coordinate to the
			// cell it falls in.
			int sx1 = Math.round(x0 / sx - 0.5f);
			int sy1 = Math.round(y0 / sy - 0.5f);
			
			float r = RADIUS * RADIUS;
			int k;
			
			for (int i = sy1 - RADIUS; i <= sy1 + RADIUS; i++) {
				for (int j = sx1 - RADIUS; j <= sx1 + RADIUS; j++) {
					
					// These locals shadow the velocity fields, hence the FragmentFlow.this
					// qualifier below.
					float dx = j - sx1;
					float dy = i - sy1;
					float m2 = dx * dx + dy * dy;
					
					// Cells outside the grid or the circle are skipped, so a touch near an edge
					// only fills the part of the disc that fits.
					if (j < 0 || j >= width || i < 0 || i >= height || m2 > r)
						continue;					
					
					float v = 1 - (float) Math.sqrt(m2) / RADIUS;						
					k = j + i * width;
					dx = x1 - x0;
					dy = y1 - y0;
					FragmentFlow.this.dx[k] = v * dx;
					FragmentFlow.this.dy[k] = v * dy;										
				}
			}
		}
	};
}
