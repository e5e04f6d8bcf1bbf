/*
 * Wraps a repository Realm together with its slash-separated name and that name split into parts,
 * so a realm can be addressed by any one of the three. Each public factory validates its one input
 * and funnels into the private from, which derives the two missing values. Equality and hashing
 * use only the name, and toString returns it.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.utils.StringUtils;

public class DataRealm {
    private final Realm mRealm;
    private final String mName;
    private final String[] mParts;

    private DataRealm(Realm realm, String name, String[] parts) {
        mRealm = realm;
        mName = name;
        mParts = parts;
    }

    public static DataRealm from(Realm realm) {
        // A Realm reporting isNone is rejected as well as null, so the private from derives the
        // name from realm.getName().
        if ((realm == null) || realm.isNone()) throw new IllegalArgumentException("realm must not be null or none");
        return from(realm, null, null);
    }

    public static DataRealm from(String name) {
        if ((name == null) || name.isEmpty()) throw new IllegalArgumentException("name must not be null or empty");
        return from(null, name, null);
    }

    /**
     * A single String argument resolves to from(String) instead, because Java prefers the
     * non-varargs overload. This one is reached with two or more parts or an explicit array.
     */
    public static DataRealm from(String... parts) {
        if ((parts == null) || (parts.length == 0)) throw new IllegalArgumentException("parts must not be null or empty");
        return from(null, null, parts);
    }

    private static DataRealm from(Realm realm, String name, String[] parts) {
        // If neither 'realm' nor 'name', 'parts' are specified then there is no realm.
        if (name == null) {
            // A given name wins. Otherwise the Realm's name is used, and failing that the parts
            // joined with "/", so parts {"a","b"} give "a/b".
            if (realm != null) name = realm.getName();
            else if (parts == null) return null;
            else name = StringUtils.join("/", (Object[])parts);
        }

        // Missing parts are split from the name, so "a/b" yields {"a","b"}. A Realm is created by
        // name when only a name or parts were given.
        if (parts == null) parts = name.split("/");
        if (realm == null) realm = Realm.withName(name);

        return new DataRealm(realm, name, parts);
    }

    public Realm getRealm() { return mRealm; }

    public String getName() { return mName; }

    public String[] getParts() { return mParts; }

    public int getPartCount() { return mParts.length; }

    public String getPart(int index) { return mParts[index]; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataRealm dataRealm = (DataRealm) o;
        // Only the name counts, so two instances wrapping different Realm objects with the same
        // name are equal.
        return mName.equals(dataRealm.mName);
    }

    @Override
    public int hashCode() { return mName.hashCode(); }

    @Override
    public String toString() { return mName; }
}
