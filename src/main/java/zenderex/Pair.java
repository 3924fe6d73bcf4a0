/*
 * Holds two mutable public values that are compared and hashed by content, with a null field
 * matching only a null field.
 */
package zenderex;

import unnamed.StringDecoder2;

public class Pair<A,B> { 
  public A left; 
  public B right; 

  public Pair(A l, B r) {
    left = l; right = r;
  }

  /**
   * A null argument leaves both fields null instead of throwing.
   */
  public Pair(Pair<A,B> cpy) {
    if (cpy != null) {
      left  = cpy.left;
      right = cpy.right;
    }
  }

  @Override
  public boolean equals(Object other_) {
    if (!(other_ instanceof Pair)) return false; 

    @SuppressWarnings("unchecked")
    Pair<A,B> other = ((Pair<A,B>)other_);

    // A field matches when both sides are null; otherwise, if exactly one side is null it fails,
    // and if neither is null equals decides.
    if ((left==null)  && (other.left != null))  return false;
    if ((other.left==null) && (left != null))   return false;
    if (left != null && !left.equals(other.left))   return false;

    if ((right==null)  && (other.right != null))  return false;
    if ((other.right==null) && (right != null))   return false;
    if (right != null && !right.equals(other.right)) return false;

    return true;
  }

  @Override 
  public int hashCode() {
    // XORs the two field hashes, counting null as 0, so swapped pairs such as (a,b) and (b,a) hash
    // alike.
    return     (left  == null ? 0 : left.hashCode()) 
           ^ (right == null ? 0 : right.hashCode());
  }

  @Override
  public String toString() {
    return new String(StringDecoder2.decode("" ) + Strings.toString(left) + "" + Strings.toString(right) + "");
  }

  public A component1() {
    return left;
  }

  public B component2() {
    return right;
  }
}
