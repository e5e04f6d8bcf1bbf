/*
 * Predicate that decides which values a filtered view exposes.
 */
package com.lorrirel.value;

public interface ValueFilter<Val> {
    boolean accepts(Val value);
}
