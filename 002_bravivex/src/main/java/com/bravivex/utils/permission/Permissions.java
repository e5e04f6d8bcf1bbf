/*
 * Unions the allow types or the modes of a collection of permissions, starting from
 * TypeSet.none(). The evaluator uses these unions to test whether a group covers a requirement. An
 * empty collection yields none().
 */
package com.bravivex.utils.permission;

import java.util.Collection;

public class Permissions {
    public static <
            T,
            P extends Permission<?, ?, ?, T, ?, ?>
        >
    TypeSet<T> getAllow(Collection<? extends P> permissions) {
        TypeSet<T> res = TypeSet.none();
        for(P perm : permissions) {
            // The result of addAll is assigned back to res, so the returned set is the one that
            // accumulates.
            res = res.addAll(perm.getAllow());
        }
        return res;
    }

    public static <
            M,
            P extends Permission<?, ?, ?, ?, M, ?>
        >
    TypeSet<M> getModes(Collection<? extends P> permissions) {
        TypeSet<M> res = TypeSet.none();
        for(P perm : permissions) {
            res = res.addAll(perm.getModes());
        }
        return res;
    }
}
