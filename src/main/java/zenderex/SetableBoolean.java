/*
 * The value field is public and is read and written directly, with no accessors.
 */
package zenderex;

// A mutable boolean that can be shared and set from another scope
public class SetableBoolean {
    public boolean value;

    public SetableBoolean(boolean value) {
        this.value = value;
    }
}
