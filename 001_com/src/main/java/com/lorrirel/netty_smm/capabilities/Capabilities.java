/*
 * Pairs the protocol versions a peer supports with its Features. Every with factory routes through
 * with(List, Features). That method requires a non-null, non-empty version list and replaces null
 * features with Features.empty(), so getFeatures never returns null.
 */
package com.lorrirel.netty_smm.capabilities;

import java.util.Collections;
import java.util.List;

public class Capabilities {
    private final List<Integer> mVersions;
    private final Features mFeatures;

    private Capabilities(List<Integer> versions, Features features) {
        mVersions = versions;
        mFeatures = features;
    }

    public static Capabilities with(List<Integer> versions, Features features) {
        if( versions == null || versions.isEmpty() ) {
            throw new IllegalArgumentException("versions must not be null nor empty");
        }
        if( features == null ) {
            features = Features.empty();
        }
        return new Capabilities(versions, features);
    }

    public static Capabilities with(int version, Features features) {
        // Collections.singletonList yields an immutable list holding just this version.
        return with(Collections.singletonList(version), features);
    }

    public static Capabilities with(List<Integer> versions) {
        return with(versions, null);
    }

    public static Capabilities with(int version) {
        return with(version, null);
    }

    public List<Integer> getVersions() {
        return mVersions;
    }

    public boolean hasVersion(int version) {
        // Does a linear contains on the list, boxing the int to Integer for the equals comparison.
        return mVersions.contains(version);
    }

    public Features getFeatures() {
        return mFeatures;
    }

    @Override
    public String toString() {
        return "{versions=" + mVersions + ", features=" + mFeatures + '}';
    }
}
