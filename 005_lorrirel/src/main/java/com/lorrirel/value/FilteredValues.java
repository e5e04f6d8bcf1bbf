/*
 * Gives a live view of another values object that hides every value the filter rejects. Each read
 * goes to the base at call time and filters the result, so later changes to the base show through.
 * The base is itself an AbstractValues, so calling filtered on a view wraps it again and stacks
 * both filters.
 */
package com.lorrirel.value;

import com.google.common.base.Optional;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilteredValues<Key, Val> extends AbstractValues<Key, Val> {
    private final AbstractValues<Key, Val> mBase;
    private final ValueFilter<? super Val> mFilter;

    FilteredValues(AbstractValues<Key, Val> base, ValueFilter<? super Val> filter) {
        mBase = base;
        mFilter = filter;
    }

    public List<Val> all() {
        List<Val> res = new ArrayList<>();
        // Collecting through visit keeps all consistent with the filtered visit below.
        visit((key, v) -> res.add(v));
        return res;
    }

    public Val get(Key key) {
        Val v = mBase.get(key);
        // A stored value that the filter rejects reads as null, the same as an absent key.
        return (v != null && mFilter.accepts(v)) ? v : null;
    }

    public void visit(ValueVisitor<? super Key, ? super Val> visitor) {
        mBase.visit((key, v) -> {
            if (mFilter.accepts(v)) {
                visitor.onValue(key, v);
            }
        });
    }

    public Observable<Map<Key, Val>> getMapObservable() {
        return mBase.getMapObservable().map(original -> ValueUtils.filter(original, mFilter));
    }

    public Observable<List<Val>> getListObservable() {
        return mBase.getListObservable().map(original -> ValueUtils.filter(original, mFilter));
    }

    public Observable<Optional<Val>> getObservable(Key key) {
        return mBase.getObservable(key).map(original -> ValueUtils.filter(original, mFilter));
    }
}
