/*
 * Single-method callback mapping one untyped argument to an untyped result.
 */
package zenderex;

public interface Function1 {

	public Object eval (Object arg);

}
