/*
 * Holds either a named group of effect types or a special entry defined only by its special string
 * and an optional runnable. The named constructors pass the effect array through
 * Collections.removeNulls. hasParams stays true unless a constructor receives false. isSeparator
 * matches special against the same decoded marker that separatorInstance stores.
 */
package valdavia;

import zenderex.Collections;

import unnamed.StringDecoder2;

public class EffectGroup {
	public EffectType[] effects;
	public String special = null;
	public String name;
	public String tip;
	public String firstRunTip;
	public boolean hasParams = true;
	public int resId;

	public static final String SEPARATOR = "";

	public Runnable thunk;
	public static EffectGroup separatorInstance() {
		return new EffectGroup(StringDecoder2.decode(""));
	}

	public EffectGroup(String special){
		this.special = special;
	}
	public EffectGroup(String special,Runnable thunk){
		this.special = special;
		this.thunk = thunk;
	}
	public EffectGroup(String name, int resId, String tip,EffectType[] effectTypes) {
		this.name = name; this.resId = resId;
		effects = Collections.removeNulls(effectTypes);
		this.tip=tip;
	}
	public EffectGroup(String name, int resId, String tip,boolean hasParams,EffectType... effectTypes) {
		this.name = name; this.resId = resId;
		effects = Collections.removeNulls(effectTypes);
		this.hasParams=hasParams;
		this.tip=tip;
	}	
	public EffectGroup(String name, int resId, String tip,String firstRunTip, boolean hasParams,EffectType... effectTypes) {
		this.name = name; this.resId = resId;
		effects = Collections.removeNulls(effectTypes);
		this.hasParams=hasParams;
		this.tip=tip;
		this.firstRunTip=firstRunTip;
	}
	public EffectGroup(String name, int resId, String tip,String firstRunTip,	EffectType... effectTypes) {
		this.name = name; this.resId = resId;
		this.effects = Collections.removeNulls(effectTypes);
		this.hasParams = true;
		this.tip=tip;
		this.firstRunTip=firstRunTip;
	}
	
	/**
	 * Copies into a new array one slot longer, so a length-2 group becomes length 3 with e at
	 * index 2. The old array is not modified, and holders of it keep its old contents.
	 * Special-only groups leave effects null, so this throws for them.
	 */
	public void addEffectLast(EffectType e) {
		EffectType[] newEffects = new EffectType[effects.length+1];
		for (int i = 0; i < effects.length; i++) {
			newEffects[i] = effects[i];
		}
		newEffects[effects.length] = e;
		this.effects = newEffects;
	}
	
	/**
	 * Shifts each existing entry up one index and puts e at index 0.
	 */
	public void addEffectFirst(EffectType e) {
		EffectType[] newEffects = new EffectType[effects.length+1];
		for (int i = 0; i < effects.length; i++) {
			newEffects[i+1] = effects[i];
		}
		newEffects[0] = e;
		this.effects = newEffects;
	}

	public boolean isSeparator() {
		// Calls equals on the decoded marker, so a group whose special is null returns false.
		return StringDecoder2.decode("").equals(special);
	}
	public boolean hasParameters() {
		return hasParams;
	}
	

}
