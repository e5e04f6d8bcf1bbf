/*
 * Holds a single protocol version together with a SelectedFeatures set. Both with factories
 * replace null features with SelectedFeatures.empty(), so hasFeatures and getFeatures never meet
 * null.
 */
package com.lorrirel.netty_smm.capabilities;

public class SelectedCapabilities {
    private final int mVersion;
    private final SelectedFeatures mFeatures;

    private SelectedCapabilities(int version, SelectedFeatures features) {
        mVersion = version;
        mFeatures = features;
    }

    public static SelectedCapabilities with(int version, SelectedFeatures features) {
        if (features == null) {
            features = SelectedFeatures.empty();
        }
        return new SelectedCapabilities(version, features);
    }

    public static SelectedCapabilities with(int version) {
        return with(version, null);
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean hasFeatures() {
        return !mFeatures.isEmpty();
    }

    public SelectedFeatures getFeatures() {
        return mFeatures;
    }

    @Override
    public String toString() {
        return "{version=" + mVersion + ", features=" + mFeatures + '}';
    }
}
