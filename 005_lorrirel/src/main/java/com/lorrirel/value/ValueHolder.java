/*
 * Keeps keyed values in a map guarded by its own lock and publishes changes through RxJava
 * BehaviorSubjects. There is one subject for a copied map snapshot, one for the list of its
 * values, and one per key, created when that key is first observed. Writers such as put, merge,
 * reset and remove change the map under the lock, then emit the new snapshot before any per-key
 * items. Under the built-in merge functions, a value equal to the stored one changes nothing and
 * emits nothing. Keys come from a KeyFunc, by default the value's own KeyGetter. The default merge
 * either calls the value's Mergable merge or plainly replaces, chosen from the value class. An
 * optional config can decorate each observable and is told of subscriptions.
 */
package com.lorrirel.value;

import com.google.common.base.Optional;
import com.lorrirel.value.config.SimpleValueHolderConfig;
import com.lorrirel.value.config.ValueHolderConfig;
import com.lorrirel.value.utils.KeyFunc;
import com.lorrirel.value.utils.KeyGetter;
import com.lorrirel.value.utils.Mergable;
import com.lorrirel.value.utils.MergeFunc;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueHolder<Key, Val> extends AbstractValues<Key, Val> {
    /**
     * Its monitor guards every read and write here, including the per-key subject map.
     */
    private final Map<Key, Val> mValues;
    private final ValueHolderConfig<Key, Val> mConfig;
    /**
     * Filled only when a key is first observed, so keys nobody asked for get no per-key emissions.
     */
    private final Map<Key, ValueSubject<Optional<Val>>> mValueSubjects;
    private final ValueSubject<Map<Key, Val>> mMapSubject;
    private final ValueSubject<List<Val>> mListSubject;
    /**
     * Chosen once from the value class: Mergable classes merge into the stored value, and others
     * simply replace it.
     */
    private final MergeFunc<Key, Val> mDefaultMergeFunc;
    /**
     * Default key extractor: reads the key from a KeyGetter value, or throws when the class offers
     * no way to find it.
     */
    private final KeyFunc<Key, Val> mKeyFunc;


    private ValueHolder(Class<Val> valueClass, Map<Key, Val> values, ValueHolderConfig<Key, Val> config) {
        // mValues and mConfig must be set before the subjects are built. createMapSubject
        // snapshots the map under its lock, and both factories read the config.
        mValues = values;
        mConfig = config;
        mValueSubjects = new HashMap<>();
        mMapSubject = createMapSubject();
        // The list subject starts without a value. The subscription below feeds it at once,
        // because the map subject replays its seed snapshot, so list observers of a new holder
        // first see an empty list.
        mListSubject = createListSubject();
        // the list subject mirrors the values of every map snapshot
        mMapSubject.subject.map(map -> new ArrayList<>(map.values())).subscribe(mListSubject.subject);
        // A null value class, as from empty(), leaves replacement as the default merge and no
        // usable default key function.
        mDefaultMergeFunc = (valueClass != null && Mergable.class.isAssignableFrom(valueClass))
                ? this::mergeByMergable : this::mergeByReplacing;
        mKeyFunc = (valueClass != null && KeyGetter.class.isAssignableFrom(valueClass))
                ? this::getKeyFromGetter
                : this::getKeyNotPossible;
    }

    /**
     * Both empty and restore end here with a fresh HashMap, so a holder built by any factory
     * starts with no values.
     */
    private static <Key, Val> ValueHolder<Key, Val> empty(Class<Val> valueClass, ValueHolderConfig<Key, Val> config) {
        return new ValueHolder<>(valueClass, new HashMap<>(), config);
    }

    private static <Key, Val> ValueHolder<Key, Val> restore(Class<Val> valueClass, ValueHolderConfig<Key, Val> config) {
        return empty(valueClass, config);
    }

    /**
     * Fails early on a null builder, then builds the config and delegates.
     */
    public static <Key, Val> ValueHolder<Key, Val> empty(SimpleValueHolderConfig.Builder<Key, Val> configBuilder) {
        if (configBuilder == null) {
            throw new NullPointerException("configBuilder must not be null.");
        }
        return empty(configBuilder.build());
    }

    /**
     * The config's own value class decides the default merge and key functions.
     */
    public static <Key, Val> ValueHolder<Key, Val> empty(ValueHolderConfig<Key, Val> config) {
        if (config == null) {
            throw new NullPointerException("config must not be null.");
        }
        return empty(config.valueClass(), config);
    }

    /**
     * Without a config, no observable is decorated and no subscription callbacks run.
     */
    public static <Key, Val> ValueHolder<Key, Val> empty(Class<Val> valueClass) {
        return empty(valueClass, null);
    }

    public static <Key, Val> ValueHolder<Key, Val> empty() {
        return empty(null, null);
    }

    public static <Key, Val> ValueHolder<Key, Val> restore(SimpleValueHolderConfig.Builder<Key, Val> configBuilder) {
        if (configBuilder == null) {
            throw new NullPointerException("configBuilder must not be null.");
        }
        return restore(configBuilder.build());
    }

    public static <Key, Val> ValueHolder<Key, Val> restore(ValueHolderConfig<Key, Val> config) {
        if (config == null) {
            throw new NullPointerException("config must not be null.");
        }
        return restore(config.valueClass(), config);
    }

    public static <Key, Val> ValueHolder<Key, Val> restore(Class<Val> valueClass) {
        return restore(valueClass, null);
    }

    private ValueSubject<Map<Key, Val>> createMapSubject() {
        // Seeded with the content at construction; as a BehaviorSubject it then replays the latest
        // snapshot to each new subscriber.
        BehaviorSubject<Map<Key, Val>> subj = BehaviorSubject.createDefault(snapshotMap());
        Observable<Map<Key, Val>> obs = subj;
        if (mConfig != null) {
            // The callback reads the subject when the subscription happens, so the config gets the
            // snapshot current at that moment rather than the seed.
            obs = mConfig.decorateMap(obs.doOnSubscribe(
                    d -> mConfig.onMapSubscribed(d, subj.getValue())));
        }
        return new ValueSubject<>(subj, obs);
    }

    private ValueSubject<List<Val>> createListSubject() {
        // Created without a default; the constructor's subscription to the map subject supplies
        // its first list.
        BehaviorSubject<List<Val>> subj = BehaviorSubject.create();
        Observable<List<Val>> obs = subj;
        if (mConfig != null) {
            obs = mConfig.decorateList(obs.doOnSubscribe(
                    d -> mConfig.onListSubscribed(d, subj.getValue())));
        }
        return new ValueSubject<>(subj, obs);
    }

    private ValueSubject<Optional<Val>> createValueSubject(Key key, Val value) {
        // A missing key starts as Optional.absent(), so the subject holds an item even for keys
        // with no value.
        Optional<Val> initial = Optional.fromNullable(value);
        BehaviorSubject<Optional<Val>> subj = BehaviorSubject.createDefault(initial);
        Observable<Optional<Val>> obs = subj;
        if (mConfig != null) {
            obs = mConfig.decorateValue(key, obs.doOnSubscribe(
                    d -> mConfig.onValueSubscribed(d, key, subj.getValue().orNull())));
        }
        return new ValueSubject<>(subj, obs);
    }

    public List<Val> all() {
        synchronized (mValues) {
            // Returns a copy taken under the lock, so callers can iterate it while other threads
            // write.
            return new ArrayList<>(mValues.values());
        }
    }

    public Val get(Key key) {
        synchronized (mValues) {
            return mValues.get(key);
        }
    }

    public void visit(ValueVisitor<? super Key, ? super Val> visitor) {
        synchronized (mValues) {
            for (Map.Entry<Key, Val> e : mValues.entrySet()) {
                // The visitor runs while the lock is held, so it sees one consistent state, and
                // writers on other threads wait until it returns.
                visitor.onValue(e.getKey(), e.getValue());
            }
        }
    }

    public Observable<Map<Key, Val>> getMapObservable() {
        return mMapSubject.observable;
    }

    public Observable<List<Val>> getListObservable() {
        return mListSubject.observable;
    }

    public Observable<Optional<Val>> getObservable(Key key) {
        synchronized (mValues) {
            // Lookup and creation share the lock, so the seed matches the stored value and no
            // write can land in between and go unannounced.
            ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
            if (vs == null) {
                Val value = mValues.get(key);
                vs = createValueSubject(key, value);
                mValueSubjects.put(key, vs);
            }
            return vs.observable;
        }
    }

    public void reset(Iterable<? extends Val> values) {
        reset(values, null);
    }

    public void reset(Iterable<? extends Val> values, KeyFunc<Key, Val> keyFunc) {
        // A null keyFunc falls back to the default, which throws IllegalArgumentException for
        // value classes without KeyGetter.
        keyFunc = (keyFunc != null) ? keyFunc : mKeyFunc;
        Map<Key, Val> map = new HashMap<>();
        for (Val val : values) {
            Key key = keyFunc.getKey(val);
            // Values sharing a key keep only the later one. For example, A and B both keyed 1 give
            // {1: B}.
            map.put(key, val);
        }
        reset(map);
    }

    /**
     * Replaces the whole content. Keys missing from values or mapped to null are removed, and
     * values are replaced rather than merged even for Mergable classes. All changes go out as a
     * single map emission.
     */
    public void reset(Map<? extends Key, ? extends Val> values) {
        synchronized (mValues) {
            // Start from every current key and drop those present in the new content; what remains
            // was left out and will be removed. For example, current {a, b, c} and new {b, d}
            // leave a and c to remove.
            Set<Key> removeKeys = new HashSet<>(mValues.keySet());
            removeKeys.removeAll(values.keySet());
            Map<Key, Val> changedValues = new HashMap<>();
            for (Map.Entry<? extends Key, ? extends Val> e : values.entrySet()) {
                Key key = e.getKey();
                Val val = e.getValue();
                Val currentValue = mValues.get(key);
                // Replacement returns the stored instance when the new value equals it, so such
                // entries count as unchanged. A null new value against a stored one returns null,
                // and a null against nothing returns null with nothing to remove.
                Val newValue = mergeByReplacing(key, currentValue, val);
                if (newValue == null) {
                    // A null value removes the key, as put(key, null) does.
                    if (currentValue != null) {
                        removeKeys.add(key);
                    }
                } else if (currentValue != newValue) {
                    // The identity test above is enough because replacement hands back the stored
                    // instance for equal input.
                    mValues.put(key, newValue);
                    changedValues.put(key, newValue);
                }
            }
            // Keys nulled in the loop were added to removeKeys, so one removeAll covers both
            // missing and nulled keys.
            mValues.keySet().removeAll(removeKeys);
            boolean changed = !changedValues.isEmpty() || !removeKeys.isEmpty();
            if (changed) {
                // Per-key subjects are told after the snapshot, removals before updates, and only
                // for keys someone has asked to observe.
                mMapSubject.onNext(snapshotMap());
                for (Key key : removeKeys) {
                    ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                    if (vs != null) {
                        vs.onNext(Optional.absent());
                    }
                }
                for (Map.Entry<Key, Val> e : changedValues.entrySet()) {
                    ValueSubject<Optional<Val>> vs = mValueSubjects.get(e.getKey());
                    if (vs != null) {
                        vs.onNext(Optional.of(e.getValue()));
                    }
                }
            }
        }
    }

    public void put(Val value) {
        put(value, null);
    }

    public void put(Val value, KeyFunc<Key, Val> keyFunc) {
        // A null value is ignored because no key can be derived from it, unlike put(key, null),
        // which removes.
        if (value == null) {
            return;
        }
        keyFunc = (keyFunc != null) ? keyFunc : mKeyFunc;
        Key key = keyFunc.getKey(value);
        put(key, value);
    }

    public void put(Key key, Val value) {
        if (value != null) {
            synchronized (mValues) {
                Val currentValue = mValues.get(key);
                // For a value equal to the stored one this returns the stored instance, so the
                // identity test below skips writing and emitting.
                Val newValue = mergeByReplacing(key, currentValue, value);
                if (currentValue != newValue) {
                    mValues.put(key, newValue);
                    mMapSubject.onNext(snapshotMap());
                    ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                    if (vs != null) {
                        vs.onNext(Optional.of(newValue));
                    }
                }
            }
        } else {
            // A null value removes the key, and observers of that key get absent if it was
            // present.
            remove(key);
        }
    }

    public void put(Iterable<? extends Val> values) {
        put(values, null);
    }

    public void put(Iterable<? extends Val> values, KeyFunc<Key, Val> keyFunc) {
        // Reuses the batch merge with replacement, so the whole batch goes out as one snapshot.
        // Unlike reset, keys not in values stay and null values are skipped.
        merge(values, keyFunc, this::mergeByReplacing);
    }

    public void put(Map<? extends Key, ? extends Val> values) {
        // Like the Iterable form: one snapshot, existing keys outside values kept, null entries
        // skipped.
        merge(values, this::mergeByReplacing);
    }

    public void merge(Val value) {
        merge(value, null, null);
    }

    public void merge(Val value, MergeFunc<Key, Val> mergeFunc) {
        merge(value, null, mergeFunc);
    }

    public void merge(Val value, KeyFunc<Key, Val> keyFunc) {
        merge(value, keyFunc, null);
    }

    public void merge(Val value, KeyFunc<Key, Val> keyFunc, MergeFunc<Key, Val> mergeFunc) {
        // Ignored like put(null), since no key can be taken from null.
        if (value == null) {
            return;
        }
        keyFunc = (keyFunc != null) ? keyFunc : mKeyFunc;
        Key key = keyFunc.getKey(value);
        merge(key, value, mergeFunc);
    }

    public void merge(Key key, Val value) {
        merge(key, value, null);
    }

    public void merge(Key key, Val value, MergeFunc<Key, Val> mergeFunc) {
        if (value == null) {
            return;
        }
        synchronized (mValues) {
            // A null mergeFunc falls back to the class default chosen in the constructor.
            mergeFunc = (mergeFunc != null) ? mergeFunc : mDefaultMergeFunc;
            Val currentValue = mValues.get(key);
            // The merge function only runs when a value is already stored; the first value for a
            // key is stored as it is.
            Val newValue = (currentValue != null) ? mergeFunc.merge(key, currentValue, value) : value;
            // The built-in functions return the stored instance for equal input, so this identity
            // test suppresses no-op emissions. A custom function that returns a new object always
            // counts as a change.
            if (newValue != currentValue) {
                mValues.put(key, newValue);
                mMapSubject.onNext(snapshotMap());
                ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                if (vs != null) {
                    vs.onNext(Optional.of(newValue));
                }
            }
        }
    }

    public void merge(Iterable<? extends Val> values) {
        merge(values, null, null);
    }

    public void merge(Iterable<? extends Val> values, MergeFunc<Key, Val> mergeFunc) {
        merge(values, null, mergeFunc);
    }

    public void merge(Iterable<? extends Val> values, KeyFunc<Key, Val> keyFunc) {
        merge(values, keyFunc, null);
    }

    public void merge(Iterable<? extends Val> values, KeyFunc<Key, Val> keyFunc, MergeFunc<Key, Val> mergeFunc) {
        keyFunc = (keyFunc != null) ? keyFunc : mKeyFunc;
        mergeFunc = (mergeFunc != null) ? mergeFunc : mDefaultMergeFunc;
        synchronized (mValues) {
            // Holds the final value per key, so a key hit twice in one batch is emitted once with
            // its last result. For example, with nothing stored for k, merging v1 then v2 stores
            // v1 and then merges v2 into it, giving one snapshot and one per-key item.
            Map<Key, Val> changedValues = new HashMap<>();
            for (Val value : values) {
                // A null value is skipped, as merge(null) does.
                if (value == null) {
                    continue;
                }
                Key key = keyFunc.getKey(value);
                Val currentValue = mValues.get(key);
                Val newValue = (currentValue != null) ? mergeFunc.merge(key, currentValue, value) : value;
                if (currentValue != newValue) {
                    mValues.put(key, newValue);
                    changedValues.put(key, newValue);
                }
            }
            // Nothing is emitted when every value was null or unchanged, including for an empty
            // batch.
            if (!changedValues.isEmpty()) {
                mMapSubject.onNext(snapshotMap());
                for (Map.Entry<Key, Val> e : changedValues.entrySet()) {
                    Key key = e.getKey();
                    ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                    if (vs != null) {
                        Val newValue = e.getValue();
                        vs.onNext(Optional.of(newValue));
                    }
                }
            }
        }
    }

    public void merge(Map<? extends Key, ? extends Val> values) {
        merge(values, null);
    }

    public void merge(Map<? extends Key, ? extends Val> values, MergeFunc<Key, Val> mergeFunc) {
        mergeFunc = (mergeFunc != null) ? mergeFunc : mDefaultMergeFunc;
        synchronized (mValues) {
            // Map keys are distinct, so each key is merged at most once. Emission follows the same
            // order as the Iterable form.
            Map<Key, Val> changedValues = new HashMap<>();
            for (Map.Entry<? extends Key, ? extends Val> e : values.entrySet()) {
                Key key = e.getKey();
                Val value = e.getValue();
                // A null value is skipped, as merge(key, null) does.
                if (value == null) {
                    continue;
                }
                Val currentValue = mValues.get(key);
                Val newValue = (currentValue != null) ? mergeFunc.merge(key, currentValue, value) : value;
                if (currentValue != newValue) {
                    mValues.put(key, newValue);
                    changedValues.put(key, newValue);
                }
            }
            if (!changedValues.isEmpty()) {
                mMapSubject.onNext(snapshotMap());
                for (Map.Entry<Key, Val> e : changedValues.entrySet()) {
                    Key key = e.getKey();
                    ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                    if (vs != null) {
                        Val newValue = e.getValue();
                        vs.onNext(Optional.of(newValue));
                    }
                }
            }
        }
    }

    public void remove(Key key) {
        synchronized (mValues) {
            // Stored values are never null, since every write path skips or removes on null. A
            // null result therefore means the key was absent, and nothing is emitted.
            boolean changed = mValues.remove(key) != null;
            if (changed) {
                mMapSubject.onNext(snapshotMap());
                ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                if (vs != null) {
                    vs.onNext(Optional.absent());
                }
            }
        }
    }

    public void removeAll(Iterable<? extends Key> keys) {
        synchronized (mValues) {
            // Only keys that were present are gathered, so absent or repeated keys in the input
            // add no emissions, and one snapshot covers all removals.
            Set<Key> changed = new HashSet<>();
            for (Key key : keys) {
                Val v = mValues.remove(key);
                if (v != null) {
                    changed.add(key);
                }
            }
            if (!changed.isEmpty()) {
                mMapSubject.onNext(snapshotMap());
                for (Key key : changed) {
                    ValueSubject<Optional<Val>> vs = mValueSubjects.get(key);
                    if (vs != null) {
                        vs.onNext(Optional.absent());
                    }
                }
            }
        }
    }

    /**
     * Each subscriber gets its own copy taken under the lock, so later writes don't alter a
     * snapshot it already holds.
     */
    private Map<Key, Val> snapshotMap() {
        synchronized (mValues) {
            return new HashMap<>(mValues);
        }
    }

    /**
     * Merges only when the values differ; identical or equal input returns the stored instance, so
     * callers see no change. currentValue is non-null on every call from this class, because the
     * merge paths check for a stored value first.
     */
    private Val mergeByMergable(Key key, Val currentValue, Val newValue) {
        if (currentValue != newValue && (currentValue == null || !currentValue.equals(newValue))) {
            return ((Mergable<Val>) currentValue).merge(newValue);
        }
        return currentValue;
    }

    /**
     * Returns the new value only when it differs both by identity and by equals, otherwise the
     * stored one, which callers compare by identity to detect change. Against a null stored value,
     * any non-null new value is returned.
     */
    private Val mergeByReplacing(Key key, Val currentValue, Val newValue) {
        if (currentValue != newValue && (currentValue == null || !currentValue.equals(newValue))) {
            return newValue;
        }
        return currentValue;
    }

    private Key getKeyFromGetter(Val value) {
        // Unchecked cast; the constructor picks this function only when the value class implements
        // KeyGetter.
        return ((KeyGetter<Key>) value).getKey();
    }

    private Key getKeyNotPossible(Val value) {
        // Default when the value class gives no key, so key-less put and merge calls with a
        // non-null value fail unless a KeyFunc is passed.
        throw new IllegalArgumentException("Missing KeyFunc, unable to determine key for value.");
    }

    /**
     * Pairs the subject that receives values with the observable handed to subscribers, which may
     * be the config-decorated form of it; emissions always go to the raw subject.
     */
    private static class ValueSubject<V> {
        final BehaviorSubject<V> subject;
        final Observable<V> observable;

        ValueSubject(BehaviorSubject<V> subject, Observable<V> observable) {
            this.subject = subject;
            this.observable = observable;
        }

        void onNext(V value) {
            subject.onNext(value);
        }
    }
}
