/*
 * Defines a dynamic color effect built from the color Emphasize3GL factory with three fixed color
 * values and seven parameter names, then makes five applySetRefAction calls and finishes with
 * setPro(), which the other two color effects here do not call.
 */
package valdavia.color;

import valdavia.DynamicEffectType;

import zenderex.Generator;

import unnamed.StringDecoder2;

import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.Parameters;

public class Emphasize3GL extends DynamicEffectType {
	public Emphasize3GL(Model model) {
		super(StringDecoder2.decode(""), 
			new Generator<Filter>() { public Filter eval() {
				// The generator captures model, so each eval reads the current model.preFilter.
				return zpfr.filter.color.Emphasize3GL.create(model.preFilter, 100f, 50f, 
					0xFFFF0000, 0xFF00FF00, 0xFF0000FF); }}, 
			new String[] { 	Parameters.Utils.getINTENSITY(), Parameters.Utils.getSATURATION(), Parameters.Utils.getTOLERANCE(), Parameters.Utils.getHARDNESS(), 
				Parameters.Utils.getCOLOR1A(), Parameters.Utils.getCOLOR2A(), Parameters.Utils.getCOLOR3A() });
		String n = StringDecoder2.decode("");
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
		setPro();
	}
	
}
