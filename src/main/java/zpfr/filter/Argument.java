/*
 * Pairs a filter with an argument name as one value, with equality over both fields so it can
 * serve as a hash key; getValue fetches the named argument from the filter.
 */
package zpfr.filter;

// Reference to a named argument of a Filter
public class Argument {
  public Filter filter;
  public String argName;

  public Argument(Filter filter, String argName) {
    super();
    this.filter = filter;
    this.argName = argName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Argument argument = (Argument) o;

    // Null-safe on both fields: two nulls count as equal.
    if (filter != null ? !filter.equals(argument.filter) :
        argument.filter != null) {
      return false;
    }
    if (argName != null ? !argName.equals(argument.argName) :
        argument.argName != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A 31-based mix of the same two fields that equals compares, keeping the two consistent.
    int result = filter != null ? filter.hashCode() : 0;
    result = 31 * result + (argName != null ? argName.hashCode() : 0);
    return result;
  }

  public Filter getValue() {
    return filter.getArg(argName);
  }
}
