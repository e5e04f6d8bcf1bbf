/*
 * Header of one message part: a non-negative data length and a custom JSON object. The factories
 * reject negative lengths and map a null or empty custom object to the shared empty one. When the
 * length is 0 and custom is empty they return EMPTY.
 */
package com.lorrirel.netty_smm.message;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.JsonUtils;

public class PartHeader {
    
    private static final PartHeader EMPTY = new PartHeader(0, JsonUtils.jsonObject());

    private final long mLength;
    private final JsonObject mCustom;

    private PartHeader(long length, JsonObject custom) {
        mLength = length;
        mCustom = custom;
    }
    
    /**
     * Example: with(5, null) goes to length(5), giving length 5 and the empty custom object, while
     * with(0, {}) returns EMPTY.
     */
    public static PartHeader with(long length, JsonObject custom) {
        if (length < 0) throw new IllegalArgumentException("length must be non-negative, given: " + length);

        if (custom == null || custom.isEmpty()) {
            return length(length);
        }
        
        return new PartHeader(length, custom);
    }
    
    public static PartHeader length(long length) {
        if (length < 0) throw new IllegalArgumentException("length must be non-negative, given: " + length);
        
        if (length == 0) {
            return empty();
        }
        
        return new PartHeader(length, EMPTY.mCustom);
    }
    
    /**
     * The length is 0, so only a non-empty object produces a new header; otherwise EMPTY is
     * returned.
     */
    public static PartHeader custom(JsonObject custom) {
        return with(0, custom);
    }

    public static PartHeader empty() {
        return EMPTY;
    }
    
    public long getLength() {
        return mLength;
    }
    
    public JsonObject getCustom() {
        return mCustom;
    }

    public boolean isEmpty() {
        return mLength == 0 && mCustom.isEmpty();
    }
}
