/*
 * Message-level header that wraps a custom JSON object. with maps a null or empty object to one
 * shared empty instance, so getCustom never returns null for headers made by with or empty.
 */
package com.lorrirel.netty_smm.message;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.JsonUtils;

public class MessageHeader {
    private static final MessageHeader EMPTY = new MessageHeader(JsonUtils.jsonObject());
    private final JsonObject mCustom;

    private MessageHeader(JsonObject custom) {
        mCustom = custom;
    }

    public static MessageHeader with(JsonObject custom) {
        if (custom == null || custom.isEmpty()) {
            return empty();
        }

        return new MessageHeader(custom);
    }

    public static MessageHeader empty() {
        return EMPTY;
    }

    public JsonObject getCustom() {
        return mCustom;
    }
    
    public boolean isEmpty() {
        return mCustom.isEmpty();
    }
    
    @Override
    public String toString() {
        return mCustom.toString();
    }
}
