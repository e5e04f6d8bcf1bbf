/*
 * Wraps one element in a DiffSurrogate; DiffUtils.surrogateList applies it to every element.
 */
package com.lorrirel.diff;

public interface DiffSurrogateFunc<D extends DiffSurrogate, T>
{
    D wrapDiffable(T element);
}
