/*
 * Mutable generic holder of three public values. Equality compares field by field and treats two
 * nulls as equal, the hash matches that, and the text form is built through Strings.toString. The
 * copy constructor leaves all fields null when given null.
 */
package zenderex;

import unnamed.StringDecoder2;

public class Triplet <A, B, C> {
    public A first;
    public B second;
    public C third;
    
    public Triplet(A a, B b, C c) {
        first = a;
        second = b;
        third = c;
    }

    public Triplet(Triplet<A, B, C> t) {
        if(t != null) {
            first  = t.first;
            second = t.second;
            third  = t.third;
        }
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof Triplet)) return false;
        // The cast is unchecked, so the element types are never verified and the comparison relies
        // on each element's own equals.
        Triplet<A, B, C> o = (Triplet<A, B, C>) obj;
        if(first==null && o.first!=null) return false;
        if(o.first==null && first!=null) return false;
        if(first!=null && !first.equals(o.first)) return false;
        if(second==null && o.second!=null) return false;
        if(o.second==null && second!=null) return false;
        if(second!=null && !second.equals(o.second)) return false;
        if(third==null && o.third!=null) return false;
        if(o.third==null && third!=null) return false;
        if(third!=null && ! third.equals(o.third)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // With XOR, equal values cancel: if first equals second, the hash reduces to third's hash
        // alone.
        return (first==null? 0 : first.hashCode()) ^ (second==null? 0 : second.hashCode()) ^ (third==null? 0 : third.hashCode());
    }

    public String toString() {
        return new String(StringDecoder2.decode("")
            +Strings.toString(first)+""
            +Strings.toString(second)+""
            +Strings.toString(third)+"");
    }
}
