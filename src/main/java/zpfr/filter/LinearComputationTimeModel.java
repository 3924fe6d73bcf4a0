/*
 * Keeps running totals of pixels and nanoseconds over all data points and estimates the time for V
 * pixels from their average; until any pixels are recorded, it assumes 1e-6 seconds per pixel.
 */
package zpfr.filter;

public class LinearComputationTimeModel extends ComputationTimeModel {
	
	public static final String TAG = LinearComputationTimeModel.class.toString();
	
	public long totalPixelsProcessed = 0;
	public long totalTimeInNanos = 0;
	public double defaultPerPixelProcessingTimeInS = 1.0e-6;
	
	public String name;
	
	public LinearComputationTimeModel(String name) {
		this.name = name;
	}
	
	public LinearComputationTimeModel(String name, double defaultPerPixelProcessingTimeInS) {
		this.name = name;
		this.defaultPerPixelProcessingTimeInS = defaultPerPixelProcessingTimeInS;
	}
	
	@Override
	public void addDataPoint(int V, long t) {
		totalPixelsProcessed += V;
		totalTimeInNanos += t;
	}
	
	@Override
	public double getComputationTimeEstimate(int V) {
		if (totalPixelsProcessed == 0) {
			return defaultPerPixelProcessingTimeInS * V;
		}
		// Converts to seconds: 2,000,000 ns over 1,000 pixels with V = 500 gives 500 × 1e-9 × 2000
		// = 0.001 s.
		return V * 1.0e-9 * totalTimeInNanos / totalPixelsProcessed;
	}
	
}
