/*
 * Pairs a scope with a group of permissions that are tested together. The static combinations
 * methods build such groups from every subset of a permission list, and the evaluator checks each
 * group against its requirements.
 */
package com.bravivex.utils.permission;

import com.lorrirel.math.Combinatorics;
import com.lorrirel.utils.CollectionUtils;

import java.util.List;

public class PermissionCombination<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    >
{
    private Scope mScope;
    private List<Perm> mPermissions;

    /**
     * Stores the given list reference directly; the list is not copied.
     */
    PermissionCombination(Scope scope, List<Perm> permissions) {
        mScope = scope;
        mPermissions = permissions;
    }

    public static <
        Actor extends Selector<Actor>, Scope extends Selector<Scope>, Subject extends Selector<Subject>,
        Type, Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    > List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> combinations(
        Scope scope, List<Perm> permissions, int maxCardinality
    ) {
        // Asks Combinatorics.powerset for subsets with between 1 and maxCardinality members,
        // passing a comparator on validity. The evaluator takes the first matching group, so the
        // order of this list decides which group wins.
        List<List<Perm>> combinations = Combinatorics.<Perm>powerset(permissions, 1, maxCardinality,
                (a, b) -> a.getValidity().compareTo(b.getValidity()));
        return CollectionUtils.<List<Perm>, PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>>map(
                combinations, permsSet-> new PermissionCombination(scope, permsSet));
    }

    public static <
        Actor extends Selector<Actor>, Scope extends Selector<Scope>, Subject extends Selector<Subject>,
        Type, Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    > List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> combinations(
        Scope scope, List<Perm> permissions
    ) {
        // Integer.MAX_VALUE puts no cap on subset size, so every non-empty subset is produced.
        return combinations(scope, permissions, Integer.MAX_VALUE);
    }

    public Scope getScope() {
        return mScope;
    }

    public List<Perm> getPermissions() {
        return mPermissions;
    }
}
