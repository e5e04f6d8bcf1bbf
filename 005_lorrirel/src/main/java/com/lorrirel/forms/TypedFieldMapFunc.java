/*
 * Maps a field already checked to be of type T into its replacement element at a form path.
 */
package com.lorrirel.forms;

public interface TypedFieldMapFunc<V, T extends Type<V>> {
    Element mapField(Field<V, T> field);
}
