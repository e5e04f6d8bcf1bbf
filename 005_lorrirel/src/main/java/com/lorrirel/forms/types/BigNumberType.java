/*
 * Form value type whose fields hold arbitrary-precision integers as BigInteger values.
 */
package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

import java.math.BigInteger;

/**
 * Type for big integer values
 */
public class BigNumberType extends Type<BigInteger> {

    @Override
    public Class<BigInteger> getValueClass() {
        return BigInteger.class;
    }

}
