package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for double precision floating point values
 */
public class DoubleType extends Type<Double> {

    /**
     * Only Double is accepted, so a Float or Integer is rejected.
     */
    @Override
    public Class<Double> getValueClass() {
        return Double.class;
    }

}
