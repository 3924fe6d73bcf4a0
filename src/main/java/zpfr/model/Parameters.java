/*
 * Parameters holds no state: copy returns a fresh instance, and almostEquals returns true for any
 * argument.
 */
package zpfr.model;

import unnamed.StringDecoder2;

public class Parameters {
	public static final String SOURCE = "SOURCE";
	public static final String ALL = "ALL";

	
	public Parameters copy(){
		return new Parameters();
	}
	
	public boolean almostEquals(Parameters oP){
		return true;
	}
	
	public String getSummary(){
		return StringDecoder2.decode("");
	}
}
