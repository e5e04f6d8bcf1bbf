/*
 * Holds at most one payload per quality in an EnumMap wrapped read-only. Every add copies the map
 * into a new instance, so existing instances never change and can be shared. NONE is the empty
 * starting point that one and with build on. Iteration, getAll and toString follow EnumMap key
 * order, which is the declaration order LOW, MEDIUM, HIGH.
 */
package com.lorrirel.datasync.repository.record.payload;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Immutable collection of at most one payload per quality, iterated from LOW to HIGH. Adding a
 * payload of a quality already present replaces the old one.
 */
public final class PayloadsByQuality implements Iterable<Payload> {

    /**
     * One shared empty instance is enough because nothing can change it once built.
     */
    private static final PayloadsByQuality NONE = new PayloadsByQuality(new EnumMap<>(Quality.class));

    private final Map<Quality, Payload> mPayloads;

    /**
     * The map is wrapped, not copied, so callers must pass a fresh map they no longer touch, as
     * add does.
     */
    private PayloadsByQuality(EnumMap<Quality, Payload> payloads) {
        mPayloads = Collections.unmodifiableMap(payloads);
    }

    public static PayloadsByQuality none() {
        return NONE;
    }

    public static PayloadsByQuality one(Payload payload) {
        return NONE.add(payload);
    }

    /**
     * Payloads are added in argument order, so with two LOW payloads the second one is kept.
     */
    public static PayloadsByQuality with(Payload... payloads) {
        PayloadsByQuality res = NONE;
        for (Payload payload : payloads) {
            res = res.add(payload);
        }
        return res;
    }

    public PayloadsByQuality add(Payload payload) {
        if (payload == null) {
            throw new IllegalArgumentException("payload must not be null");
        }
        // Copying first leaves this instance unchanged; with three qualities a copy holds at most
        // three entries.
        EnumMap<Quality, Payload> payloads = new EnumMap<>(Quality.class);
        payloads.putAll(mPayloads);
        // put replaces any payload already stored under the same quality.
        payloads.put(payload.getQuality(), payload);
        return new PayloadsByQuality(payloads);
    }

    /**
     * Null when there is no payload of that quality.
     */
    public Payload get(Quality quality) {
        return mPayloads.get(quality);
    }

    public boolean isEmpty() {
        return mPayloads.isEmpty();
    }

    /**
     * Returns a read-only view in quality order, backed by the unmodifiable map.
     */
    public Collection<Payload> getAll() {
        return mPayloads.values();
    }

    @Override
    public Iterator<Payload> iterator() {
        return mPayloads.values().iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equal when the same qualities map to payloads that are equal by Payload.equals.
        return mPayloads.equals(((PayloadsByQuality) o).mPayloads);
    }

    @Override
    public int hashCode() {
        return mPayloads.hashCode();
    }

    @Override
    public String toString() {
        return mPayloads.values().toString();
    }
}
