/*
 * Searches a shared permission list for groups of permissions that together grant the required
 * allow types and modes to an actor on a subject in a scope, either at one instant or across a
 * whole validity period. The public find and has methods check their arguments and delegate to
 * findImpl. findImpl filters candidates, groups them by scope, and then calls findCombination for
 * an instant or findSegmentedCombination for a period. The list passed to the constructor is
 * copied under its own lock, so code that changes it must synchronize on the same list.
 */
package com.bravivex.utils.permission;

import com.bravivex.utils.interval.Segments;
import com.bravivex.utils.security.Validity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionEvaluator<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Perm extends Permission<Actor, Scope, Subject, Type, Mode, Perm>
    >
{
    /**
     * This is the caller's list, not a copy, so additions made by the owner are seen by later
     * searches.
     */
    private final List<Perm> mPermissions;
    /**
     * Caps each tested group at four permissions, so a grant that needs five or more permissions
     * together is not found.
     */
    private static final int MAX_PERMISSIONS_PER_COMBINATION = 4;

    public PermissionEvaluator(List<Perm> permissions) {
        mPermissions = permissions;
    }

    /**
     * Returns at most one combination per evaluated scope; a null scope means every scope held by
     * a matching permission is tried.
     */
    public List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> findAll(
        Scope scope, long at, Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes, boolean requireDerivable
    ) {
        checkNotNull("actor", actor);
        checkNotNull("subject", subject);
        checkNotNull("requiredAllow", requiredAllow);
        checkNotNull("requiredModes", requiredModes);

        return findImpl(false, scope, at, null, actor, subject, requiredAllow, requiredModes, requireDerivable);
    }

    /**
     * Period form: each returned combination must cover the requirements throughout the validity,
     * not only at one instant.
     */
    public List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> findAll(
        Scope scope, Validity validity, Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes, boolean requireDerivable
    ) {
        checkNotNull("validity", validity);
        checkNotNull("actor", actor);
        checkNotNull("subject", subject);
        checkNotNull("requiredAllow", requiredAllow);
        checkNotNull("requiredModes", requiredModes);

        return findImpl(false, scope, null, validity, actor, subject, requiredAllow, requiredModes, requireDerivable);
    }

    /**
     * Stops after the first scope that yields a combination and returns null when none does.
     */
    public PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm> findAny(
        Scope scope, long at, Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes, boolean requireDerivable
    ) {
        checkNotNull("actor", actor);
        checkNotNull("subject", subject);
        checkNotNull("requiredAllow", requiredAllow);
        checkNotNull("requiredModes", requiredModes);

        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> res = findImpl(
            true, scope, at, null, actor, subject, requiredAllow, requiredModes, requireDerivable);
        return res.isEmpty() ? null : res.get(0);
    }

    public PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm> findAny(
        Scope scope, Validity validity, Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes, boolean requireDerivable
    ) {
        checkNotNull("validity", validity);
        checkNotNull("actor", actor);
        checkNotNull("subject", subject);
        checkNotNull("requiredAllow", requiredAllow);
        checkNotNull("requiredModes", requiredModes);

        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> res = findImpl(
            true, scope, null, validity, actor, subject, requiredAllow, requiredModes, requireDerivable);
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * True exactly when the instant form of findAny finds a combination.
     */
    public boolean hasPermission(
        Scope scope, long at, Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes,
        boolean requireDerivable
    ) {
        return findAny(scope, at, actor, subject, requiredAllow, requiredModes, requireDerivable) != null;
    }

    /**
     * True exactly when the period form of findAny finds a combination.
     */
    public boolean hasPermission(
        Scope scope, Validity validity, Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes,
        boolean requireDerivable
    ) {
        return findAny(scope, validity, actor, subject, requiredAllow, requiredModes, requireDerivable) != null;
    }

    /**
     * Public callers pass exactly one of validAt or validity; validAt selects instant matching and
     * validity selects segmented matching.
     */
    private List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> findImpl(
        boolean stopWithFirstCombination,
        Scope scope, Long validAt, Validity validity,
        Actor actor, Subject subject,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes,
        boolean requireDerivable
    ) {
        if (validity == null && validAt == null) {
            // Public callers can't reach this branch, because the primitive at is boxed to a
            // non-null Long; it guards direct calls.
            throw new NullPointerException("valitidy or at must not be null");
        }

        ScopedPermissions<Actor, Scope, Subject, Type, Mode, Perm> candidates = new ScopedPermissions<>();

        // a copy is created to mitigate locking
        List<Perm> permissions;
        // The copy is taken under the same lock that PermissionManager uses for writes. Filtering
        // then runs without holding the lock and isn't disturbed by concurrent add or remove.
        synchronized(mPermissions) {
            permissions = new ArrayList<>(mPermissions);
        }

        for(Perm perm : permissions) {
            // A permission becomes a candidate only if all of these hold: it is derivable when
            // that is required; it is valid at the instant or overlaps the period; its scope
            // contains or equals the requested one (any scope if null); its actor and subject
            // contain or equal the requested ones; it is "all" wherever the requirement is "all";
            // and it shares at least one required type and one required mode. For example, with
            // required allow {A, B}, a permission allowing only {A} still passes here, because its
            // partner is chosen later.
            if( (!requireDerivable || perm.isDerivable())
                && ((validAt != null) ? perm.getValidity().contains(validAt) : perm.getValidity().intersects(validity))
                && (scope == null || perm.getScope().containsOrEquals(scope))
                && perm.getActor().containsOrEquals(actor)
                && perm.getSubject().containsOrEquals(subject)
                && (!requiredAllow.isAll() || perm.getAllow().isAll())
                && perm.getAllow().containsAny(requiredAllow)
                && (!requiredModes.isAll() || perm.getModes().isAll())
                && perm.getModes().containsAny(requiredModes)
            ) {
                candidates.add(perm);
            }
        }

        // With a fixed scope only that scope is evaluated; otherwise each distinct scope of any
        // candidate is tried.
        Collection<Scope> resultScopes = (scope != null) ? Collections.singletonList(scope)
                                                         : candidates.getAllScopes();
        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> results = new ArrayList<>();
        for(Scope resultScope : resultScopes) {
            // Includes permissions granted on scopes along the forest path to the root, not only
            // on resultScope itself.
            List<Perm> scopePermissions = candidates.getAffectingPermissions(resultScope);
            boolean addedToResults;
            if(validity != null) {
                addedToResults = findSegmentedCombination(resultScope, validity,
                        scopePermissions, requiredAllow, requiredModes, results);
            } else {
                addedToResults = findCombination(resultScope, scopePermissions, requiredAllow, requiredModes, results);
            }
            // findAny stops at the first success, while findAll goes on to collect one combination
            // for each remaining scope.
            if(stopWithFirstCombination && addedToResults) {
                break;
            }
        }

        return results;
    }

    /**
     * Succeeds only if, for every time segment that overlaps the period, some group of at most
     * four permissions valid in that segment covers the requirements. The union of the chosen
     * groups is then added as one combination.
     */
    private boolean findSegmentedCombination(
        Scope scope, Validity validity, List<Perm> permissions,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes,
        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> res
    ) {
        // Each permission becomes an interval over its validity; Segments relies on
        // PermissionsInterval.trim and blend to cut these intervals and to merge their permission
        // lists.
        Segments<PermissionsInterval<Perm>> segments = Segments.fromIntervals(PermissionsInterval.map(permissions));
        // Used only to size segResults.
        final int numSegments = segments.count();

        // Make sure all segments are in one consecutive cluster.
        if(segments.buildClusters().size() != 1) {
            // A gap in time between the candidate permissions leaves more than one cluster, and
            // the period is then rejected.
            return false;
        }

        // make sure that the validity is enclosed by the segments
        long validityStart = PermissionsInterval.mappedStart(validity.getValidFrom());
        long validityEnd = PermissionsInterval.mappedEnd(validity.getExpiresAt());
        // Example: segments spanning 100 to 200 with a validity of 50 to 150 give 100 > 50, so the
        // method returns false.
        if(segments.getStart() > validityStart || segments.getEnd() < validityEnd) {
            return false;
        }

        // for each segment, check if there is a combination for requiredModes and requiredAllow
        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> segResults = new ArrayList<>(numSegments);
        for(PermissionsInterval<Perm> seg : segments.getAll()) {
            // Skip segments outside validity for making sure that their permissions are not taken into account
            if(seg.getEnd() <= validityStart || seg.getStart() >= validityEnd) {
                continue;
            }
            boolean foundSegComb = findCombination(scope, seg.getPermissions(), requiredAllow, requiredModes, segResults);
            if(!foundSegComb) {
                // One segment without a covering group rejects the whole period.
                return false;
            }
        }

        // build set of all permissions that are part of at least one segment
        Set<Perm> includedPerms = new HashSet<>();
        List<Perm> combPerms = new ArrayList<>();
        for(PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm> comb : segResults) {
            for(Perm p : comb.getPermissions()) {
                if(includedPerms.add(p)) {
                    combPerms.add(p);
                }
            }
        }

        // create the final combination
        PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm> comb = new PermissionCombination<>(scope, combPerms);
        res.add(comb);
        return true;
    }

    /**
     * Tests groups of up to four permissions in the order that combinations returns them, and adds
     * only the first group whose merged allow types and modes contain every required one. For
     * example, if P1 allows {A} and P2 allows {B} and {A, B} is required, neither single
     * permission passes but the pair {P1, P2} does.
     */
    private boolean findCombination(
        Scope scope, List<Perm> permissions,
        TypeSet<Type> requiredAllow, TypeSet<Mode> requiredModes,
        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> res
    ) {
        List<PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm>> scopeCombinations =
            PermissionCombination.<Actor, Scope, Subject, Type, Mode, Perm>combinations(
                scope, permissions, MAX_PERMISSIONS_PER_COMBINATION);
        for(PermissionCombination<Actor, Scope, Subject, Type, Mode, Perm> combination : scopeCombinations) {
            if(Permissions.<Type, Perm>getAllow(combination.getPermissions()).containsAll(requiredAllow)
                    && Permissions.<Mode, Perm>getModes(combination.getPermissions()).containsAll(requiredModes))
            {
                res.add(combination);
                return true;
            }
        }
        return false;
    }

    /**
     * The exception message is just the parameter name.
     */
    private static void checkNotNull(String field, Object obj) {
        if(obj == null) {
            throw new NullPointerException(field);
        }
    }
}
