/*
 * Builds a steps1×steps2×steps3 grid of evenly spaced RGB colors, blue varying fastest; each step
 * count must be at least two.
 */
package zenderex;

import android.graphics.Color;

public class Colors {
        
	public static int[] getEvenColors (int steps1, int steps2, int steps3) {
		int[] colors = new int[steps1*steps2*steps3];
		int c = 0;
		for(int i = 0; i < steps1; i ++)
			for(int j = 0; j < steps2; j ++)
				for(int k = 0; k < steps3; k ++) {
					colors[c++] = Color.rgb(
							255*i/(steps1-1), 
							255*j/(steps2-1), 
							255*k/(steps3-1)); 
				}
		return colors;
	}

}
