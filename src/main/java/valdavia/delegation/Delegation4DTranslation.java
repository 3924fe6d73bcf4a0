/*
 * Turns a total drag into moves of two coordinate pairs on each delegation filter. apply fixes the
 * sign and scales the drag, which is then rotated by a 2D angle argument and split between the
 * pairs by the cosine and sine of a 4D angle argument. The four values are then written back,
 * validated and announced.
 */
package valdavia.delegation;

import valdavia.EffectType;

import unnamed.StringDecoder2;

import zpfr.filter.Constant;
import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.FragmentMain;

public class Delegation4DTranslation extends EffectType.Delegation
{
	float translateXMultiplier = 2f, translateYMultiplier = 2f;
	String fieldX1, fieldX2, fieldY1, fieldY2;
	
	public String rotation2DField = null, rotation4DField = null;
	float rotationMulFactor, rotationAddFactor;
	
	public Delegation4DTranslation(String xField, String yField, String xField2, String yField2, boolean invert, 
			String sf, String rf2, String rf4, float rf4Mul, float rf4Add) {
		super(null, invert, sf);
		fieldX1 = xField;
		fieldX2 = xField2;
		fieldY1 = yField;
		fieldY2 = yField2;
		rotation2DField = rf2;
		rotation4DField = rf4;
		rotationMulFactor = rf4Mul;
		rotationAddFactor = rf4Add;
	}
	
	public Delegation4DTranslation setTranslationMultipliers(float xm, float ym) {
		translateXMultiplier = xm;
		translateYMultiplier = ym;
		return this;
	}
	
	public void apply(EffectType et, FragmentMain.DelegationMode dm, Model model, 
			float delX1, float delY1, float delX2, float delY2, float totaldelx, float totaldely) {
		float[] dels;
		// With invert the totals are used as given; otherwise both are negated, so the later
		// subtraction adds the drag.
		if (invert) dels = new float[]{ totaldelx, totaldely };
		else dels = new float[]{ -totaldelx, -totaldely };
		
		Filter[] dfs = et.getDelegationFilters(dm);
		for (Filter f : dfs)
			applyScalingTranslation(model, f, dels[0] * translateXMultiplier, dels[1] * translateYMultiplier, 
				translationScalingField);
	}
	
	public void applyScalingTranslation(Model model, Filter f, float delX, float delY, String sf)
	{
		Float xval = f.getArgAsFloat(fieldX1), yval = f.getArgAsFloat(fieldY1);
		Float xval2 = f.getArgAsFloat(fieldX2), yval2 = f.getArgAsFloat(fieldY2);
		float scaleMultiplier = f.getArgAsFloat(sf, 1f);
		
		// The 4D angle in radians is the argument times rotationMulFactor plus rotationAddFactor;
		// for argument 0.5, factor 2 and offset 0 it is 1.
		double spin4D = (f.getArgAsFloat(rotation4DField, 0f) * rotationMulFactor + rotationAddFactor);
		float cospin4D = (float)Math.cos(spin4D);
		float sinpin4D = (float)Math.sin(spin4D);
		
		double spin2D = -f.getArgAsFloat(rotation2DField, 0f);
		float cospin2D = (float)Math.cos(spin2D);
		float sinpin2D = (float)Math.sin(spin2D);
		// Rotates the delta by the negated 2D angle: for an angle of π/2, (1, 0) becomes (0, -1).
		float thisDelX = delX * cospin2D - delY*sinpin2D;
		float thisDelY = delX * sinpin2D + delY*cospin2D;
		delX = thisDelX;
		delY = thisDelY;
		
		// Nothing changes unless all four arguments are present; at a 4D angle of 0 only the first
		// pair moves, because the sine is 0.
		if (xval != null && yval != null && xval2 != null && yval2 != null) {
			xval = xval - delX*scaleMultiplier*cospin4D;
			yval = yval - delY*scaleMultiplier*cospin4D;
			xval2 = xval2 - delX*scaleMultiplier*sinpin4D;
			yval2 = yval2 - delY*scaleMultiplier*sinpin4D;
			f.setArgs(new String[]{fieldX1, fieldY1, fieldX2, fieldY2},
					new Filter[]{new Constant(xval), new Constant(yval), new Constant(xval2), new Constant(yval2)}, StringDecoder2.decode(""));
			model.mEvaluator.validateArgs(model, f, model.settings.maxOutputPixelCount);
			f.fireChange(Filter.PRIORITY_0);
		}
	}

	
}
