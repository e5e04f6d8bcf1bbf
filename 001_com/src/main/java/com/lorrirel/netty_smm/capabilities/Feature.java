/*
 * Describes one offered feature: a required name, JSON parameters and, for versioned features, a
 * non-empty list of versions. Instances come only from the static factories. These turn null
 * params into a shared empty JsonObject and leave mVersions null for non-versioned features.
 * isVersioned tests that null, and getVersions and hasVersion throw IllegalStateException when the
 * feature is not versioned.
 */
package com.lorrirel.netty_smm.capabilities;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Feature {
    /**
     * One instance is shared by every feature built without params, so hasParams is false for all
     * of them.
     */
    private static final JsonObject EMPTY_PARAMS = JsonUtils.jsonObject();
    private final String mName;
    private final List<Integer> mVersions;
    private final JsonObject mParams;

    private Feature(String name, JsonObject params, List<Integer> versions) {
        mName = name;
        mParams = params;
        mVersions = versions;
    }

    public static Feature nonVersioned(String name, JsonObject params) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (params == null) {
            params = EMPTY_PARAMS;
        }
        return new Feature(name, params, null);
    }

    public static Feature versioned(String name, JsonObject params, List<Integer> versions) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (params == null) {
            params = EMPTY_PARAMS;
        }
        if (versions == null) {
            throw new NullPointerException("versions");
        }
        if (versions.isEmpty()) {
            throw new IllegalArgumentException("versions must not be empty");
        }
        return new Feature(name, params, versions);
    }

    public static Feature versioned(String name, JsonObject params, int... versions) {
        // Boxes each int into a new list; a null array throws NullPointerException at
        // versions.length.
        List<Integer> versionList = new ArrayList<>(versions.length);
        for (int v : versions) {
            versionList.add(v);
        }
        return versioned(name, params, versionList);
    }

    public static Feature versioned(String name, JsonObject params, Integer... versions) {
        // Arrays.asList wraps the given array as a fixed-size list backed by it rather than
        // copying it.
        return versioned(name, params, Arrays.asList(versions));
    }

    public String getName() {
        return mName;
    }

    public JsonObject getParams() {
        return mParams;
    }

    public boolean isVersioned() {
        return mVersions != null;
    }

    public boolean hasParams() {
        return !mParams.isEmpty();
    }

    public List<Integer> getVersions() {
        if (!isVersioned()) {
            throw new IllegalStateException("Tried to get versions for non versioned protocol offer.");
        }
        return mVersions;
    }

    public boolean hasVersion(int version) {
        return getVersions().contains(version);
    }

    @Override
    public String toString() {
        return "{name=" + mName + ", versions=" + mVersions + ", params=" + mParams + '}';
    }
}
