/*
 * Evaluation exception that carries an error Value upward; ImageTransform throws it when its
 * source argument is an error.
 */
package zpfr.filter;

import static unnamed.StringDecoder2.$;

/**
 * Used to propagate error values.
 */
@SuppressWarnings("serial")
public class PropagateException extends EvalException {
	public Value errorValue;
	
	public PropagateException(Value errorValue) {
		super();
		this.errorValue = errorValue;
	}
	
	@Override
	public String toString() {
		return $("") + errorValue;
	}
}
