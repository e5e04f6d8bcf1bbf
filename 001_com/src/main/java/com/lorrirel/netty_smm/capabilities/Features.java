/*
 * Holds Feature objects keyed by unique name. A list of names records insertion order, while a
 * HashMap gives lookup by name. Builder.safePut keeps the two in step and rejects a repeated name.
 * Iteration walks the name list and fetches each Feature from the map, so features come back in
 * the order they were added. The with factories return the shared empty instance for empty input
 * and otherwise add each feature through a fresh Builder.
 */
package com.lorrirel.netty_smm.capabilities;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Features implements Iterable<Feature> {
    /**
     * Shared by every caller of empty(); its builder is discarded at once, so nothing adds to its
     * list or map.
     */
    private static final Features EMPTY = builder().build();
    private final List<String> mNames;
    private final Map<String, Feature> mMap;

    private Features(List<String> featureNames, Map<String, Feature> featuresMap) {
        mNames = featureNames;
        mMap = featuresMap;
    }

    public static Features empty() {
        return EMPTY;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Features with(Feature... features) {
        if (features.length == 0) {
            return empty();
        }
        final Builder b = builder();
        for (Feature feat : features) {
            b.safePut(feat);
        }
        return b.build();
    }

    public static Features with(List<Feature> features) {
        // A null list throws NullPointerException here.
        if (features.isEmpty()) {
            return empty();
        }
        final Builder b = builder();
        for (Feature feat : features) {
            b.safePut(feat);
        }
        return b.build();
    }

    /* ==================================================================================== */
    public static class Builder {
        private final List<String> names = new ArrayList<>();
        private final Map<String, Feature> map = new HashMap<>();

        public Builder feature(String name, JsonObject params) {
            return safePut(Feature.nonVersioned(name, params));
        }

        public Builder feature(String name, JsonObject params, int... versions) {
            return safePut(Feature.versioned(name, params, versions));
        }

        public Builder feature(String name, JsonObject params, List<Integer> versions) {
            return safePut(Feature.versioned(name, params, versions));
        }

        private Builder safePut(Feature feature) {
            final String name = feature.getName();
            // put returns the previous value for the name, which is how a duplicate is detected.
            // names is appended only after that check, so adding A, B and then A throws on the
            // second A with names still [A, B].
            final Feature prev = map.put(name, feature);
            if (prev != null) {
                throw new IllegalArgumentException("Duplicate feature name: " + name);
            }
            names.add(name);
            return this;
        }

        public Features build() {
            return new Features(names, map);
        }
    }

    public boolean isEmpty() {
        return mNames.isEmpty();
    }

    /**
     * Returns null for a name that was never added.
     */
    public Feature get(String name) {
        return mMap.get(name);
    }

    @Override
    public Iterator<Feature> iterator() {
        return new FeaturesIterator(this);
    }

    private static class FeaturesIterator implements Iterator<Feature> {
        private final Features mInstance;
        private final Iterator<String> mNames;

        private FeaturesIterator(Features instance) {
            mInstance = instance;
            mNames = mInstance.mNames.iterator();
        }

        @Override
        public boolean hasNext() {
            return mNames.hasNext();
        }

        @Override
        public Feature next() {
            // When the names are exhausted, next throws NoSuchElementException from the list
            // iterator. remove is not overridden, so it throws UnsupportedOperationException.
            final String name = mNames.next();
            return mInstance.mMap.get(name);
        }
    }

    @Override
    public String toString() {
        return CollectionUtils.map(mNames, mMap::get).toString();
    }
}
