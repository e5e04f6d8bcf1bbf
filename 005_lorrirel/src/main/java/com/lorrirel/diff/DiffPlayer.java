/*
 * Receives diff operations; ListDiff.applyTo calls removes, moves, inserts, then updates, in turn.
 */
package com.lorrirel.diff;

public interface DiffPlayer<E>
{
    void remove(Remove operation);
    void move(Move operation);
    void insert(Insert<E> operation);
    void update(Update<E> operation);
}
