package com.lorrirel.datasync.repository.record;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named tag a record is published on. Channels are equal when their names are equal.
 */
public final class Channel {

    private final String mName;

    private Channel(String name) {
        mName = name;
    }

    public static Channel withName(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("channel name must not be null or empty");
        }
        return new Channel(name);
    }

    /**
     * A read-only set with one channel per distinct name.
     */
    public static Set<Channel> withNames(String... names) {
        Set<Channel> channels = new LinkedHashSet<>();
        for (String name : names) {
            channels.add(withName(name));
        }
        return Collections.unmodifiableSet(channels);
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mName.equals(((Channel) o).mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }
}
