/*
 * Builds SimplePermission objects through the PermissionFactory interface, with an extra overload
 * that first parses actor, scope and subject from text.
 */
package com.bravivex.utils.permission.simple;

import com.bravivex.utils.permission.PermissionFactory;
import com.bravivex.utils.permission.TypeSet;
import com.bravivex.utils.security.Validity;

import java.util.List;

/**
 * Creates {@link SimplePermission}s, either from {@link Namespace}s or from their textual form.
 */
public class SimplePermissionFactory implements PermissionFactory<Namespace, Namespace, Namespace, String, String, SimplePermission> {

    @Override
    public SimplePermission createPermission(List<SimplePermission> parents, boolean derivable, Namespace actor, Namespace scope, Namespace subject, TypeSet<String> allow, TypeSet<String> modes, Validity validity) {
        return new SimplePermission(parents, derivable, actor, scope, subject, allow, modes, validity);
    }

    /**
     * Each string is parsed with the default ":" delimiter, so "a:b" becomes parts [a, b] and an
     * empty string becomes root. A null string throws a NullPointerException from String.split.
     */
    public SimplePermission createPermission(List<SimplePermission> parents, boolean derivable, String actor, String scope, String subject, TypeSet<String> allow, TypeSet<String> modes, Validity validity) {
        return createPermission(parents, derivable, Namespace.parse(actor), Namespace.parse(scope), Namespace.parse(subject), allow, modes, validity);
    }
}
