/*
 * Functional decoder from an intermediate data value to a payload object.
 */
package com.bravivex.datasync.types.codec;

public interface DecodeFunc<Payl, Dat> {
    Payl decode(Dat data) throws Throwable;
}
