/*
 * Builds a DynamicEffectType from JSON. The JSON is parsed once, and each generator evaluation
 * applies that parsed filter to the model's preFilter as it is at that moment, then logs the
 * output.
 */
package valdavia;

import zenderex.Generator;
import zenderex.Log;

import unnamed.StringDecoder2;

import zpfr.filter.Filter;
import zpfr.filter.Filters;
import zpfr.model.Model;

public class DynamicEffectTypeFromJSON {
	public static final String TAG = DynamicEffectTypeFromJSON.class.toString();

	/**
	 * makes an effect type given a model and a json-string source filter
	 */
	public static DynamicEffectType make(String name, String json, final Model m) {
		Filter f = Filter.inJSON(json);
		final Filter varFilter = f;
		DynamicEffectType d = new DynamicEffectType(name, new Generator<Filter>() {
			public Filter eval() {
				Filter out = Filters.apply(varFilter,m.preFilter);
				Log.d(TAG, StringDecoder2.decode("")+out);
				return out;
			}

		});



		return d;
	}

}
