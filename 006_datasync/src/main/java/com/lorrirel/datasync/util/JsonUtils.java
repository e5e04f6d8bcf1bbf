/*
 * Converts between plain Java values and minimal-json values in both directions, treating a
 * missing or JSON-null entry as Java null or as a caller-given default. The read side is layered:
 * the getX(JsonObject, key) and getX(JsonArray, index) helpers fetch one entry and hand it to the
 * matching asX method, and each default-taking asX either repeats the null check with its own
 * fallback or calls the nullable asX and substitutes the default. The write side funnels every
 * value through asJsonValue, where null means "remove or skip" rather than storing JSON null.
 * Dates travel out as epoch milliseconds but are read back from either a number or an ISO 8601
 * string.
 */
package com.lorrirel.datasync.util;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JsonUtils {

    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its
     * own instance, created lazily on its first get().
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT_ISO8601 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // The XX zone letters accept an ISO 8601 offset such as Z or +0100 with no colon; a
            // string with fractional seconds missing or a colon in the offset fails this pattern
            // and asDate turns that failure into IllegalArgumentException.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX");
        }
    };

    public static JsonObject jsonObject() {
        return new JsonObject();
    }

    public static JsonArray jsonArray() {
        return new JsonArray();
    }

    public static JsonValue jsonNull() {
        return Json.NULL;
    }

    /**
     * Java null and JSON null both give null; any other kind of value is passed to the library's
     * asInt, which throws for a value that is not a number, so a mistyped field fails loudly
     * rather than being read as null.
     */
    public static Integer asInteger(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asInt();
    }

    public static Long asLong(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asLong();
    }

    public static Float asFloat(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asFloat();
    }

    public static Double asDouble(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asDouble();
    }

    public static Boolean asBoolean(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asBoolean();
    }

    public static String asString(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asString();
    }

    /**
     * A missing or null entry gives null, but a string that is not a valid UUID makes
     * UUID.fromString throw IllegalArgumentException, and a non-string value throws from asString.
     */
    public static UUID asUUID(JsonValue val) {
        String str = asString(val);
        return (str != null) ? UUID.fromString(str) : null;
    }

    /**
     * Accepts two encodings: a JSON number read as epoch milliseconds, which is the form
     * asJsonValue writes, or a string in the ISO 8601 pattern above.
     */
    public static Date asDate(JsonValue val) {
        if (val == null || val.isNull()) {
            return null;
        }

        // A number is taken as milliseconds since the epoch, so 1500 gives a Date 1.5 seconds
        // after it; a fractional number is handed to asLong, which throws for a value outside
        // long's range.
        if (val.isNumber()) {
            return new Date(val.asLong());
        }

        // Catching Exception also covers the library throwing because the value is neither a
        // number nor a string, such as an object or boolean, so every unreadable input surfaces as
        // the same IllegalArgumentException.
        try {
            return DATE_FORMAT_ISO8601.get().parse(val.asString());
        } catch (Exception e) {
            throw new IllegalArgumentException("Expected parsable date.");
        }
    }

    public static JsonObject asObject(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asObject();
    }

    public static JsonArray asArray(JsonValue val) {
        return (val == null || val.isNull()) ? null : val.asArray();
    }

    /**
     * Only a missing or JSON-null value gives null; an empty array gives whatever
     * CollectionUtils.flatMap returns for no elements, and a non-array value throws from asArray.
     */
    public static <T> List<T> asList(JsonValue val, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        JsonArray arr = asArray(val);
        return (arr != null) ? CollectionUtils.flatMap(arr, mapFunc) : null;
    }

    /**
     * Builds the list first and then copies it into a HashSet, so duplicates after mapping
     * collapse and order is lost: mapped values [1, 1, 2] become the set {1, 2}.
     */
    public static <T> Set<T> asSet(JsonValue val, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        List<T> list = asList(val, mapFunc);
        return (list != null) ? new HashSet<>(list) : null;
    }

    /**
     * The default covers only a missing or JSON-null value; a present value of the wrong type
     * still throws, so the default is not a general fallback for bad data.
     */
    public static int asInteger(JsonValue val, int defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asInt();
    }

    public static long asLong(JsonValue val, long defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asLong();
    }

    public static float asFloat(JsonValue val, float defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asFloat();
    }

    public static double asDouble(JsonValue val, double defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asDouble();
    }

    public static boolean asBoolean(JsonValue val, boolean defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asBoolean();
    }

    public static String asString(JsonValue val, String defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asString();
    }

    /**
     * The default replaces only a null result; a malformed UUID string still throws from the
     * nullable asUUID.
     */
    public static UUID asUUID(JsonValue val, UUID defaultValue) {
        UUID res = JsonUtils.asUUID(val);
        return res != null ? res : defaultValue;
    }

    /**
     * The default applies to a missing or JSON-null value only, because the nullable asDate
     * returns null just in that case; an unparsable date still throws.
     */
    public static Date asDate(JsonValue val, Date defaultValue) {
        Date res = JsonUtils.asDate(val);
        return res != null ? res : defaultValue;
    }

    public static JsonObject asObject(JsonValue val, JsonObject defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asObject();
    }

    public static JsonArray asArray(JsonValue val, JsonArray defaultValue) {
        return (val == null || val.isNull()) ? defaultValue : val.asArray();
    }

    /**
     * The default is returned only when the entry is missing or JSON null, never when the array is
     * present but empty.
     */
    public static <T> List<T> asList(JsonValue val, List<T> defaultValue, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        List<T> res = JsonUtils.asList(val, mapFunc);
        return res != null ? res : defaultValue;
    }

    public static <T> Set<T> asSet(JsonValue val, Set<T> defaultValue, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        Set<T> res = JsonUtils.asSet(val, mapFunc);
        return res != null ? res : defaultValue;
    }

    /**
     * obj.get returns null for an absent key, so a missing key and a key holding JSON null both
     * give null; obj itself must not be null.
     */
    public static Integer getInteger(JsonObject obj, String key) {
        return asInteger(obj.get(key));
    }

    public static Long getLong(JsonObject obj, String key) {
        return asLong(obj.get(key));
    }

    public static Float getFloat(JsonObject obj, String key) {
        return asFloat(obj.get(key));
    }

    public static Double getDouble(JsonObject obj, String key) {
        return asDouble(obj.get(key));
    }

    public static Boolean getBoolean(JsonObject obj, String key) {
        return asBoolean(obj.get(key));
    }

    public static String getString(JsonObject obj, String key) {
        return asString(obj.get(key));
    }

    public static UUID getUUID(JsonObject obj, String key) {
        return asUUID(obj.get(key));
    }

    public static Date getDate(JsonObject obj, String key) {
        return asDate(obj.get(key));
    }

    public static JsonObject getObject(JsonObject obj, String key) {
        return asObject(obj.get(key));
    }

    public static JsonArray getArray(JsonObject obj, String key) {
        return asArray(obj.get(key));
    }

    public static <T> List<T> getList(JsonObject obj, String key, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asList(obj.get(key), mapFunc);
    }

    public static <T> Set<T> getSet(JsonObject obj, String key, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asSet(obj.get(key), mapFunc);
    }

    /**
     * A missing key or one holding JSON null returns defaultValue, which also lets the primitive
     * return type avoid unboxing a null.
     */
    public static int getInteger(JsonObject obj, String key, int defaultValue) {
        return asInteger(obj.get(key), defaultValue);
    }

    public static long getLong(JsonObject obj, String key, long defaultValue) {
        return asLong(obj.get(key), defaultValue);
    }

    public static float getFloat(JsonObject obj, String key, float defaultValue) {
        return asFloat(obj.get(key), defaultValue);
    }

    public static double getDouble(JsonObject obj, String key, double defaultValue) {
        return asDouble(obj.get(key), defaultValue);
    }

    public static boolean getBoolean(JsonObject obj, String key, boolean defaultValue) {
        return asBoolean(obj.get(key), defaultValue);
    }

    public static String getString(JsonObject obj, String key, String defaultValue) {
        return asString(obj.get(key), defaultValue);
    }

    public static UUID getUUID(JsonObject obj, String key, UUID defaultValue) {
        return asUUID(obj.get(key), defaultValue);
    }

    public static Date getDate(JsonObject obj, String key, Date defaultValue) {
        return asDate(obj.get(key), defaultValue);
    }

    public static JsonObject getObject(JsonObject obj, String key, JsonObject defaultValue) {
        return asObject(obj.get(key), defaultValue);
    }

    public static JsonArray getArray(JsonObject obj, String key, JsonArray defaultValue) {
        return asArray(obj.get(key), defaultValue);
    }

    public static <T> List<T> getList(JsonObject obj, String key, List<T> defaultValue, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asList(obj.get(key), defaultValue, mapFunc);
    }

    public static <T> Set<T> getSet(JsonObject obj, String key, Set<T> defaultValue, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asSet(obj.get(key), defaultValue, mapFunc);
    }

    /**
     * arr.get throws IndexOutOfBoundsException for an index outside the array, so unlike a missing
     * object key, a missing index is not treated as null.
     */
    public static Integer getInteger(JsonArray arr, int index) {
        return asInteger(arr.get(index));
    }

    public static Long getLong(JsonArray arr, int index) {
        return asLong(arr.get(index));
    }

    public static Float getFloat(JsonArray arr, int index) {
        return asFloat(arr.get(index));
    }

    public static Double getDouble(JsonArray arr, int index) {
        return asDouble(arr.get(index));
    }

    public static Boolean getBoolean(JsonArray arr, int index) {
        return asBoolean(arr.get(index));
    }

    public static String getString(JsonArray arr, int index) {
        return asString(arr.get(index));
    }

    public static UUID getUUID(JsonArray arr, int index) {
        return asUUID(arr.get(index));
    }

    public static Date getDate(JsonArray arr, int index) {
        return asDate(arr.get(index));
    }

    public static JsonObject getObject(JsonArray arr, int index) {
        return asObject(arr.get(index));
    }

    public static JsonArray getArray(JsonArray arr, int index) {
        return asArray(arr.get(index));
    }

    public static <T> List<T> getList(JsonArray arr, int index, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asList(arr.get(index), mapFunc);
    }

    public static <T> Set<T> getSet(JsonArray arr, int index, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asSet(arr.get(index), mapFunc);
    }

    /**
     * The default covers only a JSON null element; an out-of-range index still throws from
     * arr.get.
     */
    public static int getInteger(JsonArray arr, int index, int defaultValue) {
        return asInteger(arr.get(index), defaultValue);
    }

    public static long getLong(JsonArray arr, int index, long defaultValue) {
        return asLong(arr.get(index), defaultValue);
    }

    public static float getFloat(JsonArray arr, int index, float defaultValue) {
        return asFloat(arr.get(index), defaultValue);
    }

    public static double getDouble(JsonArray arr, int index, double defaultValue) {
        return asDouble(arr.get(index), defaultValue);
    }

    public static boolean getBoolean(JsonArray arr, int index, boolean defaultValue) {
        return asBoolean(arr.get(index), defaultValue);
    }

    public static String getString(JsonArray arr, int index, String defaultValue) {
        return asString(arr.get(index), defaultValue);
    }

    public static UUID getUUID(JsonArray arr, int index, UUID defaultValue) {
        return asUUID(arr.get(index), defaultValue);
    }

    public static Date getDate(JsonArray arr, int index, Date defaultValue) {
        return asDate(arr.get(index), defaultValue);
    }

    public static JsonObject getObject(JsonArray arr, int index, JsonObject defaultValue) {
        return asObject(arr.get(index), defaultValue);
    }

    public static JsonArray getArray(JsonArray arr, int index, JsonArray defaultValue) {
        return asArray(arr.get(index), defaultValue);
    }

    public static <T> List<T> getList(JsonArray arr, int index, List<T> defaultValue, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asList(arr.get(index), defaultValue, mapFunc);
    }

    public static <T> Set<T> getSet(JsonArray arr, int index, Set<T> defaultValue, CollectionUtils.MapFunc<JsonValue, T> mapFunc) {
        return asSet(arr.get(index), defaultValue, mapFunc);
    }

    /**
     * The raw Map.Entry lets keys of any runtime type through, so each key is checked before use;
     * entries already written stay in obj if a later key fails.
     */
    public static void setValues(JsonObject obj, Map<String,?> keysAndValues) {
        for (Map.Entry e : keysAndValues.entrySet()) {

            Object key = e.getKey();
            // instanceof is false for null, so this rejects null keys as well as non-string ones.
            if (!(key instanceof String)) {
                throw new IllegalArgumentException("Expecting keys to be non-null strings. Given: " + key);
            }
            setValue(obj, (String) key, e.getValue());
        }
    }

    /**
     * A value that converts to null removes the key instead of storing JSON null, so setting null
     * on an absent key leaves obj unchanged.
     */
    public static void setValue(JsonObject obj, String key, Object value) {
        JsonValue val = asJsonValue(value);

        if (val != null) {
            obj.set(key, val);
        } else {
            obj.remove(key);
        }
    }

    /**
     * The index must already exist, since arr.set throws for one outside the array.
     */
    public static void setValue(JsonArray arr, int index, Object value) {
        JsonValue val = asJsonValue(value);

        if (val != null) {
            arr.set(index, val);
        } else {
            // Removing the element shifts every later element down one place, so indexes the
            // caller holds for later elements move by one.
            arr.remove(index);
        }
    }

    /**
     * A null value is skipped, so the array does not grow and no JSON null is added.
     */
    public static void addValue(JsonArray arr, Object value) {
        JsonValue val = asJsonValue(value);

        if (val != null) {
            arr.add(val);
        }
    }

    /**
     * Stores the value's toString form, so any object can be written as a string; null still
     * removes the key.
     */
    public static void setToStringValue(JsonObject obj, String key, Object value) {
        setValue(obj, key, (value != null) ? value.toString() : null);
    }

    public static void setToStringValue(JsonArray arr, int index, Object value) {
        setValue(arr, index, (value != null) ? value.toString() : null);
    }

    public static void addToStringValue(JsonArray arr, Object value) {
        addValue(arr, (value != null) ? value.toString() : null);
    }

    /**
     * Each element is mapped and the result is passed to setValue as a collection, which becomes a
     * JSON array; a null iterable removes the key.
     */
    public static <T> void setMappedValue(JsonObject obj, String key, Iterable<T> values, CollectionUtils.MapFunc<T, Object> mapFunc) {
        setValue(obj, key, (values != null) ? CollectionUtils.flatMap(values, mapFunc) : null);
    }

    /**
     * mapFunc runs only for a non-null value, and its result still goes through asJsonValue, so it
     * must return a type listed there or null.
     */
    public static <T> void setMappedValue(JsonObject obj, String key, T value, CollectionUtils.MapFunc<T, Object> mapFunc) {
        setValue(obj, key, (value != null) ? mapFunc.map(value) : null);
    }

    public static <T> void setMappedValue(JsonArray arr, int index, Iterable<T> values, CollectionUtils.MapFunc<T, Object> mapFunc) {
        setValue(arr, index, (values != null) ? CollectionUtils.flatMap(values, mapFunc) : null);
    }

    /**
     * A null iterable adds nothing; otherwise one nested array holding the mapped elements is
     * appended, not each element separately.
     */
    public static <T> void addMappedValue(JsonArray arr, Iterable<T> values, CollectionUtils.MapFunc<T, Object> mapFunc) {
        addValue(arr, (values != null) ? CollectionUtils.flatMap(values, mapFunc) : null);
    }

    /**
     * Maps a Java value to a JsonValue by its runtime type, returning null for null so that
     * callers can remove or skip; a map's keys must be strings or asJsonObject throws.
     */
    public static JsonValue asJsonValue(Object value) {
        if (value == null) {
            return null;
        }

        // A value that is already a JsonValue is returned as the same instance, not copied.
        if (value instanceof JsonValue) {
            return (JsonValue) value;
        }

        // Maps and collections are converted recursively, so nested structures become nested
        // objects and arrays, each passing back through this method.
        if (value instanceof Map) {
            return asJsonObject((Map) value);
        }

        if (value instanceof Collection) {
            return asJsonArray((Collection) value);
        }

        if (value instanceof Integer) {
            return Json.value((Integer) value);
        }

        if (value instanceof Long) {
            return Json.value((Long) value);
        }

        if (value instanceof Float) {
            return Json.value((Float) value);
        }

        if (value instanceof Double) {
            return Json.value((Double) value);
        }

        if (value instanceof Boolean) {
            return Json.value((Boolean) value);
        }

        if (value instanceof String) {
            return Json.value((String) value);
        }

        // A UUID is written as its string form, which is what asUUID parses back.
        if (value instanceof UUID) {
            return Json.value(value.toString());
        }

        // A Date is written as epoch milliseconds, a form asDate accepts back through its number
        // branch.
        if (value instanceof Date) {
            return Json.value(((Date) value).getTime());
        }

        // A byte array is written as the string that HashUtils.bytesToHex returns for it.
        if (value instanceof byte[]) {
            return Json.value(HashUtils.bytesToHex((byte[]) value));
        }

        // Every other type, including Short, Byte, BigDecimal and enums, fails here rather than
        // being silently converted with toString.
        throw new IllegalArgumentException("Unable to represent given class value as JsonValue instance. Class: " + value.getClass());
    }

    /**
     * A null collection gives null, while an empty one gives an empty JSON array.
     */
    public static JsonArray asJsonArray(Collection vals) {
        if (vals == null) {
            return null;
        }

        JsonArray arr = jsonArray();

        // Null elements are dropped rather than written as JSON null, so [1, null, 2] becomes a
        // two-element array and later indexes shift.
        for (Object val : vals) {
            JsonValue jsonValue = asJsonValue(val);
            if (jsonValue != null) {
                arr.add(jsonValue);
            }
        }
        return arr;
    }

    /**
     * Keys whose values convert to null are left out of the result, because setValues removes
     * rather than stores them.
     */
    public static JsonObject asJsonObject(Map<String, ?> keysAndValues) {
        if (keysAndValues == null) {
            return null;
        }

        JsonObject obj = jsonObject();
        setValues(obj, keysAndValues);
        return obj;
    }

    /**
     * Takes alternating key and value arguments, such as ("id", 5, "name", "x"), giving an object
     * with two members.
     */
    public static JsonObject asJsonObject(Object... keysAndValues) {
        if (keysAndValues == null) {
            return null;
        }

        // An odd count means the last key has no value: three arguments give 3 % 2 == 1 and the
        // call fails before any object is built.
        if (keysAndValues.length % 2 == 1) {
            throw new IllegalArgumentException("keysAndValues must contain an even amount of elements. (one key per value)");
        }

        JsonObject obj = jsonObject();

        // Steps by two so i is always a key slot and i + 1 its value; a later duplicate key
        // overwrites an earlier one through obj.set, and a null value removes it.
        for(int i = 0; i < keysAndValues.length; i+=2) {
            Object key = keysAndValues[i];
            if (!(key instanceof String)) {
                throw new IllegalArgumentException("Expecting keys to be non-null strings. Given: " + key);
            }
            setValue(obj, (String) key, keysAndValues[i+1]);
        }

        return obj;
    }
}
