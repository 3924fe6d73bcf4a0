/*
 * Checked exception for a failed evaluation. Evaluator.doEval turns it into an error value.
 */
package zpfr.filter;

public class EvalException extends Exception {

}
