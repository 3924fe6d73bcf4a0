/*
 * Converts between Java objects and org.json values by reflection over public fields.
 * Serialization starts in objectToJSONObject, which writes enums by toString, hands arrays and
 * lists to primitiveArrayToJSONArray and listToJSONArray, and recurses into other nested objects.
 * Deserialization enters through the jSONtoObject and jSONtoArray string parsers or through
 * jSONObjectToObject, which picks by expected type between enum lookup, pass-through, array
 * building, list building and field-by-field population; these call each other for nested values.
 * Optional handlers keyed by field name replace the default conversion of single fields. Most
 * failures are caught, so a failing field is skipped and a failing conversion returns null.
 */
package zenderex;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder2;

public class JSON {

    /**
     * Class.toString() gives the class name prefixed with "class ", so this is a fixed tag for
     * every log call here.
     */
    private static final String TAG = JSON.class.toString();

    public static String objectToJSON(Object object) {
        return objectToJSONObject(object).toString();
    }

    /**
     * Only JSON object text is accepted; array text fails in the JSONObject constructor, is logged
     * and yields null.
     */
    public static Object jSONtoObject(String value, Class<?> expectedType) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // The three-argument overload is picked, so conversion runs with no field handlers.
            return jSONObjectToObject(jsonObject, expectedType);
        } catch (Exception e) {
            Log.w(TAG, StringDecoder2.decode("") + e.getMessage());
        }

        return null;
    }

    /**
     * Unlike the two-argument form, this one retries the text as a JSON array when object parsing
     * fails, so expectedType may then be an array or List class.
     */
    public static Object jSONtoObject(String value, Class<?> expectedType, HashMap<String, JSONFieldHandler> fieldHandlers) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            return jSONObjectToObject(jsonObject, expectedType, fieldHandlers);
        } catch (Exception e) {
            // Not a JSON object, try parsing it as an array
            try {
                JSONArray jsonArray = new JSONArray(value);
                // A Class carries no generic argument, so a List target reached this way has
                // Object elements and keeps only the array's JSON-object entries.
                return jSONObjectToObject(jsonArray, expectedType, fieldHandlers);
            } catch (Exception arrayException) {
                Log.w(TAG, StringDecoder2.decode("") + arrayException.getMessage());
            }
        }

        return null;
    }

    /**
     * expectedType must be an array class such as int[].class; "[1,2]" with int[].class yields an
     * int array holding 1 and 2, and a non-array class makes getComponentType null and the result
     * null.
     */
    public static Object jSONtoArray(String value, Class<?> expectedType) {
        try {
            JSONArray jsonArray = new JSONArray(value);
            return jSONArrayToPrimitiveArray(jsonArray, expectedType, null);
        } catch (Exception e) {
            Log.w(TAG, StringDecoder2.decode("") + e.getMessage());
        }

        return null;
    }

    /**
     * The handler gets the whole parent JSONObject, the class being populated (not the field's
     * type) and the raw JSON value; its return value is assigned to the field unchanged.
     */
    public interface JSONFieldHandler {
        Object makeObjectForField(JSONObject object, Class<?> objectClass, Object objectValue);
    }

    public static JSONObject objectToJSONObject(Object object) {
        JSONObject jsonObject = new JSONObject();

        try {

            // getFields returns public fields only, including inherited ones, so non-public state
            // is never written.
            Field[] fields = object.getClass().getFields();

            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;

                try {
                    Object profileField = field.get(object);

                    // Null fields are kept as explicit JSON nulls rather than omitted.
                    if (profileField == null)
                        jsonObject.put(field.getName(), JSONObject.NULL);

                    else {
                        // Enums are written by toString, matching stringToEnum, which compares
                        // toString on the way back.
                        if (profileField.getClass().isEnum())
                            jsonObject.put(field.getName(), profileField.toString());

                        else if (isSimpleType(profileField))
                            if (profileField.getClass().isArray())
                                jsonObject.put(field.getName(), primitiveArrayToJSONArray(profileField));

                            else
                                jsonObject.put(field.getName(), profileField);

                        else if (profileField.getClass().isArray())
                            jsonObject.put(field.getName(), primitiveArrayToJSONArray(profileField));

                        else if (profileField instanceof List)
                            jsonObject.put(field.getName(), listToJSONArray((List<?>) profileField));

                        else
                            jsonObject.put(field.getName(), objectToJSONObject(profileField));
                    }
                } catch (Exception e) {
                    // A field whose value cannot be converted is logged and left out while the
                    // remaining fields are still written.
                    Log.d(TAG, StringDecoder2.decode("") + field + StringDecoder2.decode("") + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, StringDecoder2.decode("") + e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Array.get boxes primitive elements, so an int[] becomes Integer values that isSimpleType
     * accepts; a null element makes getClass throw out of this method, and when called from
     * objectToJSONObject that field is then left out.
     */
    public static JSONArray primitiveArrayToJSONArray(Object primitiveArray) {
        JSONArray jsonArray = new JSONArray();

        int length = Array.getLength(primitiveArray);
        for (int i = 0; i < length; i++) {
            Object object = Array.get(primitiveArray, i);

            // Boxed values outside the simple set, such as Short, Byte or Character, fall to
            // objectToJSONObject instead of being written as JSON numbers or strings.
            if (object.getClass().isEnum())
                jsonArray.put(object.toString());

            else if (isSimpleType(object))
                jsonArray.put(object);

            else
                jsonArray.put(objectToJSONObject(object));
        }

        return jsonArray;
    }

    public static JSONArray listToJSONArray(List<?> list) {
        JSONArray jsonArray = new JSONArray();

        // Elements are handled exactly as in primitiveArrayToJSONArray; a null element throws.
        for (Object object : list) {
            if (object.getClass().isEnum())
                jsonArray.put(object.toString());

            else if (isSimpleType(object))
                jsonArray.put(object);

            else
                jsonArray.put(objectToJSONObject(object));
        }

        return jsonArray;
    }

    /**
     * For an instance getClass() is never a primitive class, so only the boxed and String checks
     * can match; arrays and boxed short, byte and char all give false.
     */
    public static boolean isSimpleType(Object object) {
        return object.getClass().isPrimitive() ||
                object instanceof Integer ||
                object instanceof Long ||
                object instanceof Float ||
                object instanceof Double ||
                object instanceof Boolean ||
                object instanceof String;
    }

    /**
     * Primitive and boxed forms both count so that an int field and an Integer field take the same
     * conversion path.
     */
    public static boolean isSimpleType(Class primitiveClass) {
        return primitiveClass == int.class ||
                primitiveClass == float.class ||
                primitiveClass == double.class ||
                primitiveClass == long.class ||
                primitiveClass == boolean.class ||
                primitiveClass == Integer.class ||
                primitiveClass == Float.class ||
                primitiveClass == Double.class ||
                primitiveClass == Long.class ||
                primitiveClass == Boolean.class ||
                primitiveClass == String.class;
    }

    public static Object jSONObjectToObject(Object jsonObject, Class<?> expectedType) {
        return jSONObjectToObject(jsonObject, expectedType, null);
    }

    /**
     * Dispatch order matters: enum is checked before simple types, and array and List targets
     * require a JSONArray value, returning null for anything else.
     */
    public static Object jSONObjectToObject(Object jsonObject, Class<?> expectedType, HashMap<String, JSONFieldHandler> fieldHandlers) {
        if (expectedType.isEnum()) {
            return stringToEnum(jsonObject.toString(), expectedType);
        } else if (isSimpleType(expectedType)) {
            // The parsed value is returned as is, so a JSON 5 requested as Long comes back as
            // whatever number type org.json parsed, not converted.
            return jsonObject;
        } else if (expectedType.isArray()) {
            if (jsonObject instanceof JSONArray) {
                return jSONArrayToPrimitiveArray((JSONArray) jsonObject, expectedType, fieldHandlers);
            } else {
                return null;
            }
        } else if (List.class.isAssignableFrom(expectedType)) {
            if (jsonObject instanceof JSONArray) {
                return jSONArrayToList((JSONArray) jsonObject, expectedType, fieldHandlers);
            } else {
                return null;
            }
        } else if (jsonObject instanceof JSONObject) {
            // Entering here restarts the handler-key prefix as empty, so handlers for nested
            // objects are keyed by their bare field names.
            return jSONObjectToObject((JSONObject) jsonObject, expectedType, fieldHandlers, "");
        }

        return null;
    }

    public static Object jSONObjectToObject(JSONObject jsonObject, Class<?> expectedType, HashMap<String, JSONFieldHandler> fieldHandlers, String prefix) {
        try {
            // newInstance needs an accessible no-argument constructor; without one the outer catch
            // logs and returns null.
            Object object = expectedType.newInstance();

            Field[] fields = expectedType.getFields();

            for (Field field : fields) {
                Class<?> fieldType = field.getType();

                // Key used to look up a custom handler for this field
                String fullFieldName;

                // The key is the prefix followed directly by the field name, with no separator
                // between them.
                if (prefix.isEmpty())
                    fullFieldName = field.getName();
                else
                    fullFieldName = prefix + "" + field.getName();

                try {
                    // get throws when the key is missing, so absent fields are skipped by the
                    // inner catch and keep the values set by the constructor.
                    Object jsonObjectField = jsonObject.get(field.getName());

                    // A handler is consulted only after the key is found, so it is never called
                    // for a missing field.
                    if (fieldHandlers != null && fieldHandlers.containsKey(fullFieldName))
                        field.set(object, fieldHandlers.get(fullFieldName).makeObjectForField(jsonObject, expectedType, jsonObjectField));

                    else if (fieldType.isEnum())
                        field.set(object, stringToEnum(jsonObjectField.toString(), fieldType));

                    else if (isSimpleType(fieldType)) {
                        if (fieldType.isArray()) {
                            if (jsonObjectField instanceof JSONArray)
                                field.set(object, jSONArrayToPrimitiveArray((JSONArray) jsonObjectField, fieldType, fieldHandlers));
                        } else if (fieldType == int.class || fieldType == Integer.class)
                            field.set(object, jsonObject.getInt(field.getName()));

                        else if (fieldType == float.class || fieldType == Float.class)
                            field.set(object, (float) jsonObject.getDouble(field.getName()));

                        else if (fieldType == double.class || fieldType == Double.class)
                            field.set(object, jsonObject.getDouble(field.getName()));

                        else if (fieldType == long.class || fieldType == Long.class)
                            field.set(object, jsonObject.getLong(field.getName()));

                        else if (fieldType == boolean.class || fieldType == Boolean.class)
                            field.set(object, jsonObject.getBoolean(field.getName()));

                        else if (fieldType == String.class)
                            field.set(object, jsonObject.getString(field.getName()));
                    } else if (fieldType.isArray()) {
                        if (jsonObjectField instanceof JSONArray)
                            field.set(object, jSONArrayToPrimitiveArray((JSONArray) jsonObjectField, fieldType, fieldHandlers));
                    } else if (List.class.isAssignableFrom(fieldType)) {
                        if (jsonObjectField instanceof JSONArray)
                            field.set(object, jSONArrayToList((JSONArray) jsonObjectField, field.getGenericType(), fieldHandlers));
                    } else if (isSimpleType(jsonObjectField)) {
                        // This covers field types outside the branches above, such as Object; a
                        // value the field cannot hold makes Field.set throw, and that field is
                        // skipped.
                        field.set(object, jsonObjectField);
                    } else if (jsonObjectField instanceof JSONObject) {
                        // Field handlers are passed down, but the nested call uses bare field
                        // names as keys.
                        field.set(object, jSONObjectToObject((JSONObject) jsonObjectField, fieldType, fieldHandlers));
                    }
                } catch (Exception ignored) {
                }
            }

            return object;
        } catch (Exception e) {
            Log.w(TAG, StringDecoder2.decode("") + e.getMessage());
        }

        return null;
    }

    public static Object jSONArrayToPrimitiveArray(JSONArray jsonArray, Class<?> expectedClass, HashMap<String, JSONFieldHandler> fieldHandlers) {
        try {
            // The array is sized from the JSON array, so each JSON element has a slot; elements
            // that cannot be converted keep the component type's default of 0, false or null.
            Object array = Array.newInstance(expectedClass.getComponentType(), jsonArray.length());

            Class<?> arrayClass = expectedClass.getComponentType();

            int arrayLength = Array.getLength(array);

            for (int i = 0; i < arrayLength; i++) {
                // For enum components, non-string JSON elements and names matching no constant
                // both leave the slot null.
                if (arrayClass.isEnum()) {
                    Object jsonElement = jsonArray.get(i);

                    if (jsonElement instanceof String)
                        Array.set(array, i, stringToEnum(jsonElement.toString(), arrayClass));
                } else if (isSimpleType(arrayClass)) {
                    if (arrayClass == int.class || arrayClass == Integer.class)
                        Array.set(array, i, jsonArray.getInt(i));

                    else if (arrayClass == float.class || arrayClass == Float.class)
                        Array.set(array, i, (float) jsonArray.getDouble(i));

                    else if (arrayClass == double.class || arrayClass == Double.class)
                        Array.set(array, i, jsonArray.getDouble(i));

                    else if (arrayClass == long.class || arrayClass == Long.class)
                        Array.set(array, i, jsonArray.getLong(i));

                    else if (arrayClass == boolean.class || arrayClass == Boolean.class)
                        Array.set(array, i, jsonArray.getBoolean(i));

                    else if (arrayClass == String.class)
                        Array.set(array, i, jsonArray.getString(i));
                } else {
                    Object jsonElement = jsonArray.get(i);

                    // Only JSON-object elements are converted for other component types, so nested
                    // arrays or plain values stay null.
                    if (jsonElement instanceof JSONObject)
                        Array.set(array, i, jSONObjectToObject((JSONObject) jsonElement, arrayClass, fieldHandlers));
                }
            }

            return array;
        } catch (Exception e) {
            Log.w(TAG, StringDecoder2.decode("") + e.getMessage());
        }

        return null;
    }

    public static Object jSONArrayToList(JSONArray jsonArray, Type expectedType, HashMap<String, JSONFieldHandler> fieldHandlers) {
        try {
            // a List field's declared type argument gives the element class
            boolean typed = expectedType instanceof ParameterizedType;
            // A bare Class means no element type is known; a parameterized type supplies both the
            // raw list class and the element class.
            Class<?> listClass = (Class<?>) (typed ? ((ParameterizedType) expectedType).getRawType() : expectedType);
            // The interface List cannot be instantiated, so it becomes an ArrayList; a concrete
            // class needs a no-argument constructor or the call returns null.
            List list = listClass.isInterface() ? new ArrayList() : (List) listClass.newInstance();

            // Only a plain class argument works here; a wildcard or nested generic argument fails
            // the cast, and the method logs and returns null.
            Class<?> elementClass = typed ? (Class<?>) ((ParameterizedType) expectedType).getActualTypeArguments()[0] : Object.class;

            int arrayLength = jsonArray.length();

            for (int i = 0; i < arrayLength; i++) {
                if (elementClass.isEnum()) {
                    Object jsonElement = jsonArray.get(i);

                    // Unlike the array builder, unconvertible elements are dropped here rather
                    // than left as null, so the list can be shorter than the JSON array.
                    if (jsonElement instanceof String)
                        list.add(stringToEnum(jsonElement.toString(), elementClass));
                } else if (isSimpleType(elementClass)) {
                    if (elementClass == int.class || elementClass == Integer.class)
                        list.add(jsonArray.getInt(i));

                    else if (elementClass == float.class || elementClass == Float.class)
                        list.add((float) jsonArray.getDouble(i));

                    else if (elementClass == double.class || elementClass == Double.class)
                        list.add(jsonArray.getDouble(i));

                    else if (elementClass == long.class || elementClass == Long.class)
                        list.add(jsonArray.getLong(i));

                    else if (elementClass == boolean.class || elementClass == Boolean.class)
                        list.add(jsonArray.getBoolean(i));

                    else if (elementClass == String.class)
                        list.add(jsonArray.getString(i));
                } else {
                    Object jsonElement = jsonArray.get(i);

                    // With the untyped Object element class, JSON-object elements become plain
                    // Objects and all other elements are dropped.
                    if (jsonElement instanceof JSONObject)
                        list.add(jSONObjectToObject((JSONObject) jsonElement, elementClass, fieldHandlers));
                }
            }

            return list;
        } catch (Exception e) {
            Log.w(TAG, StringDecoder2.decode("") + e.getMessage());
        }

        return null;
    }

    /**
     * Matching is on toString, not name(), so an enum that overrides toString must round-trip
     * through that text; no match returns null.
     */
    private static Object stringToEnum(String stringValue, Class enumClass) {
        for (Object enumValue : enumClass.getEnumConstants())
            if (enumValue.toString().equals(stringValue))
                return enumValue;

        return null;
    }
}
