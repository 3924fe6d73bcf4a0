/*
 * A SegmentOp subclass adding no members, used through its shared instance.
 */
package zpfr.image.tsp;

public class MergeNextOp extends SegmentOp {
	public static MergeNextOp instance = new MergeNextOp();
}
