/*
 * Appends star and regular-polygon outlines to an Android Path, starting at the point directly
 * above the centre (minus 90 degrees plus the rotation) and stepping around it by fixed angles.
 */
package zenderex;

import android.graphics.Path;

public class Paths {

	public static void makeStarPath(
			Path p, 
			int n, 
			float xCenter, 
			float yCenter, 
			float rInt, 
			float rExt, 
			float angleDeg
	) {
		final double PI = Math.PI;
		double a = -PI/2 + Math.toRadians(angleDeg);
		double r = rExt;
		p.moveTo(
				(float)(xCenter + r * Math.cos(a)), 
				(float)(yCenter + r * Math.sin(a))
		);
		// Each step turns half of 2π/n to an inner vertex at rInt, then another half to an outer
		// vertex, ending back at the start after n steps.
		for (int i=0; i<n; i++) {
			a = a + (PI/n);
			r = rInt;
			p.lineTo(
					(float)(xCenter + r * Math.cos(a)), 
					(float)(yCenter + r * Math.sin(a))
			);
			a = a + (PI/n);
			r = rExt;
			p.lineTo(
					(float)(xCenter + r * Math.cos(a)), 
					(float)(yCenter + r * Math.sin(a))
			);
		}
	}
	
	public static void makeRegularPolygon(
			Path p, 
			int n, 
			float xCenter, 
			float yCenter, 
			float r, 
			float angleDeg
	) {
		final double PI = Math.PI;
		double a = -PI/2 + Math.toRadians(angleDeg);
		p.moveTo(
				(float)(xCenter + r * Math.cos(a)), 
				(float)(yCenter + r * Math.sin(a))
		);
		// Starting at the top vertex, n steps of 2π/n return to it, so n=4 gives a square with a
		// vertex on top.
		for (int i=0; i<n; i++) {
			a = a + (2*PI/n);
			p.lineTo(
					(float)(xCenter + r * Math.cos(a)), 
					(float)(yCenter + r * Math.sin(a))
			);
		}
	}
	
}
