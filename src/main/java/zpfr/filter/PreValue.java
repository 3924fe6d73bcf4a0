/*
 * Holds what is known about a filter result before evaluation: an optional value, a sha1, a type
 * and an estimated computation time. The constructors hash the given signature into a sha1 with
 * Value.getSHA1, while createWithSHA1 stores an existing sha1 unchanged. ImageTransform and
 * LoadImage build these with null value and sha1, filling in only type and estimate.
 */
package zpfr.filter;

import static unnamed.StringDecoder2.$;

import zpfr.filter.type.Type;

/**
 * Value known before evaluation: its type and an estimate of the computation
 * time.
 */
public class PreValue {
	
	protected Object x;
	protected Type type;
	protected String sha1;
	protected double computationTime;
	
	public PreValue(Object x, String sha1) {
		super();
		this.x = x;
		// A null signature leaves the sha1 null instead of hashing it.
		this.sha1 = sha1 == null ? null : Value.getSHA1(sha1);
	}
	
	public PreValue(Object x, String sha1, Type t) {
		super();
		this.x = x;
		this.sha1 = sha1 == null ? null : Value.getSHA1(sha1);
		this.type = t;
	}
	
	public PreValue(Object x, String sha1, Type type, double computationTimeEstimate) {
		super();
		this.x = x;
		this.sha1 = sha1 == null ? null : Value.getSHA1(sha1);
		this.type = type;
		this.computationTime = computationTimeEstimate;
	}
	
	/**
	 * The sha1 is stored as given, not hashed again as in the constructors.
	 */
	public static PreValue createWithSHA1(Object x, String sha1, Type type, double computationTimeEstimate) {
		PreValue v = new PreValue();
		v.x = x;
		v.sha1 = sha1;
		v.type = type;
		v.computationTime = computationTimeEstimate;
		return v;
	}
	
	protected PreValue() {
	}
	
	public Object getValue() {
		return x;
	}
	
	public void setValue(Object x) {
		this.x = x;
	}
	
	public Type getType() {
		return type;
	}
	
	public String getSHA1() {
		return sha1;
	}
	
	public double getComputationTime() {
		return computationTime;
	}
	
	public void setComputationTime(float computationTime) {
		this.computationTime = computationTime;
	}
	
	@Override
	public String toString() {
		return toFullString();
	}
	
	public String toFullString() {
		return "" + x + "" + sha1 + $("") + type + $("") + computationTime + "";
	}
	
}
