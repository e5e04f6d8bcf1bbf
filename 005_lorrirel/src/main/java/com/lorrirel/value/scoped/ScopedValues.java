package com.lorrirel.value.scoped;

import com.lorrirel.value.Values;

import java.util.List;

/**
 * Holds values that are accessible in certain scopes.
 */
public interface ScopedValues<S, Key, Val> {
    /**
     * This returns the scopes for which values are held.
     */
    List<S> getScopes();

    /**
     * @param scope a scope
     * @return the values accessible from the given scope
     */
    Values<Key, Val> in(S scope);
}
