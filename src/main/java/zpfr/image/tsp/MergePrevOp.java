/*
 * A SegmentOp subclass adding no members, used through its shared instance.
 */
package zpfr.image.tsp;

public class MergePrevOp extends SegmentOp {
	public static MergePrevOp instance = new MergePrevOp();
}
