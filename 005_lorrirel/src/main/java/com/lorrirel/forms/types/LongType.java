package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for long integer values
 */
public class LongType extends Type<Long> {

    /**
     * This has the same value class as the date, time and timestamp types.
     */
    @Override
    public Class<Long> getValueClass() {
        return Long.class;
    }

}
