package com.lorrirel.datasync.repository;

/**
 * A named partition of records, such as "ship/&lt;uuid&gt;". Realms are equal when their names are
 * equal. {@link #none()} is a sentinel that stands for "no realm".
 */
public final class Realm {

    private static final Realm NONE = new Realm(null);

    private final String mName;

    private Realm(String name) {
        mName = name;
    }

    /**
     * A null or empty name throws IllegalArgumentException; use none() for "no realm".
     */
    public static Realm withName(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("realm name must not be null or empty");
        }
        return new Realm(name);
    }

    public static Realm none() {
        return NONE;
    }

    public boolean isNone() {
        return mName == null;
    }

    /**
     * Null for the none() realm.
     */
    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Realm realm = (Realm) o;
        return mName != null ? mName.equals(realm.mName) : realm.mName == null;
    }

    @Override
    public int hashCode() {
        return mName != null ? mName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return mName != null ? mName : "<none>";
    }
}
