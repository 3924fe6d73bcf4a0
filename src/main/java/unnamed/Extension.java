/*
 * A handler answers handle for an API key, then invoke runs it.
 */
package unnamed;

public interface Extension {

    Object invoke(String apiName, Object[] args);

    boolean handle(String apiName, Object[] args);

}
