/*
 * Default FeaturesSelector that adds one selected entry for each own feature the other side also
 * names, with optional parameters and, for versioned features, a version. Features are matched by
 * name, and both sides must agree on whether a feature is versioned. The chosen version is the
 * first one in the own list that the other side also has. The protected hooks let a subclass
 * supply parameters, veto a selection or observe results; by default they add no parameters, veto
 * nothing and do nothing.
 */
package com.lorrirel.netty_smm.protocol;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.Feature;
import com.lorrirel.netty_smm.capabilities.Features;
import com.lorrirel.netty_smm.capabilities.SelectedFeature;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;
import com.lorrirel.netty_smm.utils.SmmException;

public class DefaultFeaturesSelector implements FeaturesSelector {

    /**
     * Holds no state, so one instance can serve all callers.
     */
    public static final DefaultFeaturesSelector INSTANCE = new DefaultFeaturesSelector();

    @Override
    public SelectedFeatures computeSelectedFeatures(int smmVersion, Features ownFeatures, Features otherFeatures) {
        SelectedFeatures.Builder b = SelectedFeatures.builder();
        for (Feature own : ownFeatures) {
            Feature other = otherFeatures.get(own.getName());
            // features the other side does not know are not selected
            if (other == null) {
                continue;
            }
            computeSelectedFeature(b, own, other);
        }
        return b.build();
    }

    protected void computeSelectedFeature(SelectedFeatures.Builder b, Feature own, Feature other) {
        String name = own.getName();
        // A mismatch aborts the whole selection with SmmException rather than skipping only this
        // feature.
        if (own.isVersioned() != other.isVersioned()) {
            throw new SmmException("Incompatible feature definitions (versioned vs. not versioned): " + name);
        }
        if (!own.isVersioned()) { // non-versioned
            JsonObject params = computeParamsForNonVersionedFeature(own, other);
            if (!preventSelectionOfNonVersionedFeature(name, params)) {
                SelectedFeature feat = b.feature(name, params);
                didSelectFeature(feat);
            }
        } else { // versioned
            // A null version means the two sides share no version; the feature is then left out
            // and only reported through the hook.
            Integer version = findBestMatchingFeatureVersion(own, other);
            if (version != null) {
                JsonObject params = computeParamsForVersionedFeature(own, other, version);
                if (!preventSelectionOfVersionedFeature(name, params, version)) {
                    SelectedFeature feat = b.feature(name, params, version);
                    didSelectFeature(feat);
                }
            } else {
                didNotFindMatchingFeatureVersion(name);
            }
        }
    }

    protected void didSelectFeature(SelectedFeature feature) {
    }

    /**
     * The own order sets the preference: with own versions 3, 2, 1 and the other side offering 1
     * and 2, this returns 2.
     */
    protected Integer findBestMatchingFeatureVersion(Feature own, Feature other) {
        // first own version the other side also supports
        for (int v : own.getVersions()) {
            if (other.hasVersion(v)) {
                return v;
            }
        }
        return null;
    }

    protected void didNotFindMatchingFeatureVersion(String name) {
    }

    protected JsonObject computeParamsForVersionedFeature(Feature own, Feature other, int version) {
        return null;
    }

    protected boolean preventSelectionOfVersionedFeature(String name, JsonObject params, int version) {
        return false;
    }

    protected JsonObject computeParamsForNonVersionedFeature(Feature own, Feature other) {
        return null;
    }

    protected boolean preventSelectionOfNonVersionedFeature(String name, JsonObject params) {
        return false;
    }

}
