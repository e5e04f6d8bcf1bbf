/*
 * Owns the mutable permission list and shares that same list with one evaluator. It also derives
 * new permissions from existing derivable ones. add, remove and clear lock the list, which matches
 * the lock the evaluator takes when it copies the list. derivePermission asks the evaluator for
 * combinations over a period and turns each one into a new permission through the factory. The
 * derived permissions are returned to the caller and are not added to the list.
 */
package com.bravivex.utils.permission;

import com.bravivex.utils.security.Validity;
import com.lorrirel.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionManager<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    >
{
    private final PermissionFactory<Actor, Scope, Subject, Type, Mode, Perm> mFactory;
    private final List<Perm> mPermissions;
    private final PermissionEvaluator<Actor, Scope, Subject, Type, Mode, Perm> mEvaluator;

    public PermissionManager(PermissionFactory<Actor, Scope, Subject, Type, Mode, Perm> factory) {
        mFactory = factory;
        mPermissions = new ArrayList<>();
        // The evaluator receives the same list instance, so later add, remove and clear calls
        // affect its searches.
        mEvaluator = new PermissionEvaluator<>(mPermissions);
    }

    /**
     * Lets the type parameters be inferred from the factory argument alone.
     */
    public static <
            Actor extends Selector<Actor>,
            Scope extends Selector<Scope>,
            Subject extends Selector<Subject>,
            Type,
            Mode,
            Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>,
            PermFact extends PermissionFactory<Actor, Scope, Subject, Type, Mode, Perm>
        >
    PermissionManager<Actor, Scope, Subject, Type, Mode, Perm> create(PermFact factory) {
        return new PermissionManager<Actor, Scope, Subject, Type, Mode, Perm>(factory);
    }

    public PermissionEvaluator<Actor, Scope, Subject, Type, Mode, Perm> getEvaluator() {
        return mEvaluator;
    }

    /**
     * Uses only derivable source permissions, because true is passed as requireDerivable. It
     * builds one new permission per matching scope, with that combination's members as parents and
     * the requested actor, scope, subject, allow, modes and validity. The result is an empty list
     * if nothing matches. validity must be non-null, because the evaluator throws otherwise. To
     * make the results effective, the caller must pass them to add.
     */
    public List<Perm> derivePermission(
        boolean derivable,
        Scope scope,
        Validity validity,
        Actor actor,
        Subject subject,
        TypeSet<Type> requiredAllow,
        TypeSet<Mode> requiredModes
    ) {
        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> combinations =
            mEvaluator.findAll(scope, validity, actor, subject, requiredAllow, requiredModes, true);
        return CollectionUtils.<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>, Perm>map(
            combinations, c ->createPermission(c.getPermissions(),
                                               derivable, actor, scope, subject,
                                               requiredAllow, requiredModes, validity)
        );
    }

    public void add(Perm permission) {
        // Locks on the list itself, the same object the evaluator synchronizes on while it copies.
        synchronized(mPermissions) {
            mPermissions.add(permission);
        }
    }

    public void remove(Perm permission) {
        synchronized(mPermissions) {
            // List.remove(Object) removes only the first element equal to the argument.
            mPermissions.remove(permission);
        }
    }

    public void clear() {
        synchronized(mPermissions) {
            mPermissions.clear();
        }
    }

    private Perm createPermission(
        List<Perm> parents, boolean derivable, Actor actor, Scope scope, Subject subject,
        TypeSet<Type> allow, TypeSet<Mode> modes, Validity validity
    ) {
        // Defaults: null parents become an empty list, null allow and modes become TypeSet.all(),
        // and a null validity becomes unrestricted.
        parents = (parents != null) ? parents : Collections.emptyList();
        allow = allow != null ? allow : TypeSet.all();
        modes = modes != null ? modes : TypeSet.all();
        validity = validity != null ? validity : Validity.unrestricted();
        return mFactory.createPermission(parents,
                                         derivable, actor, scope, subject, allow, modes, validity);
    }
}
