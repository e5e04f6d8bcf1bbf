/*
 * Describes one grant: an actor acting in a scope on a subject, with allowed types and modes, a
 * validity period, the parent permissions it came from, and whether it may be used to derive
 * further permissions.
 */
package com.bravivex.utils.permission;

import com.bravivex.utils.security.Validity;

import java.util.List;

public interface Permission<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Parent extends Permission
    >
{
    List<Parent> getParents();
    boolean isDerivable();
    Actor getActor();
    Scope getScope();
    Subject getSubject();
    TypeSet<Type> getAllow();
    TypeSet<Mode> getModes();
    Validity getValidity();
}
