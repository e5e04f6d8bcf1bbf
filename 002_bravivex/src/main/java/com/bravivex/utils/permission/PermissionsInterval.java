/*
 * Ties a time interval to the permissions valid over it, so that interval segmentation can work on
 * permission validity. with and map turn each validity into start and end values, with open bounds
 * mapped to the extremes of long. trim and blend are the hooks the AbstractInterval machinery
 * calls to cut and merge intervals: trim keeps the permission list and blend concatenates two
 * lists.
 */
package com.bravivex.utils.permission;

import com.bravivex.utils.interval.AbstractInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PermissionsInterval<P extends Permission> extends AbstractInterval<PermissionsInterval<P>> {
    private final List<P> mPermissions;

    private PermissionsInterval(List<P> permissions, long start, long end) {
        super(start, end);
        mPermissions = permissions;
    }

    private PermissionsInterval(P permission, long start, long end) {
        // Wraps the single permission in an immutable single-element list.
        this(Collections.singletonList(permission), start, end);
    }

    public static <P extends Permission> PermissionsInterval<P> with(P permission) {
        Long validFrom = permission.getValidity().getValidFrom();
        Long expiresAt = permission.getValidity().getExpiresAt();
        long start = mappedStart(validFrom);
        long end = mappedEnd(expiresAt);
        return new PermissionsInterval<>(permission, start, end);
    }

    public static <P extends Permission>
    List<PermissionsInterval<P>> map(Collection<? extends P> permissions) {
        List<PermissionsInterval<P>> res = new ArrayList<>(permissions.size());
        for(P perm : permissions) {
            res.add(with(perm));
        }
        return res;
    }

    public List<P> getPermissions() {
        return mPermissions;
    }

    @Override
    public PermissionsInterval<P> trim(long start, long end) {
        // The trimmed piece shares the same list instance as the original.
        return new PermissionsInterval<>(mPermissions, start, end);
    }

    @Override
    public PermissionsInterval<P> blend(PermissionsInterval<P> other, long start, long end) {
        // The lists are concatenated with this interval's permissions first and no duplicate
        // removal, so a permission held by both sides appears twice.
        List<P> ps = new ArrayList<>(mPermissions.size() + other.mPermissions.size());
        ps.addAll(mPermissions);
        ps.addAll(other.mPermissions);

        return new PermissionsInterval<P>(ps, start, end);
    }

    public static long mappedStart(Long validFrom) {
        // Example: a validity with no start that expires at 500 maps to the range Long.MIN_VALUE
        // to 500.
        return validFrom != null ? validFrom : Long.MIN_VALUE;
    }

    public static long mappedEnd(Long expiresAt) {
        return expiresAt != null ? expiresAt : Long.MAX_VALUE;
    }
}
