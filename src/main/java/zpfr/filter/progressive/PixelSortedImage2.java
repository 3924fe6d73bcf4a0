/*
 * Applies a pixel-sorting effect to a source bitmap and keeps user strokes as progressive state.
 * eval calls start, which copies the source into a new ARGB result bitmap and caches its pixels
 * along with the pixels of a luminance guide bitmap. When the squared and scaled amount is
 * positive, globalPixelSort walks parallel lines at the given angle, cuts each line into runs,
 * sorts or interpolates each run, and writes the pixels back into the result. applyProgress then
 * merges the incoming stroke list into the state's changed arguments. The state is kept on the
 * context only while the context's interaction targets this filter.
 */
package zpfr.filter.progressive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import zenderex.Bitmaps;
import zenderex.Collections;
import zenderex.Equality;
import zenderex.Log;
import zenderex.Triplet;
import zenderex.TypedFunction0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

/**
 * Implements Progressive, so an interaction can hold the state built by start and pass it further
 * strokes through applyProgress.
 */
public class PixelSortedImage2 extends ImageTransform implements Progressive {
	public static final String ACCURATE = "";
	public static final String INTERPOLATED = "";
	public static final String TAG = PixelSortedImage2.class.toString();
	public static final Random RND = new Random();
	public static final boolean USE_CHRONO = false;


	static int id = 0;

	static class Helper1 {
		/**
		 * Stores the given references as they are, with no copying or checks.
		 */
		public Helper1(Triplet<Bitmap, Bitmap, Bitmap> bmps, Paint paint, Canvas canvas1, Canvas canvas2, Canvas canvasMask, Canvas canvasResult) {
			this.bmps = bmps;
			this.paint = paint;
			this.canvas1 = canvas1;
			this.canvas2 = canvas2;
			this.canvasMask = canvasMask;
			this.canvasResult = canvasResult;
		}

		public Triplet<Bitmap, Bitmap, Bitmap> bmps;
		public Paint paint;
		public Canvas canvas1;
		public Canvas canvas2;
		public Canvas canvasMask;
		public Canvas canvasResult;
	}

	/**
	 * Sets six arguments in order: the color and mask filters, a new empty stroke list, the
	 * amount, a decoded string, and a zero float.
	 */
	public static PixelSortedImage2 create(Filter color, Filter mask, float amount) {
		PixelSortedImage2 img = new PixelSortedImage2();
		img.setArg(StringDecoder2.decode(""), color);
		img.setArg(StringDecoder2.decode(""), mask);
		ArrayList strokes = new ArrayList();
		img.setArg(StringDecoder2.decode(""), strokes);
		img.setArg(StringDecoder2.decode(""), amount);
		img.setArg(StringDecoder2.decode(""), StringDecoder2.decode(""));
		img.setArg(StringDecoder2.decode(""), 0f);
		return img;
	}

	/**
	 * Sets the same six arguments in the same order as create.
	 */
	public static PixelSortedImage2 createInterpolated(Filter color, Filter mask, float amount) {
		PixelSortedImage2 img = new PixelSortedImage2();
		img.setArg(StringDecoder2.decode(""), color);
		img.setArg(StringDecoder2.decode(""), mask);
		ArrayList strokes = new ArrayList();
		img.setArg(StringDecoder2.decode(""), strokes);
		img.setArg(StringDecoder2.decode(""), amount);
		img.setArg(StringDecoder2.decode(""), StringDecoder2.decode(""));
		img.setArg(StringDecoder2.decode(""), 0f);
		return img;
	}

	@Override
	public Bitmap eval(Task task, Bitmap dst, float scale, float offset, HashMap<String, Value> weights, String passName,
					   EvalContext context
	) throws EvalException {
		Log.d(TAG, StringDecoder2.decode(""));

		// start runs first so that the cached pixel buffers exist before globalPixelSort reads
		// them.
		ProgressiveState state = start(weights, context);
		String method = getString(StringDecoder2.decode(""), weights, StringDecoder2.decode(""));
		float globalAmount = getFloat(StringDecoder2.decode(""), weights, 0f);
		// Squaring the amount means a negative amount also gives a positive value. For example, an
		// amount of 10 becomes 1.0, and globalPixelSort then turns that into a threshold of 7.66.
		globalAmount = globalAmount * globalAmount * 0.01f;
		float direction = getFloat(StringDecoder2.decode(""), weights, 0f);
		if(globalAmount > 0) {
			// Passes state.result as the destination, so the sorted buffer is written straight
			// into the bitmap that eval returns.
			globalPixelSort(state.result, state, globalAmount, direction, method, context);
		}

		ArrayList defaultVal = new ArrayList();
		// The empty default list means applyProgress always receives a non-null list.
		ArrayList<HashMap<String, Object>> strokes = (ArrayList<HashMap<String, Object>>) get(ArrayList.class, StringDecoder2.decode(""), weights, defaultVal);
		applyProgress(state, strokes, context);

		// Stores the state on the context only when this filter is the one being interacted with;
		// otherwise the state is only logged.
		if (context.interaction != null && context.interaction.getFilter().equals(this)) {
			context.progressiveState = state;

			Log.d(TAG, StringDecoder2.decode(""));
		} else {
			String name = context.interaction == null ? StringDecoder2.decode("") : StringDecoder2.decode("") + this + StringDecoder2.decode("") + context.interaction.getFilter();
			Log.d(TAG, StringDecoder2.decode("") + name);
		}
		return state.result;
	}



	@Override
	public ProgressiveState start(HashMap<String, Value> weights, EvalContext context) throws EvalException {
		String keySource = StringDecoder2.decode("");
		// bmp is dereferenced right away, so the source argument must resolve to a bitmap.
		Bitmap bmp = getBitmap(keySource, weights, null);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		ProgressiveState state = new ProgressiveState();
		state.values.put(keySource, bmp);
		// Drawing into an ARGB_8888 copy means getPixels returns packed ARGB ints in row-major
		// order, where pixel (x, y) is at index x + y*w.
		state.result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(state.result);
		canvasResult.drawBitmap(bmp, 0, 0, null);
		final int[] buffer = new int[w*h];
		// get pixels
		state.result.getPixels(buffer, 0, w, 0, 0, w, h);

		String keyResultBuffer = StringDecoder2.decode("");
		state.values.put(keyResultBuffer, buffer);


		String keyLumSource = StringDecoder2.decode("");
		bmp = getBitmap(keyLumSource, weights, null);
		// The guide bitmap is requested at w by h. globalPixelSort indexes this buffer with the
		// result's width, so the two buffers must share a layout.
		Bitmap bmpNoise = Bitmaps.scale(bmp, w, h);
		int noiseW = bmpNoise.getWidth();
		int noiseH = bmpNoise.getHeight();
		final int[] bufferNoise = new int[noiseW*noiseH];
		// get pixels
		bmpNoise.getPixels(bufferNoise, 0, noiseW, 0, 0, noiseW, noiseH);
		String keyLumBuffer = StringDecoder2.decode("");
		state.values.put(keyLumBuffer, bufferNoise);


		return state;
	}

	/**
	 * Points are stored as a flat list of floats (x0, y0, x1, y1 and so on). The last pair of
	 * stroke1 must match the first pair of stroke2 within 0.0001, and four further keyed values
	 * must be equal. For example, an ending of 3.0, 4.0 matches a start of 3.00005, 4.0. Either
	 * stroke having fewer than two floats gives false.
	 */
	protected static boolean hasMatchingBeginEnd(HashMap<String, Object> stroke1, HashMap<String, Object> stroke2) {
		String key_points = "";
		if (!(stroke1.containsKey(key_points) && stroke2.containsKey(key_points))) {
			return false;
		}
		ArrayList points1 = ((ArrayList) stroke1.get(key_points));
		ArrayList points2 = ((ArrayList) stroke2.get(key_points));
		if (!(points1.size()>=2 && points2.size()>=2)) {
			return false;
		}
		if ((Equality.approxEqual2(((Float) points1.get(points1.size() - 2)), ((Float) points2.get(0)), 0.0001f) &&
				Equality.approxEqual2(((Float) points1.get(points1.size() - 1)), ((Float) points2.get(1)), 0.0001f)
		)) {
			String firstKey = StringDecoder2.decode("");
			if (Equality.equal(stroke1.get(firstKey), stroke2.get(firstKey))) {
				String secondKey = StringDecoder2.decode("");
				if (Equality.equal(stroke1.get(secondKey), stroke2.get(secondKey))) {
					String thirdKey = StringDecoder2.decode("");
					if (Equality.equal(stroke1.get(thirdKey), stroke2.get(thirdKey))) {
						String fourthKey = StringDecoder2.decode("");
						if (Equality.equal(stroke1.get(fourthKey), stroke2.get(fourthKey))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void applyProgress(final ProgressiveState state, Object progress, EvalContext context) {
		String key = StringDecoder2.decode("");
		final ArrayList<HashMap<String, Object>> strokes = (ArrayList<HashMap<String, Object>>)progress;


		try {
			final Bitmap result = (Bitmap) state.values.get(StringDecoder2.decode(""));

			int i = 0;
			// Reports per-stroke progress as i divided by the count; with 4 strokes it reports
			// 0.25, 0.5, 0.75 and 1.0. Nothing is reported without a context task.
			for(HashMap progressElement : strokes) {
				if(context == null || context.task == null) {
					continue;
				}
				i++;
				float progressLocal = (float)i / strokes.size();
				context.task.reportProgress(Integer.toString(hashCode()), progressLocal);
			}


			Object obj = state.changedArgs.get(key);
			final ArrayList<HashMap<String, Object>> strokesArgArray;

			// A missing value, a non-list value or an empty list all count as having no stored
			// strokes.
			if (obj == null || !(obj instanceof ArrayList) || ((ArrayList) obj).isEmpty()) {
				strokesArgArray = null;
			} else {
				strokesArgArray = (ArrayList<HashMap<String, Object>>) obj;
			}

			if(strokesArgArray != null && !strokes.isEmpty()) {
				// The merge runs through the memory manager's attempt, and each branch undoes its
				// own partial appends before rethrowing OutOfMemoryError.
				context.memoryManager.attempt(new TypedFunction0<Void>() {
					@Override
					public Void eval() {
						// try to merge new strokes with last stroke
						if (hasMatchingBeginEnd(strokesArgArray.get(strokesArgArray.size() - 1), strokes.get(0))) {
							// append the first new stroke's points, except its starting point, to the last stroke, then the other new strokes
							HashMap<String, Object> lastStrokeArgArray = strokesArgArray.get(strokesArgArray.size() - 1);
							ArrayList firstStroke = (ArrayList) strokes.get(0).get("");
							ArrayList lastStrokePoints = (ArrayList) lastStrokeArgArray.get("");
							// Sizes are recorded before any mutation, so Collections.keep can trim
							// both lists back to their earlier state if an allocation fails.
							int backupSize = lastStrokePoints.size();
							int backupIndex = strokesArgArray.size();
							try {
								// Starts at index 2 to skip the first x, y pair, which equals the
								// stored stroke's last point.
								for (int i = 2; i < firstStroke.size(); i++) {
									lastStrokePoints.add(firstStroke.get(i));
								}
								strokesArgArray.addAll(strokes.subList(1, strokes.size()));
							} catch(OutOfMemoryError e) {
								Collections.keep(lastStrokePoints, backupSize);
								Collections.keep(strokesArgArray, backupIndex);
								throw e;
							}
						}
						// append all strokes
						else {
							int backupIndex = strokesArgArray.size();
							try {
								strokesArgArray.addAll(strokes);
							} catch(OutOfMemoryError e) {
								Collections.keep(strokesArgArray, backupIndex);
								throw e;
							}
						}
						return null;
					}
				}, 3, 10001, null);
			}
			// On the first call nothing is stored yet, so the incoming list itself becomes the
			// stored stroke list.
			state.changedArgs.put(key, strokesArgArray != null ? strokesArgArray : strokes);

		} catch (Exception e) {
			// Exceptions are printed, not rethrown, so the state stays as far as it got.
			// OutOfMemoryError is an Error and still propagates.
			e.printStackTrace();
		}
	}

	/**
	 * The threshold maxSegment is 766 × amount × 0.01, so an amount of 100 puts it at 766, above
	 * every possible luminance. The angle is in radians: an angle of 0 gives alpha = π/2, so cos
	 * is 0 and sin is 1, which takes the vertical branch with m = 0 and walks straight down each
	 * column.
	 */
	public void globalPixelSort(Bitmap dst, ProgressiveState state, float amount, float angle, String method, EvalContext context) {

		System.nanoTime();

		double alpha = Math.PI / 2 + angle;
		double cosAlpha = Math.cos(alpha);
		double sinAlpha = Math.sin(alpha);

		// luminance threshold between dark and bright runs
		float maxSegment = 766f * amount * 0.01f;


		int width = dst.getWidth();
		int height = dst.getHeight();
		int[] buffer = (int[]) state.values.get(StringDecoder2.decode(""));
		int[] bufferNoise = (int[]) state.values.get(StringDecoder2.decode(""));

		// Any other method value selects interpolateSort.
		final boolean useRadixSort = StringDecoder2.decode("").equals(method);

		// Sized 766 because getLum sums three 0–255 channels, giving a range of 0 to 765.
		int[] freq = new int[766];

		// vertical
		if (Math.abs(cosAlpha) < Math.abs(sinAlpha)) {
			boolean rightOrder = sinAlpha < 0;

			// in this case we walk down the rows, moving m columns per row
			float m = (float) (cosAlpha / sinAlpha);

			float lastRow = height - 0.5f;
			// Line starts sit at half-pixel centres and cover every column a slanted line can
			// cross. For width 4, height 3 and m 0.5: lastRow is 2.5, min(0.5, −1.25) − 0.5 rounds
			// to −2, so fxStart is −1.5; fxEnd is 3.5.
			float fxStart = (float) Math.round(Math.min(0.5f, -lastRow * m) - 0.5f) + 0.5f;
			float widthF = width;
			float lastCol = widthF - 0.5f;
			float fxEnd = (float) Math.round(Math.max(lastCol, lastCol - lastRow * m) - 0.5f) + 0.5f;
			int[] arr = new int[height];
			int[] buffer1 = new int[height];

			for (float fxLine = fxStart; fxLine <= fxEnd; fxLine += 1f) {
				int y;
				float fx;
				// A line starting outside the width is moved forward to the row where it enters.
				// For example, fxLine −1.5 with m 0.5 gives y = round(2 / 0.5) = 4 and fx = 0.5.
				if (fxLine <= 0 || fxLine >= widthF) {
					if (m > 0) {
						y = Math.round((0.5f - fxLine) / m);
						fx = fxLine + y * m; // start from first point inside buffer boundaries
					} else if (m < 0) {
						y = Math.round((lastCol - fxLine) / m);
						fx = fxLine + y * m; // start from first point inside buffer boundaries
					} else {
						fx = fxLine;
						y = 0;
					}
				} else {
					fx = fxLine;
					y = 0;
				}
				// Runs start only above the last row, so each run has at least one following row
				// to look at.
				int yLimit = height - 1;

				// col and prevColor seed the first run. Out-of-range positions give 0, and in that
				// case the loop below does not run.
				int col = (y < yLimit && fx > 0 && fx < widthF) ? buffer[(int) fx + y * width] : 0;
				int prevColor = (y < yLimit && fx > 0 && fx < widthF) ? getLum(bufferNoise[(int) fx + y * width]) : 0;
				while (y < yLimit && fx > 0 && fx < widthF) {
					arr[0] = col;
					int yNext = y + 1;
					float fxNext = fxLine + yNext * m;
					boolean darker = prevColor <= maxSegment;
					boolean brighter = prevColor > maxSegment;
					boolean eq = true;
					int i = 1; // write on arr[1] because the 1st color is the run's first color

					// A run that starts bright takes pixels unconditionally until one is dark,
					// then keeps taking them until one is bright again. Once both flags are off,
					// the run continues only while the guide luminance does not fall, and the
					// first falling pixel ends the run without being added.
					while (yNext < height && fxNext > 0 && fxNext < widthF && eq) {
						int pos = (int) fxNext + yNext * width;
						col = buffer[pos];

						int lum = getLum(bufferNoise[pos]);
						eq = lum >= prevColor;
						boolean lumDark = lum <= maxSegment;
						if (brighter) {
							if (lumDark) {
								brighter = false;
								darker = true;
							}
							eq = true;
						} else if (darker) {
							if (!lumDark) {
								darker = false;
							}
							eq = true;
						}

						if (eq) {
							++yNext;
							fxNext = fxNext + m;

							arr[i] = col;
							++i;
						}

						// When a pixel ends the run, col and prevColor already hold that pixel,
						// and it becomes arr[0] of the next run.
						prevColor = lum; // update prev color
					}

					int length = i;
					// Runs are at most height long because each accepted pixel moves down one row,
					// so arr and buffer1 never overflow.
					if (length > 1) {
						if (useRadixSort) {
							radixSort(arr, length, freq, 766, buffer1);
						} else {
							interpolateSort(arr, length, buffer1);
						}

						// Writes the run back along the same line from row y. Advancing y here
						// makes the next run start right after this one. rightOrder reverses the
						// write so the brightest pixel comes first.
						float fxWrite = fxLine + y * m;
						try {
							if (rightOrder) {
								for (int j = length - 1; j >= 0; --j) {
									buffer[(int) fxWrite + y * width] = buffer1[j];
									++y;
									fxWrite = fxWrite + m;
								}
							} else {
								for (int j = 0; j < length; ++j) {
									buffer[(int) fxWrite + y * width] = buffer1[j];
									++y;
									fxWrite = fxWrite + m;
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							// stop writing once the line leaves the buffer
						}
					} else {
						// A single-pixel run is left as it is, and the walk moves on one row.
						y = yNext;
					}
				}
				if (context.task != null) {
					// context is dereferenced here, so it must not be null. For example, with
					// fxStart −1.5 and fxEnd 3.5, the first line reports (−1.5 + 1 + 1.5) / 6 =
					// 1/6.
					context.task.reportProgress(Integer.toString(hashCode()), (fxLine + 1 - fxStart) / (fxEnd - fxStart + 1));
				}
			}
		} else {
			// else horizontal
			boolean rightOrder = cosAlpha < 0;

			// in this case we walk along the columns, moving m rows per column
			float m = (float) (sinAlpha / cosAlpha);

			// Mirrors the vertical branch with rows and columns swapped. Each step moves one
			// column and drifts m rows, and pixels are indexed as fy*width + x.
			float lastCol = width - 0.5f;
			float fyStart = (float) Math.round(Math.min(0.5f, -lastCol * m) - 0.5f) + 0.5f;
			float heightF = height;
			float lastRow = heightF - 0.5f;
			float fyEnd = (float) Math.round(Math.max(lastRow, lastRow - lastCol * m) - 0.5f) + 0.5f;

			// Sized to width because a horizontal run gains one column per accepted pixel.
			int[] arr = new int[width];
			int[] buffer1 = new int[width];

			for (float fyLine = fyStart; fyLine <= fyEnd; fyLine += 1f) {
				int x;
				float fy;
				if (fyLine <= 0 || fyLine >= heightF) {
					if (m > 0) {
						x = Math.round((0.5f - fyLine) / m);
						fy = fyLine + x * m; // start from first point inside buffer boundaries
					} else if (m < 0) {
						x = Math.round((lastRow - fyLine) / m);
						fy = fyLine + x * m; // start from first point inside buffer boundaries
					} else {
						fy = fyLine;
						x = 0;
					}
				} else {
					fy = fyLine;
					x = 0;
				}
				int xLimit = width - 1;

				// Seeds the first run the same way as the vertical branch; out-of-range positions
				// give 0 and skip the walk.
				int col = (x < xLimit && fy > 0 && fy < heightF) ? buffer[(int) fy * width + x] : 0;
				int prevColor = (x < xLimit && fy > 0 && fy < heightF) ? getLum(bufferNoise[(int) fy * width + x]) : 0;




				while (x < xLimit && fy > 0 && fy < heightF) {
					arr[0] = col;
					int xNext = x + 1;
					float fyNext = fyLine + xNext * m;
					boolean darker = prevColor <= maxSegment;
					boolean brighter = prevColor > maxSegment;
					boolean eq = true;
					int i = 1; // write on arr[1] because the 1st color is the run's first color

					// Uses the same bright, dark, then non-decreasing run rule as the vertical
					// branch.
					while (xNext < width && fyNext > 0 && fyNext < heightF && eq) {
						int pos = (int) fyNext * width + xNext;
						col = buffer[pos];

						int lum = getLum(bufferNoise[pos]);
						eq = lum >= prevColor;
						boolean lumDark = lum <= maxSegment;
						if (brighter) {
							if (lumDark) {
								brighter = false;
								darker = true;
							}
							eq = true;
						} else if (darker) {
							if (!lumDark) {
								darker = false;
							}
							eq = true;
						}

						if (eq) {
							++xNext;
							fyNext = fyNext + m;

							arr[i] = col;
							++i;
						}

						prevColor = lum; // update prev color
					}

					int length = i;
					if (length > 1) {
						if (useRadixSort) {
							radixSort(arr, length, freq, 766, buffer1);
						} else {
							interpolateSort(arr, length, buffer1);
						}

						// Writes the sorted run back along the line from column x, moving x past
						// the run.
						float fyWrite = fyLine + x * m;
						try {
							if (rightOrder) {
								for (int j = length - 1; j >= 0; --j) {
									buffer[(int) fyWrite * width + x] = buffer1[j];
									++x;
									fyWrite = fyWrite + m;
								}
							} else {
								for (int j = 0; j < length; ++j) {
									buffer[(int) fyWrite * width + x] = buffer1[j];
									++x;
									fyWrite = fyWrite + m;
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							// stop writing once the line leaves the buffer
						}
					} else {
						x = xNext;
					}
				}
				if (context.task != null) {
					// Reports the fraction of horizontal lines processed so far.
					context.task.reportProgress(Integer.toString(hashCode()), (fyLine + 1 - fyStart) / (fyEnd - fyStart + 1));
				}
			}
		}
		System.nanoTime();

		// buffer is the array cached in the state, so these sorted pixels also stay in the state
		// for any later reads.
		dst.setPixels(buffer, 0, width, 0, 0, width, height);

		System.nanoTime();
	}


	/**
	 * Ranges from 0 (black) to 765 (white), which is why it can index freq directly.
	 */
	public static int getLum(int col) {
		return Color.red(col) + Color.green(col) + Color.blue(col);
	}

	/**
	 * Stably sorts the inclusive range start to end, read at stride m from offset, by ascending
	 * luminance using counting. tmp needs end − start + 1 slots, and freq needs cap above 765.
	 */
	public static final void radixSort(int[] buffer, int offset, int start, int end, int m, int freq[], int cap,
									   int[] tmp
	) {
		if (start >= end) {
			return;
		}

		for (int j = 0; j < cap; ++j) {
			freq[j] = 0;
		}

		int pos = offset + start * m;
		for (int i = start; i <= end; ++i) {
			int col = buffer[pos];
			int intensity = getLum(col);
			pos += m;

			++freq[intensity];
		}

		int accum = 0, tmp2 = 0;
		// Turns counts into start slots. For example, counts 2, 0, 1 become 0, 2, 2.
		for (int i = 0; i < cap; ++i) {
			tmp2 = freq[i];
			freq[i] = accum;
			accum = accum + tmp2;
		}

		int origPos = pos = offset + start * m;
		for (int i = start; i <= end; ++i) {
			int col = buffer[pos];
			int intensity = getLum(col);
			tmp[freq[intensity]] = col;
			++freq[intensity];
			pos += m;
		}

		// Copies the sorted values from tmp back into the same strided positions.
		for (int i = start; i <= end; ++i) {
			buffer[origPos] = tmp[i - start];
			origPos += m;
		}
	}

	/**
	 * Stably sorts the first length entries of src into dst by luminance, leaving src unchanged.
	 * freq is cleared on each call, so one array can be reused.
	 */
	public static final void radixSort(int[] src, int length, int[] freq, int cap, int[] dst) {
		if (length <= 0) {
			return;
		}

		for (int i = 0; i < cap; ++i) {
			freq[i] = 0;
		}

		int pos = 0;

		for (int i = 0; i < length; ++i) {
			int col = src[pos];
			int intensity = getLum(col);
			pos++;

			++freq[intensity];
		}

		int accum = 0, tmp = 0;
		for (int i = 0; i < cap; ++i) {
			tmp = freq[i];
			freq[i] = accum;
			accum = accum + tmp;
		}

		pos = 0;
		for (int i = 0; i < length; ++i) {
			int col = src[pos];
			int intensity = getLum(col);
			dst[freq[intensity]] = col;
			++freq[intensity];
			pos++;
		}
	}


	/**
	 * Replaces the strided range with a gradient from its darkest color to its brightest color.
	 * When intensities tie, the first one seen is kept. For 5 elements, t is 0, 0.25, 0.5, 0.75
	 * and 1.
	 */
	public static final void interpolateSort(int[] buffer, int offset, int start, int end, int m) {
		if (start >= end) {
			return;
		}

		int minIntensity = Integer.MAX_VALUE;
		int maxIntensity = Integer.MIN_VALUE;
		int colMin = 0xffffffff;
		int colMax = 0xff000000;

		// loop over the range and calculate min and max intensities
		for (int i = start; i <= end; ++i) {
			int col = buffer[offset + i * m];
			int intensity = Color.red(col) + Color.green(col) + Color.blue(col);

			if (intensity < minIntensity) {
				minIntensity = intensity;
				colMin = col;
			}

			if (intensity > maxIntensity) {
				maxIntensity = intensity;
				colMax = col;
			}
		}

		// now do the interpolation
		for (int i = start; i <= end; ++i) {
			float t = (float) (i - start) / (float) (end - start);
			int col = Bitmaps.interpolateColors(t, colMin, colMax);
			buffer[offset + i * m] = col;
		}
	}


	/**
	 * globalPixelSort calls this only with length above 1, so the divisor length − 1 is positive.
	 */
	public static final void interpolateSort(int[] src, int length, int[] dst) {
		if (length <= 0) {
			return;
		}

		int minIntensity = Integer.MAX_VALUE;
		int maxIntensity = Integer.MIN_VALUE;
		int colMin = 0xffffffff;
		int colMax = 0xff000000;

		// loop over the range and calculate min and max intensities
		for (int i = 0; i < length; ++i) {
			int col = src[i];
			int intensity = Color.red(col) + Color.green(col) + Color.blue(col);

			if (intensity < minIntensity) {
				minIntensity = intensity;
				colMin = col;
			}

			if (intensity > maxIntensity) {
				maxIntensity = intensity;
				colMax = col;
			}
		}

		// now do the interpolation
		for (int i = 0; i < length; ++i) {
			float t = (float) i / (float) (length - 1);
			int col = Bitmaps.interpolateColors(t, colMin, colMax);
			dst[i] = col;
		}
	}

	/**
	 * Swaps the elements at i + u and i + v, both read at stride m from offset.
	 */
	public static final void swap(int[] buffer, int offset, int i, int m, int u, int v) {
		int posU = offset + (i + u) * m;
		int posV = offset + (i + v) * m;

		int tmp = buffer[posU];
		buffer[posU] = buffer[posV];
		buffer[posV] = tmp;
	}

	/**
	 * Compares channel sums strictly, so equal sums give false.
	 */
	public static final boolean lowerIntensity(int src, int dst) {
		int intensity1 = Color.red(src) + Color.green(src) + Color.blue(src);
		int intensity2 = Color.red(dst) + Color.green(dst) + Color.blue(dst);

		return intensity1 < intensity2;
	}

	/**
	 * Only copyChildren fills the new instance's state.
	 */
	@Override
	public Filter copy() {
		PixelSortedImage2 filter = new PixelSortedImage2();

		copyChildren(filter);

		return filter;
	}

	/**
	 * A falling step function. For example, s = 0.03 gives 0.5, and any s above 0.2 gives 0.05.
	 */
	public static final float dampen(float s) {
		if (s <= 0.01) {
			return 1.0f;
		}
		if (s <= 0.02) {
			return 0.75f;
		}
		if (s <= 0.05) {
			return 0.5f;
		}
		if (s <= 0.1) {
			return 0.25f;
		}
		if (s <= 0.2) {
			return 0.125f;
		}
		return 0.05f;
	}

	@Override
	public String getName() {
		return StringDecoder2.decode("");
	}

	@Override
	public boolean isPreviewable() {return false;}
}
