/*
 * Easing curves that map elapsed time t over duration d to a value between start b and end c; c is
 * an end value, not a change, since each uses c-b. The main method prints sampled curve values to
 * stderr.
 */
package zenderex;

import unnamed.StringDecoder2;

public class Easing {
	
	public static void main (String[] args) {
		for(float t = 0.0f; t <= 1.0f; t += 0.025f) {
			float v = easeInOutQuad(t, 0.0f, 1.0f, 1.0f, 0.25f);
			System.err.println(t+""+v);
		}
		for(float t = 0.0f; t <= 0.25f; t += 0.025f) {
			float v = easeOutQuad(t, 0.75f, 1.0f,  0.25f);
			System.err.println(StringDecoder2.decode("")+t+""+v);
		}
	}
	
    public static float easeInOutQuad (float t, float b, float c, float d) {
    	if ((t/=d/2) < 1) return (c-b)/2*t*t + b;
    	return -(c-b)/2 * ((--t)*(t-2) - 1) + b;
    }

    /**
     * Accelerates quadratically for tgtRatio time units, moves linearly in the middle and
     * decelerates over the last tgtRatio units; zero tgtRatio gives a plain linear ramp.
     */
    public static float easeInOutQuad (float t, float b, float c, float d, float tgtRatio) {
        float delta = c-b;
        if (tgtRatio == 0)
        	return b+delta*(t/d);
        float ratio = tgtRatio/d;
        float endRamp = 1-ratio;
        // Makes both ramps plus the linear middle add up to exactly delta, e.g. ratio 0.25 gives
        // k≈2.667, so the first ramp ends one sixth of the way.
        float k = 1.0f / ((ratio - ratio*ratio) * 2f);
        float r = t/d;
        if (r < ratio)
    			return b + delta*(k * r*r);
    		else if (r > endRamp)
    			return c + (b-c)*(k * (1-r)*(1-r));
    		else
    			return b + delta*(k*ratio*ratio + (2f*(r-ratio) * ratio*k));
    }

    public static float easeInOutQuart (float t, float b, float c, float d) {
    	if ((t/=d/2) < 1) return (c-b)/2*t*t*t*t + b;
    	return -(c-b)/2 * ((t-=2)*t*t*t - 2) + b;
    }

    public static float easeInQuad (float t, float b, float c, float d) {
      return (c-b)*(t/=d)*t + b;
    }
      
    public static float easeOutQuad (float t, float b, float c, float d) {
      return -(c-b) *(t/=d)*(t-2) + b;
    }

}
