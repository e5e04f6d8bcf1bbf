/*
 * A containment relation between values of one type; containsOrEquals also counts a value as
 * covering itself.
 */
package com.bravivex.utils.permission;

public interface Selector<S> {
    boolean contains(S other);
    default boolean containsOrEquals(S other) {
        return contains(other) || equals(other);
    }
    boolean equals(Object obj);
    int hashCode();
}
