/*
 * Groups candidate permissions by scope and records each scope in a SelectorForest. For a given
 * scope, this lets the permissions granted on it and on the scopes along its path to the root be
 * gathered together. The evaluator fills a fresh instance for each query and then reads from it.
 */
package com.bravivex.utils.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ScopedPermissions<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    >
{
    /**
     * A HashMap keyed by scope, so lookups depend on the scope's equals and hashCode.
     */
    private final Map<Scope, List<Perm>> mPermissionsMap = new HashMap<>();
    private final SelectorForest<Scope> mScopeForest = new SelectorForest<>();

    public ScopedPermissions() {
    }

    public void add(Perm permission) {
        Scope scope = permission.getScope();
        List<Perm> perms = mPermissionsMap.get(scope);
        if(perms == null) {
            perms = new ArrayList<>();
            mPermissionsMap.put(scope, perms);
        }
        perms.add(permission);
        mScopeForest.add(scope);
    }

    public Set<Scope> getAllScopes() {
        // Returns the map's live key view, not a copy.
        return mPermissionsMap.keySet();
    }

    public Set<Scope> getLeafScopes() {
        return new HashSet<>(mScopeForest.getLeafes());
    }

    public List<Perm> getPermissions(Scope scope) {
        List<Perm> perms = mPermissionsMap.get(scope);
        if(perms == null) {
            // Only scopes added through add are valid here; any other scope throws.
            throw new IllegalArgumentException("invalid scope given");
        }
        return perms;
    }

    /**
     * Collects the permissions of each scope on the forest path, in path order, and skips path
     * scopes that hold none.
     */
    public List<Perm> getAffectingPermissions(Scope scope) {
        List<Scope> pathScopes = mScopeForest.getPathToRoot(scope);
        List<Perm> res = new ArrayList<>();
        for(Scope pathScope : pathScopes) {
            List<Perm> perms = mPermissionsMap.get(pathScope);
            if(perms != null) {
                res.addAll(perms);
            }
        }
        return res;
    }
}
