/*
 * Keeps one ValueHolder per scope, all built from a single shared config. A scope's holder is
 * created the first time `in` asks for it. Every read and write of the scope map is synchronized
 * on the map itself, so `getScopes` returns a copied snapshot.
 */
package com.lorrirel.value.scoped;

import com.lorrirel.value.ValueHolder;
import com.lorrirel.value.config.SimpleValueHolderConfig;
import com.lorrirel.value.config.ValueHolderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScopedValueHolders<S, Key, Val> implements ScopedValues<S, Key, Val> {
    private final Map<S, ValueHolder<Key, Val>> mHolders = new HashMap<>();
    private final ValueHolderConfig<Key, Val> mConfig;

    public ScopedValueHolders(SimpleValueHolderConfig.Builder<Key, Val> configBuilder) {
        this(configBuilder.build());
    }

    public ScopedValueHolders(ValueHolderConfig<Key, Val> config) {
        mConfig = config;
    }

    @Override
    public List<S> getScopes() {
        synchronized (mHolders) {
            return new ArrayList<>(mHolders.keySet());
        }
    }

    @Override
    public ValueHolder<Key, Val> in(S scope) {
        synchronized (mHolders) {
            ValueHolder<Key, Val> holder = mHolders.get(scope);
            // For an unseen scope, create an empty holder and store it, so later calls for that
            // scope get this same instance.
            if (holder == null) {
                holder = ValueHolder.empty(mConfig);
                mHolders.put(scope, holder);
            }
            return holder;
        }
    }
}
