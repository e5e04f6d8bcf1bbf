package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for fields representing a calendar date.
 */
public class DateType extends Type<Long> {

    /**
     * The Long value carries no unit or time zone of its own.
     */
    @Override
    public Class<Long> getValueClass() {
        return Long.class;
    }

}
