/*
 * Converts objects, arrays, lists and byte arrays to JSON values, returning null for null input.
 * Self-serializing objects produce their own value; anything else becomes a one-element array of
 * its toString text. The array and list forms convert each element this way and collect the
 * results.
 */
package com.bravivex.utils.serialization;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.util.JsonUtils;

import java.util.List;

public class SerializationUtils {

    public static JsonValue toJsonValue(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof JsonSerializable) {
            return ((JsonSerializable) obj).toJsonValue();
        }
        // For example, the Integer 5 yields the array ["5"], not a bare string.
        JsonArray arr = JsonUtils.jsonArray();
        arr.add(obj.toString());
        return arr;
    }

    @SafeVarargs
    public static <S extends JsonSerializable> JsonValue toJsonValue(S... objs) {
        if (objs == null) {
            return null;
        }

        JsonArray arr = JsonUtils.jsonArray();
        for (S obj : objs) {
            // This resolves to the Object overload, so a null element passes null to addValue.
            JsonUtils.addValue(arr, toJsonValue(obj));
        }
        return arr;
    }

    public static JsonValue toJsonValue(List<?> objs) {
        if (objs == null) {
            return null;
        }

        JsonArray arr = JsonUtils.jsonArray();
        for (Object obj : objs) {
            JsonUtils.addValue(arr, toJsonValue(obj));
        }
        return arr;
    }

    public static JsonValue toJsonValue(byte[] bytes) {
        return bytes != null ? JsonUtils.asJsonValue(bytes) : null;
    }
}
