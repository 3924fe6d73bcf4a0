/*
 * Callback used to report that a filter changed, along with an accompanying object.
 */
package zpfr.filter;

public interface FilterListener {

    void onChange(Filter filter, Object object);

}
