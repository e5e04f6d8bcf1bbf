/*
 * Lets PermissionManager build concrete permission objects when it derives new ones, without
 * knowing their class. The manager replaces null parents, allow, modes and validity with defaults
 * before it calls the factory.
 */
package com.bravivex.utils.permission;

import com.bravivex.utils.security.Validity;

import java.util.List;

public interface PermissionFactory<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    >
{
    Perm createPermission(
        List<Perm> parents,
        boolean derivable,
        Actor actor,
        Scope scope,
        Subject subject,
        TypeSet<Type> allow,
        TypeSet<Mode> modes,
        Validity validity
    );
}
