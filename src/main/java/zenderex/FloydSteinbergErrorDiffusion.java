/*
 * Floyd–Steinberg error diffusion over a width×height image, with one float error buffer per
 * channel. The palette passed to the constructor fixes per-channel minimum and maximum values. For
 * each pixel, scanned left to right and top to bottom, the caller calls getTargetColor to get the
 * source color plus accumulated error. It then picks an output color and calls putColor, which
 * spreads the remaining error to unprocessed neighbours. putColor reads the target fields, so it
 * must follow getTargetColor for the same pixel.
 */
package zenderex;

import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Color;

public class FloydSteinbergErrorDiffusion {

	protected int width;
	protected int height;
	protected float[] red, green, blue;
	protected int minRed = 255, maxRed, minGreen = 255, maxGreen, minBlue = 255, maxBlue;
	protected float targetRed, targetGreen, targetBlue;

	/**
	 * Standard diffusion weights; they sum to 1, so no error is lost inside the image.
	 */
	protected float kRight = 7f/16f;
	protected float kBottomLeft = 3f/16f;
	protected float kBottom = 5f/16f;
	protected float kBottomRight = 1f/16f;

	public FloydSteinbergErrorDiffusion (int w, int h, int[] colors) {
		width = w;
		height = h;
		int n = w*h;
		red = new float[n];
		green = new float[n];
		blue = new float[n];
		initColors(colors);
	}

	public void putColor (int x, int y, int col) {
		int r = Color.red(col);
		int g = Color.green(col);
		int b = Color.blue(col);
		// Error is target minus chosen, clamped as if the target lay within the palette's range;
		// e.g. target red 300, maxRed 255 and chosen 200 give min(55, 100) = 55.
		float errRed   = min(maxRed - r,   max(minRed - r,   targetRed - r));
		float errGreen = min(maxGreen - g, max(minGreen - g, targetGreen - g));
		float errBlue  = min(maxBlue - b,  max(minBlue - b,  targetBlue - b));
		if(x < width-1) {
			red[y*width+x+1]   += kRight * errRed;
			green[y*width+x+1] += kRight * errGreen;
			blue[y*width+x+1]  += kRight * errBlue;
		}
		if(x > 0 && y < height-1) {
			red[(y+1)*width+x-1]   += kBottomLeft * errRed;
			green[(y+1)*width+x-1] += kBottomLeft * errGreen;
			blue[(y+1)*width+x-1]  += kBottomLeft * errBlue;
		}
		if(y < height-1) {
			red[(y+1)*width+x]   += kBottom * errRed;
			green[(y+1)*width+x] += kBottom * errGreen;
			blue[(y+1)*width+x]  += kBottom * errBlue;
			if(x < width-1) {
				red[(y+1)*width+x+1]   += kBottomRight * errRed;
				green[(y+1)*width+x+1] += kBottomRight * errGreen;
				blue[(y+1)*width+x+1]  += kBottomRight * errBlue;
			}
		}
	}

	public void getTargetColor (int x, int y, int col, int[] target) {
		// Accumulated error is floored, so -0.5 becomes -1, and the target can fall outside
		// 0..255.
		targetRed   = target[0] = Color.red(col) + redError(x, y);
		targetGreen = target[1] = Color.green(col) + greenError(x, y);
		targetBlue  = target[2] = Color.blue(col) + blueError(x, y);
	}

	public final int redError   (int x, int y) {
		return (int) floor(red[y*width+x]);
	}

	public final int greenError (int x, int y) {
		return (int) floor(green[y*width+x]);
	}

	public final int blueError  (int x, int y) {
		return (int) floor(blue[y*width+x]);
	}

	protected final int bound (int val) {
		return min(max(0, val), 255);
	}

	protected void initColors (int[] colors) {
		for(int color : colors) {
			int r = Color.red(color);
			int g = Color.green(color);
			int b = Color.blue(color);
			minRed = min(minRed, r);
			maxRed = max(maxRed, r);
			minGreen = min(minGreen, g);
			maxGreen = max(maxGreen, g);
			minBlue = min(minBlue, b);
			maxBlue = max(maxBlue, b);
		}
	}

}
