/*
 * Wraps a UUID as a peer's identity. Equality and hash are those of the UUID, so ids made by
 * create, fromString or random compare by value.
 */
package com.lorrirel.datasync.peers;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies a peer by a UUID. toString() gives the bare UUID string, which fromString() reads
 * back.
 */
public final class PeerId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID mUUID;

    private PeerId(UUID uuid) {
        // Rejecting null here lets equals and hashCode skip null checks. Every factory passes
        // through this constructor.
        if (uuid == null) {
            throw new NullPointerException("uuid");
        }
        mUUID = uuid;
    }

    public static PeerId create(UUID uuid) {
        return new PeerId(uuid);
    }

    public static PeerId fromString(String str) {
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID.
        return new PeerId(UUID.fromString(str));
    }

    public static PeerId random() {
        return new PeerId(UUID.randomUUID());
    }

    public UUID getUUID() {
        return mUUID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PeerId)) return false;
        return mUUID.equals(((PeerId) o).mUUID);
    }

    @Override
    public int hashCode() {
        return mUUID.hashCode();
    }

    @Override
    public String toString() {
        return mUUID.toString();
    }
}
