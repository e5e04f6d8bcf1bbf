package com.bravivex.utils.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a (generic) list of types.
 */
public class TypeSet<T> {

    private final List<T> mTypes;
    private final Set<T> mTypesSet;

    private TypeSet(List<T> types, Set<T> typesSet) {
        // A read-only view over the given list: later changes made by the caller through their own
        // reference still show through.
        mTypes = types != null ? Collections.unmodifiableList(types) : null;
        // addAll passes a set it has already built, which avoids hashing the types a second time.
        mTypesSet = types != null ? (typesSet != null ? typesSet : new HashSet<>(types)) : null;
    }

    /**
     * Creates a new {@link TypeSet} from the given list of types. Order and duplicates of the types are irrelevant.
     * @param types the types to be saved in this set; may contain duplicate values
     * @return a new {@link TypeSet}
     */
    public static <T> TypeSet<T> with(List<T> types) {
        return new TypeSet<>(types, null);
    }

    /**
     * Creates a new {@link TypeSet} from the given types. Order and duplicates of the types are irrelevant.
     * @param types the types to be saved in this set; may contain duplicate values
     * @return a new {@link TypeSet}
     */
    @SafeVarargs public static <T> TypeSet<T> with(T... types) {
        return with(Arrays.asList(types));
    }

    /**
     * @return a {@link TypeSet} containing no types at all
     */
    public static <T> TypeSet<T> none() {
        // Empty but not null, so isNone() is true and isAll() is false.
        return with(Collections.emptyList());
    }

    /**
     * @return a {@link TypeSet} representing all possible types
     */
    public static <T> TypeSet<T> all() {
        // null for both fields is the "all" marker checked by isAll().
        return new TypeSet<>(null, null);
    }

    /**
     * @return a list of all types that are specified in this {@link TypeSet}. Will return <code>null</code> if {@link #isAll()} returns <code>true</code>.
     */
    public List<T> getTypes() {
        return mTypes;
    }

    /**
     * @return <code>true</code> if and only if no types are specified by this <code>TypeSet</code>
     */
    public boolean isNone() {
        return mTypesSet != null && mTypesSet.isEmpty();
    }

    /**
     * @return <code>true</code> if and only if any types are allowed (generic wildcard)
     */
    public boolean isAll() {
        return mTypesSet == null;
    }

    /**
     * @param type the type to be examined
     * @return <code>true</code> if and only if <code>type</code> is in the list of types represented by this {@link TypeSet}
     */
    public boolean contains(T type) {
        return isAll() || mTypesSet.contains(type);
    }

    /**
     * @param types the types to be examined
     * @return <code>true</code> if and only if this {@link TypeSet} contains <em>all</em> of <code>types</code>
     */
    public boolean containsAll(Collection<T> types) {
        return isAll() || mTypesSet.containsAll(types);
    }

    /**
     * @param other the {@link TypeSet} to be examined
     * @return <code>true</code> if and only if this {@link TypeSet} contains <em>all</em> types of <code>other</code>
     */
    public boolean containsAll(TypeSet<T> other) {
        if (isAll()) {
            return true;
        } else if (other.isAll()) {
            return false;
        } else {
            // Reached only when neither side is "all", so both sets are non-null.
            return mTypesSet.containsAll(other.mTypesSet);
        }
    }

    /**
     * @param types the types to be examined
     * @return <code>true</code> if this {@link TypeSet} contains at least one of the types in <code>types</code>
     */
    public boolean containsAny(Collection<T> types) {
        if (isAll()) {
            return !types.isEmpty();
        } else {
            for (T type : types) {
                if (contains(type)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @param other the {@link TypeSet} to be examined
     * @return <code>true</code> if this {@link TypeSet} contains at least one of the types in <code>other</code>
     */
    public boolean containsAny(TypeSet<T> other) {
        // "all" overlaps anything that is not empty, so all().containsAny(all()) is true but
        // none().containsAny(all()) is false.
        if (other.isAll()) {
            return !isNone();
        } else {
            return containsAny(other.mTypesSet);
        }
    }

    /**
     * Creates a new TypeSet that is the concatenation of this TypeSet and <code>other</code>.
     * @param other the TypeSet to be concatenated
     * @return a new TypeSet with Types of this TypeSet and the types of <code>other</code>
     */
    public TypeSet<T> addAll(TypeSet<T> other) {
        // Returns this or other unchanged where possible; a new instance is built only when this
        // gains types.
        if (containsAll(other)) {
            return this;
        } else if (other.isAll()) {
            return other;
        } else {
            Set<T> typeSet = new HashSet<>(mTypesSet);
            List<T> types = new ArrayList<>(mTypes);
            // Keeps this set's order and adds unseen types in the order other lists them: [a, b]
            // plus [b, c] gives [a, b, c].
            for (T type : other.mTypes) {
                if (typeSet.add(type)) {
                    types.add(type);
                }
            }
            return new TypeSet<>(types, typeSet);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypeSet<?> typeSet = (TypeSet<?>) o;

        // Compares sets, so order and duplicates do not matter; all() equals only another "all".
        return mTypesSet != null ? mTypesSet.equals(typeSet.mTypesSet) : typeSet.mTypesSet == null;
    }

    @Override
    public int hashCode() {
        // "all" and "none" both hash to 0 but are told apart by equals.
        return mTypesSet != null ? mTypesSet.hashCode() : 0;
    }
}
