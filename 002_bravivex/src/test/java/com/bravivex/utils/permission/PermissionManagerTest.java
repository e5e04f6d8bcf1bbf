/*
 * Tests permission queries answered from SimplePermission grants held for one subject and target.
 * A query succeeds when the held grants together cover every requested type, at the asked instant
 * or over the whole asked validity, for a matching scope, subject, target and second type set. It
 * also covers deriving a narrower grant from derivable parents, removing a grant, queries with no
 * scope, and which scopes ScopedPermissions reports as leaves.
 */
package com.bravivex.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivex.utils.permission.simple.Namespace;
import com.bravivex.utils.permission.simple.SimplePermission;
import com.bravivex.utils.permission.simple.SimplePermissionFactory;
import com.bravivex.utils.security.Validity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class PermissionManagerTest {

    private static final Namespace ANN = Namespace.parse("user:ann");
    private static final Namespace SHIP1 = Namespace.parse("ship:1");
    private static final Namespace REPORT = Namespace.parse("report:5");
    private static final TypeSet<String> ONLINE = TypeSet.with("online");

    /**
     * Every grant is for user:ann on report with the online set and no parents; only derivability,
     * scope, validity and allowed types vary.
     */
    private static SimplePermission perm(boolean derivable, String scope, Validity validity, String... allow) {
        return new SimplePermissionFactory().createPermission(Collections.emptyList(), derivable,
                "user:ann", scope, "report", TypeSet.with(allow), ONLINE, validity);
    }

    @Test
    public void evaluatesAtInstantsAndOverValiditiesAndDerives() {
        PermissionManager<Namespace, Namespace, Namespace, String, String, SimplePermission> manager =
                PermissionManager.create(new SimplePermissionFactory());
        PermissionEvaluator<Namespace, Namespace, Namespace, String, String, SimplePermission> ev = manager.getEvaluator();
        // read covers all of ship for 0..100, write covers only ship:1 for 50..200, and lateRead
        // allows reading anywhere from 100 on and is not derivable.
        SimplePermission read = perm(true, "ship", Validity.range(0, 100), "read");
        SimplePermission write = perm(true, "ship:1", Validity.range(50, 200), "write");
        SimplePermission lateRead = perm(false, "", Validity.validFrom(100), "read");
        manager.add(read);
        manager.add(write);
        manager.add(lateRead);
        TypeSet<String> rw = TypeSet.with("read", "write");

        // At 60 read and write are both valid, so together they allow read and write; at 20 write
        // has not begun.
        assertTrue(ev.hasPermission(SHIP1, 60, ANN, REPORT, rw, ONLINE, false));
        assertFalse(ev.hasPermission(SHIP1, 20, ANN, REPORT, rw, ONLINE, false));
        // Scope, subject and the online set must each match: ship:2 lacks write, bob holds
        // nothing, and offline is not granted.
        assertFalse(ev.hasPermission(Namespace.parse("ship:2"), 60, ANN, REPORT, rw, ONLINE, false));
        assertFalse(ev.hasPermission(SHIP1, 60, Namespace.parse("user:bob"), REPORT, rw, ONLINE, false));
        assertFalse(ev.hasPermission(SHIP1, 60, ANN, REPORT, rw, TypeSet.with("offline"), false));

        // Over 50..150, read covers 50..100 and lateRead 100..150 for reading, while write covers
        // the whole span, so all three grants are returned.
        assertTrue(ev.hasPermission(SHIP1, Validity.range(50, 150), ANN, REPORT, rw, ONLINE, false));
        assertEquals(Arrays.asList(read, write, lateRead),
                ev.findAny(SHIP1, Validity.range(50, 150), ANN, REPORT, rw, ONLINE, false).getPermissions());
        // Starting at 40 fails because write begins at 50. Setting the last flag fails too;
        // lateRead, needed for 100..150, is the one non-derivable grant.
        assertFalse(ev.hasPermission(SHIP1, Validity.range(40, 150), ANN, REPORT, rw, ONLINE, false));
        assertFalse(ev.hasPermission(SHIP1, Validity.range(50, 150), ANN, REPORT, rw, ONLINE, true));

        // 60..90 lies inside both read and write, so the grant derived for the user:ann:phone
        // subject has just those two as parents. It takes the asked scope, types and validity.
        List<SimplePermission> derived = manager.derivePermission(false, SHIP1, Validity.range(60, 90),
                Namespace.parse("user:ann:phone"), REPORT, rw, ONLINE);
        assertEquals(1, derived.size());
        SimplePermission d = derived.get(0);
        assertEquals(Arrays.asList(read, write), d.getParents());
        assertEquals(SHIP1, d.getScope());
        assertEquals(rw, d.getAllow());
        assertEquals(Validity.range(60, 90), d.getValidity());

        // Once write is removed, nothing grants write at 60.
        manager.remove(write);
        assertFalse(ev.hasPermission(SHIP1, 60, ANN, REPORT, rw, ONLINE, false));
    }

    @Test
    public void aNullScopeTriesEveryCandidateScope() {
        PermissionManager<Namespace, Namespace, Namespace, String, String, SimplePermission> manager =
                PermissionManager.create(new SimplePermissionFactory());
        // With no scope, each held scope is tried on its own. Reading succeeds in two scopes, read
        // plus write in just one, and no grant covers every type.
        manager.add(perm(false, "ship:1", Validity.unrestricted(), "read"));
        manager.add(perm(false, "ship:2", Validity.unrestricted(), "read"));
        manager.add(perm(false, "ship:2:deck", Validity.unrestricted(), "write"));
        TypeSet<String> read = TypeSet.with("read");
        assertEquals(2, manager.getEvaluator().findAll(null, 0, ANN, REPORT, read, ONLINE, false).size());
        assertEquals(1, manager.getEvaluator().findAll(null, 0, ANN, REPORT, TypeSet.with("read", "write"), ONLINE, false).size());
        assertFalse(manager.getEvaluator().hasPermission(SHIP1, 0, ANN, REPORT, TypeSet.all(), ONLINE, false));
    }

    @Test
    public void leafScopesLeaveOutScopesThatContainOthers() {
        ScopedPermissions<Namespace, Namespace, Namespace, String, String, SimplePermission> scoped = new ScopedPermissions<>();
        scoped.add(perm(false, "ship", Validity.unrestricted(), "read"));
        scoped.add(perm(false, "ship:1", Validity.unrestricted(), "read"));
        scoped.add(perm(false, "ship:2", Validity.unrestricted(), "read"));
        // ship contains ship:1 and ship:2, so only the two inner scopes count as leaves.
        assertEquals(new HashSet<>(Arrays.asList(SHIP1, Namespace.parse("ship:2"))), scoped.getLeafScopes());
    }
}
