/*
 * Time window with an optional inclusive start and an optional exclusive end, where a null bound
 * leaves that side open. The factories build windows, contains and intersects test them, intersect
 * combines two, and compareTo orders them by start and then by end.
 */
package com.bravivex.utils.security;

import com.lorrirel.utils.CompareUtils;

public class Validity implements Comparable<Validity> {

    private final static Validity UNRESTRICTED = new Validity(null, null);

    private final Long validFrom;
    private final Long expiresAt;

    private Validity(Long validFrom, Long expiresAt) {
        this.validFrom = validFrom;
        this.expiresAt = expiresAt;
    }

    public static Validity unrestricted() {
        return UNRESTRICTED;
    }

    public static Validity validFrom(long validFrom) {
        return range(validFrom, null);
    }

    public static Validity expiresAt(long validTo) {
        return range(null, validTo);
    }

    public static Validity range(long validFrom, long expiresAt) {
        return new Validity(validFrom, expiresAt);
    }

    /**
     * When both bounds are null, the shared unrestricted instance is reused. equals compares by
     * value, so callers need not rely on identity.
     */
    public static Validity range(Long validFrom, Long expiresAt) {
        if (validFrom == null && expiresAt == null) {
            // minor optimization
            return UNRESTRICTED;
        } else {
            // general case
            return new Validity(validFrom, expiresAt);
        }
    }

    public Long getValidFrom() {
        return validFrom;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Takes the later start and the earlier end via CompareUtils, and returns null instead of a
     * Validity when the result is empty: for [5,10) and [10,20), start 10 is not before end 10, so
     * the result is null.
     */
    public Validity intersect(Validity other) {
        Long validFrom = CompareUtils.maxNonNull(this.validFrom, other.validFrom);
        Long expiresAt = CompareUtils.minNonNull(this.expiresAt, other.expiresAt);

        return (validFrom != null && expiresAt != null && validFrom >= expiresAt) ? null : Validity.range(validFrom, expiresAt);
    }

    /**
     * The start is inclusive and the end exclusive: [5,10) contains 5 and 9 but not 10.
     */
    public boolean contains(long at) {
        return (validFrom == null || validFrom <= at) && (expiresAt == null || at < expiresAt);
    }

    /**
     * Overlap test with strict comparisons, so windows that only touch, such as [5,10) and
     * [10,20), do not intersect, which matches intersect returning null for them.
     */
    public boolean intersects(Validity other) {
        return (other.validFrom == null || expiresAt == null || other.validFrom < expiresAt) && (validFrom == null || other.expiresAt == null || validFrom < other.expiresAt);
    }

    /**
     * Equal starts are ordered by end, with a null end sorting last; otherwise a null start sorts
     * first. So (null,5) < (1,5) < (1,9) < (1,null).
     */
    @Override
    public int compareTo(Validity other) {
        if (CompareUtils.equals(this.validFrom, other.validFrom)) {
            if (CompareUtils.equals(this.expiresAt, other.expiresAt)) {
                return 0;
            } else if (this.expiresAt == null) {
                return 1;
            } else if (other.expiresAt == null) {
                return -1;
            } else {
                return this.expiresAt.compareTo(other.expiresAt);
            }
        } else if (this.validFrom == null) {
            return -1;
        } else if (other.validFrom == null) {
            return 1;
        } else {
            return this.validFrom.compareTo(other.validFrom);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Validity validity = (Validity) o;

        if (validFrom != null ? !validFrom.equals(validity.validFrom) : validity.validFrom != null) return false;
        return expiresAt != null ? expiresAt.equals(validity.expiresAt) : validity.expiresAt == null;
    }

    @Override
    public int hashCode() {
        int result = validFrom != null ? validFrom.hashCode() : 0;
        result = 31 * result + (expiresAt != null ? expiresAt.hashCode() : 0);
        return result;
    }
}
