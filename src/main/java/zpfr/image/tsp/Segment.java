/*
 * Holds a directed segment from p to q with its delta, length and line equation a*x + b*y + c = 0.
 * differentSides uses that equation to test whether two points lie strictly on opposite sides of
 * the line.
 */
package zpfr.image.tsp;

import android.graphics.PointF;

public class Segment{
    public PointF p,q;
    public float dx, dy;
    public float a, b, c;
    public float len;
    
    public int index;
    public SegmentOp op;
    
	public Segment(int index, PointF p, PointF q){
		this.p = p;
		this.q = q;
		this.index = index;
		this.dx = q.x - p.x;
		this.dy = q.y - p.y;
		a = dy;
		b = -dx;
		c = p.y*dx - p.x*dy;
		len = (float)Math.sqrt(dx*dx + dy*dy);
	}
	
	 /**
	  * Only the endpoints and delta flip. a, b, c and len stay as they were, and the line and its
	  * side test are unchanged.
	  */
	 public void invert(){
		 PointF temp = p;
		 p = q;
		 q = temp;
		 dx = -dx;
		 dy = -dy;
	 }
	 
	  public final boolean differentSides(PointF p1, PointF p2){
		  return (p1.x*a + p1.y*b + c)*(p2.x*a + p2.y*b + c) < 0;
	 }

	  public final float getLength(){
	     return len;
	  }
}
