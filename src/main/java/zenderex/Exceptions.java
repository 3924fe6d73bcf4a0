/*
 * Formats a throwable as its toString plus up to levels stack frames, separated by semicolons.
 */
package zenderex;

public class Exceptions {
	
	public static String toString(Throwable e, int levels) {
		if(levels==0)
			return e.toString();
		StringBuffer s = new StringBuffer(e.toString());
		StackTraceElement[] st = e.getStackTrace();
		for(int i = 0; i < levels && i < st.length; i++)
			s.append("; " + st[i]);
		return s.toString();
	}
    
}
