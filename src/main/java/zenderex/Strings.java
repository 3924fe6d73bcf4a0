/*
 * Static text helpers for several jobs: joining collection or array elements with a separator,
 * null-aware toString variants, trimming long strings to a width at the middle or the end,
 * escaping selected control and quote characters, and splitting file names at their last slash or
 * dot. The array overloads of toString go through Collections.arrayList and commaSeparate into
 * strSeparate. prettyCut builds on cutMiddle and insertMiddle.
 */
package zenderex;

import java.util.Collection;
import java.util.Iterator;

import unnamed.StringDecoder2;

public class Strings {

    /**
     * Joins elements in iteration order with the separator only between them, so a one-element
     * collection yields just that element and an empty one returns at once; a null element is
     * appended as "null" by string concatenation.
     */
    public static <T> String strSeparate(Collection<T> cs, String s) {
        if(cs.isEmpty()) return "";
        StringBuffer sb = new StringBuffer("");
        Iterator<T> iter = cs.iterator();
        // The first element is appended alone so the loop can put the separator in front of each
        // later element.
        sb.append(""+iter.next());
        while(iter.hasNext()) sb.append(s+iter.next());
        return sb.toString();
    }

    public static <T> String commaSeparate(Collection<T> cs) {
        return strSeparate(cs, "");
    }

    public static String toIdString(Object x) {
        if(x == null) return StringDecoder2.decode("");
        // Built from the runtime class and hashCode, so distinct objects whose hash codes collide
        // share an id.
        return ""+x.getClass()+""+x.hashCode();
    }

    public static String toString(Object x) {
        if(x == null) return StringDecoder2.decode("");
        return ""+x;
    }

    public static <T> String toString(T[] array) {
        return new StringBuffer("")
                                   .append(commaSeparate(Collections.arrayList(array)))
                                   .append("")
                                   .toString();
    }

    public static String toString(int array[]) {
        return new StringBuffer("")
                                   .append(commaSeparate(Collections.arrayList(array)))
                                   .append("")
                                   .toString();
    }
    
    public static String toString(double array[]) {
        return new StringBuffer("")
                                   .append(commaSeparate(Collections.arrayList(array)))
                                   .append("")
                                   .toString();
    }

    public static String repeatString(String s, int times) {
        StringBuffer ret = new StringBuffer();
        for(int i = 0; i < times; i++) ret.append(s);
        return ret.toString();
    }

    /**
     * Removes nRemoves characters centred on the middle: for length 11 and nRemoves 4, i = 5 - 2 =
     * 3, which keeps indices 0 to 2 and 7 to 10. A removal count larger than the length returns
     * early.
     */
    public static String cutMiddle(String str, int nRemoves) {
        int n = str.length();
        if(n < nRemoves) return "";
        int i = n/2-nRemoves/2;
        String ret = str.substring(0, i) + str.substring(i+nRemoves, str.length());
        return ret;
    }

    public static String insertMiddle(String str, String insert) {
        // The split index rounds up, so with length 5 the insert lands after the first 3
        // characters.
        int i = (int) Math.ceil((double)str.length() / 2);
        String ret = str.substring(0, i) + insert + str.substring(i);
        return ret;
    }

    public static String escapeJavaString(String s) {
        StringBuffer ret = new StringBuffer();
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '\n': ret.append("");   break;
                case '\r': ret.append("");   break;
                case '\t': ret.append("");   break;
                case '\"': ret.append(""); break;
                default:   ret.append(c);        
            }
        }
        return ret.toString();
    }

    /**
     * Widths below 3 give a plain prefix, and widths below 10 keep width-3 leading characters plus
     * the dots. Wider limits cut from the middle instead: length 20 with width 12 removes 11
     * characters, leaving 9, and the dots go in at index 5.
     */
    public static String prettyCut(String str, int width) {
        if(str.length() <=  width) return str;
        if(width < 3) return str.substring(0, width);
        String dots = StringDecoder2.decode("");
        if(width < 10) {
            str = str.substring(0, width-3);
            return str+dots;
        }
        str = cutMiddle(str, str.length() - width+3);
        str = insertMiddle(str, dots);
        return str;
    }

    public static String prettyPrefix(String str, int width) {
        if(str.length() <=  width) return str;
        String dots = StringDecoder2.decode("");
        // Keeps width-3 leading characters before the dots are appended.
        str = str.substring(0, width-3);
        str = str + dots;
        return str;
    }

    public static String removeDirectoriesFromFileName(String fn) {
        // Only '/' counts as a directory separator.
        int i = fn.lastIndexOf('/');
        if(i < 0) return fn;
        return fn.substring(i+1);
    }
    
    public static String removeLastExtension(String fn) {
        // Only the part after the final dot goes, so "a.tar.gz" becomes "a.tar"; a dot inside a
        // directory name also counts, as in "dir.d/file", which becomes "dir".
        int i = fn.lastIndexOf('.');
        if(i < 0) return fn;
        return fn.substring(0, i);
    }
    
    public static String removeExtension(String fn) {
        int i = fn.lastIndexOf('.');
        if(i < 0) return fn;
        String r = fn.substring(0, i);
        return r;
    }

    public static String getExtension(String fn) {
        int i = fn.lastIndexOf('.');
        // A dot as the last character counts as no extension, so "archive." and "readme" both give
        // an empty result.
        if(i < 0 || i >= fn.length() - 1) return "";
        return fn.substring(i+1);
    }

    public static String swapLastExtension(String fn, String newExtension) {
        String noExtension = removeLastExtension(fn);
        return ""+noExtension+""+newExtension;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String removeWhiteSpace(String s) {
        return s.replaceAll("","");
    }

    // Default demo for testing
    public static void main(String[] args) {

        System.out.println(cutMiddle(StringDecoder2.decode(""), 1));
        String sample = StringDecoder2.decode("");
        System.out.println(cutMiddle(sample, 1));
        System.out.println(cutMiddle(sample, 7));
        System.out.println(insertMiddle(cutMiddle(sample, 7), StringDecoder2.decode("")));

        System.out.println(prettyCut(sample, 10));
    }

}
