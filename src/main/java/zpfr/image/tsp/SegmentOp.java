/*
 * An empty base type for Segment.op and the two merge op subclasses.
 */
package zpfr.image.tsp;

public class SegmentOp {
}
