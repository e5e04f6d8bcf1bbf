/*
 * Functional encoder from a payload object to its intermediate data value.
 */
package com.bravivex.datasync.types.codec;

public interface EncodeFunc<Payl, Dat> {
    Dat encode(Payl payload) throws Throwable;
}
