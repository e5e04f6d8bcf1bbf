/*
 * Keeps SelectedFeature objects with unique names, using the same layout as Features. A name list
 * gives insertion order and a HashMap gives lookup. Builder.safePut keeps the two in step, and the
 * iterator walks the names in that order. The with factories share the empty instance for empty
 * input. Unlike Features, this class has no lookup by name, and its Builder.feature methods return
 * the added SelectedFeature rather than the builder, so they cannot be chained.
 */
package com.lorrirel.netty_smm.capabilities;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectedFeatures implements Iterable<SelectedFeature> {
    private static final SelectedFeatures EMPTY = builder().build();
    private final List<String> mNames;
    private final Map<String, SelectedFeature> mMap;

    private SelectedFeatures(List<String> featureNames, Map<String, SelectedFeature> featuresMap) {
        mNames = featureNames;
        mMap = featuresMap;
    }

    public static SelectedFeatures empty() {
        return EMPTY;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static SelectedFeatures with(SelectedFeature... features) {
        if (features.length == 0) {
            return empty();
        }
        final Builder b = builder();
        for (SelectedFeature feat : features) {
            b.safePut(feat);
        }
        return b.build();
    }

    public static SelectedFeatures with(List<SelectedFeature> features) {
        // A null list throws NullPointerException at isEmpty.
        if (features.isEmpty()) {
            return empty();
        }
        final Builder b = builder();
        for (SelectedFeature feat : features) {
            b.safePut(feat);
        }
        return b.build();
    }

    /* ==================================================================================== */
    public static class Builder {
        private final List<String> names = new ArrayList<>();
        private final Map<String, SelectedFeature> map = new HashMap<>();

        /**
         * Returns the feature just added; a name already present throws IllegalArgumentException.
         */
        public SelectedFeature feature(String name, JsonObject params) {
            return safePut(SelectedFeature.nonVersioned(name, params));
        }

        public SelectedFeature feature(String name, JsonObject params, int version) {
            return safePut(SelectedFeature.versioned(name, params, version));
        }

        private SelectedFeature safePut(SelectedFeature feature) {
            final String name = feature.getName();
            // A non-null previous value from put marks a duplicate. names grows only after that
            // check, so each name appears once in the list.
            final SelectedFeature prev = map.put(name, feature);
            if (prev != null) {
                throw new IllegalArgumentException("Duplicate feature name: " + name);
            }
            names.add(name);
            return feature;
        }

        public SelectedFeatures build() {
            return new SelectedFeatures(names, map);
        }
    }

    public boolean isEmpty() {
        return mNames.isEmpty();
    }

    @Override
    public Iterator<SelectedFeature> iterator() {
        return new FeaturesIterator(this);
    }

    private static class FeaturesIterator implements Iterator<SelectedFeature> {
        private final SelectedFeatures mInstance;
        private final Iterator<String> mNames;

        private FeaturesIterator(SelectedFeatures instance) {
            mInstance = instance;
            mNames = mInstance.mNames.iterator();
        }

        @Override
        public boolean hasNext() {
            return mNames.hasNext();
        }

        @Override
        public SelectedFeature next() {
            // Every name in mNames also has a map entry, because safePut adds both, so next
            // returns a non-null feature.
            final String name = mNames.next();
            return mInstance.mMap.get(name);
        }
    }

    @Override
    public String toString() {
        // The text comes from CollectionUtils.map applied to the names with mMap::get as the
        // mapping.
        return CollectionUtils.map(mNames, mMap::get).toString();
    }
}
