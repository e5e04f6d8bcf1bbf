/*
 * Immutable holder for a permission whose actor, scope and subject are Namespaces and whose
 * allowed types and modes are string TypeSets. The constructor stores each argument as given, and
 * every getter returns its field unchanged, which fulfils the accessors of
 * JsonSerializablePermission.
 */
package com.bravivex.utils.permission.simple;

import com.bravivex.utils.permission.JsonSerializablePermission;
import com.bravivex.utils.permission.TypeSet;
import com.bravivex.utils.security.Validity;

import java.util.List;

/**
 * A Permission using Namespace objects as identifiers.
 */
public class SimplePermission extends JsonSerializablePermission<Namespace, Namespace, Namespace, String, String, SimplePermission> {

    private final List<SimplePermission> mParents;
    private final boolean mDerivable;
    private final Namespace mActor;
    private final Namespace mScope;
    private final Namespace mSubject;
    /**
     * TypeSet.all() stands for any type here and TypeSet.none() for no type.
     */
    private final TypeSet<String> mAllow;
    private final TypeSet<String> mModes;
    private final Validity mValidity;

    /**
     * No argument is checked, so nulls are stored as they are. The parents list is kept by
     * reference, so later changes to it show through getParents.
     */
    public SimplePermission(List<SimplePermission> parents, boolean derivable, Namespace actor, Namespace scope, Namespace subject, TypeSet<String> allow, TypeSet<String> modes, Validity validity) {
        mParents = parents;
        mDerivable = derivable;
        mActor = actor;
        mScope = scope;
        mSubject = subject;
        mAllow = allow;
        mModes = modes;
        mValidity = validity;
    }

    @Override
    public List<SimplePermission> getParents() {
        return mParents;
    }

    @Override
    public boolean isDerivable() {
        return mDerivable;
    }

    @Override
    public Namespace getActor() {
        return mActor;
    }

    @Override
    public Namespace getScope() {
        return mScope;
    }

    @Override
    public Namespace getSubject() {
        return mSubject;
    }

    @Override
    public TypeSet<String> getAllow() {
        return mAllow;
    }

    @Override
    public TypeSet<String> getModes() {
        return mModes;
    }

    @Override
    public Validity getValidity() {
        return mValidity;
    }
}
