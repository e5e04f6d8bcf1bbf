package com.bravivex.cloud.api.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the JSON bodies of the API: {field: item}, {field: [items]} or any keys and values.
 */
public final class APIResult {

    private static final String DEFAULT_ITEM_FIELD = "item";
    private static final String DEFAULT_ITEMS_FIELD = "items";

    private APIResult() {
    }

    public static Object items(String fieldName, Iterable<?> items) {
        return raw(fieldName, items);
    }

    public static Object items(Iterable<?> items) {
        return items(DEFAULT_ITEMS_FIELD, items);
    }

    public static Object item(String fieldName, Object item) {
        return raw(fieldName, item);
    }

    public static Object item(Object item) {
        return item(DEFAULT_ITEM_FIELD, item);
    }

    /**
     * Keys and values alternate, e.g. raw("token", t, "expiresAt", d) gives {token: t, expiresAt: d}
     * in that order.
     */
    public static Object raw(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("expected pairs of keys and values, got " + keysAndValues.length + " arguments");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return body;
    }
}
