/*
 * Defines a dynamic color effect built from the color EmphasizeGL factory with four parameter
 * names, then makes four applySetRefAction calls on the model.
 */
package valdavia.color;

import valdavia.DynamicEffectType;

import zenderex.Generator;

import unnamed.StringDecoder2;

import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.Parameters;

public class EmphasizeGL extends DynamicEffectType {
	public EmphasizeGL(Model model) {
		super(StringDecoder2.decode(""), 
			new Generator<Filter>() { public Filter eval() {
				// Each eval calls create with whatever model.preFilter holds at that moment, since
				// the model is captured rather than its pre-filter.
				return zpfr.filter.color.EmphasizeGL.create(model.preFilter, 100f, 50f, 0xFF0000FF); }}, 
			new String[] { 	Parameters.Utils.getINTENSITY(), Parameters.Utils.getSATURATION(), Parameters.Utils.getTOLERANCE(), Parameters.Utils.getCOLOR1A() });
		String n = StringDecoder2.decode("");
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
		applySetRefAction(model, StringDecoder2.decode(""), n);
	}


}
