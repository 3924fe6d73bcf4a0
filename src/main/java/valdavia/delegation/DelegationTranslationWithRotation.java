/*
 * Moves an x/y argument pair on each delegation filter by the total drag, rotated first by an
 * optional 2D angle argument so the move follows that rotation; values are then written back,
 * validated and announced.
 */
package valdavia.delegation;

import valdavia.EffectType;

import unnamed.StringDecoder2;

import zpfr.filter.Constant;
import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.FragmentMain;

public class DelegationTranslationWithRotation extends EffectType.Delegation {

	float translateXMultiplier = 2f, translateYMultiplier = 2f;
	String fieldX1, fieldY1;
	
	/**
	 * When null, the drag is applied without rotation.
	 */
	public String rotation2DField = null;
	
	public DelegationTranslationWithRotation(String xField, String yField, boolean invert) {
		super(null, invert, null);
		fieldX1 = xField;
		fieldY1 = yField;
		rotation2DField = null;
	}
	
	public DelegationTranslationWithRotation(String xField, String yField, boolean invert, String sf) {
		super(null, invert, sf);
		fieldX1 = xField;
		fieldY1 = yField;
		rotation2DField = null;
	}
	
	public DelegationTranslationWithRotation(String xField, String yField, boolean invert, String sf, String rfield2D) {
		super(null, invert, sf);
		fieldX1 = xField;
		fieldY1 = yField;
		rotation2DField = rfield2D;
	}
	
	/**
	 * Returns this so it can be chained after a constructor.
	 */
	public DelegationTranslationWithRotation setTranslationMultipliers(float xm, float ym) {
		translateXMultiplier = xm;
		translateYMultiplier = ym;
		return this;
	}
	
	public void apply(EffectType et, FragmentMain.DelegationMode dm, Model model, 
			float delX1, float delY1, float delX2, float delY2, float totaldelx, float totaldely) {
		float[] dels;
		// Inverted keeps the totals; otherwise they are negated before the per-axis multipliers,
		// which default to 2, are applied.
		if (invert) dels = new float[]{ totaldelx, totaldely };
		else dels = new float[]{ -totaldelx, -totaldely };
		
		Filter[] dfs = et.getDelegationFilters(dm);
		for (Filter f : dfs)
			applyScalingTranslation(model, f, dels[0] * translateXMultiplier, dels[1] * translateYMultiplier, 
				translationScalingField);
	}
	
	public void applyScalingTranslation(Model model, Filter f, float delX, float delY, String sf)
	{
		Float xval = f.getArgAsFloat(fieldX1);
		Float yval = f.getArgAsFloat(fieldY1);
		float scaleMultiplier = 1f;
		if (sf != null)
			scaleMultiplier = f.getArgAsFloat(sf, 1f);
		
		// A null rotation field gives angle 0, where cos is 1 and sin 0, leaving the delta
		// unchanged.
		double spin2D = -(rotation2DField != null ? f.getArgAsFloat(rotation2DField, 0f) : 0f);
		float cospin2D = (float)Math.cos(spin2D);
		float sinpin2D = (float)Math.sin(spin2D);
		
		// 2D rotation by the negated angle; with an angle argument of π/2, a delta of (2, 0)
		// becomes (0, -2).
		float thisDelX = delX * cospin2D - delY*sinpin2D;
		float thisDelY = delX * sinpin2D + delY*cospin2D;
		delX = thisDelX;
		delY = thisDelY;
		
		// Both arguments must exist; if either is missing the filter is left untouched and no
		// change is fired.
		if (xval != null && yval != null) {
			xval = xval - delX*scaleMultiplier;
			yval = yval - delY*scaleMultiplier;
			f.setArgs(new String[]{fieldX1, fieldY1}, new Filter[]{new Constant(xval), new Constant(yval)}, StringDecoder2.decode(""));
			model.mEvaluator.validateArgs(model, f, model.settings.maxOutputPixelCount);
			f.fireChange(Filter.PRIORITY_0);
		}
	}

}
