/*
 * Turns a bitmap into a mosaic of flat-coloured polygons by cutting polygons in two again and
 * again, starting from one rectangle that covers the whole image. eval builds an
 * AlgoRndMaximizeColorDiff over the stroke bitmap, runs the requested number of cuts, then fills
 * each polygon with the average of random pixel samples taken inside it. Algo holds the polygon
 * list, the copied source pixels and the output canvas, and its subclasses change only which
 * polygon gets cut and where the cut goes. All randomness comes from the shared static rnd, which
 * each Algo reseeds.
 */
package zpfr.filter.structural;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import zenderex.Bitmaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.Constant;
import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

public class SubdividingPolygonize extends ImageTransform {
	
	/**
	 * The child filter and the iteration count, wrapped in a Constant, are stored as the
	 * instance's two arguments.
	 */
	static public SubdividingPolygonize create(Filter iFilter, int iIterations) {
		SubdividingPolygonize filter=new SubdividingPolygonize();
		filter.setArg(StringDecoder2.decode(""), iFilter);
		Constant c=new Constant(iIterations);
		filter.setArg(StringDecoder2.decode(""), c);
		return filter;
	}

	@Override
	public Bitmap eval(Task iTask, Bitmap iStroke, float iCanvasWidth, 
			float iCanvasHeight, HashMap<String, Value> iArgs, String iTmpFolder, 
			EvalContext ctx) throws EvalException {
		
		// The default is 10 cuts. Each real cut adds one polygon, so N iterations on the starting
		// rectangle give N+1 polygons.
		int iterations=getInt(StringDecoder2.decode(""), iArgs, 10);
		
		Algo algo=new AlgoRndMaximizeColorDiff(iStroke);

		// run must come before draw, because draw paints only the polygons already in the list.
		// With zero iterations the output is the whole rectangle in its sampled average colour.
		algo.run(iterations);
		algo.draw();

		return algo.result;
	}

	@Override
	public Filter copy() {
		SubdividingPolygonize filter=new SubdividingPolygonize();
		copyChildren(filter);
		return filter;
	}
	@Override
	public String getName() {
		return StringDecoder2.decode("");
	}

	
	/**
	 * The barycentre and area are cached on first request and never recomputed, so vertices must
	 * not change after either getter has been called.
	 */
	static public class Polygon {
		public ArrayList<PointF> vertices=new ArrayList<PointF>();
		public PointF barycentre=null;
		public Float area=null;
		
		public Polygon(PointF... iVertices) {
			super();
			vertices=zenderex.Collections.arrayList(iVertices);
		}

		public Polygon(ArrayList<PointF> iVertices) {
			super();
			vertices.addAll(iVertices);
		}

		/*
		 * iProgress is the index progress between two vertices of the polygon,
		 * from 0 to 1
		 * iIndex is the index of the vertex right before the split point
		 */
		public Polygon[] split(
				int iIndex1, float iProgress1, int iIndex2, float iProgress2) {
			Polygon p1=new Polygon();
			Polygon p2=new Polygon();
			final int n=vertices.size();
			// Only the indices are swapped, not the progress values, so iProgress1 always applies
			// to the lower index.
			if(iIndex1>iIndex2) {
				//Swapping the two split vertex indices
				int index=iIndex1;
				iIndex1=iIndex2;
				iIndex2=index;
			}
			
			PointF v1, v2;
			// destination tracks the pass: 0 copies into p1 up to the first cut edge, 1 copies
			// into p2 up to the second, and 2 copies the rest back into p1. For a square v0..v3
			// cut at 0 and 2 with progress .5, p1 is v0, mid(v0,v1), mid(v2,v3), v3 and p2 is
			// mid(v0,v1), v1, v2, mid(v2,v3).
			int destination=0;
			for (int i=0; i<n; i++) {
				switch(destination) {
				case 0:
					v1=vertices.get(i);
					p1.vertices.add(v1);
					if(i==iIndex1) {
						// No wrap is needed here: after the swap iIndex1 is below iIndex2 and so
						// at most n-2. The indices must differ, or the second cut is never
						// reached.
						v2=vertices.get(i+1);
						PointF splitVertex=Segment.get(v1, v2, iProgress1);
						p1.vertices.add(splitVertex);
						p2.vertices.add(splitVertex);
					} else {
						// continue skips destination++, so the pass advances only after a cut
						// point has been emitted.
						continue;
					} break;
				case 1:
					v1=vertices.get(i);
					p2.vertices.add(v1);
					if(i==iIndex2) {
						// The modulo lets the second cut fall on the closing edge from the last
						// vertex back to vertex 0.
						v2=vertices.get((i+1)%n);
						PointF splitVertex=Segment.get(v1, v2, iProgress2);
						p1.vertices.add(splitVertex);
						p2.vertices.add(splitVertex);
					} else {
						continue;
					} break;
				default:
					v1=vertices.get(i);
					p1.vertices.add(v1);
					continue;
				}
				destination++;
			}
			return new Polygon[] {
				p1, p2
			};
		}

		/**
		 * This is the plain mean of the vertices, not the area centroid. An empty polygon yields
		 * (0,0).
		 */
		public PointF getBarycentre() {
			if(barycentre==null) {
				barycentre=new PointF(0, 0);
				if(!vertices.isEmpty()) {
					int n=vertices.size();
					PointF v;
					for(int i=0; i<n; i++) {
						v=vertices.get(i);
						barycentre.x+=v.x;
						barycentre.y+=v.y;
					}
					barycentre.x/=n;
					barycentre.y/=n;
				}
			}
			return barycentre;
		}

		//Decompose the polygon into triangles, and compute
		//the sum of the triangle areas
		public float getArea() {
			if(area==null) {
				area=0f;
				int n=vertices.size();
				if(n<3) {
					//no area, no mass...
					return (area=0f);
				}
				// Fanning triangles out from vertex 0 gives the true area for convex polygons, and
				// straight cuts of the starting rectangle only produce convex pieces.
				PointF v0=vertices.get(0), v1, v2;
				for(int i=1; i<n-1; i++) {
					v1=vertices.get(i);
					v2=vertices.get(i+1);
					area+=getTriangleArea(v0, v1, v2);
				}
			}
			return area;
		}
		
		/**
		 * The area is half the absolute cross product. For example, (0,0), (4,0), (0,3) gives a
		 * determinant of 12 and an area of 6.
		 */
		static public float getTriangleArea(PointF iV0, PointF iV1, PointF iV2) {
			PointF v1=new PointF(iV1.x-iV0.x, iV1.y-iV0.y);
			PointF v2=new PointF(iV2.x-iV0.x, iV2.y-iV0.y);
			float determinant=v1.x*v2.y-v1.y*v2.x;
			return Math.abs(determinant/2);
		}

		@Override
		public String toString() {
			String str=StringDecoder2.decode("");
			boolean first=true;
			for (int i=0; i<vertices.size(); i++) {
				PointF pt=vertices.get(i);
				str+=(first ? "" : "")+""+pt.x+""+pt.y+"";
				first=false;
			}
			return str;
		}

		//Compute a random point inside the polygon using
		//barycentric coordinates
		public PointF getRandomPointInside() {
			int n=vertices.size();
			PointF v1, v2, v3;
			if(n<2) {
				return vertices.get(0);
			} else if(n>=3) {
				// The three indices increase: index1 runs from 0 to n-3, index2 from just after
				// index1 to n-2, and index3 from just after index2 to n-1. For a square, index1 is
				// 0 or 1, and the three vertices are always distinct.
				int index1=rnd.nextInt(n-2);
				int index2=index1+1+rnd.nextInt((n-2)-index1);
				int index3=index2+1+rnd.nextInt((n-1)-index2);
				
				v1=vertices.get(index1);
				v2=vertices.get(index2);
				v3=vertices.get(index3);
			} else {
				v1=vertices.get(1);
				v2=vertices.get(2);
				v3=vertices.get(3);
			}
			// The point is interpolated along v2-v3 by k1, then toward v1 by k2, so it lies inside
			// the chosen triangle and therefore inside a convex polygon.
			float k1=rnd.nextFloat();
			float k2=rnd.nextFloat();
			float v23x=v2.x*k1+v3.x*(1-k1);
			float v23y=v2.y*k1+v3.y*(1-k1);
			//Compute the cartesian coordinates of the random point
			return new PointF(
					v1.x*k2+v23x*(1-k2),
					v1.y*k2+v23y*(1-k2)
			);
		}
	}
	//-------------------------------------------------------------------
	static public class Segment {
		PointF start, end;
		Segment(PointF iStart, PointF iEnd) {
			start=iStart;
			end=iEnd;
		}
		/**
		 * Progress 0 gives iStart and 1 gives iEnd. For example, (0,0) to (10,4) at .25 gives
		 * (2.5,1).
		 */
		static public PointF get(PointF iStart, PointF iEnd, float iProgress) {
			return new PointF(
					iStart.x*(1-iProgress)+iEnd.x*iProgress,
					iStart.y*(1-iProgress)+iEnd.y*iProgress
			);
		}
	}
	//-------------------------------------------------------------------
	static public Random rnd=new Random();
	
	protected class Algo {
		ArrayList<Polygon> polygons=new ArrayList<Polygon>();
		Bitmap result;
		Bitmap source;
		Canvas canvas;
		Paint paint;
		Path path=new Path();
		int width, height;
		int[] pixels;

		public Algo(Bitmap iSource) {
			source=iSource;
			width=Math.round(source.getWidth());
			height=Math.round(source.getHeight());
			// The pixels are copied once into a row-major array that getColorAt indexes directly.
			pixels=new int[width*height];
			source.getPixels(pixels, 0, width, 0, 0, width, height);
			result=Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
			canvas=new Canvas(result);
			paint=new Paint();
			polygons=new ArrayList<Polygon>();
			// The corners sit on the last pixel row and column, so every cut point stays within
			// the pixel grid.
			polygons.add(new Polygon(
				new PointF(0, 0), 
				new PointF(width-1, 0), 
				new PointF(width-1, height-1), 
				new PointF(0, height-1)
			));
			// Reseeding makes runs with the same source and iteration count produce the same cuts
			// and colours.
			rnd.setSeed(0);
		}
		
		final public void run(int iIterations) {
			Polygon polygon;
			Polygon[] subPolygons;
			for (int i = 0; i < iIterations; i++) {
				polygon=getSplitCandidate();
				subPolygons=splitPolygon(polygon);
				
				// remove matches by identity because Polygon does not override equals. A polygon
				// returned unchanged is re-appended, so the count grows only on real cuts.
				polygons.remove(polygon);
				for(Polygon subPolygon : subPolygons) {
					polygons.add(subPolygon);
				}
			}
		}
		
		public int getSampleAverageColor(Polygon iPolygon, int iIterations) {
			float red=0, green=0, blue=0;
			int color=0;
			// Alpha is dropped and the result is opaque. With iIterations at 0 the divisions give
			// NaN, which Math.round turns into 0 for each channel.
			for(int i=0; i<iIterations; i++) {
				color=getColorAt(iPolygon.getRandomPointInside());
				red+=Color.red(color);
				green+=Color.green(color);
				blue+=Color.blue(color);
			}
			return Color.rgb(
				Math.round(red/iIterations),
				Math.round(green/iIterations),
				Math.round(blue/iIterations)
			);
		}

		public Polygon getSplitCandidate() {
			return polygons.get(rnd.nextInt(polygons.size()));
		}
		
		public Polygon[] splitPolygon(Polygon iPolygon) {
			int n=iPolygon.vertices.size();
			if(n<3) {
				return new Polygon[] {
					iPolygon
				};
			}
			//Choose 2 vertices, possibly 2 which are adjacent
			int index1=rnd.nextInt(n);
			int index2;
			// The vertex is redrawn until it differs from index1. Since n is at least 3, the loop
			// ends.
			do {
				index2=rnd.nextInt(n);
			} while(index2==index1);
			
			return iPolygon.split(index1, rnd.nextFloat(), index2, rnd.nextFloat());
		}
		
		public final void draw() {
			paint.setStyle(Paint.Style.FILL);
			Iterator<Polygon> it=polygons.iterator();
			while (it.hasNext()) {
				Polygon polygon=it.next();
				drawPolygon(polygon);
			}
		}
		
		public final void drawPolygon(Polygon iPolygon) {
			if(iPolygon.vertices.size()<3) {
				return;
			}
			int n=iPolygon.vertices.size();
			PointF v0, v;
			path.reset();
			v0=iPolygon.vertices.get(0);
			path.moveTo(v0.x, v0.y);
			for (int i=1; i<n; i++) {
				v=iPolygon.vertices.get(i);
				path.lineTo(v.x, v.y);
			}
			int color=getFlatColor(iPolygon);
			paint.setColor(color);
			// FILL closes the path implicitly from the last vertex back to v0.
			canvas.drawPath(path, paint);
		}
		
		public final int getFlatColor(Polygon iPolygon) {
			// Every polygon gets 50 samples when drawn, whatever its size.
			return getSampleAverageColor(iPolygon, 50);
		}

		public int getColorAt(PointF pt) {
			// Coordinates are truncated and clamped into the image. With width 100, the point
			// (99.7, 2.2) maps to 99+2*100=299.
			return pixels[
				Math.max(0, Math.min(width-1, (int)pt.x)) 
				+Math.max(0, Math.min(height-1, (int)pt.y))*width
			];
		}

	}
	//-------------------------------------------------------------------
	
	public class AlgoLargestFirst extends Algo {
		public AlgoLargestFirst(Bitmap iSource) {
			super(iSource);
		}
		
		@Override
		public Polygon getSplitCandidate() {
			int r=rnd.nextInt(10);
			// The list is resorted by ascending area on every call while there are fewer than 100
			// polygons, and otherwise on about one call in ten. Between sorts, new pieces sit
			// unsorted at the end of the list.
			if(r==0 || polygons.size()<100) {
				Collections.sort(polygons, new Comparator<Polygon>() {
					@Override
					public int compare(Polygon p1, Polygon p2) {
						float d=( p1.getArea()-p2.getArea() );
						return d<0 ?-1 : d==0 ? 0 : 1;
					}
				});
			}
			// The pick is among the last max(1, size/30) entries, for example one of the last 10
			// of 300, which after a sort are the largest.
			return polygons.get(polygons.size()-1-rnd.nextInt(Math.max(1,
					polygons.size()/30)));
		}
		
		@Override
		public Polygon[] splitPolygon(Polygon iPolygon) {
			int n=iPolygon.vertices.size();
			if(n<3) {
				return new Polygon[] {
					iPolygon
				};
			}
			//Choose 2 vertices, possibly 2 which are adjacent
			int index1=rnd.nextInt(n);
			int index2;
			do {
				index2=rnd.nextInt(n);
			} while(index2==index1);
			
			// Both cuts go through edge midpoints.
			return iPolygon.split(index1, .5f, index2, .5f);
		}
	}
	//-------------------------------------------------------------------
	
	public class AlgoRndMaximizeColorDiff extends AlgoLargestFirst {
		public AlgoRndMaximizeColorDiff(Bitmap iSource) {
			super(iSource);
		}

		@Override
		public Polygon getSplitCandidate() {
			// The list is sorted on every call, so the largest polygon is always the one cut next.
			Collections.sort(polygons, new Comparator<Polygon>() {
				@Override
				public int compare(Polygon p1, Polygon p2) {
					float d=( p1.getArea()-p2.getArea() );
					return d<0 ?-1 : d==0 ? 0 : 1;
				}
			});
			return polygons.get(polygons.size()-1);
		}
		
		@Override
		public Polygon[] splitPolygon(Polygon iPolygon) {
			int n=iPolygon.vertices.size();
			if(n<3) {
				return new Polygon[] {
					iPolygon
				};
			}
			// The method tries 50 cuts and keeps the one whose halves differ most in sampled
			// average colour.
			int wasteIterationCount=50;
			int index1, index2;
			Polygon[] subPolygons;
			// Starting below zero means the first trial is kept as long as Bitmaps.rgbDistance
			// returns a non-negative value.
			float maxIntervals=-1;
			Polygon[] maxSubPolygons=null;
			for(int i=0; i<wasteIterationCount; i++) {
				index1=rnd.nextInt(n);
				// The second edge lies n/2 vertices ahead, roughly opposite the first, and differs
				// from it because n is at least 3. Both cuts fall between 30% and 70% of the way
				// along their edges.
				index2=(index1+n/2)%n;
				subPolygons=iPolygon.split(
						index1, 
						rnd.nextFloat()*.4f+.3f, 
						index2, 
						rnd.nextFloat()*.4f+.3f);
				
				// The sample count is area/50 clamped to the range 3 to 50. For example, an area
				// of 1000 gives 20 samples, and 2500 or more gives 50.
				int c1=getSampleAverageColor(
						subPolygons[0], 
						//This is a surface-proportional number of random color samples
						(int)Math.max(3, Math.min(50, subPolygons[0].getArea()/50)));
				int c2=getSampleAverageColor(
						subPolygons[1], 
						//This is a surface-proportional number of random color samples
						(int)Math.max(3, Math.min(50, subPolygons[1].getArea()/50)));
				
				float colorInterval=Bitmaps.rgbDistance(c1, c2);
				//Selecting the split which results in the two sub-polygons 
				//being the most different in color value
				if(colorInterval>maxIntervals) {
					maxSubPolygons=subPolygons;
					maxIntervals=colorInterval;
				}
			}
			return maxSubPolygons;
		}
	}
}
