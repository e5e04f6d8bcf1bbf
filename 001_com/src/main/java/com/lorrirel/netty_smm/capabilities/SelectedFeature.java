/*
 * Describes one feature with a name, JSON parameters and at most one version, the single-version
 * counterpart of Feature. The factories require a name, substitute a shared empty JsonObject for
 * null params and store a null version for non-versioned features.
 */
package com.lorrirel.netty_smm.capabilities;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.JsonUtils;

public class SelectedFeature {
    /**
     * Shared across instances built without params; hasParams is false for it.
     */
    private static final JsonObject EMPTY_PARAMS = JsonUtils.jsonObject();
    private final String mName;
    private final JsonObject mParams;
    private final Integer mVersion;

    private SelectedFeature(String name, JsonObject params, Integer version) {
        mName = name;
        mParams = params;
        mVersion = version;
    }

    public static SelectedFeature nonVersioned(String name, JsonObject params) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (params == null) {
            params = EMPTY_PARAMS;
        }
        return new SelectedFeature(name, params, null);
    }

    public static SelectedFeature versioned(String name, JsonObject params, int version) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (params == null) {
            params = EMPTY_PARAMS;
        }
        return new SelectedFeature(name, params, version);
    }

    public String getName() {
        return mName;
    }

    public boolean hasParams() {
        return !mParams.isEmpty();
    }

    public JsonObject getParams() {
        return mParams;
    }

    public boolean isVersioned() {
        return mVersion != null;
    }

    /**
     * Unboxes mVersion, so calling this while isVersioned is false throws NullPointerException;
     * check isVersioned first.
     */
    public int getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "{name=" + mName + ", version=" + mVersion + ", params=" + mParams + '}';
    }
}
