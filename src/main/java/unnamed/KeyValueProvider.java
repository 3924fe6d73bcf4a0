/*
 * Supplies a list of string key-value pairs.
 */
package unnamed;

import java.util.List;

public interface KeyValueProvider {

    List<KeyValue> getKeyValues();

}
