package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for fields representing a time of day.
 */
public class TimeType extends Type<Long> {

    @Override
    public Class<Long> getValueClass() {
        return Long.class;
    }

}
