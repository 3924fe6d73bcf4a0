/*
 * Evaluation error naming the argument whose value could not be used, with that value kept for
 * toString.
 */
package zpfr.filter;

import static unnamed.StringDecoder2.$;

@SuppressWarnings("serial")
public class IncorrectArgumentException extends EvalException {
	
	public String argName;
	public Value value;
	
	public IncorrectArgumentException(String argName, Value value) {
		super();
		this.argName = argName;
		this.value = value;
	}
	
	@Override
	public String toString() {
		return $("") + argName + $("") + value;
	}
	
}
