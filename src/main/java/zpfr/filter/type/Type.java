/*
 * Base of the filter type descriptors: maps runtime values to descriptors and converts descriptors
 * to and from JSON. Plain types serialize as their simple class name and are rebuilt by reflection
 * inside this package. Sized bitmaps and arrays use a JSON array whose first element is a tag
 * string.
 */
package zpfr.filter.type;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

import unnamed.StringDecoder2;

import zpfr.filter.ScaledBitmap;

public class Type {

    /**
     * Checks run in order and the first match wins; a List yields an Array of Object because its
     * elements are not inspected, and values such as Double or Boolean fall through to Object.
     */
    public static Type getType( java.lang.Object value ) {
        if (value instanceof List) {
            return new Array(new Object());
        }
        if (value instanceof java.lang.Float) {
            return Float.INSTANCE;
        }
        if (value instanceof java.lang.Integer) {
            return Integer.INSTANCE;
        }
        if (value instanceof android.graphics.Bitmap ) {
            android.graphics.Bitmap b = (android.graphics.Bitmap)value;
            return new zpfr.filter.type.Bitmap( b.getWidth(), b.getHeight() );
        }
        if (value instanceof ScaledBitmap) {
            ScaledBitmap b = (ScaledBitmap)value;
            return new zpfr.filter.type.Bitmap( b.width, b.height );
        }
        if (value instanceof java.lang.String) {
            return zpfr.filter.type.String.INSTANCE;
        }
        return zpfr.filter.type.Object.INSTANCE;
    }

    public java.lang.String outJSON() {
        return "" + getClass().getSimpleName() + "";
    }

    public static Type inJSON( java.lang.String json ) {
        return inJSON(new JsonParser().parse(json));
    }

    public static Type inJSON( JsonElement json ) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive jPrimitive = json.getAsJsonPrimitive();
            if (jPrimitive.isString()) {
                java.lang.String s = jPrimitive.getAsString();
                // The class is looked up in this package and needs a public no-argument
                // constructor; a missing class, a failed instantiation or a class that is not a
                // Type is swallowed here and ends in the IllegalArgumentException below.
                java.lang.String cn = Type.class.getPackage().getName() + "" + s;
                try {
                    return (Type)Class.forName(cn).newInstance();
                } catch (Exception ex) {
                }
            }
        } else if (json.isJsonArray()) {
            JsonArray jArr = json.getAsJsonArray();
            if (jArr.size() > 0) {
                JsonElement je1 = jArr.get(0);
                if (je1.isJsonPrimitive() && je1.getAsJsonPrimitive().isString()) {
                    java.lang.String s = je1.getAsString();
                    if (StringDecoder2.decode("").equals(s)) {
                        // A bitmap tag with any size other than three throws instead of trying the
                        // array tag.
                        if (jArr.size() == 3) {
                            return new zpfr.filter.type.Bitmap( jArr.get(1).getAsInt(), jArr.get(2).getAsInt() );
                        }
                    } else if (StringDecoder2.decode("").equals(s) && jArr.size() == 2) {
                        // The second element is parsed recursively, so nested array types
                        // round-trip.
                        return new zpfr.filter.type.Array(inJSON(jArr.get(1)));
                    }
                }
            }
        }
        // Reached for numbers, JSON objects, empty arrays, unmatched tags and unresolvable class
        // names.
        throw new IllegalArgumentException();
    }

}
