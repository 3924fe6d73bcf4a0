/*
 * Turns a Gson element tree into plain Java values by recursion. A non-empty array becomes a typed
 * primitive array when all of its elements are of one kind. isInteger decides whether a number
 * becomes an Integer or a Float.
 */
package zenderex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

// Conversion of Gson trees into plain Java objects
public class GSON {

    /**
     * Converts a JSON element into Java objects: an array of integers into an int[], an array of other numbers
     * into a float[], an array of booleans into a boolean[], an array of strings into a String[], any other array
     * into an Object[]; an object into a HashMap; a number into an Integer or a Float; null into null.
     */
    public static Object toJavaObjects(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            // Booleans and strings are returned before any number test, so a JSON string "3" stays
            // a String.
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            if (isInteger(p)) return p.getAsInt();
            return p.getAsFloat();
        }
        if (element.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), toJavaObjects(entry.getValue()));
            }
            return map;
        }
        JsonArray array = element.getAsJsonArray();
        int n = array.size();
        // The flags are ANDed over all elements, and allInts implies allNumbers, so int[] is tried
        // before float[]; for example, [1, 2.5] fails allInts and becomes float[]{1.0, 2.5}.
        boolean allInts = true, allNumbers = true, allBooleans = true, allStrings = true;
        for (JsonElement e : array) {
            boolean primitive = e.isJsonPrimitive();
            JsonPrimitive p = primitive ? e.getAsJsonPrimitive() : null;
            allNumbers &= primitive && p.isNumber();
            allInts &= primitive && p.isNumber() && isInteger(p);
            allBooleans &= primitive && p.isBoolean();
            allStrings &= primitive && p.isString();
        }
        // The n > 0 tests send an empty array to the final branch, which yields a zero-length
        // Object[].
        if (n > 0 && allInts) {
            int[] result = new int[n];
            for (int i = 0; i < n; i++) result[i] = array.get(i).getAsInt();
            return result;
        }
        if (n > 0 && allNumbers) {
            float[] result = new float[n];
            for (int i = 0; i < n; i++) result[i] = array.get(i).getAsFloat();
            return result;
        }
        if (n > 0 && allBooleans) {
            boolean[] result = new boolean[n];
            for (int i = 0; i < n; i++) result[i] = array.get(i).getAsBoolean();
            return result;
        }
        if (n > 0 && allStrings) {
            String[] result = new String[n];
            for (int i = 0; i < n; i++) result[i] = array.get(i).getAsString();
            return result;
        }
        // Mixed or nested arrays and arrays containing nulls land here, with each element
        // converted recursively.
        Object[] result = new Object[n];
        for (int i = 0; i < n; i++) result[i] = toJavaObjects(array.get(i));
        return result;
    }

    private static boolean isInteger(JsonPrimitive p) {
        if (!p.isNumber()) return false;
        try {
            double d = p.getAsDouble();
            // An integer must be whole, fit an int and be written without a point or exponent; for
            // example, 3.0 and 1e3 become Float, and so does 3000000000.
            return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE
                    && !p.getAsString().contains(".") && !p.getAsString().toLowerCase().contains("e");
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
