package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for single precision floating point values
 */
public class FloatType extends Type<Float> {

    /**
     * Only Float is accepted, so a Double is rejected.
     */
    @Override
    public Class<Float> getValueClass() {
        return Float.class;
    }

}
