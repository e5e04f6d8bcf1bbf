/*
 * Builds the filtered, one-shot and checked lookups of the value interfaces on top of primitives
 * that subclasses supply, such as get and the unfiltered observables. Each filtered call wraps
 * this object in a FilteredValues view and asks the view. This way a subclass only has to provide
 * unfiltered data. The expect calls read synchronously through get, while the Single calls take
 * the first item of the per-key observable.
 */
package com.lorrirel.value;

import com.google.common.base.Optional;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

abstract class AbstractValues<Key, Val> implements InternalValues<Key, Val> {

    @Override
    public InternalValues<Key,Val> filtered(ValueFilter<? super Val> filter) {
        // A null filter means no filtering, so the receiver itself is returned instead of a
        // wrapper.
        return (filter != null) ? new FilteredValues<Key, Val>(this, filter) : this;
    }

    @Override
    public Observable<Map<Key, Val>> getMapObservable(ValueFilter<? super Val> filter) {
        return filtered(filter).getMapObservable();
    }

    @Override
    public Observable<List<Val>> getListObservable(ValueFilter<? super Val> filter) {
        return filtered(filter).getListObservable();
    }

    @Override
    public Observable<Optional<Val>> getAnyObservable(ValueFilter<? super Val> filter) {
        return filtered(filter).getAnyObservable();
    }

    @Override
    public Observable<Optional<Val>> getAnyObservable() {
        // Each list emission is reduced to one element by ValueUtils.any and wrapped with
        // fromNullable, so a null result becomes absent rather than an error.
        return getListObservable().map(values -> Optional.fromNullable(ValueUtils.any(values)));
    }

    @Override
    public Single<Optional<Val>> getValue(Key key) {
        // take(1) lets the Single finish on the first emission instead of waiting for the per-key
        // stream to complete.
        return Single.fromObservable(getObservable(key).take(1));
    }

    @Override
    public Single<Val> expectValue(Key key) {
        return getValue(key).map(opt -> {
            Val value = opt.orNull();
            if (value == null) {
                // Thrown inside map, so callers receive it as the Single's error rather than on
                // the calling thread.
                throw new IllegalArgumentException("Expected value for key: " + key);
            }
            return value;
        });
    }

    @Override
    public <Sub extends Val> Single<Sub> expectValue(Key key, Class<Sub> valueClass) {
        return expectValue(key).map(val -> {
            if (!valueClass.isInstance(val)) {
                throw new IllegalArgumentException("Expected value to be of class " + valueClass + " but found "
                        + val.getClass().getSimpleName()
                        + " for key: " + key);
            }
            // The unchecked cast is guarded by the isInstance test above. For example, a Double
            // found where Integer was asked for fails with "but found Double".
            return (Sub) val;
        });
    }

    @Override
    public Val expect(Key key) {
        Val value = get(key);
        if (value == null) {
            throw new IllegalArgumentException("Expected value for key: " + key);
        }
        return value;
    }

    @Override
    public <Sub extends Val> Sub expect(Key key, Class<Sub> valueClass) {
        Val value = expect(key);
        if (!valueClass.isInstance(value)) {
            throw new IllegalArgumentException("Expected value to be of class " + valueClass + " but found "
                    + value.getClass().getSimpleName()
                    + " for key: " + key);
        }
        return (Sub) value;
    }
}
