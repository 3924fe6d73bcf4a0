/*
 * Subclasses collect measured (pixel count, nanoseconds) pairs through addDataPoint and give
 * estimates for other pixel counts.
 */
package zpfr.filter;

// Estimates how long a filter takes for a number of pixels, from the times measured so far
public abstract class ComputationTimeModel {

    public abstract void addDataPoint(int pixelsProcessed, long timeInNanos);

    public abstract double getComputationTimeEstimate(int pixelsToProcess);
}
